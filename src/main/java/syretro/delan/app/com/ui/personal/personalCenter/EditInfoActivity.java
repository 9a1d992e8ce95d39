/*
 * Lets the user change their nickname. Saving from the action bar runs perfectUserInfo, which
 * checks the text for emptiness, for length, and for characters that CheckTools.stringFilter would
 * alter. It then sends the text with modiUserInfo and the stored login password, and both outcomes
 * report function id 7. sdkCallBack closes the screen with RESULT_OK on success and shows the
 * error prompt otherwise.
 */
package syretro.delan.app.com.ui.personal.personalCenter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.app.Util.ToastUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.utils.CheckTools;
import syretro.delan.app.com.utils.GlobalStatic;

public class EditInfoActivity extends BaseActivity {
    private EditText editText;
    @Override
    protected void initView() {
        setView(R.layout.activity_edit_name);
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
        setActionBarTitle(R.string.edit_name);
        setActiongBarLeft(R.mipmap.date_arrow_1);
        setActionBarRightText(getString(R.string.user_info_edit_save));
        rightTV.setTextColor(getResources().getColor(R.color.title_save));
        doHiddenRightAction();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit with the field's full current text.
                compileExChar(s.toString());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
    private void compileExChar(String str) {
        // A character class of ASCII and full-width punctuation symbols.
        String ex = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(ex);
        p.matcher(str);

    }
    @Override
    public void doClickRightTextAction() {
        super.doClickRightTextAction();
        perfectUserInfo();
    }
    private void perfectUserInfo() {
        // Unlike on the email screen, the nickname is not trimmed, so surrounding spaces are kept,
        // counted toward the limit and sent.
        String nickName = editText.getText().toString();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("nickName", nickName);
        if (TextUtils.isEmpty(nickName)) {// 昵称为空
            Toast.makeText(getApplicationContext(), getString(R.string.nick_no_null), Toast.LENGTH_SHORT).show();
            return;
        }else if(nickName.length()>60){
            Toast.makeText(getApplicationContext(), getString(R.string.nick_too_long), Toast.LENGTH_SHORT).show();
            return;
        }
        // The nickname is accepted only if stringFilter returns it unchanged. Any difference means
        // it holds characters the filter drops or changes, and the user is told those characters
        // are not supported.
        String str =CheckTools.stringFilter(nickName);
        if(!nickName.equals(str)){
            ToastUtil.showShort(this, getString(R.string.no_sustain_char));
            return;
        }

        showProgressDialog(getString(R.string.modify_user_info));
        // The stored login password is sent with the change, and both outcomes report id 7 with
        // the SDK's code.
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
            // Only id 7 closes the screen, with RESULT_OK so the caller can tell that the nickname
            // was saved.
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
