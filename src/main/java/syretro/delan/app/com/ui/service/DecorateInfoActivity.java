/*
 * Shows a static screen from the my_decorate_info layout under the install title, with a back
 * arrow that closes it; it sends no requests, so sdkCallBack ignores every result.
 */
package syretro.delan.app.com.ui.service;

import com.delan.app.syretro.R;

import syretro.delan.app.com.base.BaseActivity;

public class DecorateInfoActivity extends BaseActivity {

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.my_decorate_info);
    }

    @Override
    protected void fillView() {
        setActionBarTitle(getString(R.string.install));
        setActiongBarLeft(R.mipmap.date_arrow_1);
        super.fillView();

    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {

    }
}
