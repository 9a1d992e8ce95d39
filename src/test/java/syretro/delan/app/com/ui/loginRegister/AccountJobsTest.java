/*
 * Robolectric tests that drive the account screens against a CloudServer started fresh for each
 * test: login checks and success, leaving login while it runs, login through the third-party entry
 * screen, registration with an SMS code, the agreement page, password reset, password change and
 * logout. Each test builds its first screen, types into fields and clicks views by id, then picks
 * up each screen that gets started through Screens.follow. A child screen's result is handed back
 * to its parent by hand with returnResult. Login state is read from Common.IS_LOGIN and from the
 * user and password GlobalStatic saved.
 */
package syretro.delan.app.com.ui.loginRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;
import syretro.delan.app.com.base.MyApplication;
import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.ui.personal.personalCenter.ModifyUserPswActivity;
import syretro.delan.app.com.ui.personal.personalCenter.PersonalDetailsActivity;
import syretro.delan.app.com.utils.GlobalStatic;
import testsupport.Screens;
import testsupport.SignedIn;
import testsupport.TestCloud;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Account used by most tests; it is added to the cloud or signed in before any screen is
     * built.
     */
    private static final String PHONE = "13800000001";
    /**
     * Started in setUp and stopped in tearDown, so every test begins with no users and no SMS
     * codes.
     */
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
     * The view must be an EditText, or the cast throws ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick runs the view's click listener at once on the test thread.
        a.findViewById(id).performClick();
    }

    private void awaitToast(final String text) {
        // Polls because these toasts appear only after a cloud round trip; toasts from checks made
        // before any request are asserted directly instead.
        Screens.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** waits for the screen to close with RESULT_OK and hands its result to the screen that asked */
    private static void returnResult(Activity from, Activity to) {
        Screens.await(from::isFinishing);
        ShadowActivity shadow = shadowOf(from);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Takes the next for-result start recorded on `to`, so the result is delivered against the
        // intent that opened `from`.
        Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    /**
     * Waits for the login screen to finish, then checks its RESULT_OK, the global login flag and
     * the saved credentials that later tests and logout depend on.
     */
    private void assertLoggedIn(LoginActivity login, String user, String pwd) {
        Screens.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(Common.IS_LOGIN);
        assertEquals(user, GlobalStatic.getLoginUser(app));
        assertEquals(pwd, GlobalStatic.getLoginPassword(app));
    }

    @Test
    public void loginChecksItsFieldsShowsTheCloudsErrorAndLogsIn() {
        cloud.addUser(PHONE, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_btn);
        assertEquals(app.getString(R.string.login_enter_phone), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_edit_name_phone, PHONE);
        click(login, R.id.login_btn);
        assertEquals(app.getString(R.string.login_enter_password), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_edit_password, "wrong1");
        click(login, R.id.login_btn);
        awaitToast("密码错误");
        assertFalse(Common.IS_LOGIN);

        type(login, R.id.login_edit_password, "secret1");
        click(login, R.id.login_btn);
        // back cancels the progress dialog; the next step shows one again
        Dialog logging = ShadowDialog.getLatestDialog();
        logging.onBackPressed();
        assertLoggedIn(login, PHONE, "secret1");
        // The application's user bean holds the logged-in name once the chain completes.
        assertEquals(PHONE, ((MyApplication) app).userBean.getName());
        // A dialog other than the cancelled one was shown, which proves the login went on after
        // back was pressed.
        assertNotSame(logging, ShadowDialog.getLatestDialog());
    }

    @Test
    public void leavingLoginWhileItRunsEndsTheChain() {
        cloud.addUser(PHONE, "secret1");
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        type(screen.get(), R.id.login_edit_name_phone, PHONE);
        type(screen.get(), R.id.login_edit_password, "secret1");
        click(screen.get(), R.id.login_btn);
        click(screen.get(), R.id.login_left_iv);
        screen.pause().stop().destroy();
        final long end = System.currentTimeMillis() + 2000;
        // Polls for two seconds of wall time so that any late step of the chain would have run;
        // the flag must still be false afterwards.
        Screens.await(() -> System.currentTimeMillis() > end);
        assertFalse(Common.IS_LOGIN);
    }

    @Test
    public void weChatLoginRunsTheSameChain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.wechat_login_btn);
        Screens.follow(WXEntryActivity.class);
        Screens.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(Common.IS_LOGIN);
        assertEquals("微信用户", ((MyApplication) app).userBean.getNickName());
    }

    @Test
    public void registerThenLogInWithTheNewAccount() {
        // Credentials of another account are saved first, so the final check proves the new
        // account replaced them.
        GlobalStatic.savaLoginUserConfig(app, "13900000002", "older1");
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        click(login, R.id.register_bottom);
        // Pauses login the way it would be paused while register covers it; it is resumed only
        // after the result is delivered.
        screen.pause();
        RegisterActivity register = Screens.follow(RegisterActivity.class);
        // A seven-digit phone is rejected with a toast before any code is requested.
        type(register, R.id.edit_name_phone, "1380000");
        click(register, R.id.get_code_btn);
        assertEquals(app.getString(R.string.register_phone_error), ShadowToast.getTextOfLatestToast());
        type(register, R.id.edit_name_phone, PHONE);
        click(register, R.id.get_code_btn);
        final Button getCode = (Button) register.findViewById(R.id.get_code_btn);
        // Waits for the button label to end in (59), the sign that the code request went out,
        // before the SMS code is read from the cloud.
        Screens.await(() -> getCode.getText().toString().endsWith("(59)"));
        type(register, R.id.edit_password, "secret1");
        type(register, R.id.edit_code, cloud.smsCode(PHONE));
        click(register, R.id.register_btn);
        // Register is refused until the agreement box is ticked.
        assertEquals(app.getString(R.string.register_protocal_checked_error), ShadowToast.getTextOfLatestToast());

        ((CheckBox) register.findViewById(R.id.server_check_click)).setChecked(true);
        click(register, R.id.register_btn);
        awaitToast("注册成功");
        returnResult(register, login);
        // Resuming login after receiveResult lets it act on the returned result and log in with
        // the new account.
        screen.resume();
        assertLoggedIn(login, PHONE, "secret1");
    }

    @Test
    public void theAgreementOpensFromRegister() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.service_clause);
        // The service clause link opens the agreement screen, which shows the protocol_content
        // text.
        ProtocolActivity protocol = Screens.follow(ProtocolActivity.class);
        assertEquals(app.getString(R.string.protocol_content), ((TextView) protocol.findViewById(R.id.protocol_text)).getText().toString());
    }

    @Test
    public void aForgottenPasswordIsResetBySmsAndTheNewOneLogsIn() {
        cloud.addUser(PHONE, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A password typed here must be empty again once the reset chain returns.
        type(login, R.id.login_edit_password, "secret1");
        click(login, R.id.forget_psw_bottom);
        ForgetPswdActivity forget = Screens.follow(ForgetPswdActivity.class);
        type(forget, R.id.forget_phone, PHONE);
        click(forget, R.id.forget_get_code_btn);
        // Waits until the cloud has issued a code for PHONE, since the request runs off the test
        // thread.
        Screens.await(() -> cloud.smsCode(PHONE) != null);
        type(forget, R.id.forget_register_code, cloud.smsCode(PHONE));
        click(forget, R.id.forget_btn);
        ModifyPswdActivity modify = Screens.follow(ModifyPswdActivity.class);
        type(modify, R.id.edit_password, "newpass1");
        type(modify, R.id.edit_confirm_password, "newpass2");
        click(modify, R.id.commit_btn);
        // Different new and confirmation passwords are rejected with a toast before anything is
        // sent.
        assertEquals(app.getString(R.string.modify_password_not_same), ShadowToast.getTextOfLatestToast());
        type(modify, R.id.edit_confirm_password, "newpass1");
        click(modify, R.id.commit_btn);
        awaitToast(app.getString(R.string.modify_password_success));
        // Results go back innermost first: modify to forget, then forget to login.
        returnResult(modify, forget);
        returnResult(forget, login);
        assertEquals("", ((EditText) login.findViewById(R.id.login_edit_password)).getText().toString());

        type(login, R.id.login_edit_name_phone, PHONE);
        type(login, R.id.login_edit_password, "newpass1");
        click(login, R.id.login_btn);
        assertLoggedIn(login, PHONE, "newpass1");
    }

    @Test
    public void changingThePasswordChecksTheOldOneAndOpensLogin() {
        // Starts from the signed-in state that SignedIn.as sets up for PHONE.
        SignedIn.as(cloud, PHONE, "secret1");
        ModifyUserPswActivity modify = Robolectric.buildActivity(ModifyUserPswActivity.class).setup().get();
        type(modify, R.id.edit_old_password, "wrong1");
        type(modify, R.id.edit_news_password, "newpass1");
        type(modify, R.id.edit_confirm_password, "newpass1");
        click(modify, R.id.modify_commit_btn);
        // A wrong old password is rejected with its own toast, and the screen stays open.
        assertEquals(app.getString(R.string.modify_password_old_password_error), ShadowToast.getTextOfLatestToast());
        type(modify, R.id.edit_old_password, "secret1");
        click(modify, R.id.modify_commit_btn);
        // A successful change opens the login screen and shows the success toast.
        LoginActivity login = Screens.follow(LoginActivity.class);
        assertEquals(app.getString(R.string.modify_password_success), ShadowToast.getTextOfLatestToast());

        // Only the password is typed, so the login screen must already hold PHONE for
        // assertLoggedIn to pass.
        type(login, R.id.login_edit_password, "newpass1");
        click(login, R.id.login_btn);
        assertLoggedIn(login, PHONE, "newpass1");
    }

    @Test
    public void logOutAfterConfirmingClearsThePasswordAndOpensLogin() {
        SignedIn.as(cloud, PHONE, "secret1");
        PersonalDetailsActivity details = Robolectric.buildActivity(PersonalDetailsActivity.class).setup().get();
        click(details, R.id.exit_btn);
        // Logout asks for confirmation first; clicking the positive button goes ahead.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.commit_to_logout), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.awaitStarted(LoginActivity.class);
        assertTrue(details.isFinishing());
        assertFalse(Common.IS_LOGIN);
        // Logout keeps the saved user name but empties the saved password.
        assertEquals(PHONE, GlobalStatic.getLoginUser(app));
        assertEquals("", GlobalStatic.getLoginPassword(app));
    }
}
