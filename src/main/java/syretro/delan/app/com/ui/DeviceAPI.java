/*
 * Wraps the SDK's device calls for listing, renaming and unbinding devices. Each method shows a
 * progress dialog on the owning activity and starts an asynchronous SDK call. It reports the
 * outcome by posting a numeric code and the SDK result to that activity's handler. Listed devices
 * go into one static list shared by every instance.
 */
package syretro.delan.app.com.ui;

import android.util.Log;

import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.DeLanSDK.DeLanSDK;
import com.ixralin.bean.SmartAppliance;
import com.ixralin.bean.SmartDevice;

import java.util.ArrayList;
import java.util.List;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.base.MyApplication;

public class DeviceAPI {
    private BaseActivity mActivity;
    private DeLanSDK sdk;
    public static ArrayList<SmartAppliance> devList;

    public DeviceAPI(BaseActivity activity) {
        this.mActivity = activity;
        sdk = activity.sdk;
        // The list is created only once and then reused, so it outlives any single instance or
        // activity.
        if (devList == null) {
            devList = new ArrayList<>();
        }
    }

    /**
     * 获取终端列表
     */
    public void getDevlist() {
        getDevlist(false);
    }

    /**
     * 获取终端列表
     */
    public void getDevlist(final boolean isCloseDia) {
        mActivity.showProgressDialog("正在查询设备");
        // Emptied before the request, so readers see no devices until success refills it; after a
        // failure it stays empty.
        devList.clear();
        sdk.obtainDeviceList(new ResponseMethod<List<SmartDevice>>() {
            @Override
            public void success(int i, List<SmartDevice> smartDevices) {
                if (smartDevices != null && !smartDevices.isEmpty() && smartDevices.size() != 0) {
                    // Flattens the reply: each sub-device of each returned device is appended in
                    // order, so devices with three and two sub-devices give five entries.
                    for (int n = 0; n < smartDevices.size(); n++) {
                        for (int m = 0; m < smartDevices.get(n).subDeviceList.size(); m++) {
                            devList.add(smartDevices.get(n).subDeviceList.get(m));
                        }
                    }
                }
                // The third value is 1 when the caller asked to close the dialog, else 0; the
                // failure path posts no third value.
                mActivity.setHandlerCallBack(11, i, isCloseDia ? 1 : 0);
                Log.e("errorCode", i + "");
                Log.e("userid", ((MyApplication) mActivity.getApplication()).userBean.getId() + "");
            }

            @Override
            public void failure(int i) {
                mActivity.setHandlerCallBack(11, i);
                Log.e("errorCode", i + "");
                Log.e("userid", ((MyApplication) mActivity.getApplication()).userBean.getId() + "");
            }
        });
    }


    /**
     * 修改终端名称
     */
    public void reName(String name, String sn) {
        mActivity.showProgressDialog("正在修改");
        sdk.modifyDeviceName(name, sn, new ResponseMethod<Object>() {
            @Override
            public void success(int i, Object o) {
                // Both outcomes post the same code one second later, with 1 for success and 0 for
                // failure as the third value.
                mActivity.setHandlerCallBackDelayed(8, i, 1, 1000L);
            }

            @Override
            public void failure(int i) {
                mActivity.setHandlerCallBackDelayed(8, i, 0, 1000L);
            }
        });
    }

    public void unBind(String sn) {
        mActivity.showProgressDialog("正在解绑");
        sdk.unbindDevice(sn, new ResponseMethod<Object>() {
            @Override
            public void success(int i, Object o) {
                mActivity.setHandlerCallBack(25, i, 1);
            }

            @Override
            public void failure(int i) {
                mActivity.setHandlerCallBack(25, i);
            }
        });
    }

}
