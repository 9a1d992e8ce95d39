/*
 * Screen that shows the official-message layout under a settings title. The back button finishes
 * it, and it does nothing with SDK results.
 */
package syretro.delan.app.com.ui.personal;

import com.delan.app.syretro.R;

import syretro.delan.app.com.base.BaseActivity;

/**
 * 官方消息
 */

public class OfficialMessageActivity extends BaseActivity {
    @Override
    protected void initView() {
        setView(R.layout.activity_official_message);
        super.initView();
    }

    @Override
    protected void fillView() {
        setActionBarTitle(getString(R.string.prompt_settings));
        setActiongBarLeft(R.mipmap.date_arrow_1);
        super.fillView();
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {

    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }
}
