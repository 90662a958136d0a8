package com.rallefen.hmdoctor.common.activity;

import android.os.Build;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 会议网页（参会人员等）：extra.url；网页申请摄像头/麦克风时授予（应用已有相应权限）
 */
public class WebBrowserMeetActivity extends WebBrowserActivity {

    @Override
    protected void initWebView() {
        super.initWebView();
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
    }

    @Override
    protected WebChromeClient createWebChromeClient() {
        final WebChromeClient base = super.createWebChromeClient();
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                base.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                base.onReceivedTitle(view, title);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    request.grant(request.getResources());
                }
            }
        };
    }
}
