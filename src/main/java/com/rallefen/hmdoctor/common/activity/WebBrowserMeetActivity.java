package com.rallefen.hmdoctor.common.activity;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 会议网页（参会人员等）：extra.url. Camera/microphone requests from the origin of extra.url are
 * granted (the app already holds those permissions); requests from other origins are denied.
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
                    if (isMeetOrigin(request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            }
        };
    }

    private boolean isMeetOrigin(Uri origin) {
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url == null || origin == null) {
            return false;
        }
        Uri meet = Uri.parse(url);
        return TextUtils.equals(meet.getScheme(), origin.getScheme())
                && TextUtils.equals(meet.getHost(), origin.getHost())
                && meet.getPort() == origin.getPort();
    }
}
