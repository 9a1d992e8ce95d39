/*
 * Robolectric tests for adding an appliance to the signed-in account: one-key network setup, bind
 * by key when only the cloud hears the appliance, retries of both binds, the soft AP path after
 * one-key fails, and the failure tips screen. setUp gives the app a Wi-Fi connection named
 * HomeWifi on the loopback address, with the loopback address as gateway, so the frames the app
 * sends stay on this host. It also adds a cloud user and saves its login, so WelcomeActivity leads
 * into MainActivity already signed in. addDevice reaches the network settings screen from the
 * device tab, a DeviceStandIn started on demand answers as the appliance, and ungrouped reads the
 * names the device tab then lists. Cloud functions are replaced per test to count or fail bind
 * calls.
 */
package syretro.delan.app.com.ui.networkSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.bean.SmartDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import standin.CloudServer;
import standin.DeviceStandIn;
import syretro.delan.app.com.base.MyApplication;
import syretro.delan.app.com.syretro.MainActivity;
import syretro.delan.app.com.syretro.WelcomeActivity;
import syretro.delan.app.com.ui.DeviceAPI;
import syretro.delan.app.com.utils.GlobalStatic;
import testsupport.DeviceHome;
import testsupport.Reply;
import testsupport.Screens;
import testsupport.TestCloud;

@RunWith(RobolectricTestRunner.class)
public class NetworkSettingJobsTest {
    private CloudServer cloud;
    /**
     * Set only by startDevice, so tearDown stops it only in tests that started one.
     */
    private DeviceStandIn device;
    private Application app;
    private CloudServer.User user;
    /**
     * Set by addDevice and read by later ungrouped calls in the same test.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
        app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWifi");
        // The loopback address keeps the app's Wi-Fi traffic on this host.
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1, first byte lowest
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Kept so that tests can make the user a device's owner and compare against it.
        user = cloud.addUser("13800000001", "pw1");
        GlobalStatic.savaLoginUserConfig(app, "13800000001", "pw1");
    }

    @After
    public void tearDown() {
        if (device != null) {
            device.stop();
        }
        cloud.stop();
    }

    /** signed in, the device tab's add button opens the one-key screen */
    private NetworkSettingsActivity addDevice() {
        // With the saved login, the welcome screen moves on to MainActivity.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        main = Screens.follow(MainActivity.class);
        main.findViewById(R.id.fragment_device_add_iv).performClick();
        return Screens.follow(NetworkSettingsActivity.class);
    }

    private void startDevice() throws Exception {
        // The first serial is the appliance's parent module and the second the appliance; later
        // asserts check both.
        device = new DeviceStandIn("WIFI00ABCDEF", "APC00123456").start();
    }

    /** no appliance answers; pressing the counting button gives up */
    private NetworkSettingsActivity oneKeyFails() {
        final NetworkSettingsActivity ns = addDevice();
        ((EditText) ns.findViewById(R.id.network_settings_pwd_et)).setText("secret88");
        final Button start = (Button) ns.findViewById(R.id.network_settings_start_btn);
        start.performClick();
        // The first click starts the search and changes the label to the cancel text; the second
        // click gives up, and the label turns to retry.
        Screens.await(() -> start.getText().toString().startsWith(ns.getString(R.string.setting_cancel)));
        start.performClick();
        assertEquals(ns.getString(R.string.retry), start.getText().toString());
        return ns;
    }

    /** the names the devices tab lists for its ungrouped appliances (the menu's last group) */
    private static String ungrouped(MainActivity main) {
        ListView menu = (ListView) main.findViewById(R.id.left_menu_lv);
        // Clicks the last menu entry, whose index and id are both count minus one.
        menu.performItemClick(null, menu.getCount() - 1, menu.getCount() - 1);
        ListView list = (ListView) main.findViewById(R.id.fragment_device_list_all);
        String names = "";
        // The last two adapter rows are not read as names.
        for (int i = 0; i < list.getAdapter().getCount() - 2; i++) {
            // Each name is followed by one space, so a single appliance named 123456 gives "123456
            // ".
            names += ((TextView) DeviceHome.row(list, i).findViewById(R.id.device_list_name)).getText() + " ";
        }
        return names;
    }

