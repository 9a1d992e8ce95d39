package syretro.delan.app.com.syretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.CloudServer;
import syretro.delan.app.com.base.MyApplication;
import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.fragment.DeviceFragment;
import syretro.delan.app.com.fragment.MarketFragment;
import syretro.delan.app.com.fragment.PersonalFragment;
import syretro.delan.app.com.fragment.ServiceFragment;
import syretro.delan.app.com.ui.loginRegister.LoginActivity;
import syretro.delan.app.com.utils.GlobalStatic;
import testsupport.Reply;
import testsupport.Screens;
import testsupport.TestCloud;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String PHONE = "13800000001";
    private CloudServer cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Runs the launcher screen and follows the MainActivity it starts.
     */
    private MainActivity splashToMain() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        return Screens.follow(MainActivity.class);
    }

    /**
     * Checks tab number tab, idles 100 so the switch completes, and returns the visible fragment
     * in R.id.fm, or null if none is shown.
     */
    private Fragment shown(MainActivity main, int tab) {
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_rg);
        ((RadioButton) tabs.getChildAt(tab)).setChecked(true);
        Screens.idle(100);
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f.getId() == R.id.fm && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void withoutLoginTheSplashOpensMainWhoseTabsOpenTheirFragments() {
        MainActivity main = splashToMain();
        assertTrue(shown(main, 0) instanceof DeviceFragment);
        assertTrue(shown(main, 2) instanceof ServiceFragment);
        assertTrue(shown(main, 3) instanceof PersonalFragment);
        // The mall tab is checked last because, logged out, it toasts request_login and starts
        // LoginActivity.
        assertTrue(shown(main, 1) instanceof MarketFragment);
        assertEquals(app.getString(R.string.request_login), ShadowToast.getTextOfLatestToast());
        Screens.awaitStarted(LoginActivity.class);
    }

    @Test
    public void savedLoginRunsTheAutoLoginChain() throws Exception {
        cloud.addUser(PHONE, "pw1");
        // Logs in through the SDK and adds the group 客厅 at the cloud, so the auto-login has a
        // group to find.
        Reply<Object> login = new Reply<Object>();
        MyApplication.sdk.login(PHONE, "pw1", "", login);
        login.await();
        HashMap<String, Object> group = new HashMap<String, Object>();
        group.put("name", "客厅");
        Reply<ResponseObject> added = new Reply<ResponseObject>();
        MyApplication.sdk.commonSend("/v2/dev/group", "addGroup", "", group, null, added);
        assertTrue(added.await().ok);
        // The saved credentials are what make the splash log in on its own.
        GlobalStatic.savaLoginUserConfig(app, PHONE, "pw1");
        for (String type : new String[] { "97", "98" }) { // the cloud serves no 98
            // Writes local plugin version 1.0.0 for types 97 and 98; the badge then counts a
            // single update, since 98 is not served.
            File plugin = new File(app.getExternalFilesDir(null), "PlugFilePath/X_10012_" + type);
            plugin.mkdirs();
            FileWriter version = new FileWriter(new File(plugin, "version.txt"));
            version.write("1.0.0");
            version.close();
        }

        MainActivity main = splashToMain();
        assertTrue(Common.IS_LOGIN);
        ListView menu = (ListView) main.findViewById(R.id.left_menu_lv);
        // Three menu entries: the experience entry at 0, 客厅 at 1 and the ungrouped entry at 2.
        assertEquals(3, menu.getAdapter().getCount());
        assertEquals("客厅", ((TextView) menu.getAdapter().getView(1, null, menu).findViewById(R.id.item_left_tv)).getText().toString());
        TextView badge = (TextView) main.findViewById(R.id.update_plug_tv);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void failedPluginChecksOpenMainOnce() throws Exception {
        cloud.addUser(PHONE, "pw1");
        GlobalStatic.savaLoginUserConfig(app, PHONE, "pw1");
        for (String type : new String[] { "97", "98" }) {
            File plugin = new File(app.getExternalFilesDir(null), "PlugFilePath/X_10012_" + type);
            plugin.mkdirs();
            Files.write(new File(plugin, "version.txt").toPath(), "1.0.0".getBytes("UTF-8"));
        }
        final AtomicInteger asked = new AtomicInteger();
        // Every getAppVer call fails, one per plugin type, which makes two calls in all.
        cloud.function("getAppVer", r -> {
            asked.incrementAndGet();
            throw new CloudServer.Fail(CloudServer.ERR_NO_DEVICE);
        });
        splashToMain();
        // After both failures no second start of MainActivity may be queued.
        Screens.await(() -> asked.get() == 2);
        Screens.idle(200);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wrongSavedPasswordShowsTheErrorAndAnEmptyMain() {
        cloud.addUser(PHONE, "pw1");
        // The saved password differs from the cloud's, so the cloud's error is toasted, login
        // stays off and the menu holds only one entry.
        GlobalStatic.savaLoginUserConfig(app, PHONE, "nope");
        MainActivity main = splashToMain();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(Common.IS_LOGIN);
        assertEquals(1, ((ListView) main.findViewById(R.id.left_menu_lv)).getAdapter().getCount());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = splashToMain();
        // The first back only toasts main_quit_again, and a second within two seconds finishes the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.main_quit_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
