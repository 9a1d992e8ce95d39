package syretro.delan.app.com.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixralin.BasicSDK.ResponseObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import standin.CloudServer;
import syretro.delan.app.com.base.MyApplication;
import syretro.delan.app.com.bean.ProgressBean;
import syretro.delan.app.com.syretro.MainActivity;
import syretro.delan.app.com.syretro.WelcomeActivity;
import syretro.delan.app.com.ui.personal.InformationDetail;
import syretro.delan.app.com.utils.GlobalStatic;
import syretro.delan.app.com.utils.XmlParser;
import syretro.delan.app.com.widget.wheel.adapters.WheelPopupWindowUtil;
import syretro.delan.app.com.widget.wheel.adapters.WheelView;
import testsupport.Reply;
import testsupport.Screens;
import testsupport.TestCloud;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    /**
     * The account used only when serviceTab is asked to log in; the tests then file orders and
     * read them back under it.
     */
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
        // Pairs with the start in setUp, so each test opens and closes its own cloud.
        cloud.stop();
    }

    /** the service tab of the main screen, after the auto-login chain when logged in */
    private MainActivity serviceTab(boolean login) {
        if (login) {
            // The account has to exist at the cloud as well as be saved, because the auto-login
            // sends the saved credentials to it.
            cloud.addUser(PHONE, "pw1");
            GlobalStatic.savaLoginUserConfig(app, PHONE, "pw1");
        }
        // Starting from WelcomeActivity, as the launcher would, rather than building MainActivity,
        // lets the splash do its login work first.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        MainActivity main = Screens.follow(MainActivity.class);
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.main_rg)).getChildAt(2)).setChecked(true);
        // Child 2 of main_rg is the service tab; the short idle lets the tab's switch and first
        // requests run.
        Screens.idle(100);
        return main;
    }

    private String loadedUrl(Activity page) {
        // Both detail screens show their page in a WebView under wb_view; the shadow reports the
        // URL most recently loaded there.
        return shadowOf((WebView) page.findViewById(R.id.wb_view)).getLastLoadedUrl();
    }

    private View popup(int id) {
        // Pickers open as popup windows, so their wheels and confirm buttons are found in the
        // latest popup's content, not in the activity.
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** taps the service entry that shows this label */
    private void tap(MainActivity main, int label) {
        ArrayList<View> found = new ArrayList<View>();
        // Only the first view showing the label is used, and the click goes to its parent, the
        // clickable entry.
        main.getWindow().getDecorView().findViewsWithText(found, app.getString(label), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    /** fills the form with good values, the date today and the first area, and submits it */
    private void submit(Activity form, String product) {
        ((TextView) form.findViewById(R.id.service_input_product_code)).setText(product);
        ((TextView) form.findViewById(R.id.service_edit_contacts)).setText("张三");
        ((TextView) form.findViewById(R.id.service_edit_phone)).setText("13912345678");
        // Each picker is opened and confirmed without turning a wheel, so its preset values go
        // into the form.
        form.findViewById(R.id.shopping_time_text).performClick();
        popup(R.id.service_confirm).performClick();
        form.findViewById(R.id.service_city_text).performClick();
        popup(R.id.service_city_confirm).performClick();
        ((TextView) form.findViewById(R.id.service_address)).setText("长安街1号");
        form.findViewById(R.id.service_commit_bnt).performClick();
        // A successful submit closes the form, so waiting for it to finish is waiting for the
        // cloud's answer.
        Screens.await(() -> form.isFinishing());
        assertEquals(app.getString(R.string.install_commit_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsItemsAndBannersOpenTheirPages() {
        MainActivity main = serviceTab(false);
        ListView news = (ListView) main.findViewById(R.id.news_information_lv);
        // The news list is filled asynchronously from the cloud, which serves two items.
        Screens.await(() -> news.getAdapter().getCount() == 2);
        // Row 1 is built from the adapter rather than found on screen, then clicked as position 1
        // with id 1.
        View row = news.getAdapter().getView(1, null, news);
        assertEquals("冬季保养提醒", ((TextView) row.findViewById(R.id.news_title_text)).getText().toString());
        news.performItemClick(row, 1, 1);
        InformationDetail detail = Screens.follow(InformationDetail.class);
        Screens.await(() -> (cloud.address() + "/files/info/2.html").equals(loadedUrl(detail)));

        // The banner views sit inside the first child of auto_service_arl, and appear only once
        // the banner data arrives.
        ViewGroup banners = (ViewGroup) ((ViewGroup) main.findViewById(R.id.auto_service_arl)).getChildAt(0);
        Screens.await(() -> banners.getChildCount() > 0);
        banners.getChildAt(0).performClick();
        SlipInfoDetailActivity slip = Screens.follow(SlipInfoDetailActivity.class);
        assertEquals(cloud.address() + "/files/info/4.html", loadedUrl(slip));
    }

    @Test
    public void weatherOfTheLocationThenOfTheChosenArea() {
        // The location is fixed by this system property before the tab opens, so the first weather
        // line names 南山区.
        System.setProperty("syretro.location", "广东省,深圳市,南山区");
        MainActivity main = serviceTab(true);
        TextView weather = (TextView) main.findViewById(R.id.service_weather_text);
        Screens.await(() -> weather.getText().toString().startsWith("南山区"));
        main.findViewById(R.id.service_weather_ll).performClick();
        ((WheelView) popup(R.id.wheelView01_city)).setCurrentItem(1);
        // Turning the city wheel to item 1 and confirming switches the weather to another area,
        // expected to be 玄武区.
        popup(R.id.service_city_confirm).performClick();
        Screens.await(() -> weather.getText().toString().startsWith("玄武区"));
        // The line is the district, three spaces, the temperature digits and ℃, three spaces, then
        // two words split by two spaces.
        assertTrue(weather.getText().toString().matches("玄武区   \\d+ ℃   \\S+  \\S+"));
    }

    @Test
    public void eachEntryOpensItsFormWhichFilesItsOrder() {
        MainActivity main = serviceTab(true);
        tap(main, R.string.install);
        submit(Screens.follow(InstallDetailsActivity.class), "KF-35GW");
        // The stoppage entry is reached by its view id, the other two by their labels.
        main.findViewById(R.id.service_stoppage_rl).performClick();
        submit(Screens.follow(StoppageDetailsActivity.class), "KF-26GW");
        tap(main, R.string.protect);
        submit(Screens.follow(ProtectDetailsActivity.class), "KF-72LW");
        HashMap<String, Object> all = new HashMap<String, Object>();
        // Category 0 asks for the orders of every category, so all three filed above come back.
        all.put("category", 0);
        Reply<ResponseObject> orders = new Reply<ResponseObject>();
        MyApplication.sdk.commonSend("/service/general/afterSales", "queryReport", "", all, null, orders);
        ArrayList<ProgressBean> list = new ArrayList<ProgressBean>();
        XmlParser.parseProgressList(orders.await().value.retData, list);
        // Orders come back in the order filed, with install as category 1, stoppage as 2 and
        // protect as 3.
        assertEquals("KF-35GW 1, KF-26GW 2, KF-72LW 3", list.get(0).getSN1() + " " + list.get(0).getCategory() + ", "
                + list.get(1).getSN1() + " " + list.get(1).getCategory() + ", " + list.get(2).getSN1() + " " + list.get(2).getCategory());
    }

    @Test
    public void formChecksRunInTheCodesOrder() {
        // Built directly, with no login and no main screen, since only the form's local checks are
        // tested.
        InstallDetailsActivity form = Robolectric.buildActivity(InstallDetailsActivity.class).setup().get();
        form.findViewById(R.id.service_commit_bnt).performClick();
        // With everything empty the product code is the first check to fail.
        assertEquals(app.getString(R.string.install_product_no_null), ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.service_input_product_code)).setText("KF-35GW");
        ((TextView) form.findViewById(R.id.service_edit_contacts)).setText("张三");
        ((TextView) form.findViewById(R.id.service_edit_phone)).setText("1391234");
        form.findViewById(R.id.service_commit_bnt).performClick();
        // A seven-digit phone fails after product and contacts pass, so the phone is checked
        // before the date.
        assertEquals(app.getString(R.string.install_phone_error), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.shopping_time_text).performClick();
        WheelView year = (WheelView) popup(R.id.wheelView01);
        // One year back from the preset makes the picked date too early; confirming is refused
        // with a toast and the field stays empty.
        year.setCurrentItem(year.getCurrentItem() - 1);
        popup(R.id.service_confirm).performClick();
        assertEquals(app.getString(R.string.install_birthday_small_time), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.shopping_time_text));
        // Back at the preset year the date is accepted.
        year.setCurrentItem(year.getCurrentItem() + 1);
        popup(R.id.service_confirm).performClick();
        ((TextView) form.findViewById(R.id.service_edit_phone)).setText("13912345678");
        form.findViewById(R.id.service_city_text).performClick();
        popup(R.id.service_city_confirm).performClick();
        ((TextView) form.findViewById(R.id.service_address)).setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十号");
        form.findViewById(R.id.service_commit_bnt).performClick();
        assertEquals(app.getString(R.string.install_detailsLocation_too_long), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDayWheelTakesTheLengthOfTheMonthTurnedTo() {
        InstallDetailsActivity form = Robolectric.buildActivity(InstallDetailsActivity.class).setup().get();
        // A one-element array lets the anonymous callback hand the picked date back to the test.
        final String[] chosen = new String[1];
        Calendar day = Calendar.getInstance();
        // 31 January of 2099, a year that is not a leap year (2099 % 4 = 3).
        day.set(2099, Calendar.JANUARY, 31);
        new WheelPopupWindowUtil(form).showDate(day.getTime(), new WheelPopupWindowUtil.PopupCallBack<String>() {
            @Override
            public void onPositiveButton(String date) {
                chosen[0] = date;
            }
        });
        ((WheelView) popup(R.id.wheelView02)).setCurrentItem(1);
        // Turning wheelView02 to item 1 moves to February; the day 31 cannot stay, so it drops to
        // that month's last day, the 28th.
        popup(R.id.service_confirm).performClick();
        assertEquals("2099-02-28", chosen[0]);
    }

    @Test
    public void scannedCodeFillsTheProductField() throws Exception {
        InstallDetailsActivity form = Robolectric.buildActivity(InstallDetailsActivity.class).setup().get();
        form.findViewById(R.id.service_code_iv).performClick();
        // peek leaves the intent queued so follow can still open the capture screen; it is kept to
        // send the result back later.
        Intent toCapture = shadowOf(form).peekNextStartedActivityForResult().intent;
        CaptureActivity capture = Screens.follow(CaptureActivity.class);
        BitMatrix matrix = new QRCodeWriter().encode("KF-35GW/A1", BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            // Pixel i is column i % 200 and row i / 200, e.g. i = 201 is (1, 1); set modules are
            // black, others white.
            pixels[i] = matrix.get(i % 200, i / 200) ? 0xFF000000 : 0xFFFFFFFF;
        }
        Bitmap photo = Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
        ShadowActivity camera = shadowOf(capture);
        // The capture screen has itself asked for a photo; answering that request with the bitmap
        // as the data extra makes it decode the code.
        camera.receiveResult(camera.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Decoding the code ends the capture screen.
        assertTrue(capture.isFinishing());
        // The capture screen's result is handed to the form by hand, since the two activities were
        // built separately.
        shadowOf(form).receiveResult(toCapture, camera.getResultCode(), camera.getResultIntent());
        assertEquals("KF-35GW/A1", text(form, R.id.service_input_product_code));
    }

    @Test
    public void progressListsTheOrdersWithTheirStates() {
        MainActivity main = serviceTab(true);
        // Two orders filed straight through the SDK, an install of category 1 and a repair of
        // category 2.
        for (String[] order : new String[][] { { "createInstallReport", "1", "KF-35GW" }, { "createRepairReport", "2", "KF-26GW" } }) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("category", Integer.valueOf(order[1]));
            map.put("SN1", order[2]);
            Reply<ResponseObject> made = new Reply<ResponseObject>();
            MyApplication.sdk.commonSend("/service/general/afterSales", order[0], "", map, null, made);
            // Both must be accepted before the progress list is opened, or its count would not
            // reach two.
            assertTrue(made.await().ok);
        }
        main.findViewById(R.id.service_progress_rl).performClick();
        ProgressActivity progress = Screens.follow(ProgressActivity.class);
        ListView list = (ListView) progress.findViewById(R.id.list_view);
        Screens.await(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("KF-26GW", ((TextView) row.findViewById(R.id.text_sn)).getText().toString());
        // A freshly filed order shows this state, and category 2 draws the guzhang icon.
        assertEquals("提交成功", ((TextView) row.findViewById(R.id.text_state)).getText().toString());
        assertEquals(R.mipmap.guzhang, shadowOf(((android.widget.ImageView) row.findViewById(R.id.img_category)).getDrawable()).getCreatedFromResId());
        list.performItemClick(row, 1, 1);
        ProgressDetailActivity detail = Screens.follow(ProgressDetailActivity.class);
        assertEquals("KF-26GW", text(detail, R.id.action_bar_title_tv));
        // The detail of this order shows the progress_7 step.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.progress_7).getVisibility());
    }

    @Test
    public void aReplyWithoutItsListIsEmptyAndOneThatDoesNotParseIsAFailure() {
        ArrayList<ProgressBean> list = new ArrayList<ProgressBean>();
        // A reply with errCode 0 and no list counts as zero orders, not as a failure.
        assertEquals(0, XmlParser.parseProgressList("<r errCode=\"0\"/>".getBytes(), list));
        assertTrue(list.isEmpty());
        // Cut-off XML fails the list parse with -12, and the image-URL parse returns null.
        assertEquals(-12, XmlParser.parseProgressList("<r errCode=".getBytes(), list));
        assertNull(XmlParser.parseImageUrl("<r errCode=".getBytes()));
    }
}
