/*
 * Shows a web page inside the app. initView inflates the layout and reads the target URL from the
 * "EXAR_DATA" intent extra. fillView then sets the action bar and calls loadWebView, which enables
 * JavaScript and loads that URL.
 */
package syretro.delan.app.com.ui.service;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.delan.app.syretro.R;

import syretro.delan.app.com.base.BaseActivity;

public class SlipInfoDetailActivity extends BaseActivity{
    private int id;
    private WebView webView;
    private String url = "";
    @Override
    protected void initView() {
        setView(R.layout.informtion_detail);
        webView = (WebView) findViewById(R.id.wb_view);
        super.initView();
        // The cast requires the caller to put a String under this key; any other Serializable type
        // throws ClassCastException here.
        url = (String) this.getIntent().getSerializableExtra("EXAR_DATA");
    }

    @Override
    protected void fillView() {
        setActionBarTitle(getString(R.string.information_detail));
        setActiongBarLeft(R.mipmap.date_arrow_1);
        super.fillView();
        loadWebView();
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {

    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    private void loadWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // Links clicked inside the page are loaded into this same WebView, and returning true
        // tells WebView the app has handled the navigation.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
