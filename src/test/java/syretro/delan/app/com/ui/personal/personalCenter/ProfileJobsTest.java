/*
 * Tests the personal details screen and the flows that start from it: text edits, avatar upload,
 * sex, home area and chat-account binding. It runs against a local CloudServer. setUp signs a user
 * in and keeps the cloud's record, which tests change before opening the screen or check after an
 * upload. details builds the activity and waits for the sex field to read the woman string before
 * returning it. pick drives the avatar chooser through a result intent and waits for the app's
 * user bean to change. Test images are made with ImageIO and read back from the cloud to check
 * their size.
 */
package syretro.delan.app.com.ui.personal.personalCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.delan.app.syretro.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import standin.CloudServer;
import syretro.delan.app.com.base.MyApplication;
import syretro.delan.app.com.widget.wheel.adapters.WheelView;
import testsupport.Screens;
import testsupport.SignedIn;
import testsupport.TestCloud;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    private static final String PHONE = "13800000001";
    private CloudServer cloud;
    private CloudServer.User user;
    private Application app;

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
        app = RuntimeEnvironment.getApplication();
        user = SignedIn.as(cloud, PHONE, "secret1");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Encodes a blank w by h RGB image as JPEG bytes. It serves as the stored avatar and as the
     * picked photos.
     */
    private static byte[] jpeg(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private ActivityController<PersonalDetailsActivity> details() {
        ActivityController<PersonalDetailsActivity> c = Robolectric.buildActivity(PersonalDetailsActivity.class).setup();
        // Callers act only after the sex field shows the woman string, so they never touch a
        // screen that is still loading.
        Screens.await(() -> app.getString(R.string.woman).equals(text(c.get(), R.id.text_unknown)));
        return c;
    }

    private void awaitToast(final String text) {
        // Toasts follow cloud replies asynchronously, so the latest toast is polled rather than
        // read once.
        Screens.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theProfileShowsWhatTheCloudHolds() throws Exception {
        // The cloud record is filled before the activity is built, so its first load shows these
        // values. putFile stores the image and returns the value kept as imageIcon.
        user.nickName = "小明";
        user.sex = 1;
        user.address = "江苏省-南京市-玄武区";
        user.email = "ming@example.com";
        user.imageIcon = cloud.putFile("/files/avatar/ming.jpg", jpeg(40, 40));
        PersonalDetailsActivity details = Robolectric.buildActivity(PersonalDetailsActivity.class).setup().get();
        Screens.await(() -> "小明".equals(text(details, R.id.text_nickname)));
        // A sex of 1 is shown as the man string.
        assertEquals(app.getString(R.string.man), text(details, R.id.text_unknown));
        assertEquals("江苏省-南京市-玄武区", text(details, R.id.text_address));
        assertEquals("ming@example.com", text(details, R.id.text_email));
        ImageView head = (ImageView) details.findViewById(R.id.head_iv);
        // The avatar is downloaded asynchronously, so the test waits until the image view holds a
        // bitmap.
        Screens.await(() -> head.getDrawable() instanceof BitmapDrawable);
    }

    private void pick(PersonalDetailsActivity details, int button, Intent result) {
        details.findViewById(R.id.head_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The chooser button starts an activity for a result, which is answered below with
        // RESULT_OK and the given intent.
        ShadowActivity.IntentForResult asked = shadowOf(details).getNextStartedActivityForResult();
        // The icon is read before the result is delivered, so the wait below can tell when the
        // upload has replaced it.
        String before = ((MyApplication) app).userBean.getImageIcon();
        shadowOf(details).receiveResult(asked.intent, Activity.RESULT_OK, result);
        Screens.await(() -> !before.equals(((MyApplication) app).userBean.getImageIcon()));
        // The new icon must be a cloud avatar URL, and the same value must be held by the app's
        // user bean.
        assertTrue(user.imageIcon.startsWith(cloud.address() + "/files/avatar/"));
        assertEquals(user.imageIcon, ((MyApplication) app).userBean.getImageIcon());
    }

    private static BufferedImage uploaded(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return ImageIO.read(in);
        }
    }

    @Test
    public void theAvatarComesFromTheGalleryOrTheCameraScaledTo400() throws Exception {
        PersonalDetailsActivity details = details().get();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content URI is backed by an 800 by 600 JPEG, and after the upload it comes back 400
        // wide.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(800, 600)));
        pick(details, R.id.selectPhotoBtn, new Intent().setData(picked));
        assertEquals(400, uploaded(user.imageIcon).getWidth());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The camera result carries no data, so the screen must find the picture itself. Here it
        // is a 640 by 480 file named image.jpg at the external storage root, and its upload is 400
        // high.
        Files.write(new File(Environment.getExternalStorageDirectory(), "image.jpg").toPath(), jpeg(640, 480));
        pick(details, R.id.playCameraBtn, new Intent());
        assertEquals(400, uploaded(user.imageIcon).getHeight());
    }

    @Test
    public void nicknameAndEmailAreEditedAndShown() {
        ActivityController<PersonalDetailsActivity> c = details();
        c.get().findViewById(R.id.layout_nickname).performClick();
        EditInfoActivity nick = Screens.follow(EditInfoActivity.class);
        nick.findViewById(R.id.action_bar_right_tv).performClick();
        // Saving an empty nickname gives the nick-no-null toast, and the edit screen stays open.
        assertEquals(app.getString(R.string.nick_no_null), ShadowToast.getTextOfLatestToast());
        ((EditText) nick.findViewById(R.id.edit_text)).setText("小明");
        nick.findViewById(R.id.action_bar_right_tv).performClick();
        Screens.await(nick::isFinishing);

        c.get().findViewById(R.id.layout_email).performClick();
        EditEmailActivity email = Screens.follow(EditEmailActivity.class);
        ((EditText) email.findViewById(R.id.edit_text)).setText("ming@");
        email.findViewById(R.id.action_bar_right_tv).performClick();
        // An address with nothing after the at sign is refused with the email-error toast.
        assertEquals(app.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
        ((EditText) email.findViewById(R.id.edit_text)).setText("ming@example.com");
        email.findViewById(R.id.action_bar_right_tv).performClick();
        Screens.await(email::isFinishing);

        // Pausing and resuming the details screen must show both edited values.
        c.pause().resume();
        Screens.await(() -> "ming@example.com".equals(text(c.get(), R.id.text_email)));
        assertEquals("小明", text(c.get(), R.id.text_nickname));
    }

    @Test
    public void sexAndHomeAreaAreSetFromTheProfile() {
        PersonalDetailsActivity details = details().get();
        details.findViewById(R.id.layout_sex).performClick();
        // Choosing man in the sex dialog updates the field shown on the profile.
        ShadowDialog.getLatestDialog().findViewById(R.id.sex_man_btn).performClick();
        Screens.await(() -> app.getString(R.string.man).equals(text(details, R.id.text_unknown)));

        details.findViewById(R.id.layout_address).performClick();
        // The area picker appears as a PopupWindow shown asynchronously, so it is looked up
        // through the application shadow.
        Screens.await(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow area = shadowOf(app).getLatestPopupWindow();
        ((WheelView) area.getContentView().findViewById(R.id.wheelView01_city)).setCurrentItem(1);
        area.getContentView().findViewById(R.id.service_city_confirm).performClick();
        Screens.await(() -> "江苏省-南京市-玄武区".equals(text(details, R.id.text_address)));
    }

    @Test
    public void weChatIsBoundFromTheProfileAndFromTheBindScreen() {
        PersonalDetailsActivity details = details().get();
        details.findViewById(R.id.layout_bind_chat).performClick();
        // Following the started entry activity completes the bind, which shows as the success
        // toast.
        Screens.follow(WXEntryActivity.class);
        awaitToast(app.getString(R.string.bind_success));

        // Resetting the toasts keeps the next wait from matching the first bind's toast.
        ShadowToast.reset();
        BindChatAccountActivity bind = Robolectric.buildActivity(BindChatAccountActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.bind_chat_code)).setText("ming_wx");
        ((EditText) bind.findViewById(R.id.chat_confirm_psw)).setText("secret1");
        bind.findViewById(R.id.chat_regist_btn).performClick();
        awaitToast(app.getString(R.string.bind_success));
    }

    @Test
    public void aWeChatReplyAfterTheProfileClosedIsTakenQuietly() {
        ActivityController<PersonalDetailsActivity> c = details();
        c.get().findViewById(R.id.layout_bind_chat).performClick();
        // The profile is destroyed before the entry activity runs, so the bind reply arrives with
        // no screen to update. The test passes if idling 500 ms raises nothing.
        c.pause().stop().destroy();
        Screens.follow(WXEntryActivity.class);
        Screens.idle(500);
    }
}
