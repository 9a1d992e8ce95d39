/*
 * Lets a logged-in user change their password through three password fields (old, new, confirm),
 * each with a clear icon and a show/hide eye icon. fillView uses the views found in initView, so
 * it relies on initView having run first. Pressing commit runs modifyPwd, which checks the inputs
 * locally and calls the SDK only when every check passes. The SDK's success or failure is posted
 * with id 6. sdkCallBack then shows an error, or on res 0 closes this screen and opens the login
 * screen.
 */
package syretro.delan.app.com.ui.personal.personalCenter;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.app.Util.ToastUtil;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.listener.EditChangedListener;
import syretro.delan.app.com.listener.EditFocusChangeListener;
import syretro.delan.app.com.ui.loginRegister.LoginActivity;
import syretro.delan.app.com.utils.CheckTools;
import syretro.delan.app.com.utils.GlobalStatic;
import syretro.delan.app.com.utils.NetworkUtils;

/**
 * 修改用户密码页面
 */


public class ModifyUserPswActivity extends BaseActivity {

    /**
     * Old, new and confirm password inputs; modifyPwd reads and trims all three.
     */
    private EditText editOld, editNews, editConfirm;
    private ImageView imgDeleteOldPwd, imgEyeOld;
    private ImageView imgDeleteNewsPwd, imgNewsEye;
    private ImageView imgDeleteConfirmPwd, imgConfirmEye;
    private Button commitBtn;
    private EditText password;

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_modify_user_pswd);
        editOld = (EditText) findViewById(R.id.edit_old_password);
        imgDeleteOldPwd = (ImageView) findViewById(R.id.password_old_delete_img);
        imgEyeOld = (ImageView) findViewById(R.id.img_old_password_eye);

        editNews = (EditText) findViewById(R.id.edit_news_password);
        imgDeleteNewsPwd = (ImageView) findViewById(R.id.password_news_delete_img);
        imgNewsEye = (ImageView) findViewById(R.id.img_news_password_eye);

        editConfirm = (EditText) findViewById(R.id.edit_confirm_password);
        imgDeleteConfirmPwd = (ImageView) findViewById(R.id.password_confirm_delete_img);
        imgConfirmEye = (ImageView) findViewById(R.id.img_confirm_password_eye);

        commitBtn = (Button) findViewById(R.id.modify_commit_btn);
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.modify_password));
        setActiongBarLeft(R.mipmap.date_arrow_1);
        imgDeleteOldPwd.setOnClickListener(this);
        imgEyeOld.setOnClickListener(this);
        imgDeleteNewsPwd.setOnClickListener(this);
        imgNewsEye.setOnClickListener(this);
        imgDeleteConfirmPwd.setOnClickListener(this);
        imgConfirmEye.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        // 初始化删除按钮状态
        imgDeleteOldPwd.setVisibility(View.INVISIBLE);

        imgDeleteNewsPwd.setVisibility(View.INVISIBLE);
        imgDeleteConfirmPwd.setVisibility(View.INVISIBLE);
        // Each field's focus and text listeners get that field's own delete icon, so the three
        // field/icon pairs must not be crossed. All the icons start hidden just above.
        editOld.setOnFocusChangeListener(new EditFocusChangeListener(editOld, imgDeleteOldPwd));
        editOld.addTextChangedListener(new EditChangedListener(editOld, imgDeleteOldPwd));

        editNews.setOnFocusChangeListener(new EditFocusChangeListener(editNews, imgDeleteNewsPwd));
        editNews.addTextChangedListener(new EditChangedListener(editNews, imgDeleteNewsPwd));

        editConfirm.setOnFocusChangeListener(new EditFocusChangeListener(editConfirm, imgDeleteConfirmPwd));
        editConfirm.addTextChangedListener(new EditChangedListener(editConfirm, imgDeleteConfirmPwd));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base class sees the click first. Each eye icon toggles masking on its own field,
        // each delete icon empties its field, and commit starts validation. Any other id does
        // nothing here.
        switch (v.getId()) {
            case R.id.img_confirm_password_eye:
                changePasswordVisible(editConfirm, imgConfirmEye);
                break;
            case R.id.password_confirm_delete_img:
                editConfirm.setText("");
                break;
            case R.id.img_old_password_eye:
                changePasswordVisible(editOld, imgEyeOld);
                break;
            case R.id.password_old_delete_img:
                editOld.setText("");
                break;
            case R.id.img_news_password_eye:
                changePasswordVisible(editNews, imgNewsEye);
                break;
            case R.id.password_news_delete_img:
                editNews.setText("");
                break;
            case R.id.modify_commit_btn:
                modifyPwd();
                break;
        }
    }

    private void modifyPwd() {
        // All three values are trimmed, so spaces at either end are never checked or sent: "
        // abc123 " is handled as "abc123".
        String editOldPwd = editOld.getText().toString().trim();
        String editNewsPwd = editNews.getText().toString().trim();
        String editConfirmPwd = editConfirm.getText().toString().trim();

        // The checks run in this order and stop at the first failure, each with its own toast: no
        // network, empty old, empty new, old not matching the stored login password, empty
        // confirm, new failing CheckTools.isPassword, new and confirm differing. So a wrong old
        // password is reported before an empty confirm field.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showShort(this, R.string.no_net);
        } else if (TextUtils.isEmpty(editOldPwd)) {
            ToastUtil.showShort(this, R.string.modify_password_old_password);
            return;
        } else if (TextUtils.isEmpty(editNewsPwd)) {
            ToastUtil.showShort(this, R.string.modify_password_enter_password);
        } else if (!editOldPwd.equals(GlobalStatic.getLoginPassword(this))) {
            ToastUtil.showShort(this, R.string.modify_password_old_password_error);
        } else if (TextUtils.isEmpty(editConfirmPwd)) {
            ToastUtil.showShort(this, R.string.modify_password_enter_confirm_password);
        } else if (!CheckTools.isPassword(editNewsPwd)) {
            ToastUtil.showShort(this, R.string.modify_password_error);
        } else if (editNewsPwd.compareTo(editConfirmPwd) != 0) {
            ToastUtil.showShort(this, R.string.modify_password_not_same_again_input);
        } else {
            // The progress dialog opens before the request. Both callbacks post id 6 with the
            // result code, so sdkCallBack handles success and failure the same way.
            showProgressDialog(getString(R.string.modify_password_ing));
            sdk.modifyUserPwd("", editOldPwd, editNewsPwd, new ResponseMethod<Object>() {
                @Override
                public void success(int res, Object param) {
                    setHandlerCallBack(6, res);
                }

                @Override
                public void failure(int res) {
                    setHandlerCallBack(6, res);
                }
            });
        }
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void sdkCallBack(int funId, int res) {
        // Any non-zero res shows an error prompt, whatever the funId.
        if (res == 0) {
            // On success the result is set to RESULT_OK, this screen closes and the login screen
            // opens, so the user signs in again.
            if (funId == 6) {
                ToastUtil.showShort(this, getString(R.string.modify_password_success));
                setResult(RESULT_OK);

                finish();

                gotoActivity(this, LoginActivity.class);
            }
        } else {
            ToastErrorCode.showErrorPrompt(this, res);
        }
    }

    /**
     * 切换密码可见
     */
    private void changePasswordVisible(EditText editText, ImageView imgEye) {
        // Only the exact masked type TEXT|PASSWORD switches to visible. Any other input type,
        // including the visible one, is set back to masked, and the eye's selected state follows
        // visibility.
        if (editText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            imgEye.setSelected(true);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            imgEye.setSelected(false);
        }
        // Puts the cursor after the last character once the type has changed, for example at index
        // 6 for "abc123".
        editText.setSelection(editText.getText().length());
    }
}
