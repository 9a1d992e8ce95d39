/*
 * Shows a device's control panel, an HTML page kept in the app's external files, in a
 * JavaScript-bridged web view. It relays the page's requests to the device through the SDK. Send
 * and query requests from the page go through sendFunction, which builds the device's addressing
 * parameters, calls the SDK's generic send and hands the reply text to the page's callback. The
 * appliance passed in the intent under EXAR_DATA must be present, because fillView, sendFunction
 * and the bridge handlers all read it.
 */
package syretro.delan.app.com.ui.device;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.bean.SmartAppliance;

import java.io.File;

import org.json.JSONObject;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.widget.jsbridge.BridgeWebView;
import syretro.delan.app.com.widget.jsbridge.CallBackFunction;
import syretro.delan.app.com.widget.jsbridge.DefaultHandler;
import syretro.delan.app.com.widget.jsbridge.decorator.InitBridgeWebViewHandler;
import syretro.delan.app.com.widget.jsbridge.decorator.InitBridgeWebViewInterfaceImpl;

public class DeviceControlActivity extends BaseActivity {

    private BridgeWebView webView;
    private String path;
    private SmartAppliance sp;

    @Override
    protected void initView() {
        super.initView();
        setView(R.layout.activity_device_control);
        // Every later step dereferences sp, so a missing extra fails at its first use in fillView.
        sp = (SmartAppliance) getIntent().getSerializableExtra("EXAR_DATA");
        actionBarRL.setVisibility(View.GONE);
        webView = (BridgeWebView) findViewById(R.id.device_control_webview);
    }

    @Override
    protected void fillView() {
        super.fillView();
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The background is fully transparent, so the activity's layout shows through wherever the
        // page draws nothing.
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        webView.setWebChromeClient(new WebChromeClient());
        webView.setDefaultHandler(new DefaultHandler());
        // Plug-in folder named X_<brand>_<type>, so brand 1 and type 2 load
        // .../PlugFilePath/X_1_2/controlPanel.html.
        String subPath = this.getExternalFilesDir("PlugFilePath") + File.separator + "X_" + sp.devBrand + "_" + sp.devType;
        path = "file:///" + subPath + "/controlPanel.html";
        webView.loadUrl(path);
        // Connects the web view to BridgeWebViewCallBack, whose overrides answer the page's bridge
        // calls.
        new InitBridgeWebViewHandler(webView, new BridgeWebViewCallBack());
        webView.send("data");

    }


    private void sendFunction(byte[] data, String url, String funName, final CallBackFunction callBackFunction) {
        // Four hex digits of the numeric brand, two of the type, then 00, so brand 1 and type 2
        // give 00010200. Integer.parseInt throws if devBrand is not a decimal number, even for the
        // brand replaced below.
        String productId = String.format("%04x%02x00", Integer.parseInt(sp.devBrand), sp.devType);
        if (sp.devBrand.equals("10012")) {
            // Brand 10012 is sent as brand 0x01 and type 0x61, giving 00016100 whatever its own
            // type is.
            productId = String.format("%04x%02x00", 0x01, 0x61);
        }
        String params = String.format("devSN=%s&subSN=%s&productId=%s", sp.devParent, sp.devSerial, productId);
        showProgressDialog(getResources().getString(R.string.control_send));
        sdk.commonSend(url, funName, params, null, data, new ResponseMethod<ResponseObject>() {
            @Override
            public void success(final int retCode, final ResponseObject responseObject) {
                // Both results are handled on the UI thread, where the dialog and the page
                // callback have to be touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Log.e("commonSend", new String(responseObject.retData));
                        // The raw reply bytes are decoded with the default charset and passed
                        // unchanged to the page.
                        callBackFunction.onCallBack(new String(responseObject.retData));
                        ToastErrorCode.showErrorPrompt(DeviceControlActivity.this, retCode);
                    }
                });
            }

            @Override
            public void failure(final int retCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastErrorCode.showErrorPrompt(DeviceControlActivity.this, retCode);
                    }
                });
            }
        });
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        switch (funId) {
            case 26:
                // For code 26 a prompt appears only on a nonzero error; other codes are ignored
                // here.
                if (errorCode != 0) {
                    ToastErrorCode.showErrorPrompt(this, errorCode);
                }
                break;
        }
    }


    /**
     * Each override first runs the base behaviour and then does this activity's part.
     */
    class BridgeWebViewCallBack extends InitBridgeWebViewInterfaceImpl {
        @Override
        public void returnBack(String data, CallBackFunction function) {
            super.returnBack(data, function);
            // Going back from the page closes the whole activity.
            finish();
        }

        @Override
        public void sendMessageToDevice(String data, CallBackFunction function) {
            super.sendMessageToDevice(data, function);
            Log.e("sendMessageToDevice", data);
            // Control commands and status queries differ only in SDK endpoint and function name.
            // The page's text, encoded as UTF-8 by Android's default charset, becomes the payload.
            sendFunction(data.getBytes(), "/apc/control", "cmdRequest", function);

        }

        @Override
        public void queryMessageFromDevice(String data, CallBackFunction function) {
            super.queryMessageFromDevice(data, function);
            sendFunction(data.getBytes(), "/apc/query", "queryApcStatus", function);
        }

        @Override
        public void getDeviceInfo(String data, CallBackFunction function) {
            super.getDeviceInfo(data, function);
            Log.e("getDeviceInfo", data);
            // The page receives name, serial and parent as one JSON object; the name, which the user
            // chose, is quoted as JSON.
            String json = "{\"name\":" + JSONObject.quote(sp.devName) + ",\"serial\":\"" + sp.devSerial + "\",\"parent\":\"" + sp.devParent + "\"}";
            Log.e("getDeviceInfo", json);
            function.onCallBack(json);
        }
    }

}
