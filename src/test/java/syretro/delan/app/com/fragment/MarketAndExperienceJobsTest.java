package syretro.delan.app.com.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.delan.app.syretro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;
import syretro.delan.app.com.base.MyApplication;
import syretro.delan.app.com.syretro.MainActivity;
import syretro.delan.app.com.syretro.WelcomeActivity;
import syretro.delan.app.com.ui.loginRegister.LoginActivity;
import syretro.delan.app.com.ui.service.DecorateInfoActivity;
import syretro.delan.app.com.ui.virtual.AirConditioningActivity;
import testsupport.Screens;
import testsupport.SignedIn;
import testsupport.TestCloud;

@RunWith(RobolectricTestRunner.class)
public class MarketAndExperienceJobsTest {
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
     * Starts from the launcher so the splash's own path to MainActivity runs.
     */
    private MainActivity main() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        return Screens.follow(MainActivity.class);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Compares the newest toast with the text of string resource id.
     */
    private void assertToast(int id) {
        assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
    }

    /** the page the mall shows, once the WebView has loaded it into its history */
    private static String shown(WebView web) {
        // The loaded URL is pushed onto the shadow's history so back steps have entries, and
        // onPageFinished then runs the fragment's client as after a real load.
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return url;
    }

    @Test
    public void mallAsksForLoginThenLoadsItsPagesWithTheSessionAndStepsBack() {
        cloud.addUser("13800000001", "pw1");
        MainActivity main = main();
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.main_rg)).getChildAt(1)).setChecked(true);
        // Checking tab 1, the mall, while logged out toasts request_login and opens LoginActivity.
        assertToast(R.string.request_login);
        LoginActivity login = Screens.follow(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_edit_name_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_edit_password)).setText("pw1");
        click(login, R.id.login_btn);
        Screens.await(login::isFinishing);
        // The login screen's result code and intent are handed to MainActivity through the shadow,
        // so its result handling runs as it would on return.
        shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        View mall = mall(main);
        WebView web = (WebView) mall.findViewById(R.id.market_wed_view);
        // Suffix that each mall URL must end with; a session id abc gives ?sessionId=abc&flag=1.
        String session = "?sessionId=" + ((MyApplication) app).userBean.getSessionId() + "&flag=1";
        assertFalse(((MyApplication) app).userBean.getSessionId().isEmpty());
        assertEquals("https://mall.example/products/hot" + session, shown(web));
        View back = mall.findViewById(R.id.base_iv_left);
        // The first right icon opens the cart, and away from the first page the back arrow shows.
        mall.findViewById(R.id.base_iv_right1).performClick();
        assertEquals("https://mall.example/cart/index" + session, shown(web));
        assertEquals(View.VISIBLE, back.getVisibility());
        // The other right icon opens a drop-down, and picking an entry hides it and loads that
        // page.
        mall.findViewById(R.id.base_iv_right).performClick();
        assertEquals(View.VISIBLE, mall.findViewById(R.id.market_gone_ll).getVisibility());
        mall.findViewById(R.id.market_Indent_rl).performClick();
        assertEquals(View.GONE, mall.findViewById(R.id.market_gone_ll).getVisibility());
        assertEquals("https://mall.example/mine/index" + session, shown(web));
        mall.findViewById(R.id.base_iv_right).performClick();
        mall.findViewById(R.id.market_collect_rl).performClick();
        assertEquals("https://mall.example/favorite" + session, shown(web));

        // The back arrow steps the WebView one page back, from favorite to mine/index.
        back.performClick();
        assertEquals("https://mall.example/mine/index" + session, web.getUrl());
        // Two back keys walk the WebView back through the cart to products/hot instead of closing
        // the activity; on the first page the arrow goes invisible.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("https://mall.example/products/hot" + session, web.getUrl());
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertFalse(main.isFinishing());
    }

    /**
     * Returns the view of the last MarketFragment among the activity's fragments, or null if there
     * is none.
     */
    private static View mall(MainActivity main) {
        View mall = null;
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            mall = f instanceof MarketFragment ? f.getView() : mall;
        }
        return mall;
    }

    @Test
    public void thePagesAlertAndConfirmAreCancelledWhenClosedByBack() {
        SignedIn.as(cloud, "13800000001", "pw1");
        // Signed in beforehand, so the mall loads without asking for login.
        MainActivity main = main();
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.main_rg)).getChildAt(1)).setChecked(true);
        Screens.idle(100);
        WebView web = (WebView) mall(main).findViewById(R.id.market_wed_view);
        // Results with empty callbacks; only whether they are cancelled is checked.
        JsResult alert = new JsResult(r -> { });
        JsResult confirm = new JsResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "已加入购物车", alert);
        // Closing the dialog with back must cancel the JsResult so the page's script is not left
        // waiting for an answer.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(web).getWebChromeClient().onJsConfirm(web, "", "删除该商品？", confirm);
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        // Lets queued work run before the checks.
        Screens.idle(0);
        assertTrue(shadowOf(alert).wasCancelled());
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    @Test
    public void virtualAirConditionerRunsOnlyWhenPoweredOn() {
        // The experience entry on the device tab opens the air conditioner; while it is powered
        // off, a mode button only toasts and stays unselected.
        click(main(), R.id.fragment_device_virtual_experience);
        AirConditioningActivity ac = Screens.follow(AirConditioningActivity.class);
        click(ac, R.id.btn_cold);
        assertToast(R.string.air_condition_is_power_off);
        assertFalse(ac.findViewById(R.id.btn_cold).isSelected());

        click(ac, R.id.btn_on);
        // Powering on starts at 24°.
        assertEquals("24°", text(ac, R.id.text_tmp_center));
        for (int i = 0; i < 10; i++) {
            click(ac, R.id.btn_add);
        }
        // Ten presses from 24° stop at 31° rather than 34°, so presses past the top are ignored.
        assertEquals("31°", text(ac, R.id.text_tmp_center));
        ((SeekBar) ac.findViewById(R.id.seek_bar)).setProgress(0);
        // Seek bar progress 0 maps to 16°, the lowest value, and pressing sub there keeps 16°.
        assertEquals("16°", text(ac, R.id.text_tmp_center));
        click(ac, R.id.btn_sub);
        assertEquals("16°", text(ac, R.id.text_tmp_center));
        // One press up makes 17°, which survives the power cycle below.
        click(ac, R.id.btn_add);
        click(ac, R.id.btn_sleep);
        assertTrue(ac.findViewById(R.id.btn_sleep).isSelected());
        click(ac, R.id.btn_cold);
        assertTrue(ac.findViewById(R.id.btn_cold).isSelected());
        // Choosing cold deselects sleep, and a second press on cold deselects cold.
        assertFalse(ac.findViewById(R.id.btn_sleep).isSelected());
        click(ac, R.id.btn_cold);
        assertFalse(ac.findViewById(R.id.btn_cold).isSelected());
        click(ac, R.id.btn_wind);
        click(ac, R.id.btn_wind);
        assertEquals("2X", text(ac, R.id.text_btn_wind));

        // Powering off shows the power_off text and disables the seek bar; powering on again
        // restores 17° rather than the 24° start.
        click(ac, R.id.btn_off);
        assertEquals(app.getString(R.string.power_off), text(ac, R.id.text_tmp_top));
        assertFalse(ac.findViewById(R.id.seek_bar).isEnabled());
        click(ac, R.id.btn_on);
        assertEquals("17°", text(ac, R.id.text_tmp_center));
        click(ac, R.id.iv_action_bar_left);
        assertTrue(ac.isFinishing());
    }

    @Test
    public void decorateInfoPageOpensWithItsTitleAndBack() {
        DecorateInfoActivity page = Screens.open(DecorateInfoActivity.class, new Intent(app, DecorateInfoActivity.class));
        // Title is the install string, and the left icon closes the page.
        assertEquals(app.getString(R.string.install), text(page, R.id.action_bar_title_tv));
        click(page, R.id.action_bar_left_iv);
        assertTrue(page.isFinishing());
    }
}
