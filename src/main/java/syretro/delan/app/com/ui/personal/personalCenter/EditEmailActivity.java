/*
 * Lets the user change their account email. The save text in the action bar calls perfectUserInfo,
 * which validates the trimmed address and sends it with modiUserInfo along with the stored login
 * password. Both outcomes report function id 7. On success sdkCallBack returns RESULT_OK to the
 * caller and closes the screen; on failure it shows the error prompt and keeps the text for
 * another try.
 */
package syretro.delan.app.com.ui.personal.personalCenter;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.app.Util.ToastUtil;

import java.util.HashMap;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.utils.CheckTools;
import syretro.delan.app.com.utils.GlobalStatic;

public class EditEmailActivity extends BaseActivity {
    private EditText editText;
    @Override
    protected void initView() {
        setView(R.layout.activity_edit_email);
        super.initView();
        editText = (EditText) findViewById(R.id.edit_text);
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }
    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(R.string.edit_email);
        setActiongBarLeft(R.mipmap.date_arrow_1);
        setActionBarRightText(getString(R.string.user_info_edit_save));
        // The save text is recoloured here, after setActionBarRightText has set it up.
        rightTV.setTextColor(getResources().getColor(R.color.title_save));
        doHiddenRightAction();
    }
    @Override
    public void doClickRightTextAction() {
        super.doClickRightTextAction();
        perfectUserInfo();
    }
    private void perfectUserInfo() {
        String email = editText.getText().toString().trim();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("email", email);
        // The checks run in this order: empty, format, length. The first failure shows its message
        // and nothing is sent. The map is filled before the checks but is only used once they
        // pass. Because the length test comes last, a well-formed 70-character address passes the
        // format check and is then refused as too long, while 64 characters are accepted.
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showShort(getApplicationContext(), getString(R.string.email_no_null));
            return;
        } else if (!CheckTools.isEmail(email)) {// 邮箱格式不对
            ToastUtil.showShort(getApplicationContext(), getString(R.string.email_error));
            return;
        }else if(email.length()>64){
            Toast.makeText(getApplicationContext(), getString(R.string.email_too_long), Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog(getString(R.string.modify_user_info));
        // The stored login password is passed with the change, and the reply code, success or
        // failure, goes to id 7.
        sdk.modiUserInfo(GlobalStatic.getLoginPassword(this), map, new ResponseMethod<Object>() {
            @Override
            public void success(int i, Object o) {
                setHandlerCallBack(7, i);
            }
            @Override
            public void failure(int i) {
                setHandlerCallBack(7, i);
            }
        });
    }
    @Override
    public void sdkCallBack(int funId, int errorCode) {
        if (errorCode == 0) {
            // Only id 7 closes the screen, with RESULT_OK so the calling screen can tell that the
            // change went through.
            switch (funId) {
                case 7:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            ToastErrorCode.showErrorPrompt(getApplicationContext(), errorCode);
        }
    }
}
