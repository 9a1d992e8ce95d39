/*
 * Runs a step-by-step soft-AP pairing wizard that reuses one Next button, swapping its text and
 * listener at each step. A bind key is fetched first (result id 60). The user then switches Wi-Fi,
 * and the app sends UDP packets carrying the SSID, password, phone IP and key to the network
 * gateway on port 20086 for three seconds. After a second trip to Wi-Fi settings, binding by key
 * is retried (result id 61) until it succeeds or a 60-second timer ends. Async results return
 * through setHandlerCallBack into sdkCallBack, which moves the wizard on; key, out, udpIp,
 * udpSocket and isBind carry state between steps.
 */
package syretro.delan.app.com.ui.networkSetting;

import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.ConfigSDK.DeviceConfigSDK;
import com.ixralin.app.Util.ToastUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.HashMap;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.utils.SoftApSettingParams;

public class SoftAPActivity extends BaseActivity {

    //UDP socket
    private DatagramSocket udpSocket;
    //UDP 数据包
    private DatagramPacket dataPacket;

    //ip地址
    private String ipAddress;
    //网关ip地址
    private String udpIp;
    //数据包长度
    private static final int MAX_DATA_PACKET_LENGTH = 30;

    //指导文本
    private TextView textHint;
    //上一步按钮
    private Button btnBefore;
    //下一步按钮
    private Button btnNext;

    private byte[] buffer = new byte[MAX_DATA_PACKET_LENGTH];
    private String ssid;
    private String pswd;

    //是否正在绑定
    private boolean isBind;

