/*
 * Loads the page for one help entry chosen in HelpCenterActivity. The id from the intent is sent
 * as getInfoModel. The success callback parses the page address into url and reports id 40.
 * sdkCallBack then loads that address into the WebView on code 0. url starts empty and is only set
 * by a successful response, so loadWebView is reached only from that branch.
 */
package syretro.delan.app.com.ui.personal;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;

import java.util.HashMap;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.utils.XmlParser;

public class HelpDetailActivity extends BaseActivity {

    private WebView webView;

    /**
     * Empty until the detail response is parsed; read by loadWebView.
     */
    private String url = "";
    private int id;
    @Override
    protected void initView() {
        setView(R.layout.activity_help_detail);
        super.initView();
        webView = (WebView) findViewById(R.id.web_view);
        // The extra is cast to Integer and unboxed, so a missing extra (null) throws
        // NullPointerException here.
        id = (Integer) getIntent().getSerializableExtra("EXAR_DATA");
    }

    @Override
    protected void fillView() {
        super.fillView();
        setActionBarTitle(getString(R.string.setting_help_center_more));
        setActiongBarLeft(R.mipmap.date_arrow_1);
        queryDetail();
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    /**
     * 请求详情
     */
    private void queryDetail() {
        showProgressDialog(getString(R.string.query_user_info));
        String funName = "getInfoModel";
        HashMap<String,Object> map = new HashMap<>();
        // The server selects the entry by this id alone.
        map.put("id",id);
        sdk.commonSendUnLogin("/public/info",funName,"",map,new ResponseMethod<ResponseObject>() {
            @Override
            public void success(int i, ResponseObject responseObject) {
                // Parsed before setHandlerCallBack, so url already holds the address when
                // sdkCallBack calls loadWebView.
                url = XmlParser.parseInfoDetailUrl(responseObject.retData);
                setHandlerCallBack(40, i);
            }

            @Override
            public void failure(int i) {
                // Failure reports the same id 40 with its error code, so sdkCallBack shows the
                // prompt and never loads the page.
                setHandlerCallBack(40,i);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }

    /**
     * 加载WebView
     */
    public void loadWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // Returning true after loading the link in the same view keeps every followed link inside
        // this screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        // Only a zero code loads the page; any other code shows a prompt and the view stays blank.
        if(errorCode == 0) {
            switch (funId) {
                case 40:
                    loadWebView();
                    break;
            }
        }else {
            ToastErrorCode.showErrorPrompt(this,errorCode);
        }
    }
}
