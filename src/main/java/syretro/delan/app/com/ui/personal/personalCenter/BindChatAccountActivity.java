/*
 * Binds a WeChat account to the logged-in user, using the two fields typed on this screen. Tapping
 * the bind button sends the WeChat app id, account and password through the SDK's generic
 * commonSend. Both outcomes report function id 50, and sdkCallBack then shows either a success
 * toast or the error prompt for the returned code.
 */
package syretro.delan.app.com.ui.personal.personalCenter;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.app.Util.ToastUtil;

import java.util.HashMap;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.error.ToastErrorCode;

public class BindChatAccountActivity extends BaseActivity {
    private EditText editWeChatUsername;
    private EditText editWeChatPassword;
    private Button btnBind;

    @Override
    protected void initView() {

        setView(R.layout.activity_bind_chat_account);
        super.initView();
        editWeChatUsername = (EditText) findViewById(R.id.bind_chat_code);
        editWeChatPassword = (EditText) findViewById(R.id.chat_confirm_psw);
        btnBind = (Button) findViewById(R.id.chat_regist_btn);

    }

    @Override
    protected void fillView() {
        setActionBarTitle(getString(R.string.bind_chat_code));
        setActiongBarLeft(R.mipmap.date_arrow_1);
        super.fillView();
        btnBind.setOnClickListener(this);
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Since no view id is checked, every click delivered here runs bindWeChat after the base
        // handling, not only clicks on the bind button.
        super.onClick(v);
        bindWeChat();
    }

    /**
     * Sent to /third/login like PersonalDetailsActivity's bind, with the WeChat account typed in
     * and the user's own password to confirm it in place of a sign-in code.
     */
    private void bindWeChat() {
        HashMap<String, Object> map = new HashMap<>();
        // Both typed fields are trimmed before going into the map alongside the fixed app id.
        map.put("wxAppId", Common.WX_APP_ID);
        map.put("account", editWeChatUsername.getText().toString().trim());
        map.put("pwd", editWeChatPassword.getText().toString().trim());
        showProgressDialog(getString(R.string.bind_chat_code));
        // The empty strings and null fill commonSend's other arguments. Success and failure both
        // report id 50 with the SDK's result code.
        sdk.commonSend("/third/login", "", "", map, null, new ResponseMethod<ResponseObject>() {
            @Override
            public void success(int res, ResponseObject param) {
                setHandlerCallBack(50, res);
            }

            @Override
            public void failure(int res) {
                setHandlerCallBack(50, res);
            }
        });
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        // funId is not checked, so only the code matters. On success the screen stays open and the
        // fields keep their text.
        if (errorCode == 0) {
            ToastUtil.showShort(this, getString(R.string.bind_success));
        } else {
            ToastErrorCode.showErrorPrompt(this, errorCode);
        }
    }
}
