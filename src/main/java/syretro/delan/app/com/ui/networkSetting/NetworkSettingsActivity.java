/*
 * Walks the user through putting an appliance on the phone's Wi-Fi network. The start button
 * fetches a key from the config SDK and starts a one-key link broadcast with it. The appliance is
 * then bound to the account in two parallel ways: by that key, and by the serial the appliance
 * reports. SDK results come back through setHandlerCallBack and sdkCallBack, or as messages posted
 * to handler, so UI changes run on the thread that built the activity while retries run on Timer
 * threads. The seconds counter drives a 120-second countdown and doubles as the idle flag;
 * timeout, cancel and bind exhaustion all end in aKeyConfigFailure. randomKey, curDevice and
 * linkStarted are the state shared across these steps.
 */
package syretro.delan.app.com.ui.networkSetting;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ConfigResponseDevice;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.ConfigSDK.DeviceConfigSDK;
import com.ixralin.app.Util.NetUtil;
import com.ixralin.app.Util.SharePreferenceUtil;
import com.ixralin.app.Util.ToastUtil;
import com.ixralin.bean.SmartDevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.ui.DeviceAPI;
import syretro.delan.app.com.ui.groupManagement.GroupAPI;

/**
 * 网络设置
 */
public class NetworkSettingsActivity extends BaseActivity {
    /** 当前网络名称 */
    private TextView inputSsidTV;
    /** 当前网络密码 */
    private EditText inputPwdET;
    /** 开始按钮 */
    private Button startBtn;
    /** 设备配置SDK */
    private DeviceConfigSDK deviceSDK;
    /** 配置失败,修复方案 */
    private LinearLayout failureLL;
    /** 加载中显示 */
    private LinearLayout loadingLL;
    /** 当前网络名称 */
    private String ssid;
    /** 当前wifi密码 */
    private String wifiPwd;
    /** 当前Key */
    private int randomKey;
    /** 提示当前设置步骤 */
    private TextView loadingTV;

    /** 绑定成功Message what */
    private final int BIND_DEVICE_SUCCESS = 11010;
    /**
     * Message code sent when binding by randomKey succeeds; it is kept apart from
     * BIND_DEVICE_SUCCESS because it only finishes setup when no device has reported itself.
     */
    private final int ASYNC_BIND_DEVICE_SUCCESS = 11011;
    /** 单次定时框架时间 */
    private final int TIMER_TIME = 5000;
    /** 绑定重试Timer */
    private Timer timer;
    private TimerTask task;
    /**
     * Second retry chain, for binding by key; unlike timer it has no retry limit and stops only
     * through stopTimer or a success.
     */
    private Timer timerAsync;
    private TimerTask taskAsync;
    /** 一键配置流程状态 */
    private boolean linkStarted = false;
    /** 当前配置的设备 */
    private SmartDevice curDevice;
    /**
     * Retry count for bindDevice, from 0 to 10, reset when retries run out.
     */
    private int bindRetries = 0;
    private int deviceNum;

    protected void initView() {
        super.initView();
        setView(R.layout.activity_network_settings);
        inputSsidTV = (TextView) findViewById(R.id.network_settings_ssid_name_tv);
        inputPwdET = (EditText) findViewById(R.id.network_settings_pwd_et);
        startBtn = (Button) findViewById(R.id.network_settings_start_btn);
        failureLL = (LinearLayout) findViewById(R.id.network_settings_failure_ll);
        loadingLL = (LinearLayout) findViewById(R.id.network_settings_loading_ll);
        loadingTV = (TextView) findViewById(R.id.network_settings_loading_tv);
    }

    protected void loadData() {
        super.loadData();
        deviceSDK = DeviceConfigSDK.getInstance(getApplicationContext());
        // showSsid also stores the cleaned SSID in ssid, so it has to run before the next line,
        // which uses that SSID as the preferences key for the last saved password; a network with
        // nothing saved gets the empty default.
        inputSsidTV.setText(showSsid());
        inputPwdET.setText((String) SharePreferenceUtil.get(this, ssid, ""));
    }

