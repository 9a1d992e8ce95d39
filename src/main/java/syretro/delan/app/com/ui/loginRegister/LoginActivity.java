/*
 * Signs the user in with a name and password or through WeChat, and loads the account data before
 * closing. On the password path, login's reply reaches sdkCallBack as id 3. That step calls
 * queryUserInfo, whose reply goes to the static wechatHandler as message 14. The handler stores
 * the user and asks DeviceAPI for the device list. Results with ids 11 and
 * GroupAPI.ObtainGroupList then arrive in sdkCallBack; they request the group list, then save the
 * login, set RESULT_OK and finish. On the WeChat path, message 0 carries the auth reply,
 * loginWithThird exchanges its code (message 51), and the flow joins the same user-info step. The
 * register and forget-password screens are opened for results that refill or clear the boxes.
 */
package syretro.delan.app.com.ui.loginRegister;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.delan.app.syretro.wxapi.WXEntryActivity;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.DeLanSDK.DeLanSDK;
import com.ixralin.app.Util.ToastUtil;
import com.ixralin.bean.UserBean;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.base.MyApplication;
import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.listener.EditChangedListener;
import syretro.delan.app.com.listener.EditFocusChangeListener;
import syretro.delan.app.com.ui.DeviceAPI;
import syretro.delan.app.com.ui.groupManagement.GroupAPI;
import syretro.delan.app.com.utils.GlobalStatic;
import syretro.delan.app.com.utils.NetworkUtils;

public class LoginActivity extends BaseActivity {
    /**
     * Static so that the static wechatHandler and the static helpers can reach the current screen,
     * the application and the SDK. initView sets all three; onDestroy clears only activity.
     */
    private static LoginActivity activity;
    private static MyApplication application;
    private static DeLanSDK deLanSDK;

    private ImageView leftIV, imgPasswordEye, imgDeleteUsername, imgDeletePswd;
    private EditText editUsername, editPassword;

    /**
     * Filled by login from the boxes and saved by the ObtainGroupList step. onResume overwrites
     * username with the saved login user.
     */
    protected String username, password;

    private Button btnLogin, wechatLogin;
    private TextView txtResetPswd, txtRegister;

    /**
     * Created in initView with Common.WX_APP_ID; weChatLogin uses it to check the WeChat app and
     * to send the auth request.
     */
    private IWXAPI api;

    @Override
    protected void initView() {
        setView(R.layout.activity_login);
        super.initView();

        editUsername = (EditText) findViewById(R.id.login_edit_name_phone);
        editPassword = (EditText) findViewById(R.id.login_edit_password);

        btnLogin = (Button) findViewById(R.id.login_btn);
        wechatLogin = (Button) findViewById(R.id.wechat_login_btn);
        txtResetPswd = (TextView) findViewById(R.id.forget_psw_bottom);
        txtRegister = (TextView) findViewById(R.id.register_bottom);

        imgPasswordEye = (ImageView) findViewById(R.id.img_password_eye);
        imgDeleteUsername = (ImageView) findViewById(R.id.username_delete_img);
        imgDeletePswd = (ImageView) findViewById(R.id.password_delete_img);
        leftIV = (ImageView) findViewById(R.id.login_left_iv);

        activity = this;
        application = (MyApplication) getApplication();

        deLanSDK = sdk;
        api = WXAPIFactory.createWXAPI(activity, Common.WX_APP_ID, true);
    }

