/*
 * Drives the phone-number sign-up screen. It wires the phone, password and SMS-code fields, and it
 * gates the confirm button on the service-terms checkbox together with a non-empty code. getCode
 * checks the phone and asks the SDK for an SMS code, and register checks every field and asks the
 * SDK to create the account. Both requests pass their result to setHandlerCallBack with codes 12
 * and 5, the same codes sdkCallBack switches on. A code-12 success starts the 60-second countdown
 * that locks the get-code button. A code-5 success returns the phone and password to the caller
 * with RESULT_OK and closes the screen.
 */
package syretro.delan.app.com.ui.loginRegister;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.app.Util.ToastUtil;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.listener.EditChangedListener;
import syretro.delan.app.com.listener.EditFocusChangeListener;
import syretro.delan.app.com.utils.CheckTools;
import syretro.delan.app.com.utils.NetworkUtils;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {
    private EditText editPhone, editPassword, editCode;
    private Button btnConfirm, btnGetCode;
    private CheckBox checkServer;
    private TextView txtServer;
    //清除内容图标
    private ImageView imgDeletePhone, imgDeletePswd, imgEyePswd;

    @Override
    protected void initView() {
        // The layout is set first because every findViewById call below looks its view up in it.
        setView(R.layout.activity_register);
        super.initView();
        editPhone = (EditText) findViewById(R.id.edit_name_phone);
        editPassword = (EditText) findViewById(R.id.edit_password);
        editCode = (EditText) findViewById(R.id.edit_code);
        btnConfirm = (Button) findViewById(R.id.register_btn);
        btnGetCode = (Button) findViewById(R.id.get_code_btn);
        checkServer = (CheckBox) findViewById(R.id.server_check_click);
        txtServer = (TextView) findViewById(R.id.service_clause);
        //清空内容图标
        imgDeletePhone = (ImageView) findViewById(R.id.username_delete_img);
        imgDeletePswd = (ImageView) findViewById(R.id.password_delete_img);
        imgEyePswd = (ImageView) findViewById(R.id.img_password_eye);
        //设置透明度0~255
        btnConfirm.getBackground().setAlpha(124);
        // The confirm button starts dimmed (124 of 255, about half opacity) and unclickable. Only
        // the checkbox and code listeners in fillView raise it to 255 and make it clickable.
        btnConfirm.setClickable(false);
    }

    @Override
    protected void fillView() {
        setActionBarTitle(R.string.register);
        setActiongBarLeft(R.mipmap.date_arrow_1);
        super.fillView();
        btnConfirm.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        txtServer.setOnClickListener(this);
        //清空内容图标
        imgDeletePhone.setOnClickListener(this);
        imgDeletePswd.setOnClickListener(this);
        imgEyePswd.setOnClickListener(this);
        // Both clear icons start hidden before any text is typed. Each icon is handed to a focus
        // listener and to a text listener of its own field.
        imgDeletePhone.setVisibility(View.INVISIBLE);
        imgDeletePswd.setVisibility(View.INVISIBLE);
        editPhone.setOnFocusChangeListener(new EditFocusChangeListener(editPhone, imgDeletePhone));
        editPassword.setOnFocusChangeListener(new EditFocusChangeListener(editPassword, imgDeletePswd));
        editPhone.addTextChangedListener(new EditChangedListener(editPhone, imgDeletePhone));
        editPassword.addTextChangedListener(new EditChangedListener(editPassword, imgDeletePswd));
        // Enabling needs both conditions: the box checked and the code field non-empty. This
        // listener and the code TextWatcher below test the same pair from opposite sides, so
        // whichever changes last decides the button state. For example, checking the box while the
        // code is empty keeps the button at alpha 124.
        checkServer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !TextUtils.isEmpty(editCode.getText().toString())) {
                    btnConfirm.getBackground().setAlpha(255);
                    btnConfirm.setClickable(true);
                    btnConfirm.setOnClickListener(RegisterActivity.this);
                } else {
                    btnConfirm.getBackground().setAlpha(124);
                    btnConfirm.setClickable(false);
                }
            }
        });
        //验证码
        editCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the new text from s instead of the field. Phone and password play no part
                // in enabling; they are checked only in register().
                if (!TextUtils.isEmpty(s) && checkServer.isChecked()) {
                    btnConfirm.getBackground().setAlpha(255);
                    btnConfirm.setClickable(true);
                    btnConfirm.setOnClickListener(RegisterActivity.this);
                } else {
                    btnConfirm.getBackground().setAlpha(124);
                    btnConfirm.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void doClickLeftAction() {
        // Base handling runs first, then the screen closes without setting any result.
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first. Ids not listed below get no extra handling here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.get_code_btn:
                getCode();
                break;
            case R.id.register_btn:
                register();
                break;
            case R.id.service_clause:
                gotoActivity(this, ProtocolActivity.class);
                break;
            case R.id.username_delete_img:
                // Clears by setting empty text, which also fires the text listener attached to
                // this field.
                editPhone.setText("");
                break;
            case R.id.password_delete_img:
                editPassword.setText("");
                break;
            case R.id.img_password_eye:
                changePasswordVisible();
                break;
        }
    }

    // 获得验证码
    private void getCode() {
        String phone = editPhone.getText().toString().trim();

        // The checks run in order: network, empty phone, then phone format. Only the first failing
        // rule shows a toast, and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showShort(this, getString(R.string.no_net));
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(this, (getString(R.string.register_phone_empty)));
        } else if (!CheckTools.isMobileNO(phone)) {
            ToastUtil.showShort(this, (getString(R.string.register_phone_error)));
        } else {
            // The countdown is not started here. It begins only in sdkCallBack, after a code-12
            // result with errorId 0.
            showProgressDialog(getString(R.string.register_obtain_code));
            sdk.obtainSMSAuthCode(1, phone, "", new ResponseMethod<Object>() {
                @Override
                public void success(int transationId, Object obj) {
                    // Success passes the transaction id and failure passes the error id in the
                    // same second argument, which sdkCallBack reads as errorId.
                    setHandlerCallBack(12, transationId);
                }

                @Override
                public void failure(int errorId) {
                    setHandlerCallBack(12, errorId);
                }
            });
        }
    }

    //倒计时(60s)
    CountDownTimer cdt = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Runs about once per second and disables the button again on each tick. Integer
            // division drops the fraction, so 59,999 ms left shows as (59).
            btnGetCode.setClickable(false);
            btnGetCode.setText(getString(R.string.register_get_auth_code) + "(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            // After the 60 seconds run out, the button becomes clickable again and gets back its
            // request label.
            btnGetCode.setClickable(true);
            btnGetCode.setText(R.string.register_obtain_code);
        }
    };

    // 注册
    private void register() {
        String phone = editPhone.getText().toString().trim();
        String authCode = editCode.getText().toString().trim();
        String password = editPassword.getText().toString().trim();

        // Validation order is checkbox, phone format, password present, password format, then code
        // present. An empty phone has no separate empty test here and goes straight to the format
        // check.
        if (!checkServer.isChecked()) {
            ToastUtil.showShort(this, R.string.register_protocal_checked_error);
        } else if (!CheckTools.isMobileNO(phone)) {
            ToastUtil.showShort(this, R.string.register_phone_error);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort(this, R.string.login_enter_password);
        } else if (!CheckTools.isPassword(password)) {
            ToastUtil.showShort(this, R.string.register_password_error);
        } else if (TextUtils.isEmpty(authCode)) {
            ToastUtil.showShort(this, R.string.register_code_empty);
        } else {
            //注册用户
            showProgressDialog(getString(R.string.register_ing));
            // Empty strings fill the SDK parameters this screen does not collect. Phone, password
            // and code are all passed trimmed.
            sdk.registerUser("", password, phone, authCode, "", "", new ResponseMethod<Object>() {
                @Override
                public void success(int transationId, Object obj) {
                    setHandlerCallBack(5, transationId);
                }

                @Override
                public void failure(int errorId) {
                    setHandlerCallBack(5, errorId);
                }
            });
        }
    }

    @Override
    public void sdkCallBack(int funId, int errorId) {
        // Any nonzero errorId is shown through ToastErrorCode, whatever the function code. A zero
        // errorId with a code other than 12 or 5 does nothing.
        if (errorId == 0) {
            switch (funId) {
                case 12:
                    cdt.start();
                    break;
                case 5:
                    ToastUtil.showShort(this, "注册成功");
                    Intent intent = new Intent();
                    // The fields are read again, trimmed, at callback time, and are handed back in
                    // the result intent under the keys username and password.
                    intent.putExtra("username", editPhone.getText().toString().trim());
                    intent.putExtra("password", editPassword.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        } else {
            ToastErrorCode.showErrorPrompt(this, errorId);
        }
    }

    //显示或者隐藏输入密码
    private void changePasswordVisible() {
        // The current input type is compared with the hidden type. A match is treated as the hidden
        // state, and any other value sets the field back to it, so the eye icon's selected flag follows
        // whichever branch ran.
        if (editPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            imgEyePswd.setSelected(true);
        } else {
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            imgEyePswd.setSelected(false);
        }
        // Changing the input type can move the cursor, so it is placed back at the end of the
        // current text.
        editPassword.setSelection(editPassword.getText().length());
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown, which would otherwise keep updating this screen's button.
        cdt.cancel();
        super.onDestroy();
    }
}