    @Test
    public void oneKeyConfigBindsTheAnsweringApplianceAndListsIt() throws Exception {
        // A device with key 1 already owned by the user, listed beside the appliance that gets
        // bound.
        cloud.registerDevice(1, "WAPC001", "127.0.0.1", "APC001", "10012", 97, "1.0.2").owner = user;
        startDevice();
        final NetworkSettingsActivity ns = addDevice();
        assertEquals("当前网络:HomeWifi", ((TextView) ns.findViewById(R.id.network_settings_ssid_name_tv)).getText().toString());
        EditText pwd = (EditText) ns.findViewById(R.id.network_settings_pwd_et);
        Button start = (Button) ns.findViewById(R.id.network_settings_start_btn);
        // A 65-character password is refused with a toast, and nothing starts.
        pwd.setText(new String(new char[65]).replace('\0', 'x'));
        start.performClick();
        assertEquals(app.getString(R.string.wifi_pswd_too_long), ShadowToast.getTextOfLatestToast());

        pwd.setText("secret88");
        start.performClick();
        Screens.await(ns::isFinishing);
        assertEquals(app.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        // Waits until the device list holds both entries before reading the tab.
        Screens.await(() -> DeviceAPI.devList.size() == 2);
        assertEquals("APC001 123456 ", ungrouped(main));
        // A second start from the welcome screen shows the same list.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals("APC001 123456 ", ungrouped(Screens.follow(MainActivity.class)));
        // the password is remembered for this network
        NetworkSettingsActivity again = Screens.open(NetworkSettingsActivity.class, new Intent());
        assertEquals("secret88", ((EditText) again.findViewById(R.id.network_settings_pwd_et)).getText().toString());
    }

    @Test
    public void anApplianceThatOnlyRegistersIsBoundByKey() throws Exception {
        // an appliance whose answer never reaches the phone: it only registers with the cloud
        final DatagramSocket silent = new DatagramSocket(null);
        silent.setReuseAddress(true);
        // Reuse lets the socket bind the port even when another socket in the tests has just used
        // it; the thread below reads the one frame the app sends there.
        silent.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 20086));
        new Thread(() -> {
            try {
                DatagramPacket frame = new DatagramPacket(new byte[1024], 1024);
                silent.receive(frame);
                String text = new String(frame.getData(), 0, frame.getLength(), "UTF-8");
                // Pulls the digits out of key="..." in the frame; registering under that key lets
                // the app's bind by key find the appliance.
                int key = Integer.parseInt(text.replaceAll(".*key=\"(\\d+)\".*", "$1"));
                cloud.registerDevice(key, "WIFI00ABCDEF", "127.0.0.1", "APC00123456", "10012", 97, "1.0.2");
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                // Closes after the single frame, so the port is free again.
                silent.close();
            }
        }).start();
        NetworkSettingsActivity ns = addDevice();
        ((EditText) ns.findViewById(R.id.network_settings_pwd_et)).setText("secret88");
        ns.findViewById(R.id.network_settings_start_btn).performClick();
        Screens.await(ns::isFinishing);
        assertEquals(app.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        // The bound appliance is the first entry of the device list.
        assertEquals("APC00123456", DeviceAPI.devList.get(0).devSerial);
        assertEquals("123456 ", ungrouped(main));
    }

