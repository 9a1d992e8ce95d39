/*
 * Shows the detail page of one information item. The item id comes from the EXAR_DATA intent extra
 * and is sent as getInfoModel. The success callback stores the parsed page address in url and
 * reports id 40. sdkCallBack with code 0 then loads url into a JavaScript-enabled WebView. Until a
 * successful response arrives, url stays empty and nothing is loaded.
 */
package syretro.delan.app.com.ui.personal;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.delan.app.syretro.R;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;

import java.util.HashMap;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.error.ToastErrorCode;
import syretro.delan.app.com.utils.XmlParser;

/**
 * 资讯的详情页
 */
public class InformationDetail extends BaseActivity{

    private WebView webView;
    private String url = "";
    /**
     * Item id read once in initView; a missing extra unboxes null and throws NullPointerException.
     */
    private int id;
    @Override
    protected void initView() {
        setView(R.layout.informtion_detail);
        webView = (WebView) findViewById(R.id.wb_view);
        super.initView();
         id = (Integer) getIntent().getSerializableExtra("EXAR_DATA");
    }

    @Override
    protected void fillView() {
        setActionBarTitle(getString(R.string.information_detail));
        setActiongBarLeft(R.mipmap.date_arrow_1);
        super.fillView();
        // Runs after the title bar is set up, so the progress dialog appears over a finished
        // screen.
        queryInformationDetail();
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    /**
     * 获取咨询详情
     */
    private void queryInformationDetail() {
        showProgressDialog(getString(R.string.query_user_info));
        String funName = "getInfoModel";
        HashMap<String,Object> map = new HashMap<>();
        // The id is the only parameter that selects the item.
        map.put("id",id);
        sdk.commonSendUnLogin("/public/info",funName,"",map,new ResponseMethod<ResponseObject>() {
            @Override
            public void success(int i, ResponseObject responseObject) {
                // Assigned before reporting id 40, because sdkCallBack loads url as soon as it
                // sees that id.
                url = XmlParser.parseInfoDetailUrl(responseObject.retData);
                setHandlerCallBack(40, i);
            }

            @Override
            public void failure(int i) {
                // A failed request still reports id 40, but with a non-zero code, so only the
                // error prompt is shown.
                setHandlerCallBack(40, i);
            }
        });
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {
        // Code 0 leads to loading the page; any other code leaves the WebView empty and shows a
        // prompt.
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

    /**
     * 加载WebView
     */
    private void loadWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // Returning true after view.loadUrl keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