    protected void fillView() {
        super.fillView();
        setActionBarTitle(R.string.network_settings_title);
        setActiongBarLeft(R.mipmap.date_arrow_1);
        startBtn.setOnClickListener(this);
        failureLL.setOnClickListener(this);
        loadingLL.setVisibility(View.GONE);
    }

    /**
     * 提示当前ssid
     */
    private String showSsid() {
        String tip;
        ssid = NetUtil.getSSID(this);
        // Null, empty, and any value containing Unknown or 0x all count as no network.
        if (null != ssid && !ssid.equals("") && !ssid.contains("Unknown")
                && !ssid.contains("unknown") && !ssid.contains("0x") && !ssid.contains("0X")) {
            // Only a value that starts with a quote is stripped, losing its first and last
            // characters: "Home" in quotes becomes Home. ssid keeps the raw value on the
            // no-network branch.
            if ("\"".equals(ssid.substring(0, 1))) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            tip = "当前网络:" + ssid;
        } else {
            tip = "请连接wifi网络";
        }
        return tip;
    }

    /**
     * 获取输出的ssid,pwd,randomKey
     */
    private void getRandomKey() {
        // The password is trimmed before the 64-character limit is checked; a 65-character
        // password shows a toast and nothing starts.
        wifiPwd = inputPwdET.getText().toString().trim();
        if (wifiPwd.length() > 64) {
            ToastUtil.showShort(this, R.string.wifi_pswd_too_long);
        } else {
            // The password is saved under the current SSID before the key is requested, so it is
            // remembered even when the request fails.
            SharePreferenceUtil.put(this, ssid, wifiPwd);
            deviceSDK.bsdk_obtainAsyncBindDeviceKey(ssid, wifiPwd,
                    new ResponseMethod<Object>() {

                @Override
                public void success(int retCode, Object retObject) {
                    // retObject has to be a numeric string; anything else throws
                    // NumberFormatException here, and no callback follows.
                    randomKey = Integer.parseInt((String) retObject);
                    // Both outcomes report funType 60, and sdkCallBack starts one-key config only
                    // when retCode is 0.
                    setHandlerCallBack(60, retCode);
                }

                @Override
                public void failure(int retCode) {
                    setHandlerCallBack(60, retCode);
                }
            });
        }

    }

    /**
     * 开始一键配置
     */
    private void startAKeyConfig() {
        // randomKey from getRandomKey has to be set already. Devices found during linking arrive
        // in onConfiging, separately from the start result.
        deviceSDK.link_startWithRandKey(ssid, wifiPwd, "", 5, randomKey,
            new ResponseMethod<Object>() {

                @Override
                public void success(int retCode, Object retObject) {
                    linkStarted = true;
                    setHandlerCallBack(19, retCode);
                }

                @Override
                public void failure(int retCode) {
                    // The failure is reported first, so sdkCallBack's error path runs; the stop
                    // only acts if linkStarted is true from an earlier start.
                    setHandlerCallBack(19, retCode);
                    stopAKeyConfig();
                }
            }, new ConfigResponseDevice() {

                @Override
                public void onConfiging(SmartDevice smartDevice) {
                    curDevice = smartDevice;
                    // Hands off to the handler (what 24), which changes the label and binds by
                    // serial on the handler's thread.
                    handler.sendEmptyMessage(24);
                }
            });
    }

    /**
     * 一键配置启动成功
     */
    private void aKeyConfigSuccess() {
        // Restarts the countdown from zero; the first tick runs at once and sets seconds to 1.
        seconds = 0;
        failureLL.setVisibility(View.GONE);
        loadingTV.setText(R.string.setting_loading);
        loadingLL.setVisibility(View.VISIBLE);
        handler.postDelayed(runnable, 0);
    }