    private DeviceConfigSDK deviceSDK;
    /**
     * Set by obtainKey on success, then parsed as a short for the packet and as an int for
     * binding, so it must be a number; for example "40000" is out of short range and makes
     * Short.parseShort throw.
     */
    private String key;
    //byte 数据
    byte[] out;

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_soft_ap);
        deviceSDK = DeviceConfigSDK.getInstance(getApplicationContext());
        textHint = (TextView) findViewById(R.id.text_hint);
        btnBefore = (Button) findViewById(R.id.btn_before);
        btnNext = (Button) findViewById(R.id.btn_next);
        //wifi热点信息
        HashMap<String, String> map = (HashMap<String, String>) getIntent().getSerializableExtra("EXAR_DATA");
        // The caller must put a HashMap under "EXAR_DATA" with the keys "ssid" and "pswd"; these
        // are the credentials written into the UDP packet.
        ssid = map.get("ssid");
        pswd = map.get("pswd");
        //获取wifi信息
        final WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Captured once, before the user switches networks; this is the phone address packed into
        // the UDP payload.
        ipAddress = intToIp(wifiInfo.getIpAddress());
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(R.string.soft_ap);
        setActiongBarLeft(R.mipmap.date_arrow_1);
        btnBefore.setOnClickListener(beforeClick);
        // The first Next press fetches the bind key; later steps rewire this same button.
        btnNext.setOnClickListener(step1NextClick);
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 and 2 match goWifi1Click and goWifi2Click. The result code is not
        // checked, so coming back from settings by any means advances the step.
        super.onActivityResult(requestCode, resultCode, data);
        //从wifi列表回来
        if (requestCode == 1) {
            //设置第二步
            btnNext.setText(R.string.soft_ap_next);
            btnNext.setOnClickListener(step2NextClick);
        }
        //从设置热点回来
        if (requestCode == 2) {
            btnNext.setText(R.string.soft_ap_next);
            btnNext.setOnClickListener(step4NextClick);
        }
    }

    //返回按钮的点击事件
    View.OnClickListener beforeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    //设置第一步的点击事件
    View.OnClickListener step1NextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            obtainKey();
        }
    };

    //去系统设置第一步
    View.OnClickListener goWifi1Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //跳转到系统wifi设置
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1);
        }
    };

    //第二步的下一步点击事件
    View.OnClickListener step2NextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            textHint.setText(R.string.soft_ap3);
            btnNext.setText(R.string.soft_ap_next);
            btnNext.setOnClickListener(step3NextClick);
        }
    };

    //第三步的下一步点击事件
    View.OnClickListener step3NextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
            DhcpInfo dhcpInfo = wm.getDhcpInfo();
            // Gateway of whatever Wi-Fi network the phone is on at this step; it becomes the
            // destination of every UDP send.
            udpIp = long2ip(dhcpInfo.gateway);
            // The payload is built once here and resent unchanged by every sendUdpData call.
            out = new SoftApSettingParams().toBytes(ssid, pswd, ipAddress, Short.parseShort(key));
            try {
                // The socket is created only once and reused if this step runs again.
                // Reuse-address plus binding to local port 20086 lets the bind succeed even if
                // that port was held recently; a failure is only logged.
                if(udpSocket == null) {
                    udpSocket = new DatagramSocket(null);
                    udpSocket.setReuseAddress(true);
                    udpSocket.bind(new InetSocketAddress(20086));
                }
                Log.e("wyk", "创建成功");
            } catch (SocketException e) {
                Log.e("wyk", "创建失败");
                e.printStackTrace();
            }
            showProgressDialog(getString(R.string.soft_send));
            // Starts the three-second send burst; udpCdt.onFinish moves the wizard to step 4.
            udpCdt.start();
        }
    };

    //去系统设置第二步
    View.OnClickListener goWifi2Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //跳转到系统wifi设置
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 2);
        }
    };

    View.OnClickListener step4NextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            textHint.setText(R.string.soft_ap5);
            btnNext.setText(R.string.soft_ap_next);
            btnNext.setOnClickListener(step5NextClick);
        }
    };

    View.OnClickListener step5NextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Turns on the retry branch in sdkCallBack case 61; cdt.onFinish and onDestroy clear
            // it to stop the loop.
            isBind = true;
            cdt.start();
            bindDeviceByKey();
            // Removing the listener keeps repeated taps from starting a second timer and another
            // bind chain.
            btnNext.setOnClickListener(null);
        }
    };

    /**
     * Shows the remaining whole seconds on the Next button, for example 45000 ms left shows "45".
     * On expiry it stops bind retries and closes the screen.
     */
    CountDownTimer cdt = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnNext.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            isBind = false;
            finish();
        }
    };

    /**
     * Sends one packet on each 100 ms tick for 3 s, about 30 packets, plus one more at finish. It
     * then shows step 4 and points Next at the second Wi-Fi settings trip.
     */
    CountDownTimer udpCdt = new CountDownTimer(3000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendUdpData();
            Log.e("wyk", "发送udp包" + millisUntilFinished / 100);
        }

        @Override
        public void onFinish() {
            sendUdpData();
            dismissProgressDialog();
            textHint.setText(R.string.soft_ap4);
            btnNext.setText(R.string.soft_ap_setting);
            btnNext.setOnClickListener(goWifi2Click);
        }
    };


    //获取key
    private void obtainKey() {
        showProgressDialog(getString(R.string.soft_get_random));
        // The outcome is posted under id 60 and handled in sdkCallBack, which advances to step 2
        // only when the code is 0.
        deviceSDK.bsdk_obtainAsyncBindDeviceKey(ssid, pswd, new ResponseMethod<Object>() {
            @Override
            public void success(int retCode, Object obj) {
                setHandlerCallBack(60, retCode);
                key = (String)obj;
            }

            @Override
            public void failure(int errorID) {
                setHandlerCallBack(60, errorID);
            }
        });
    }

    /**
     * Each result, success or failure, is posted under id 61. While isBind is true, sdkCallBack
     * calls this again on every failure, so requests repeat until success, the timer ends or the
     * activity is destroyed.
     */
    public void bindDeviceByKey() {
        //发送绑定设备
        sdk.asyncBindDeviceByKey(Integer.parseInt(key), new ResponseMethod<Object>() {
            @Override
            public void success(int retCode, Object obj) {
                setHandlerCallBack(61, retCode);
            }

            @Override
            public void failure(int errorID) {
                setHandlerCallBack(61, errorID);
            }
        });
    }

    public void sendUdpData() {
        // Sending runs on a new thread each time because Android forbids network I/O on the main
        // thread; each thread rewrites the shared dataPacket field.
        new Thread(new Runnable() {
            @Override
            public void run() {
                dataPacket = new DatagramPacket(out,out.length);
                dataPacket.setData(out);
                dataPacket.setLength(out.length);
                dataPacket.setPort(20086);
                try {
                    // udpIp is a dotted numeric string, so getByName parses it without a DNS
                    // lookup.
                    dataPacket.setAddress(InetAddress.getByName(udpIp));
                    udpSocket.send(dataPacket);
                    Log.e("wyk", "发送成功:"+udpIp+"端口："+dataPacket.getPort()+"data:"+new String(dataPacket.getData()));
                } catch (IOException e) {
                    Log.e("wyk", "发送失败");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        switch (funId) {
            case 60:
                // Key obtained: show the step 2 hint and send the user to system Wi-Fi settings
                // with request code 1.
                if (errorCode == 0) {
                    textHint.setText(R.string.soft_ap2);
                    btnNext.setText(R.string.soft_ap_setting);
                    btnNext.setOnClickListener(goWifi1Click);
                } else {
                    ToastErrorCode.showErrorPrompt(SoftAPActivity.this,errorCode);
                }
                break;
            case 61:
                // Results that arrive after isBind is cleared, by timeout or destroy, are ignored
                // and end the retry chain.
                if (isBind){
                    if (errorCode == 0) {
                        ToastUtil.showShort(SoftAPActivity.this, getString(R.string.soft_bind_success));
                        // On success the screen closes and the countdown is cancelled so its
                        // onFinish cannot run later.
                        finish();
                        cdt.cancel();
                    }else {
                        Log.e("bind", "不知道第几次   "+errorCode);
                        bindDeviceByKey();
                    }
                }
                break;
        }
    }


    private String intToIp(int i) {

        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }


    /**
     * 把long转IP地址
     */
    String long2ip(long ip) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((int) (ip & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        // Ends the bind retries and both countdowns, and frees port 20086 for the next visit.
        isBind = false;
        cdt.cancel();
        udpCdt.cancel();
        if (udpSocket != null) {
            udpSocket.close();
        }
        super.onDestroy();
    }
}