    @Override
    protected void fillView() {
        doHiddenActionBar();

        super.fillView();
        btnLogin.setOnClickListener(this);
        leftIV.setOnClickListener(this);
        wechatLogin.setOnClickListener(this);
        txtResetPswd.setOnClickListener(this);
        txtRegister.setOnClickListener(this);
        imgPasswordEye.setOnClickListener(this);
        imgDeleteUsername.setOnClickListener(this);
        imgDeletePswd.setOnClickListener(this);
        // Both clear icons start hidden and are handed to the focus and text listeners of their
        // boxes.
        imgDeleteUsername.setVisibility(View.INVISIBLE);
        imgDeletePswd.setVisibility(View.INVISIBLE);
        editUsername.setOnFocusChangeListener(new EditFocusChangeListener(editUsername, imgDeleteUsername));
        editPassword.setOnFocusChangeListener(new EditFocusChangeListener(editPassword, imgDeletePswd));
        editUsername.addTextChangedListener(new EditChangedListener(editUsername, imgDeleteUsername));
        editPassword.addTextChangedListener(new EditChangedListener(editPassword, imgDeletePswd));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_left_iv:
                finish();
                break;
            case R.id.wechat_login_btn:
                weChatLogin();
                break;
            case R.id.login_btn:
                login();
                break;
            case R.id.forget_psw_bottom:
                gotoActivityForResult(this, ForgetPswdActivity.class, 1);
                break;
            case R.id.register_bottom:
                gotoActivityForResult(this, RegisterActivity.class, 0);
                break;
            case R.id.img_password_eye://更改显示密码, 密码类型
                changePasswordVisible();
                break;
            case R.id.username_delete_img:
                editUsername.setText("");
                break;
            case R.id.password_delete_img:
                editPassword.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * A static Handler, so the static SDK callbacks can post to it without holding a screen
     * instance. msg.what picks the step, and msg.arg1 holds the SDK result code, where 0 means
     * success.
     */
    public static Handler wechatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the screen is destroyed no step of the chain has a screen to report to, so
            // replies that come later end it here.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 0:// 微信授权结果
                    // Whoever posts what 0 must put a SendAuth.Resp in obj; its code is exchanged
                    // for a login through weChatAuth.
                    SendAuth.Resp resp = (SendAuth.Resp) msg.obj;
                    weChatAuth(Common.WX_APP_ID, resp.code);
                    break;
                case 51:
                    // A zero code means the third-party login worked, so the user info is fetched
                    // next, the same step the password path takes.
                    if (msg.arg1 == 0) {
                        queryUserInfo();
                    } else {
                        ToastErrorCode.showErrorPrompt(activity, msg.arg1);
                    }
                    break;

                case 14:
                    if (msg.arg1 == 0) {
                        // Keeps the fetched user on the application for the rest of the app, then
                        // loads the device list.
                        application.userBean = (UserBean) msg.obj;
                        new DeviceAPI(activity).getDevlist(true);
                    } else {
                        ToastErrorCode.showErrorPrompt(activity, msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both outcomes post what 51 with the code in arg1, so the handler, not this callback, decides
     * whether the login succeeded.
     */
    private static void weChatAuth(String wechat_appid, String code) {
        deLanSDK.loginWithThird("WeChat", wechat_appid, code, new ResponseMethod<ResponseObject>() {
            @Override
            public void success(int i, ResponseObject responseObject) {
                Message message = new Message();
                message.what = 51;
                message.arg1 = i;
                wechatHandler.sendMessage(message);
            }

            @Override
            public void failure(int i) {
                Message message = new Message();
                message.what = 51;
                message.arg1 = i;
                wechatHandler.sendMessage(message);
            }
        });
    }

    /**
     * The install check comes first and then the API support check; the app is registered and the
     * request sent only when both pass.
     */
    private void weChatLogin() {
        if (!api.isWXAppInstalled()) {
            ToastErrorCode.showErrorPrompt(this, R.string.login_install_we_chat);
        } else if (!api.isWXAppSupportAPI()) {
            ToastErrorCode.showErrorPrompt(this, R.string.login_update_we_chat);
        } else {
            api.registerApp(Common.WX_APP_ID);
            SendAuth.Req req = new SendAuth.Req();
            // The snsapi_userinfo scope asks WeChat for access to the user's profile.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login";
            WXEntryActivity.state = 1;
            api.sendReq(req);
        }
    }

    /**
     * Reads and trims both boxes before any check, so the fields hold exactly what is sent. It
     * then checks the network, an empty name and an empty password in that order, stopping at the
     * first failure with a toast.
     */
    private void login() {

        username = editUsername.getText().toString().trim();
        password = editPassword.getText().toString().trim();

        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showShort(LoginActivity.this, getString(R.string.no_net));
            return;
        }
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showShort(LoginActivity.this, getString(R.string.login_enter_phone));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort(LoginActivity.this, getString(R.string.login_enter_password));
            return;
        }

        showProgressDialog(getString(R.string.login_ing));// 显示加载框

        // Success passes an extra argument 1 to setHandlerCallBack while failure does not. Both
        // use id 3, and sdkCallBack moves on only when the code is 0.
        sdk.login(username, password, "", new ResponseMethod<Object>() {

            @Override
            public void success(int i, Object o) {
                setHandlerCallBack(3, i, 1);
            }

            @Override
            public void failure(int i) {
                setHandlerCallBack(3, i);
            }
        });
    }

    /**
     * Used by both login paths. The reply, success or failure, is posted as what 14 with the
     * UserBean in obj, so it is handled in wechatHandler rather than in sdkCallBack.
     */
    private static void queryUserInfo() {
        deLanSDK.obtainUserInfo(new ResponseMethod<UserBean>() {
            @Override
            public void success(int i, UserBean userBean) {
                Message message = new Message();
                message.what = 14;
                message.arg1 = i;
                message.obj = userBean;
                wechatHandler.sendMessage(message);
            }

            @Override
            public void failure(int i) {
                Message message = new Message();
                message.what = 14;
                message.arg1 = i;
                wechatHandler.sendMessage(message);
            }
        });
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        if (errorCode == 0) {

            switch (funId) {
                case 3:// 成功：登录
                    // Starts the user-info request, then switches the progress dialog to the
                    // user-info message.
                    queryUserInfo();
                    showProgressDialog(getString(R.string.query_user_info));// 显示加载框
                    break;
                case 14://查询用户信息
                    new DeviceAPI(this).getDevlist(true);
                    break;
                case 11:
                    new GroupAPI(this).obtainGroupList(true);
                    break;
                case GroupAPI.ObtainGroupList:// 保存登录信息并结束登录
                    // Last step of the chain. It saves the name and password, passes the name to
                    // the application's crash handler, marks the app as logged in and returns
                    // RESULT_OK to the caller.
                    GlobalStatic.savaLoginUserConfig(this, username, password);
                    ((MyApplication) getApplication()).mCustomCrashHandler.setUserName(username);
                    setResult(RESULT_OK);
                    Common.IS_LOGIN = true;
                    finish();
                    break;

                default:
                    break;
            }
        } else {
            ToastErrorCode.showErrorPrompt(this, errorCode);

            // 清除用户数据
            ((MyApplication) getApplication()).userBean = new UserBean();
            DeviceAPI.devList = new ArrayList<>();
            GroupAPI.groupSimpleBeans = new ArrayList<>();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 comes from the register link and 1 from the forget-password
        // link, as set in onClick.
        if (requestCode == 0 && RESULT_OK == resultCode) {// 注册返回
            // The register screen's data carries username and password extras. Without data, the
            // boxes keep their current text and login runs on it.
            if (data != null) {
                editUsername.setText(data.getStringExtra("username"));
                editPassword.setText(data.getStringExtra("password"));
                // onResume, which follows, takes the saved user as the one this login saves
                GlobalStatic.savaLoginUserConfig(this, data.getStringExtra("username"), data.getStringExtra("password"));
            }
            login();
        } else if (requestCode == 1 && RESULT_OK == resultCode) {// 忘记密码返回
            // Keeps the name and empties the password box, so the new password has to be typed.
            editPassword.setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a saved user replaces whatever name was typed.
        // With no saved user, the box is left as it is.
        username = GlobalStatic.getLoginUser(this);// 直接将用户名显示在edittext上
        if (!TextUtils.isEmpty(GlobalStatic.getLoginUser(this))) {
            editUsername.setText(username);
            editUsername.setSelection(username.length());
        }
    }

    /**
     * Switches to a visible password only when the type is exactly the hidden one. Any other type,
     * for example one with added flags, is treated as shown and switched to hidden. The eye icon's
     * selected state follows the change, and the cursor is moved back to the end of the text.
     */
    private void changePasswordVisible() {
        if (editPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            imgPasswordEye.setSelected(true);
        } else {
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            imgPasswordEye.setSelected(false);
        }
        editPassword.setSelection(editPassword.getText().length());
    }

    @Override
    protected void onDestroy() {
        // Drops the static reference to the screen being destroyed.
        activity = null;
        super.onDestroy();
    }
}
