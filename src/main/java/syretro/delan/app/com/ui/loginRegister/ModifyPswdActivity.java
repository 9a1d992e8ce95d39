/*
 * Second step of the password reset. It takes the phone and the verified code handed over by
 * ForgetPswdActivity, checks a new password against its confirmation, and asks the SDK to reset
 * the password. The reply goes through setHandlerCallBack with id 29. On success, sdkCallBack
 * shows a message, sets RESULT_OK and finishes, and ForgetPswdActivity passes that result on to
 * its own caller; any non-zero code is only shown as an error. Each box has an eye icon that
 * toggles visibility and a clear icon that empties it.
 */
package syretro.delan.app.com.ui.loginRegister;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.app.Util.ToastUtil;

import java.util.HashMap;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.listener.EditChangedListener;
import syretro.delan.app.com.listener.EditFocusChangeListener;
import syretro.delan.app.com.utils.CheckTools;
import syretro.delan.app.com.utils.NetworkUtils;

public class ModifyPswdActivity extends BaseActivity {

    private EditText editPswd, editConfirmPswd;
    private ImageView imgDeletePswd, imgDeleteConfirmPswd, imgPasswordEye, imgConfirmPasswordEye;
    private Button btnCommit;
    /**
     * Not typed on this screen; copied from the launching intent in initView and sent unchanged
     * with the new password.
     */
    private String phone, code;

    @Override
    protected void initView() {
        setView(R.layout.activity_modify_pswd);
        super.initView();

        editPswd = (EditText) findViewById(R.id.edit_password);
        editConfirmPswd = (EditText) findViewById(R.id.edit_confirm_password);

        imgDeletePswd = (ImageView) findViewById(R.id.password_delete_img);
        imgPasswordEye = (ImageView) findViewById(R.id.img_password_eye);
        imgDeleteConfirmPswd = (ImageView) findViewById(R.id.password_confirm_delete_img);
        imgConfirmPasswordEye = (ImageView) findViewById(R.id.img_confirm_password_eye);
        btnCommit = (Button) findViewById(R.id.commit_btn);

        // The screen must be started with a HashMap under EXAR_DATA holding phone and code, as
        // ForgetPswdActivity builds it. With no such extra, map is null and the next line throws.
        HashMap<String, String> map = (HashMap) getIntent().getSerializableExtra("EXAR_DATA");// 接收数据
        phone = map.get("phone");
        code = map.get("code");
    }

    @Override
    protected void fillView() {
        setActionBarTitle(R.string.modify_password);// 设置标题
        setActiongBarLeft(R.mipmap.date_arrow_1);// 设置左边按钮
        super.fillView();
        imgDeletePswd.setOnClickListener(this);
        imgPasswordEye.setOnClickListener(this);
        imgDeleteConfirmPswd.setOnClickListener(this);
        imgConfirmPasswordEye.setOnClickListener(this);
        btnCommit.setOnClickListener(this);

        // The clear icons start hidden; the listeners below get them to manage from then on.
        imgDeletePswd.setVisibility(View.INVISIBLE);
        imgDeleteConfirmPswd.setVisibility(View.INVISIBLE);
        editPswd.setOnFocusChangeListener(new EditFocusChangeListener(editPswd, imgDeletePswd));
        editPswd.addTextChangedListener(new EditChangedListener(editPswd, imgDeletePswd));
        editConfirmPswd
                .setOnFocusChangeListener(new EditFocusChangeListener(editConfirmPswd, imgDeleteConfirmPswd));
        editConfirmPswd.addTextChangedListener(new EditChangedListener(editConfirmPswd, imgDeleteConfirmPswd));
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
            case R.id.img_password_eye:
                changePasswordVisible(editPswd, imgPasswordEye);
                break;
            case R.id.password_delete_img:
                editPswd.setText("");
                break;
            case R.id.img_confirm_password_eye:
                changePasswordVisible(editConfirmPswd, imgConfirmPasswordEye);
                break;
            case R.id.password_confirm_delete_img:
                editConfirmPswd.setText("");
                break;
            case R.id.commit_btn:
                modifyPswd();
                break;
            default:
                break;
        }
    }

    /**
     * 修改密码
     */
    private void modifyPswd() {
        // Both values are trimmed, so surrounding spaces are ignored by every check that follows,
        // including the match test.
        String password = editPswd.getText().toString().trim();
        String confirmPswd = editConfirmPswd.getText().toString().trim();

        // The checks stop at the first failure, each with its own toast: network, empty new
        // password, empty confirmation, format of the new password, then equality. CheckTools
        // checks the format only on the first box; the equality test carries that rule over to the
        // second.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showShort(ModifyPswdActivity.this, getString(R.string.no_net));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort(ModifyPswdActivity.this, R.string.modify_password_enter_password);
            return;
        }
        if (TextUtils.isEmpty(confirmPswd)) {
            ToastUtil.showShort(ModifyPswdActivity.this, R.string.modify_password_enter_confirm_password);
            return;
        }
        if (!CheckTools.isPassword(password)) {
            ToastUtil.showShort(ModifyPswdActivity.this, R.string.modify_password_error);
            return;
        }
        // compareTo returns 0 only for identical strings, so "Abc123" and "abc123" count as
        // different.
        if (password.compareTo(confirmPswd) != 0) {
            ToastUtil.showShort(ModifyPswdActivity.this, R.string.modify_password_not_same);
            return;
        }

        showProgressDialog(getString(R.string.modify_password_ing));// 显示加载框
        // The phone goes in two argument positions and the code from the previous screen goes
        // last. The reply carries id 29 on both the success and failure paths.
        sdk.resetPasswordByPhone(phone, password, phone, code, new ResponseMethod<Object>() {

            @Override
            public void success(int i, Object o) {
                setHandlerCallBack(29, i);
            }

            @Override
            public void failure(int i) {
                setHandlerCallBack(29, i);
            }
        });
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        if (errorCode == 0) {
            switch (funId) {
                case 29://成功：通过手机验证重设密码
                    ToastUtil.showShort(ModifyPswdActivity.this, getString(R.string.modify_password_success));
                    // ForgetPswdActivity waits for this RESULT_OK to end the reset flow.
                    setResult(RESULT_OK);
                    finish();
                    break;

                default:
                    break;
            }

        } else {
            ToastErrorCode.showErrorPrompt(this, errorCode);
        }
    }

    /**
     * Shared by both boxes. The exact hidden type switches to visible and any other type to
     * hidden. The icon's selected state marks the visible case, and the cursor is put back at the
     * end of the text.
     */
    private void changePasswordVisible(EditText editText, ImageView img) {
        if (editText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            img.setSelected(true);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            img.setSelected(false);
        }
        editText.setSelection(editText.getText().length());
    }
}
