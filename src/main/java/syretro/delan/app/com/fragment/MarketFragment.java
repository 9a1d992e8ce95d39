/*
 * Hosts the mall website in a WebView whose four page URLs carry the user's session id.
 * loadWebView builds the four URLs from MyApplication's userBean and opens the products page. It
 * runs on view creation, on every resume while logged in, and after any successful activity
 * result. Title-bar and drop-down menu clicks switch pages, but only after goLogin has confirmed
 * login. Without login, the page is blanked and LoginActivity is started. JavaScript alert and
 * confirm calls are shown as native dialogs. The back arrow is visible only while the WebView has
 * history.
 */
package syretro.delan.app.com.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.delan.app.syretro.R;
import com.ixralin.app.Util.ToastUtil;
import com.ixralin.bean.UserBean;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.base.BaseFragment;
import syretro.delan.app.com.base.MyApplication;
import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.ui.loginRegister.LoginActivity;
import syretro.delan.app.com.utils.DialogUtils;

public class MarketFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout goneLL;
    private RelativeLayout IndentRL, collectRL, homeRL;
    private View marketView;
    private WebView marketWedView;
    /**
     * Request code passed to LoginActivity from goLogin.
     */
    private final int GO_TO_LOGIN_MARKET = 3;
    /**
     * The four page URLs stay null until loadWebView has run and are rebuilt on every call with
     * the current session id.
     */
    private String URL_PRODUCTS;
    private String URL_CART;
    private String URL_MIME;
    private String URL_FAVORITE;
    private UserBean userBean;

    @Override
    public int getContentViewRes() {
        return R.layout.fragment_market;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftIv.setVisibility(View.INVISIBLE);
        //左上角返回键图标确定
        leftIv.setImageResource(R.mipmap.mail_back);
        rightIv.setVisibility(View.VISIBLE);
        rightIv1.setVisibility(View.VISIBLE);
        goneLL = (LinearLayout) view.findViewById(R.id.market_gone_ll);
        IndentRL = (RelativeLayout) view.findViewById(R.id.market_Indent_rl);
        collectRL = (RelativeLayout) view.findViewById(R.id.market_collect_rl);
        homeRL = (RelativeLayout) view.findViewById(R.id.market_home_rl);
        marketView = view.findViewById(R.id.bottom_view);
        titleText.setText("商城");
        rightIv1.setOnClickListener(this);
        rightIv.setOnClickListener(this);
        goneLL.setOnClickListener(this);
        IndentRL.setOnClickListener(this);
        collectRL.setOnClickListener(this);
        leftIv.setOnClickListener(this);
        marketView.setOnClickListener(this);
        homeRL.setOnClickListener(this);
        marketWedView = (WebView) view.findViewById(R.id.market_wed_view);
        // Page scripts run with JavaScript and DOM storage enabled, while file access is turned
        // off.
        WebSettings webSettings = marketWedView.getSettings();
        //允许JavaScript执行
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        //支持JS和弹框
        marketWedView.setWebChromeClient(new WebChromeClient() {
            // Returning true means this dialog owns the JsResult. One of confirm or cancel must be
            // called so the page's script can continue: 取消, back and a touch outside all cancel.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("来自网页的消息").setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setNegativeButton("取消", jsCancel(result))
                        .setOnCancelListener(jsCancel(result));
                builder.create();
                builder.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Confirm is answered true by 确定 and false by 取消, back or a touch outside. The
                // mapping is the same as for alerts.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("来自网页的消息").setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setNegativeButton("取消", jsCancel(result))
                        .setOnCancelListener(jsCancel(result));

                builder.create();
                builder.show();
                return true;
            }
        });
        //加载页面
        marketWedView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default answer lets the WebView itself load links, so navigation stays
                // inside this fragment and builds history for the back arrow.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Visibility is rechecked after each page load, because a link click adds history
                // without passing through goBack.
                if (marketWedView.canGoBack()) {
                    leftIv.setVisibility(View.VISIBLE);
                } else {
                    leftIv.setVisibility(View.INVISIBLE);
                }
            }
        });
        loadWebView();
    }

    private void loadWebView() {
        // With session id s, each URL becomes the base, a path, "?sessionId=s&flag=1". For
        // example, the cart URL is base + "/cart/index?sessionId=s&flag=1".
        String url = "https://mall.example";
        userBean = ((MyApplication) getActivity().getApplication()).userBean;
        URL_PRODUCTS = url + "/products/hot?sessionId=" + userBean.getSessionId() + "&flag=1";
        URL_CART = url + "/cart/index?sessionId=" + userBean.getSessionId() + "&flag=1";
        URL_MIME = url + "/mine/index?sessionId=" + userBean.getSessionId() + "&flag=1";
        URL_FAVORITE = url + "/favorite?sessionId=" + userBean.getSessionId() + "&flag=1";
        // Only the path is logged, without the session id.
        Log.e("MarketFragment", url + "/products/hot");
        marketWedView.loadUrl(URL_PRODUCTS);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While logged out, an empty HTML document replaces whatever was shown. While logged in,
        // the URLs are rebuilt and the products page reloads on every resume.
        if (!Common.IS_LOGIN) {
            marketWedView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        } else {
            loadWebView();
        }
    }

    private void goLogin() {
        if (!Common.IS_LOGIN) {
            // The page is blanked before login starts, so mall content from an earlier session is
            // not left visible.
            marketWedView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            ToastUtil.showShort(getActivity(), R.string.request_login);
            ((BaseActivity) getActivity()).gotoActivityForResult(getActivity(), LoginActivity.class, GO_TO_LOGIN_MARKET);
        }
    }

    @Override
    public void onClick(View v) {
        // Runs first on every click. While login is requested the switch does not run, so no
        // mall URL without a session is loaded.
        goLogin();
        if (!Common.IS_LOGIN) {
            return;
        }
        switch (v.getId()) {
            case R.id.base_iv_left:
                if (marketWedView != null) {
                    goBack();
                }
                break;
            case R.id.base_iv_right:
                // Opens the drop-down page menu. Each menu entry loads its page and hides the menu
                // again.
                goneLL.setVisibility(View.VISIBLE);
                break;
            case R.id.base_iv_right1:
                marketWedView.loadUrl(URL_CART);
                goneLL.setVisibility(View.GONE);
                break;
            case R.id.market_home_rl:
                marketWedView.loadUrl(URL_PRODUCTS);
                goneLL.setVisibility(View.GONE);
                break;
            case R.id.market_Indent_rl:
                marketWedView.loadUrl(URL_MIME);
                goneLL.setVisibility(View.GONE);
                break;
            case R.id.market_collect_rl:
                marketWedView.loadUrl(URL_FAVORITE);
                goneLL.setVisibility(View.GONE);
                break;
            // A touch on the bottom view closes the menu without changing the page.
            case R.id.bottom_view:
                goneLL.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public boolean canGoBack() {
        if (marketWedView == null) {
            return false;
        }
        return marketWedView.canGoBack();
    }

    public void goBack() {
        if (marketWedView != null) {
            marketWedView.goBack();
            // History is checked after stepping back, so the arrow hides once the first page is
            // reached.
            if (!canGoBack()) {
                leftIv.setVisibility(View.INVISIBLE);
            } else {
                leftIv.setVisibility(View.VISIBLE);
            }
        }
    }

    /** answers the page's dialog with cancel, by its button, back or a touch outside */
    private static DialogUtils.Negative jsCancel(final JsResult result) {
        // Each call builds a new handler wrapping the same result. The one type serves both as a
        // negative-button listener and as a cancel listener.
        return DialogUtils.negative(new DialogUtils.DialogCallBack<Object>() {
            @Override
            public void onNegativeButton(Object o) {
                result.cancel();
            }
        });
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After login succeeds, the URLs are rebuilt with the new session.
        if (resultCode == Activity.RESULT_OK) {
            loadWebView();
        }
    }
}
