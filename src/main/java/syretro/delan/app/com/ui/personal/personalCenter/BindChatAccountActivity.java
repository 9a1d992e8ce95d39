package syretro.delan.app.com.ui.personal.personalCenter;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.delan.app.syretro.R;

import syretro.delan.app.com.base.BaseActivity;

/**
 * Screen holding the account code and password fields and a bind button.
 */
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
        // Every click that reaches this handler, not only the bind button, goes on to bindWeChat
        // after the base handling.
        super.onClick(v);
        bindWeChat();
    }

    private void bindWeChat() {

    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {

    }
}