    @Test
    public void eachBindKeepsRetryingUntilTheUserGivesUp() throws Exception {
        // Registered under key 0 with no owner; the asyncBindDev handler below makes the caller
        // its owner.
        CloudServer.Device module = cloud.registerDevice(0, "WIFI00ABCDEF", "127.0.0.1", "APC00123456", "10012", 97, "1.0.2");
        final AtomicInteger asks = new AtomicInteger(), binds = new AtomicInteger();
        final AtomicBoolean registered = new AtomicBoolean();
        // The bind by key fails as not registered until the registered flag is set, then succeeds
        // and sets the owner.
        cloud.function("asyncBindDev", r -> {
            asks.incrementAndGet();
            if (!registered.get()) {
                throw new CloudServer.Fail(CloudServer.ERR_NOT_REGISTERED);
            }
            module.owner = r.login();
            return CloudServer.ok("");
        });
        // The direct bind always fails with no device, so only its retries are counted.
        cloud.function("bindDev", r -> {
            binds.incrementAndGet();
            throw new CloudServer.Fail(CloudServer.ERR_NO_DEVICE);
        });
        NetworkSettingsActivity ns = addDevice();
        ((EditText) ns.findViewById(R.id.network_settings_pwd_et)).setText("secret88");
        ns.findViewById(R.id.network_settings_start_btn).performClick();
        Screens.await(() -> asks.get() == 1);
        // Gives the first failed bind by key time to return before the answer frame is sent.
        Thread.sleep(300);
        // the appliance answers after the first bind by key failed, and registers after the direct bind failed
        byte[] answer = "<device sn=\"APC00123456\" name=\"123456\" parent=\"WIFI00ABCDEF\"/>".getBytes("UTF-8");
        try (DatagramSocket s = new DatagramSocket()) {
            // Sent from a fresh socket to RESP_PORT on loopback, as the appliance's answer to the
            // search.
            s.send(new DatagramPacket(answer, answer.length, InetAddress.getLoopbackAddress(), DeviceStandIn.RESP_PORT));
        }
        // Registration is allowed only after the direct bind has been tried once, so the success
        // can only come from a retried bind by key.
        Screens.await(() -> binds.get() == 1);
        registered.set(true);
        Screens.await(() -> module.owner == user);

        // giving up stops the retries of both binds
        ns.findViewById(R.id.network_settings_start_btn).performClick();
        // Lets the click that gives up take effect before the calls are counted.
        Screens.idle(100);
        final int tried = asks.get() + binds.get();
        final long end = System.currentTimeMillis() + 6000;
        Screens.await(() -> System.currentTimeMillis() > end);
        // No bind of either kind may be called in the six seconds after giving up.
        assertEquals(tried, asks.get() + binds.get());
    }

    @Test
    public void softApSendsTheFrameToTheGatewayAndBindsByKey() throws Exception {
        // The failed one-key run leads to the soft AP screen that is followed next.
        oneKeyFails();
        final SoftAPActivity soft = Screens.follow(SoftAPActivity.class);
        // The appliance starts only now, so only the soft AP path can reach it.
        startDevice();
        TextView hint = (TextView) soft.findViewById(R.id.text_hint);
        Button next = (Button) soft.findViewById(R.id.btn_next);
        ShadowActivity shadow = shadowOf(soft);

        next.performClick();
        Screens.idle(100);
        assertEquals(soft.getString(R.string.soft_ap2), hint.getText().toString());
        next.performClick();
        // The second step opens the system Wi-Fi settings for a result; RESULT_OK is fed back by
        // hand.
        Intent settings = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        shadow.receiveResult(settings, Activity.RESULT_OK, null);
        next.performClick();
        assertEquals(soft.getString(R.string.soft_ap3), hint.getText().toString());
        next.performClick();
        // The frame to the gateway is sent in this step; the wait lets it finish before the fourth
        // hint shows.
        Screens.idle(3500);
        assertEquals(soft.getString(R.string.soft_ap4), hint.getText().toString());
        next.performClick();
        // Another screen is started for a result here, and its RESULT_OK is also fed back by hand.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        next.performClick();
        assertEquals(soft.getString(R.string.soft_ap5), hint.getText().toString());
        next.performClick();
        Screens.await(soft::isFinishing);
        assertEquals(soft.getString(R.string.soft_bind_success), ShadowToast.getTextOfLatestToast());

        Reply<List<SmartDevice>> list = new Reply<List<SmartDevice>>();
        // Asks the cloud through the SDK for the account's devices; the module's serial comes
        // first.
        MyApplication.sdk.obtainDeviceList(list);
        assertEquals("WIFI00ABCDEF", list.await().value.get(0).devSerial);
    }

    @Test
    public void theFailureTextOpensTheTips() {
        NetworkSettingsActivity ns = oneKeyFails();
        LinearLayout failure = (LinearLayout) ns.findViewById(R.id.network_settings_failure_ll);
        // The failure row shows only after one-key gives up.
        assertEquals(View.VISIBLE, failure.getVisibility());
        // The row's second child is the link that opens the tips.
        failure.getChildAt(1).performClick();
        NetworkSettingsFailureActivity tips = Screens.follow(NetworkSettingsFailureActivity.class);
        ListView list = (ListView) tips.findViewById(R.id.network_setting_failure_lv);
        String[] expected = app.getResources().getStringArray(R.array.network_setting_failure_info);
        assertEquals(expected.length, list.getAdapter().getCount());
        // Guards against both counts being zero, which would make the check above pass with no
        // tips.
        assertTrue(expected.length > 0);
    }
}