    /**
     * 一键配置启动失败
     */
    private void aKeyConfigFailure() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ssid", ssid);
        map.put("pswd", wifiPwd);
        // Every ending that reaches here, including a user cancel or the 120-second timeout, opens
        // SoftAPActivity with the typed ssid and password.
        gotoActivity(NetworkSettingsActivity.this, SoftAPActivity.class, map);
        stopAKeyConfig();
        stopTimer();
        // Setting seconds back to 0 marks the flow idle, so the next start-button click begins a new
        // attempt.
        seconds = 0;
        // Removing the pending tick freezes the countdown, so it cannot call this method a second
        // time.
        handler.removeCallbacks(runnable);
        startBtn.setText(getResources().getString(R.string.retry));
        loadingLL.setVisibility(View.GONE);
        failureLL.setVisibility(View.VISIBLE);
    }

    /**
     * 停止一键配置操作
     */
    private void stopAKeyConfig() {
        if (linkStarted) {
            // A failed stop calls stopAKeyConfig again, repeating while linkStarted stays true.
            deviceSDK.link_stop(new ResponseMethod<Object>() {

                @Override
                public void success(int retCode, Object retObject) {
                    linkStarted = false;
                }

                @Override
                public void failure(int retCode) {
                    stopAKeyConfig();
                }
            });
        }
    }

    /**
     * 按随机Key异步绑定设备
     */
    private void bindDeviceByKey() {
        Log.e("bindDeviceByKey", "异步绑定");
        // Asks the cloud to bind whichever appliance registered with randomKey; each failure
        // schedules another try 5 s later through startAsyncTimer.
        sdk.asyncBindDeviceByKey(randomKey, new ResponseMethod<Object>() {

            @Override
            public void success(int retCode, Object retObject) {
                handler.sendEmptyMessage(ASYNC_BIND_DEVICE_SUCCESS);
                Log.e("bindDeviceByKey", "异步绑定成功");
            }

            @Override
            public void failure(int retCode) {
                startAsyncTimer();
            }
        });
    }

    /**************************************绑定设备步骤**************************************/
    /**
     * 绑定设备
     */
    private void bindDevice() {
        Log.e("bindDeivce", "绑定");
        // Without a reported device or serial, the attempt fails at once through what 20.
        if (curDevice != null && curDevice.devSerial != null) {
            String sn = curDevice.devSerial;
            // The first argument is the serial's last six characters, so ABCDEF123456 gives
            // 123456; a serial shorter than six characters throws here.
            sdk.bindDevice(sn.substring(sn.length() - 6, sn.length()), sn,
                "12345678", new ResponseMethod<Object>() {

                @Override
                public void success(int retCode, Object retObject) {
                    handler.sendEmptyMessage(BIND_DEVICE_SUCCESS);
                    Log.e("bindDeivce", "绑定成功");
                }

                @Override
                public void failure(int retCode) {
                    startTimer();
                }

            });
        } else {
            handler.sendEmptyMessage(20);
        }
    }

    /**
     * 绑定失败后定时重试，最多10次
     */
    private void startTimer() {
        // Only this chain's previous timer is cancelled; a pending retry of the other chain stays.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        task = new TimerTask() {

            @Override
            public void run() {
                // The first call plus ten retries gives a device up to 11 bind attempts, 5 s
                // apart, before what 20 ends the setup. The counter goes back to 0 so the next
                // setup gets its full ten retries.
                if (bindRetries < 10) {
                    bindRetries++;
                    // Runs on the Timer thread; the results still reach the UI through handler
                    // messages.
                    bindDevice();
                } else {
                    bindRetries = 0;
                    handler.sendEmptyMessage(20);
                }
            }
        };
        timer.schedule(task, TIMER_TIME);
    }

    private void startAsyncTimer() {
        if (timerAsync != null) {
            timerAsync.cancel();
        }
        timerAsync = new Timer();
        taskAsync = new TimerTask() {

            @Override
            public void run() {
                bindDeviceByKey();
            }
        };
        timerAsync.schedule(taskAsync, TIMER_TIME);
    }

    /**
     * 停止定时器
     */
    private void stopTimer() {
        // Cancels both retry chains and drops the references, so later calls build new timers;
        // bindRetries is left as it is.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }

        if (timerAsync != null) {
            timerAsync.cancel();
            timerAsync = null;
        }
        if (taskAsync != null) {
            taskAsync.cancel();
            taskAsync = null;
        }
    }

    /**
     * 0 means idle; any other value means a countdown is running, which onClick reads to choose
     * between start and cancel.
     */
    private int seconds = 0;
    /**
     * Created on the thread that builds the activity, so each case below runs there. What 19 and
     * 20 come from sdkCallBack, 24 from onConfiging, and the bind codes from the SDK callbacks.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 19:
                aKeyConfigSuccess();
                break;
            // The cloud bound the appliance that registered with the key. When its answer has come
            // (curDevice), binding that answer ends the setup instead.
            case ASYNC_BIND_DEVICE_SUCCESS:
                if (curDevice == null) {
                    stopAKeyConfig();
                    ToastErrorCode.showToast(NetworkSettingsActivity.this, R.string.setting_success);
                    setResult(RESULT_OK);
                    new DeviceAPI(NetworkSettingsActivity.this).getDevlist();
                }
                break;
            // Reached only after bindDevice checked curDevice and its serial, so both are non-null
            // here.
            case BIND_DEVICE_SUCCESS:
                ToastErrorCode.showToast(NetworkSettingsActivity.this,
                    R.string.setting_success);
                setResult(RESULT_OK);
                boolean isHave=false;
                // If the serial is missing from DeviceAPI.devList, the device is added to the last
                // entry of GroupAPI.groupSimpleBeans, which has to be non-empty.
                for(int i=0;i<DeviceAPI.devList.size();i++){
                	if(curDevice.devSerial.equals(DeviceAPI.devList.get(i).devSerial)){
                		isHave=true;
                	}
                }
                if(!isHave){
					GroupAPI.groupSimpleBeans.get(GroupAPI.groupSimpleBeans.size()-1).addItem(curDevice.devSerial, curDevice.devName,curDevice.devParent);
                }
                new DeviceAPI(NetworkSettingsActivity.this).getDevlist();
                break;
            case 20:
                // The common failure ending, shared by bind exhaustion, a missing serial and a
                // failed link start.
                stopAKeyConfig();
                aKeyConfigFailure();
                break;

            case 24:
                loadingTV.setText(R.string.bind_loading);
                // Once a device has reported itself the broadcast is no longer needed; binding by
                // serial carries on through bindDevice and its retries.
                bindDevice();
                stopAKeyConfig();
                break;

            default:
                break;
            }
        };
    };
    Runnable runnable = new Runnable() {

        public void run() {
            try {
                seconds = seconds + 1;
                // Ticks every 1000 ms; at seconds = 120, about two minutes, the attempt ends through the
                // failure path.
                if (seconds < 120) {
                    // Shows the cancel label with the seconds left, so after the first tick it
                    // reads 119.
                    startBtn.setText(getResources().getString(R.string.setting_cancel)
                            + String.valueOf(120 - seconds));
                    handler.postDelayed(this, 1000);
                } else {
                    aKeyConfigFailure();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.network_settings_start_btn:
            // With seconds at 0 the button starts a new attempt; during a countdown it acts as
            // cancel and takes the failure path.
            if (seconds == 0) {
                getRandomKey();
            } else {
                aKeyConfigFailure();
            }
            break;
        }
    }

    /**
     * 转至配置失败activity
     */
    public void clickWhyFailure(View view) {
        startActivity(new Intent(NetworkSettingsActivity.this,
            NetworkSettingsFailureActivity.class));
    }

    private Timer udpTimer;
    private TimerTask udpTask;
    /**
     * Counts sends across calls; stopUdpTimer leaves it unchanged.
     */
    private int udpIndex = 0;

    /**
     * The first send waits time ms, then each run re-arms with 2000 ms, giving three datagrams to
     * port 20086 of curDevice's address; curDevice has to be set by then.
     */
    private void startUdpTimer(long time) {
        stopUdpTimer();
        udpTimer = new Timer();
        udpTask = new TimerTask() {

            @Override
            public void run() {
                if (udpIndex < 3) {
                    udpIndex++;
                    send(curDevice.devIPAddress, 20086);
                    // startUdpTimer first cancels the current timer, including the one running
                    // this task, and then schedules the next.
                    startUdpTimer(2000);
                } else {
                    stopUdpTimer();
                }
            }
        };
        udpTimer.schedule(udpTask, time);
    }

    private void stopUdpTimer() {
        if (udpTimer != null) {
            udpTimer.cancel();
            udpTimer = null;
        }
        if (udpTask != null) {
            udpTask.cancel();
            udpTask = null;
        }
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        close();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops the link, both bind retry chains, the UDP sends and the countdown, so none of them
        // keeps running once the screen is gone.
        stopAKeyConfig();
        stopTimer();
        stopUdpTimer();
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public void sdkCallBack(int funType, int retCode) {
        switch (funType) {
        case 11:
            // The groups are fetched again once the device list holds the new appliance, so the
            // ungrouped one lists it however it was bound; the screen closes after that.
            new GroupAPI(this).obtainGroupList();
            break;
        case GroupAPI.ObtainGroupList:
            close();
            break;

        case 19:
            // 开始一键配置回调
            if (retCode == 0) {
                // Starts the countdown and binding by key together; binding by serial starts
                // later, when onConfiging reports a device.
                handler.sendEmptyMessage(19);
                bindDeviceByKey();
            } else {
                ToastErrorCode.showErrorPrompt(this, retCode);
                handler.sendEmptyMessage(20);
            }
            break;

        case 60:
            if (retCode == 0) {
                // Key received; the link start reports back as funType 19.
                startAKeyConfig();
            } else {
                // Only the error is shown; seconds stays 0, so the button can start again.
                ToastErrorCode.showErrorPrompt(this, retCode);
            }
            break;
        default:
            break;
        }
    }

    public void close() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            // The screen finishes through close whatever value is returned.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void send(final String host, final int serverPort) {
        // A fixed XML request, sent unchanged on every call.
        final byte[] data = "<?xml version=\"1.0\" encoding=\"utf-8\" ?> <request cmd=\"4\" ><item name=\"_ALICCPURL\" value=\"PRODUCT_ID_PLACEHOLDER;PRODUCT_ID_PLACEHOLDER;1.0.0\" /><item name=\"_EQUIPMENT_NAME\" value=\"DemoBrand\" /><item name=\"_APC1_NAME\" value=\"MilkDadi\" /><item name=\"_APC2_NAME\" value=\"Uart\" /><item name=\"_ALI_VIPADDR\" value=\"manager.channel.aliyun.com\" /><item name=\"_ALI_VIPPORT\" value=\"80\" /><item name=\"_ALI_APPKEY\" value=\"ALI_APPKEY_PLACEHOLDER\" /><item name=\"_ALI_APPSECRET\" value=\"ALI_APPSECRET_PLACEHOLDER\" /><item name=\"_ALI_UTDID\" value=\"ALI_UTDID_PLACEHOLDER\" /><item name=\"_SMART_RESP_PORT\" value=\"20087\" /><item name=\"UPDATE_SERVER_ADDR\" value=\"update.example\" /><item name=\"UPDATE_SERVER_PORT\" value=\"8000\" /><item name=\"UPDATE_PATH\" value=\"DL3024A-LMCN\" /><item name=\"UART_BAUDRATE\" value=\"9600\" /><item name=\"HARDWARE_MODEL\" value=\"DL3024A-LMCN\" /><item name=\"I_SOFTWARE_VER\" value=\"1.0.0\" /></request>"
                .getBytes();
        // The socket work runs on its own thread, so the caller never blocks on network I/O.
        new Thread() {

            public void run() {
                super.run();
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                InetAddress address = null;
                try {
                    address = InetAddress.getByName(host);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                DatagramPacket packet = new DatagramPacket(data, data.length, address, serverPort);
                try {
                    socket.send(packet);
                    // What 0 has no case in handler and falls through to default.
                    handler.sendEmptyMessage(0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            };
        }.start();

    }
}
