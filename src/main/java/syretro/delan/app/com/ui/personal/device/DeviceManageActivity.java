/*
 * Device management screen listing DeviceAPI.devList. A row's side menu renames or unbinds the
 * device, tapping a row opens its detail screen, and the add button starts network setup. The
 * adapter is built on the shared DeviceAPI.devList, and sdkCallBack refreshes it when funId 11
 * reports success. After funIds 8 and 25 succeed, sdkCallBack requests the list again through
 * getDevlist(false).
 */
package syretro.delan.app.com.ui.personal.device;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.delan.app.syretro.R;
import com.ixralin.app.Util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import syretro.delan.app.com.adapter.DeviceManageAdapter;
import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.ui.DeviceAPI;
import syretro.delan.app.com.ui.groupManagement.GroupAPI;
import syretro.delan.app.com.ui.networkSetting.NetworkSettingsActivity;
import syretro.delan.app.com.utils.DialogUtils;

/**
 * 设备管理界面
 */

public class DeviceManageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView addDeviceIV;
    private ListView listView;
    private DeviceAPI deviceAPI;

    private DeviceManageAdapter adapter;


    @Override
    protected void initView() {
        setView(R.layout.activity_device_manage);
        super.initView();
        addDeviceIV = (ImageView) findViewById(R.id.manage_add_device_bnt);
        listView = (ListView) findViewById(R.id.list_device_manage);
        deviceAPI = new DeviceAPI(this);
    }

    @Override
    protected void fillView() {
        setActionBarTitle(R.string.device_manage);
        setActiongBarLeft(R.mipmap.date_arrow_1);
        super.fillView();
        addDeviceIV.setOnClickListener(this);
        // The list request goes out before the adapter exists, and its result is handled later in
        // sdkCallBack.
        deviceAPI.getDevlist();
        adapter = new DeviceManageAdapter(this, DeviceAPI.devList);
        listView.setAdapter(adapter);
        adapter.setOnRightMenuListener(new DeviceManageAdapter.OnRightMenuListener() {
            @Override
            public void onRightMenuListener(int index, final int position) {
                // Menu index 1 renames the device and index 2 unbinds it. Other indexes are
                // ignored.
                switch (index) {
                    case 1:
                        // 弹出确认框之前，先获取设备当前的名字
                        String deviceName = "";
                        try {
                            deviceName = URLDecoder.decode(DeviceAPI.devList.get(position).devName, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        DialogUtils.inputDialog(getString(R.string.control_prompt_insert_appliance_name), deviceName, DeviceManageActivity.this, new DialogUtils.DialogCallBack<String>() {
                                    @Override
                                    public void onPositiveButton(String nickName) {
                                        nickName.getBytes();
                                        // Names longer than 14 characters (String.length, counted
                                        // in UTF-16 units) are rejected with a toast and not sent.
                                        if (nickName.length() > 14) {
                                            ToastUtil.showShort(DeviceManageActivity.this, R.string.device_name_too_long);
                                        } else {
                                            deviceAPI.reName(nickName, DeviceAPI.devList.get(position).devSerial);
                                        }
                                    }
                                }
                        );

                        break;
                    case 2:
                        DialogUtils.confirmDialog(getString(R.string.device_commit_unbind), DeviceManageActivity.this, new DialogUtils.DialogCallBack<Object>() {
                                    @Override
                                    public void onPositiveButton(Object obj) {
                                        super.onPositiveButton(obj);
                                        // Unbinding needs the user's confirmation. The device's
                                        // serial is read from devList at the tapped position.
                                        deviceAPI.unBind(DeviceAPI.devList.get(position).devSerial);
                                    }
                                }
                        );
                        break;
                    default:
                        break;
                }

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is passed on, and DeviceDetailActivity uses it to index
                // DeviceAPI.devList.
                gotoActivity(DeviceManageActivity.this, DeviceDetailActivity.class, position);
            }
        });
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.manage_add_device_bnt:
                // Request code 0 is what onActivityResult checks before reloading the list.
                gotoActivityForResult(DeviceManageActivity.this, NetworkSettingsActivity.class, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // The list is requested again only when setup returns RESULT_OK. A cancelled setup
            // changes nothing.
            if (resultCode == RESULT_OK) {// 用户确认过后
                deviceAPI.getDevlist();
            }
        }
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        if (errorCode == 0) {
            switch (funId) {
                // Refreshes the rows, switches between the list and the empty-state text, and then
                // requests the group list.
                case 11:

                    adapter.notifyDataSetChanged();
                    if (DeviceAPI.devList.isEmpty()) {
                        findViewById(R.id.text_no_device).setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.text_no_device).setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    new GroupAPI(this).obtainGroupList();
                    break;
                case 8:
                case 25:
                    // Successes for funIds 8 and 25 both request the device list again, using the
                    // false flag of getDevlist.
                    deviceAPI.getDevlist(false);
                    break;
                default:
                    break;
            }
        } else {
            ToastErrorCode.showErrorPrompt(this, errorCode);
        }
    }
}
