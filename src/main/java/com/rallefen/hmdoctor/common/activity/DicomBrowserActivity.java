/*
 * Shows the page named by the "extra.url" extra in a WebView, locking orientation to landscape or
 * portrait from the "extra.islandscape" extra. JavaScript and DOM storage are enabled, and a
 * JsBridge is exposed to the page as "dicom" so the page can close the screen. Connectivity is
 * checked before the first load and before every link the page follows. With a network the cache
 * and history are cleared and the URL loads in the same view; without one a toast appears and the
 * screen exits. The client ties the loading indicator to page start and finish, replaces failed
 * pages with about:blank and cancels on certificate errors.
 */
package com.rallefen.hmdoctor.common.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 *
 * Dicom影像页
 */
@ContentView(R.layout.activity_dicomrowser)
public class DicomBrowserActivity extends PermissionBaseActivity {

    @ViewInject(R.id.browserWebview)
    private WebView browserWebView;

    /**
     * Defaults to false, so the screen locks to portrait unless the extra is true.
     */
    private boolean isLandscape = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLandscape = getIntent().getBooleanExtra("extra.islandscape", false);
        if (isLandscape) {
            // 横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // 竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        String url = getIntent().getStringExtra("extra.url");
        browserWebView.getSettings().setJavaScriptEnabled(true);
        browserWebView.getSettings().setSupportZoom(false);
        browserWebView.getSettings().setBuiltInZoomControls(true);
        browserWebView.setInitialScale(100);
        browserWebView.getSettings().setLoadWithOverviewMode(true);
        browserWebView.getSettings().setUseWideViewPort(true);

        // 启用DOM存储和数据库
        browserWebView.getSettings().setDomStorageEnabled(true);
        browserWebView.getSettings().setDatabaseEnabled(true);

        // MIXED_CONTENT_NEVER_ALLOW blocks http resources on an https page. The setting exists
        // only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            browserWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        browserWebView.setWebViewClient(webClient);
        browserWebView.setWebChromeClient(new WebChromeClient());
        browserWebView.clearHistory();
        // Page scripts reach the bridge as window.dicom, for example dicom.closeWindow().
        browserWebView.addJavascriptInterface(new JsBridge(), "dicom");

        // Without a network the URL is never loaded, and exitBrowser finishes the activity while
        // onCreate is still running.
        if (isNetworkAvaliable(this)) {
            browserWebView.clearCache(true);
            browserWebView.clearHistory();
            browserWebView.getSettings().setLoadWithOverviewMode(true);
            browserWebView.getSettings().setUseWideViewPort(true);
            browserWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            browserWebView.loadUrl(url);
        } else {
            toast(this, "无法连接网络，请检查网络连接状态");
            exitBrowser();
        }

    }

    private WebViewClient webClient = new WebViewClient() {

        // Returning true tells the WebView not to load the link itself. The link is loaded here
        // with loadUrl after the cache is cleared, or not at all when offline.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //如果有网络连接情况
            if (isNetworkAvaliable(DicomBrowserActivity.this)) {
                // 清除网页访问留下的缓存
                // 由于内核缓存是全局的因此这个方法不仅仅针对webview而是针对整个应用程序.
                view.clearCache(true);
                // 清除当前webview访问的历史记录
                // 只会webview访问历史记录里的所有记录除了当前访问记录
                view.clearHistory();
                // 网页接自适应手机屏幕，网页适应手机屏幕
                view.getSettings().setLoadWithOverviewMode(true);
                view.getSettings().setUseWideViewPort(true);
                view.loadUrl(url);

            } else {
                toast(DicomBrowserActivity.this, "无法连接网络，请检查网络连接状态");
                exitBrowser();
            }

            return true;
        }

        // On a load error the page is replaced by about:blank, with overview mode and wide
        // viewport turned off for it.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // 无网络或错误处理，加载空白页
            view.clearCache(true);
            view.getSettings().setLoadWithOverviewMode(false);
            view.getSettings().setUseWideViewPort(false);
            view.loadUrl("about:blank");

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时不继续加载
            handler.cancel();
        }

        // showLoadingIfHidden here pairs with dismissLoading in onPageFinished, so each navigation
        // shows the indicator until its page ends.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoadingIfHidden();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissLoading();
            super.onPageFinished(view, url);
        }

    };

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then returns
     * null. Otherwise it returns isAvailable of that network.
     */
    public static boolean isNetworkAvaliable(Context pContext) {
        ConnectivityManager connectivity = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public static void toast(Context context, CharSequence s) {
        Toast toast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Clears history and blanks the page before finishing. Any exception is only printed, and
     * finish is skipped if the exception is thrown before it.
     */
    private void exitBrowser() {
        try {
            browserWebView.clearHistory();
            browserWebView.loadUrl("about:blank");
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * html-java通信接口
     */
    public class JsBridge {

        /**
         * Called from page JavaScript. It closes the screen with the same slide animation as the
         * back key.
         */
        @JavascriptInterface
        public void closeWindow() {
            LogUtil.i("=========");
            finish();
            overridePendingTransition(R.anim.swb_in_form_left, R.anim.swb_out_of_right);

        }
    }

    /**
     * Back closes the screen directly instead of stepping back through WebView history, which is
     * cleared on each navigation anyway.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.swb_in_form_left, R.anim.swb_out_of_right);
    }
}
