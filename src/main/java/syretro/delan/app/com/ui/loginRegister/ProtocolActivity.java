/*
 * Shows the user-agreement layout under a titled action bar whose left button closes the screen.
 */
package syretro.delan.app.com.ui.loginRegister;

import com.delan.app.syretro.R;

import syretro.delan.app.com.base.BaseActivity;

/**
 * 用户协议
 */
public class ProtocolActivity extends BaseActivity {

    @Override
    protected void initView() {
        // setView comes before super.initView, the same order the other screens here use.
        setView(R.layout.activity_protocol);
        super.initView();
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.protocol_title));
        setActiongBarLeft(R.mipmap.date_arrow_1);
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        // The base left action runs first, then this screen closes.
        finish();
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {

    }
}
