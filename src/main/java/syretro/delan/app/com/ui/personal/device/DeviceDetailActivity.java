/*
 * Shows the details of one device from DeviceAPI.devList as label/value rows. The device is picked
 * by the "EXAR_DATA" intent index, which defaults to 0. The rows are filled at once, except the
 * last one, which holds the shared-user count. That count is filled in after queryDeviceShare's
 * request succeeds and sdkCallBack runs. Tapping the last row shows the shared users.
 */
package syretro.delan.app.com.ui.personal.device;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.app.Util.ToastUtil;
import com.ixralin.bean.ShareUserBean;
import com.ixralin.bean.SmartAppliance;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import syretro.delan.app.com.adapter.DeviceDetailAdapter;
import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.ui.DeviceAPI;
import syretro.delan.app.com.utils.DialogUtils;

/**
 * 设备管理 - 设备详情
 */

public class DeviceDetailActivity extends BaseActivity {

    private ListView listView;
    private SmartAppliance smartAppliance;
    /**
     * The names of the users this device is shared with, filled by queryDeviceShare and shown by
     * the last row's dialog.
     */
    private ArrayList<String> shareList;
    /**
     * titleList and valueList are parallel: the adapter pairs them by index, and the shared-user
     * row must stay last.
     */
    private ArrayList<String> titleList;
    private ArrayList<String> valueList;
    private DeviceDetailAdapter adapter;


    @Override
    protected void initView() {
        setView(R.layout.activity_device_detail);
        super.initView();
        listView = (ListView) findViewById(R.id.list_view);
        smartAppliance = DeviceAPI.devList.get(getIntent().getIntExtra("EXAR_DATA", 0));
    }

    @Override
    protected void fillView() {
        setActionBarTitle(R.string.device_detail);
        setActiongBarLeft(R.mipmap.date_arrow_1);
        super.fillView();
        setList();
        adapter = new DeviceDetailAdapter(this, titleList, valueList);
        listView.setAdapter(adapter);
    }

    private void setList() {
        shareList = new ArrayList<>();
        titleList = new ArrayList<>();
        valueList = new ArrayList<>();
        titleList.add("家电名称");
        // The stored device name is URL-encoded and is decoded as UTF-8 for display.
        try {
            valueList.add(URLDecoder.decode(smartAppliance.devName, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        titleList.add("家电条码");
        valueList.add(smartAppliance.devSerial);
        titleList.add("家电版本");
        valueList.add(smartAppliance.devVersion);
        titleList.add("我的设备");
        // A devBelong of 0 shows "是" (mine). An onLine of 1 shows "在线" (online).
        valueList.add((smartAppliance.devBelong == 0) ? "是" : "否");
        titleList.add("工作状态");
        valueList.add((smartAppliance.onLine == 1) ? "在线" : "离线");
        titleList.add("已分享的用户");
        // Placeholder for the shared-user count, which sdkCallBack replaces.
        valueList.add("");
        queryDeviceShare();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last row, the shared-user row, responds to a tap.
                if (position == titleList.size() - 1) {
                    if (shareList.size() == 0) {
                        ToastUtil.showShort(DeviceDetailActivity.this, getString(R.string.device_share_personal));
                    } else {
                        DialogUtils.showDialogDevice(DeviceDetailActivity.this, shareList, new DialogUtils.DialogCallBack<Object>() {
                        });
                    }
                }
            }
        });
    }

    private void queryDeviceShare() {
        // On success the share list is rebuilt from each entry's destination user and reported
        // with id 15. On failure the error id is reported instead.
        sdk.obtainMineShare(smartAppliance.devParent, smartAppliance.devSerial, new ResponseMethod<List<ShareUserBean>>() {
            @Override
            public void success(int handleId, List<ShareUserBean> shareUserBeen) {
                shareList.clear();
                for (ShareUserBean bean : shareUserBeen) {
                    shareList.add(bean.getDestUser());
                }
                setHandlerCallBack(15, handleId);
            }

            @Override
            public void failure(int errorId) {
                setHandlerCallBack(15, errorId);
            }
        });
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        if (errorCode == 0) {
            // Writes the count into the last value, e.g. three shared users shows "3".
            valueList.set(valueList.size() - 1, shareList.size() + "");
            adapter.notifyDataSetChanged();
        } else {
            ToastErrorCode.showErrorPrompt(this, errorCode);
        }
    }


}
