package syretro.delan.app.com.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.DeviceHome.row;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.delan.app.syretro.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;
import syretro.delan.app.com.syretro.MainActivity;
import syretro.delan.app.com.ui.device.DeviceControlActivity;
import syretro.delan.app.com.widget.jsbridge.BridgeWebView;
import testsupport.DeviceHome;
import testsupport.Screens;
import testsupport.TestCloud;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Shared ending of the card and panel URLs checked below, for devices bound with type 97; the
     * checks only test that a loaded URL ends with it plus a page name.
     */
    private static final String CARDS = "/PlugFilePath/X_10012_97/";
    private CloudServer cloud;
    private DeviceHome home;
    /**
     * Counts bridge calls within one test so each gets its own callback id (cb1, cb2, ...); a
     * reused id could match an answer left over from an earlier call.
     */
    private int calls;

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
        home = new DeviceHome(cloud);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * The fragment in the R.id.fm container, whose titleText shows the group chosen in the menu.
     */
    private static DeviceFragment devices(MainActivity main) {
        return (DeviceFragment) main.getFragmentManager().findFragmentById(R.id.fm);
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.fragment_device_list_all);
    }

    /**
     * URL that row i's card WebView loaded last, which tells which card page the row shows.
     */
    private static String card(ListView list, int i) {
        return shadowOf((BridgeWebView) row(list, i).findViewById(R.id.device_list_webView)).getLastLoadedUrl();
    }

    /** the page calls a bridge handler, as its script would, and gets the answer */
    private String call(final BridgeWebView view, String handler, String data) throws Exception {
        // The page is reported finished before any message is posted, as it would be after a real
        // load.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        // A fresh id per call, so the wait below matches this call's answer and not an earlier
        // one.
        final String id = "cb" + (++calls);
        view.postMessage(new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", id).toString());
        // The answer comes back as evaluated script holding the callback id, so the test waits
        // until such script appears.
        Screens.await(() -> String.valueOf(shadowOf(view).getLastEvaluatedJavascript()).contains(id));
        String js = shadowOf(view).getLastEvaluatedJavascript();
        // Cuts out the JSON between "Native(" and the last ")"; 7 is the length of "Native(", so
        // for ...Native({"responseData":"x"}) this parses {"responseData":"x"} and returns x.
        return new JSONObject(js.substring(js.indexOf("Native(") + 7, js.lastIndexOf(')'))).getString("responseData");
    }

    /**
     * Builds one touch at x 100 and the given y, hands it straight to onTouchEvent, then recycles
     * the event.
     */
    private static void touch(View view, int action, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void aGroupsDevicesShowTheirCardsTheMenuChoosesTheGroupAndPullingRefreshes() throws Exception {
        // With the plugin installed, rows load card pages; in the next test none is installed and
        // a download row shows instead.
        DeviceHome.installPlugin("1.0.1");
        home.bind("APC001", 97);
        // APC002 is bound offline, so its card is offlineCard.html.
        home.bind("APC002", 97).appliances.get(0).online = false;
        home.bind("APC003", 97);
        // Only APC001 and APC002 join 客厅; APC003 stays ungrouped.
        home.group("客厅", "APC001", "APC002");
        MainActivity main = home.enter();
        ListView list = list(main);
        assertEquals("客厅", devices(main).titleText.getText().toString());
        // The adapter also counts the header and the footer rows, so subtracting 2 leaves the
        // devices: 2 here.
        assertEquals(2, list.getAdapter().getCount() - 2);
        assertTrue(card(list, 0).endsWith(CARDS + "onlineCard.html"));
        assertTrue(card(list, 1).endsWith(CARDS + "offlineCard.html"));

        ListView menu = (ListView) main.findViewById(R.id.left_menu_lv);
        // Menu position 2 is the ungrouped entry, titled 未分组, which holds APC003 alone.
        menu.performItemClick(null, 2, 2);
        assertEquals("未分组", devices(main).titleText.getText().toString());
        assertEquals(1, list.getAdapter().getCount() - 2);
        Object shown = list.getAdapter();
        // A press, a short move, a long pull down to y 600 and a release make a pull-to-refresh,
        // which must install a new adapter rather than reuse the old one.
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 60);
        touch(list, MotionEvent.ACTION_MOVE, 600);
        touch(list, MotionEvent.ACTION_UP, 600);
        assertNotSame(shown, list.getAdapter());
        assertTrue(card(list, 0).endsWith(CARDS + "onlineCard.html"));

        // Position 0 shows the experience title with the empty-list view instead of devices.
        menu.performItemClick(null, 0, 0);
        assertEquals(main.getString(R.string.liken_experience), devices(main).titleText.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_device_list_null).getVisibility());
    }

    @Test
    public void aMissingPluginIsDownloadedFromItsCardUnlessNoneIsServed() {
        // No plugin is installed; type 97 is served by the cloud, while the download for type 98
        // ends in plug_down_null.
        home.bind("APC001", 97);
        home.bind("APC002", 98);
        MainActivity main = home.enter();
        ListView list = list(main);
        View missing = row(list, 0);
        assertEquals(View.VISIBLE, missing.findViewById(R.id.device_list_null_rl).getVisibility());
        assertEquals("APC001", ((TextView) missing.findViewById(R.id.device_list_name)).getText().toString());
        // Tapping the download icon fetches the plugin; after the success toast the row loads the
        // online card.
        missing.findViewById(R.id.device_list_downicon).performClick();
        DeviceHome.toast(R.string.plug_down_success);
        assertTrue(card(list, 0).endsWith(CARDS + "onlineCard.html"));

        row(list, 1).findViewById(R.id.device_list_downicon).performClick();
        DeviceHome.toast(R.string.plug_down_null);
    }

    @Test
    public void scrolledRowsKeepTheirLayoutAndTheTappedRowShowsTheDownload() {
        for (int i = 1; i <= 6; i++) {
            home.bind("APC00" + i, 97);
        }
        ListView list = list(home.enter());
        // Scrolls down twice and then partly back up, idling after each step so rows are laid out
        // and recycled views get reused.
        for (int dy : new int[] { 2000, 2000, -300, -300 }) {
            list.scrollListBy(dy);
            Screens.idle(100);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Only the row at count minus 2, the last device just above the footer, may carry
                // the add-device layout; a recycled view that kept it in another position fails
                // here.
                boolean last = list.getFirstVisiblePosition() + i == list.getAdapter().getCount() - 2; // before the footer
                assertEquals(last, list.getChildAt(i).findViewById(R.id.layout_add_device_last) != null);
            }
        }
        View tapped = list.getChildAt(2); // the second device, under the header
        tapped.findViewById(R.id.device_list_downicon).performClick();
        DeviceHome.toast(R.string.plug_down_success);
        // After the download starts, its progress view takes the same height as the missing-plugin
        // block, so it fills the tapped row's space.
        assertEquals(tapped.findViewById(R.id.device_list_null_rl).getLayoutParams().height,
                tapped.findViewById(R.id.device_list_downprogress).getLayoutParams().height);
    }

    @Test
    public void theCardAndItsPanelControlTheDeviceThroughTheBridge() throws Exception {
        DeviceHome.installPlugin("1.0.1");
        CloudServer.Appliance apc = home.bind("APC001", 97).appliances.get(0);
        MainActivity main = home.enter();
        BridgeWebView card = (BridgeWebView) row(list(main), 0).findViewById(R.id.device_list_webView);
        // getDeviceInfo answers with the name, the serial and the parent WAPC001 that the bind set
        // up.
        assertEquals("{\"name\":\"APC001\",\"serial\":\"APC001\",\"parent\":\"WAPC001\"}", call(card, "getDeviceInfo", ""));
        // The state sent is echoed back and stored on the appliance.
        assertEquals("{\"power\":1}", call(card, "sendMessageToDevice", "{\"power\":1}"));
        assertEquals("{\"power\":1}", apc.state);

        // A message with no callbackId expects no answer; showControlPanel opens
        // DeviceControlActivity.
        card.postMessage("{\"handlerName\":\"showControlPanel\",\"data\":\"\"}");
        DeviceControlActivity panel = Screens.follow(DeviceControlActivity.class);
        BridgeWebView page = (BridgeWebView) panel.findViewById(R.id.device_control_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith(CARDS + "controlPanel.html"));
        // The panel reads back the state the card set.
        assertEquals("{\"power\":1}", call(page, "queryMessageFromDevice", "{}"));
        call(page, "sendMessageToDevice", "{\"power\":0,\"mode\":\"cool\"}");
        assertEquals("{\"power\":0,\"mode\":\"cool\"}", apc.state);
        // returnBack finishes the panel.
        page.postMessage("{\"handlerName\":\"returnBack\",\"data\":\"\"}");
        assertTrue(panel.isFinishing());
    }
}
