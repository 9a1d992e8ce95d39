/*
 * Runs the first step of a password reset. It checks a phone number and asks the SDK to send an
 * SMS code, then sends the phone and the typed code for verification. Each SDK reply goes to
 * setHandlerCallBack with the id 12 or 38, and sdkCallBack acts on that id only when the error
 * code is 0; otherwise it shows the error. A successful send starts a 60-second countdown that
 * locks the code button. A successful check opens ModifyPswdActivity with the phone and code, and
 * a RESULT_OK coming back from it is passed on to this screen's caller.
 */
package syretro.delan.app.com.ui.loginRegister;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.app.Util.ToastUtil;

import java.util.HashMap;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.listener.EditChangedListener;
import syretro.delan.app.com.listener.EditFocusChangeListener;
import syretro.delan.app.com.utils.CheckTools;
import syretro.delan.app.com.utils.NetworkUtils;

public class ForgetPswdActivity extends BaseActivity {

    private EditText editPhone, editCode;

    private Button btnCode, btnNext;
    private ImageView imgDeletePhone;

    /**
     * Set by getCode and verifyCode from the input boxes and read later in sdkCallBack, so the
     * values handed to ModifyPswdActivity are those of the last button press, not the boxes'
     * current text.
     */
    private String phone, code;

    /**
     * Request code used to open ModifyPswdActivity; onActivityResult forwards a result only when
     * it comes back with this code.
     */
    public static final int RequestCode = 100;

    @Override
    protected void initView() {
        setView(R.layout.activity_forget_pswd);
        super.initView();

        editPhone = (EditText) findViewById(R.id.forget_phone);
        editCode = (EditText) findViewById(R.id.forget_register_code);

        btnCode = (Button) findViewById(R.id.forget_get_code_btn);
        btnNext = (Button) findViewById(R.id.forget_btn);
        imgDeletePhone = (ImageView) findViewById(R.id.phone_delete_img);
    }

    @Override
    protected void fillView() {
        setActionBarTitle(R.string.forget_pswd);// 设置标题
        setActiongBarLeft(R.mipmap.date_arrow_1);// 设置左边按钮

        super.fillView();
        btnCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        imgDeletePhone.setOnClickListener(this);
        // The clear icon starts hidden, and the focus and text listeners below are given it to
        // manage from then on.
        imgDeletePhone.setVisibility(View.INVISIBLE);
        editPhone.setOnFocusChangeListener(new EditFocusChangeListener(editPhone, imgDeletePhone));
        editPhone.addTextChangedListener(new EditChangedListener(editPhone, imgDeletePhone));
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.forget_get_code_btn:
                getCode();
                break;
            case R.id.phone_delete_img:
                editPhone.setText("");
                break;
            case R.id.forget_btn://下一步
                verifyCode();
                break;

            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {

        phone = editPhone.getText().toString().trim();

        // The checks run in this order and stop at the first failure, each with its own toast, so
        // no request goes out without a network or for an empty or badly formed number.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showShort(ForgetPswdActivity.this, getString(R.string.no_net));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(ForgetPswdActivity.this, getString(R.string.register_phone_empty));
            return;
        }
        if (!CheckTools.isMobileNO(phone)) {
            ToastUtil.showShort(ForgetPswdActivity.this, getString(R.string.register_phone_error));
            return;
        }

        showProgressDialog(getString(R.string.register_obtain_code));// 显示加载框
        // Success and failure both pass the same id 12 with the result code i, so sdkCallBack
        // tells them apart only by whether i is 0.
        sdk.obtainSMSAuthCode(2, phone, "", new ResponseMethod<Object>() {

            @Override
            public void success(int i, Object o) {
                setHandlerCallBack(12, i);
            }

            @Override
            public void failure(int i) {
                setHandlerCallBack(12, i);
            }
        });
    }

    /**
     * 提交验证码进行验证
     */
    private void verifyCode() {

        phone = editPhone.getText().toString().trim();
        code = editCode.getText().toString().trim();

        if (!CheckTools.isMobileNO(phone)) {
            ToastUtil.showShort(ForgetPswdActivity.this, R.string.register_phone_error);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShort(ForgetPswdActivity.this, R.string.register_code_empty);
            return;
        }

        showProgressDialog(getString(R.string.forget_pswd_verify_code));// 显示加载框

        // Both replies carry id 38; only a 0 code moves on to ModifyPswdActivity, and any other
        // code is shown by ToastErrorCode.
        sdk.bsdkVerifySmsCode(phone, code, new ResponseMethod<ResponseObject>() {

            @Override
            public void success(int i, ResponseObject responseObject) {
                setHandlerCallBack(38, i);
            }

            @Override
            public void failure(int i) {
                setHandlerCallBack(38, i);
            }
        });
    }

    /**
     * 倒计时
     */
    CountDownTimer cdt = new CountDownTimer(60 * 1000, 1000) {
        // Called at intervals of about 1000 ms over the 60 000 ms run, with the time left. l /
        // 1000 drops the fraction, so 45 300 ms left shows "(45)". Each tick also keeps the button
        // unclickable.
        public void onTick(long l) {
            btnCode.setClickable(false);
            btnCode.setText(getString(R.string.register_get_auth_code) + "(" + l / 1000 + ")");
        }

        // Frees the button for a new request and puts back its normal label.
        public void onFinish() {
            btnCode.setClickable(true);
            btnCode.setText(R.string.register_obtain_code);
        }
    };

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        if (errorCode == 0) {
            switch (funId) {
                case 12://获取验证码
                    // Started only after the server accepted the send, so a failed send leaves the
                    // button free for a retry.
                    cdt.start();
                    break;
                case 38://检验验证码
                    // ModifyPswdActivity reads the keys phone and code back from the map it
                    // receives, so these two names must stay the same on both screens.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("phone", phone);
                    map.put("code", code);
                    gotoActivityForResult(this, ModifyPswdActivity.class, map, RequestCode);
                    break;
                default:
                    break;
            }

        } else {
            ToastErrorCode.showErrorPrompt(this, errorCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is what ModifyPswdActivity sends after a successful reset. Passing it on
        // lets LoginActivity clear its password box.
        if (requestCode == RequestCode && RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown, which would otherwise keep updating this screen's button.
        cdt.cancel();
        super.onDestroy();
    }
}
