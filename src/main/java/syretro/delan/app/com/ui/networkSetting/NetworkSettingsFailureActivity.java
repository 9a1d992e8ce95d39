/*
 * Shows a string array resource as a numbered list, each row with the same grey-point icon.
 * loadData turns the array into BaseBean rows, and fillView hands that list to
 * NetworkSettingFailureAdapter, so loadData has to run before fillView. The left action-bar button
 * finishes the screen.
 */
package syretro.delan.app.com.ui.networkSetting;

import android.view.View;
import android.widget.ListView;

import com.delan.app.syretro.R;

import java.util.ArrayList;
import java.util.List;

import syretro.delan.app.com.adapter.NetworkSettingFailureAdapter;
import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.bean.BaseBean;

/**
 * 配置失败,修复方案
 */
public class NetworkSettingsFailureActivity extends BaseActivity {

    /** 可能出错地方 */
    private ListView infoLV;
    private List<BaseBean> list;

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_network_setting_failure);
        infoLV = (ListView) findViewById(R.id.network_setting_failure_lv);
    }

    @Override
    protected void loadData() {
        super.loadData();
        initListViewData();
    }

    /*
     * 初始化并设置listview数据
     */
    private void initListViewData() {
        list = new ArrayList<>();
        String[] dess = getResources().getStringArray(R.array.network_setting_failure_info);
        int icon = R.mipmap.gray_point;
        // A null or empty array gives zero rows, so the adapter gets an empty list rather than
        // null.
        int num = (null != dess && dess.length > 0) ? dess.length : 0;
        for (int i = 0; i < num; i++) {
            BaseBean bean = new BaseBean();
            bean.setIconId(icon);
            // Ids are 1-based text: three strings give rows "1", "2" and "3".
            bean.setId(String.valueOf(i + 1));
            bean.setDes(dess[i]);
            list.add(bean);
        }
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(R.string.network_settings_title);
        setActiongBarLeft(R.mipmap.date_arrow_1);
        infoLV.setAdapter(new NetworkSettingFailureAdapter(list));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        default:
            break;
        }
    }

    @Override
    public void sdkCallBack(int funType, int retCode) {
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
