/*
 * Robolectric tests for the personal tab of the main screen: shipping addresses, the feedback list
 * and detail, feedback with a device and pictures, the help and about pages, the system settings
 * screens and city switching. personalTab runs the welcome screen into MainActivity, with or
 * without a saved login, and selects the tab. Each test then clicks through screens it picks up
 * with Screens.follow. back hands a finished child's result to its parent by hand, and awaitLoaded
 * waits for a screen's progress to be hidden before its list is read. Some tests change cloud
 * functions or seed the cloud with opinions and devices.
 */
package syretro.delan.app.com.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseObject;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import brirerel.util.SortModel;
import standin.CloudServer;
import syretro.delan.app.com.base.MyApplication;
import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.syretro.MainActivity;
import syretro.delan.app.com.syretro.WelcomeActivity;
import syretro.delan.app.com.ui.personal.personalCenter.BindChatAccountActivity;
import syretro.delan.app.com.ui.personal.shippingAddress.AddressDetailedActivity;
import syretro.delan.app.com.ui.personal.shippingAddress.AddressListActivity;
import syretro.delan.app.com.ui.personal.shippingAddress.ReceiveAddressActivity;
import syretro.delan.app.com.utils.GlobalStatic;
import syretro.delan.app.com.widget.HorizontalListView;
import testsupport.Reply;
import testsupport.Screens;
import testsupport.TestCloud;

