/*
 * Shows a help web page in a WebView and lets the page enter and leave HTML fullscreen, such as
 * video. On a fullscreen request, the page's view is laid over the whole window in a black,
 * touch-absorbing container and the status bar is hidden; leaving fullscreen reverses this. The
 * on-screen back button and the hardware back key follow one order: close fullscreen first, then
 * step back through the page history, and finish the activity only when neither applies. A
 * non-null customView marks fullscreen, and it is set and cleared together with its container and
 * callback.
 */
package com.symetia.ecg.axd.lib.collect.userInterface;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.settings.ServerUrls;

public class KnxSDKHelpActivity extends Activity {
    /**
     * 返回按钮
     */
    private ImageView backButton;
    /**
     * 帮助页面控件
     */
    private WebView webView;
    /**
     * Overlay added to the decor view while fullscreen, and null otherwise.
     */
    private FrameLayout customViewContainer;
    private View customView;
    /**
     * Must be told when the fullscreen view is removed, so the page can return to inline display.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * 全屏参数控件
     */
    protected static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * In this function we implement:
     * 改变布局
     * 添加点击事件
     * 加载帮助页面
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            //允许设置状态栏背景色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.white));
        }
        // Passing true gives dark status bar icons on the white bar and lets content draw behind
        // the bar.
        applySystemUiMode(KnxSDKHelpActivity.this, true);

        // The layout must be set before the views below are looked up, or findViewById returns
        // null.
        setContentView(R.layout.activity_help);

        // 初始化返回按钮
        backButton =  findViewById(R.id.img_back);
        // 初始化帮助页面控件
        webView = findViewById(R.id.webView);

        // 加载帮助页面
        loadHelpPage();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customView != null) {
                    hideCustomView();
                } else if (webView.canGoBack()) {
                    webView.goBack();
                } //返回上一页面
                else {
                    finish();
                }
            }
        });
    }

    /**
     * 加载帮助页面
     */
    public void loadHelpPage() {
        WebChromeClient wvcc = new WebChromeClient();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        // Every load goes to the network and ignores the cache, so updated help content shows at
        // once.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(wvcc);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                webView.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                // An empty full-size frame shown while a video is loading.
                FrameLayout frameLayout = new FrameLayout(KnxSDKHelpActivity.this);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;

            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });
        // 加载帮助页面URL
        webView.loadUrl(ServerUrls.getHelpUrl());
    }

    /**
     * 显示自定义View：游戏全屏或视频全屏操作的时候回调
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second request while fullscreen is refused at once by telling its callback the view is
        // hidden, which leaves the current one in place.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        getWindow().getDecorView();

        // The cast relies on the window's decor view being a FrameLayout.
        FrameLayout decor = (FrameLayout) this.getWindow().getDecorView();
        customViewContainer = new FullscreenVideoContainer(KnxSDKHelpActivity.this);
        customViewContainer.addView(view, fullScreenParams);
        // Added to the decor view rather than the content layout, so it covers the activity's
        // whole content.
        decor.addView(customViewContainer, fullScreenParams);
        customView = view;
        setStatusBarVisible(false);
        // 隐藏标题栏 电池栏操作
        customViewCallback = callback;
    }

    /**
     * 隐藏自定义View：游戏全屏或视频全屏结束的时候回调
     */
    private void hideCustomView() {
        // Returns early when not fullscreen, so repeated calls from the back paths and the page do
        // nothing.
        if (customView == null) {
            return;
        }

        setStatusBarVisible(true);
        // 显示标题栏 电池栏操作
        FrameLayout decor = (FrameLayout) this.getWindow().getDecorView();
        decor.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        // The callback is told only after the overlay is removed and the fullscreen state is
        // cleared.
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示或隐藏状态栏（隐藏时窗口全屏）
     *
     * @param visible
     */
    private void setStatusBarVisible(boolean visible) {
        // setFlags changes only the FLAG_FULLSCREEN bit: visible clears it, hidden sets it, and
        // other window flags stay as they are.
        int flags = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 全屏视频，背景设置黑色
     */
    static class FullscreenVideoContainer extends FrameLayout {

        public FullscreenVideoContainer(Context context) {
            super(context);
            this.setBackgroundColor(context.getResources().getColor(android.R.color.black));

        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consumes every touch so that none reaches the page beneath the overlay.
            return true;
        }
    }

    /**
     * 按键响应，在WebView中查看网页时，按返回键的时候按浏览历史退回,如果不做此项处理则整个WebView返回退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        if (customView != null) {
            hideCustomView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
        // Back is always consumed, so the default back handling does not also close the activity.
        return true;
    }


    /**
     * true sets dark status bar icons with a fullscreen layout; false keeps the fullscreen layout
     * and adds LAYOUT_STABLE, without dark icons.
     */
    private static void applySystemUiMode(Activity activity, boolean applyTransparentTheme) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();

        if (applyTransparentTheme) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
