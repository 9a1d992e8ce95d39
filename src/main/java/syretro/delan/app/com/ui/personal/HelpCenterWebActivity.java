/*
 * Shows the help center as one fixed web page in a WebView with JavaScript enabled, rather than a
 * server-fetched list. No SDK request is sent, so sdkCallBack has nothing to handle.
 */
package syretro.delan.app.com.ui.personal;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.delan.app.syretro.R;

import syretro.delan.app.com.base.BaseActivity;

public class HelpCenterWebActivity extends BaseActivity {

    private WebView webView;
    private String url = "http://static.example/help.html";

    @Override
    protected void initView() {
        setView(R.layout.informtion_detail);
        webView = (WebView) findViewById(R.id.wb_view);
        super.initView();
    }

    @Override
    protected void fillView() {
        setActionBarTitle(getString(R.string.help_center));
        setActiongBarLeft(R.mipmap.date_arrow_1);
        super.fillView();
        loadWebView();
    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {

    }

    /**
     * 加载WebView
     */
    private void loadWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // Loading each link into the same view and returning true keeps all navigation inside this
        // WebView instead of handing links to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