@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {
    private static final String PHONE = "13800000001";
    private CloudServer cloud;
    /**
     * Kept so a registered device can be given to this account.
     */
    private CloudServer.User user;
    private Application app;

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
        app = RuntimeEnvironment.getApplication();
        user = cloud.addUser(PHONE, "pw1");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** feedback as the app submits it, for the list */
    private static void submitOpinion(String content) {
        // Type 0 plus the text, sent through the SDK under the same path and function name the
        // feedback list reads from.
        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("type", 0);
        m.put("content", content);
        Reply<ResponseObject> sent = new Reply<ResponseObject>();
        MyApplication.sdk.commonSend("/advise/submit", "submitOpinion", "", m, null, sent);
        // Waits for the cloud's reply so the opinion exists before any screen asks for the list.
        assertTrue(sent.await().ok);
    }

    /** the picker lists the pictures; the user ticks these and confirms */
    private static void pick(Activity issue, int... positions) {
        click(issue, R.id.add_picture);
        ImageSelectorActivity selector = Screens.follow(ImageSelectorActivity.class);
        // The picker's views are reached by position, with no ids: the root's second child is the
        // picture list and its first child confirms.
        ViewGroup root = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        ListView pictures = (ListView) root.getChildAt(1);
        // Exactly the ten pictures the feedback test writes to the public pictures folder.
        assertEquals(10, pictures.getAdapter().getCount());
        for (int p : positions) {
            pictures.performItemClick(null, p, p);
        }
        root.getChildAt(0).performClick();
        // The picker's result is delivered to the issue screen, which adds the ticked pictures.
        back(issue, selector);
    }

    /** the personal tab of the main screen, after the saved login (if any) went through */
    private MainActivity personalTab(boolean savedLogin) {
        if (savedLogin) {
            GlobalStatic.savaLoginUserConfig(app, PHONE, "pw1");
        }
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        MainActivity main = Screens.follow(MainActivity.class);
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.main_rg)).getChildAt(3)).setChecked(true);
        // Lets the tab switch and any saved login settle before the tab is used.
        Screens.idle(100);
        return main;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private void assertToast(int id) {
        assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
    }

    /** the child screen finishes and its result reaches the screen that started it */
    private static void back(Activity parent, Activity child) {
        Screens.await(child::isFinishing);
        // The child's own starting intent is used as the request, and its result code passes
        // through unchecked, unlike a RESULT_OK-only check.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void awaitLoaded(BaseActivity a) {
        // Progress hidden means the screen's cloud request has returned.
        Screens.await(() -> !a.isProgressVisible());
    }

    private static String title(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.action_bar_title_tv);
    }

    /** the screen has this title and its back arrow closes it */
    private void assertTitleAndBack(Activity a, int title) {
        assertEquals(app.getString(title), title(a));
        // The action bar's left arrow must finish the screen.
        click(a, R.id.action_bar_left_iv);
        assertTrue(a.isFinishing());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void shippingAddressesAreAddedSetDefaultEditedAndDeleted() {
        click(personalTab(true), R.id.receive_address_rl);
        AddressListActivity list = Screens.follow(AddressListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.list_view);
        awaitLoaded(list);
        // A new account starts with no addresses.
        assertEquals(0, lv.getAdapter().getCount());

        click(list, R.id.btn_add);
        ReceiveAddressActivity add = Screens.follow(ReceiveAddressActivity.class);
        // The save action in the action bar checks the name first, then the phone format, then the
        // area.
        add.rightTV.performClick();
        assertToast(R.string.name_no_null);
        ((EditText) add.findViewById(R.id.address_edit_contacts)).setText("张三");
        ((EditText) add.findViewById(R.id.address_edit_phone)).setText("1380000");
        add.rightTV.performClick();
        assertToast(R.string.phone_code_form_error);
        ((EditText) add.findViewById(R.id.address_edit_phone)).setText("13900000002");
        ((EditText) add.findViewById(R.id.address_edit_detailed)).setText("人民路1号");
        add.rightTV.performClick();
        assertToast(R.string.area_is_not_select);
        click(add, R.id.location_city_rl);
        // Confirms the city popup as it opens; the chosen area reads as three parts joined by
        // dashes.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.service_city_confirm).performClick();
        String area = ((TextView) add.findViewById(R.id.city_text)).getText().toString();
        assertEquals(3, area.split("-").length);
        add.rightTV.performClick();
        back(list, add);
        Screens.await(() -> lv.getAdapter().getCount() == 1);
        // A fresh row from getView shows the adapter's current data rather than a stale view.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("张三", text(row, R.id.text_name));
        // A new address is not the default; its row offers to make it one.
        assertEquals(app.getString(R.string.address_set_to_default), text(row, R.id.text_default));

        row.findViewById(R.id.layout_default).performClick();
        // After a default is set, the row is built again until it reads as the default.
        Screens.await(() -> app.getString(R.string.address_default).equals(text(lv.getAdapter().getView(0, null, lv), R.id.text_default)));
        assertToast(R.string.address_edit_success);

        // Clicking the row opens the edit screen, which shows the same area.
        lv.performItemClick(row, 0, 0);
        AddressDetailedActivity edit = Screens.follow(AddressDetailedActivity.class);
        assertEquals(area, ((TextView) edit.findViewById(R.id.city_text)).getText().toString());
        ((EditText) edit.findViewById(R.id.modify_edit_contacts)).setText("李四");
        edit.rightTV.performClick();
        back(list, edit);
        Screens.await(() -> "李四".equals(text(lv.getAdapter().getView(0, null, lv), R.id.text_name)));

        lv.performItemClick(row, 0, 0);
        AddressDetailedActivity delete = Screens.follow(AddressDetailedActivity.class);
        click(delete, R.id.delete_address_ll);
        // Deleting asks for confirmation; the positive button goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        back(list, delete);
        assertToast(R.string.address_delete_success);
        Screens.await(() -> lv.getAdapter().getCount() == 0);
    }

    @Test
    public void feedbackListShowsTheRepliesAndEachEntry() {
        MainActivity main = personalTab(true);
        submitOpinion("空调遥控失灵");
        submitOpinion("希望增加定时");
        // The cloud replies to the first opinion only, so one entry reads as done and the other as
        // in progress.
        cloud.personal.reply(1, "已为您更换遥控器");
        click(main, R.id.issue_feedback);
        FeedbackResultActivity list = Screens.follow(FeedbackResultActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.list_view);
        Screens.await(() -> lv.getAdapter().getCount() == 2);
        assertEquals(app.getString(R.string.issue_deal_complete), text(lv.getAdapter().getView(0, null, lv), R.id.feedback_state_text));

        lv.performItemClick(null, 0, 0);
        FeedbackDetailActivity replied = Screens.follow(FeedbackDetailActivity.class);
        assertEquals("空调遥控失灵", ((TextView) replied.findViewById(R.id.text_your_suggest)).getText().toString());
        assertEquals("已为您更换遥控器", ((TextView) replied.findViewById(R.id.text_opiniony)).getText().toString());
        lv.performItemClick(null, 1, 1);
        FeedbackDetailActivity waiting = Screens.follow(FeedbackDetailActivity.class);
        assertEquals(app.getString(R.string.issue_deal_in_the_processing), ((TextView) waiting.findViewById(R.id.text_state)).getText().toString());
        // An opinion with no reply shows the empty-reply layout.
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.layout_null).getVisibility());
    }

    @Test
    public void feedbackWithADeviceAndNinePicturesIsUploadedAndListed() throws Exception {
        // Owned by the user, so the feedback type dialog lists the appliance and choosing it shows
        // 123456.
        CloudServer.Device device = cloud.registerDevice(7, "MOD000001", "127.0.0.1", "APC000123456", "10012", 97, "1.0");
        device.owner = user;
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        // Writes ten 40 by 30 JPEGs for the picker to list.
        for (int i = 0; i < 10; i++) {
            FileOutputStream out = new FileOutputStream(new File(folder, "p" + i + ".jpg"));
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        click(personalTab(true), R.id.issue_feedback);
        FeedbackResultActivity list = Screens.follow(FeedbackResultActivity.class);
        awaitLoaded(list);
        click(list, R.id.btn_write_suggest);
        IssueFeedbackActivity issue = Screens.follow(IssueFeedbackActivity.class);
        click(issue, R.id.btn_submit);
        // Submitting with nothing filled in is refused with a toast.
        assertToast(R.string.suggest_no_empty);

        click(issue, R.id.suggest_type_rl);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("123456", ((TextView) issue.findViewById(R.id.suggest_type_text)).getText().toString());
        pick(issue, 0, 1, 2, 3, 4);
        pick(issue, 5, 6, 7, 8, 9);
        // Five plus five ticked pictures are capped at nine, with a toast saying so.
        assertToast(R.string.issue_pic_less_then_9);
        assertEquals(9, ((HorizontalListView) issue.findViewById(R.id.horizontal_lv)).getAdapter().getCount());
        ((EditText) issue.findViewById(R.id.edit_suggest)).setText("开机有异响");
        // the first submission fails at the cloud; the second is sent with the pictures again
        final AtomicInteger tries = new AtomicInteger();
        // The first call fails as not logged in; later calls store the parameters with the
        // caller's name for the asserts below.
        cloud.function("submitOpinion", r -> {
            if (tries.getAndIncrement() == 0) {
                throw new CloudServer.Fail(CloudServer.ERR_NOT_LOGGED_IN);
            }
            Map<String, String> opinion = new HashMap<String, String>(r.params);
            opinion.put("user", r.login().name);
            cloud.opinions.add(opinion);
            return CloudServer.ok("");
        });
        click(issue, R.id.btn_submit);
        // Waits until the failed try has returned and the progress is hidden before submitting
        // again.
        Screens.await(() -> tries.get() == 1 && !issue.isProgressVisible());
        click(issue, R.id.btn_submit);
        back(list, issue);
        assertToast(R.string.issue_send_succeed);
        ListView lv = (ListView) list.findViewById(R.id.list_view);
        Screens.await(() -> lv.getAdapter().getCount() == 1);
        assertEquals("开机有异响", text(lv.getAdapter().getView(0, null, lv), R.id.feedback_content_text));
        Map<String, String> sent = cloud.opinions.get(0);
        // The opinion carries the chosen appliance's serial.
        assertEquals("APC000123456", sent.get("sn"));
        // The pictures arrive as comma-separated URLs, one per picture, each of which must serve a
        // JPEG.
        String[] urls = sent.get("image").split(",");
        assertEquals(9, urls.length);
        for (String url : urls) {
            HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, served.getResponseCode());
            assertEquals("image/jpeg", served.getContentType());
        }
    }

    @Test
    public void helpPageAndAboutOpenWithoutLogin() throws Exception {
        // No saved login, so these pages must open signed out.
        MainActivity main = personalTab(false);
        click(main, R.id.help_center_rl);
        HelpCenterWebActivity help = Screens.follow(HelpCenterWebActivity.class);
        assertEquals("http://static.example/help.html", shadowOf((WebView) help.findViewById(R.id.wb_view)).getLastLoadedUrl());
        assertTitleAndBack(help, R.string.help_center);

        click(main, R.id.about_we);
        AboutWeActivity about = Screens.follow(AboutWeActivity.class);
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The about screen shows the version name read from the package info.
        assertEquals("版本号：" + version, text(about.getWindow().getDecorView(), R.id.text_version));
        assertTitleAndBack(about, R.string.about_we);
    }

    @Test
    public void systemSettingsOpenEachOfTheirScreens() {
        click(personalTab(false), R.id.system_stting);
        SystemSettingsActivity settings = Screens.follow(SystemSettingsActivity.class);
        assertEquals(app.getString(R.string.system_settings), title(settings));
        click(settings, R.id.settings_city_switch);
        assertTitleAndBack(Screens.follow(CitySwitchActivity.class), R.string.city_switch);
        click(settings, R.id.settings_official_message);
        assertTitleAndBack(Screens.follow(OfficialMessageActivity.class), R.string.prompt_settings);
        click(settings, R.id.settings_help_center);
        assertTitleAndBack(Screens.follow(HelpCenterActivity.class), R.string.help_center);
        click(settings, R.id.settings_bind_chat);
        assertTitleAndBack(Screens.follow(BindChatAccountActivity.class), R.string.bind_chat_code);
        // Settings itself is checked last, after each child screen has closed.
        assertTitleAndBack(settings, R.string.system_settings);
    }

    @Test
    public void helpListItemsOpenTheirPages() throws Exception {
        click(personalTab(false), R.id.system_stting);
        click(Screens.follow(SystemSettingsActivity.class), R.id.settings_help_center);
        HelpCenterActivity help = Screens.follow(HelpCenterActivity.class);
        ListView lv = (ListView) help.findViewById(R.id.list_view);
        // Waits for the help list to load its single entry from the cloud.
        Screens.await(() -> lv.getAdapter().getCount() == 1);
        lv.performItemClick(null, 0, 0);
        HelpDetailActivity detail = Screens.follow(HelpDetailActivity.class);
        WebView page = (WebView) detail.findViewById(R.id.web_view);
        Screens.await(() -> shadowOf(page).getLastLoadedUrl() != null);
        InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream();
        // The page at the loaded URL is fetched directly, and its text must contain the expected
        // title.
        assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("如何添加设备"));
        in.close();
    }

    @Test
    public void citySwitchListsFiltersAndShowsTheChoice() {
        click(personalTab(false), R.id.system_stting);
        click(Screens.follow(SystemSettingsActivity.class), R.id.settings_city_switch);
        CitySwitchActivity city = Screens.follow(CitySwitchActivity.class);
        GridView hot = (GridView) city.findViewById(R.id.gridview);
        ListView all = (ListView) city.findViewById(R.id.indexable_listview);
        // Both lists show every entry of their string arrays.
        assertEquals(app.getResources().getStringArray(R.array.hot_city).length, hot.getAdapter().getCount());
        assertEquals(app.getResources().getStringArray(R.array.all_city).length, all.getAdapter().getCount());
        // Neighbouring entries must be in non-decreasing pinyin order.
        for (int i = 1; i < all.getAdapter().getCount(); i++) {
            assertTrue(((SortModel) all.getAdapter().getItem(i - 1)).pinyin.compareTo(((SortModel) all.getAdapter().getItem(i)).pinyin) <= 0);
        }
        ((EditText) city.findViewById(R.id.clear_edit)).setText("bei");
        assertEquals(1, all.getAdapter().getCount());
        assertEquals("北京", ((SortModel) all.getAdapter().getItem(0)).name);

        hot.performItemClick(null, 1, 1);
        assertEquals("上海", text(city.getWindow().getDecorView(), R.id.selected_city));
        // The hot city that was clicked is marked selected and shown as the choice.
        assertTrue(((SortModel) hot.getAdapter().getItem(1)).selected);
        ((EditText) city.findViewById(R.id.clear_edit)).setText("");
        all.performItemClick(null, 0, 0);
        assertEquals(((SortModel) all.getAdapter().getItem(0)).name, text(city.getWindow().getDecorView(), R.id.selected_city));
    }
}
