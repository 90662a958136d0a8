/*
 * Help screen that shows the web page passed as "extra.url" under the title "extra.title", with
 * buttons for a teaching video and for the FAQ. The teaching-video button asks the server for a
 * video URL and opens TeachVideoActivity only when one is returned; the FAQ button opens
 * WebBrowserActivity with a URL built from the doctor id. The WebView uses
 * SslPinningWebViewClient, whose load callbacks show and hide the progress bar, while chromeClient
 * sets its value. With no network a toast is shown and the screen closes without loading.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.activity.WebBrowserActivity;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.SslPinningWebViewClient;
import com.rallefen.hmdoctor.ecg.bean.TeachVideoBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.io.IOException;

import org.xutils.common.util.LogUtil;

public class HelpActivity extends PermissionBaseActivity
{
    private ImageView closeButton;
    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Returns true only when there is an active network and it reports itself available; a null
     * NetworkInfo counts as offline.
     */
    public static boolean isNetworkAvaliable(Context context)
    {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return !(info == null || !info.isAvailable());
    }

    public static void toast(Context context, CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Created with the activity, before progressBar is assigned; this works because progress
     * callbacks only come after onCreate has found the bar and started a load.
     */
    private WebChromeClient chromeClient = new WebChromeClient()
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set explicitly since this class has no @ContentView; every findViewById below depends on
        // it running first.
        setContentView(R.layout.activity_help);

        closeButton = (ImageView) findViewById(R.id.svu_imgbtn_close);
        titleView = (TextView) findViewById(R.id.svu_titlebar_title);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpActivity.this.finish();
                // Uses the same slide animation as onBackPressed, so both ways of leaving look
                // alike.
                HelpActivity.this.overridePendingTransition(R.anim.swb_in_form_left, R.anim.swb_out_of_right);
            }
        });

        findViewById(R.id.btn_video_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTeachVideo();
            }
        });

        findViewById(R.id.btn_answer_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpActivity.this, WebBrowserActivity.class);
                intent.putExtra("extra.title", "常见问题");
                // With doctor id D1 the URL becomes queryFAQFtlUrl +
                // "?typeId=4&docId=D1&version=14".
                intent.putExtra("extra.url", ApiUrls.Endpoints
                        .queryFAQFtlUrl
                        + "?typeId=4&docId=" + HmApplication.getUserInfo().getDocId() + "&version=14");
                CommonUtils.startActivity(HelpActivity.this,intent);

                DateUtils2.playBackTransition(HelpActivity.this);

            }
        });

        Intent intent = getIntent();
        // May be null if the caller did not pass a URL; it is handed to loadUrl unchanged.
        String browserUrl = intent.getStringExtra("extra.url");
        //增加标题
        String title = intent.getStringExtra("extra.title");
        titleView.setText(title);
        webView = (WebView) findViewById(R.id.browserWebview);
        LogUtil.i("-----browserUrl----" + title + browserUrl);
        progressBar = (ProgressBar) findViewById(R.id.browser_title_progress);

        webView.getSettings().setJavaScriptEnabled(true);// 设置js可以直行
        webView.getSettings().setSupportZoom(true); // 支持缩放
        // 增加缩放按钮
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setInitialScale(100); // 设置默认比例
        webView.getSettings().setLoadWithOverviewMode(true); // 设置可以自由尺寸
        webView.getSettings().setUseWideViewPort(true);

        // The pinning client's constructor can throw IOException. The exception is logged, the
        // progress bar is hidden and the page is not loaded.
        try {
            webView.setWebViewClient(new SslPinningWebViewClient(new SslPinningWebViewClient.
                    WebViewListener() {


                @Override
                public void onLoadStart() {
                    // The bar is shown when a page starts loading and hidden when it finishes;
                    // chromeClient fills in the percentage in between.
                    HelpActivity.this.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFinish() {
                    progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onResourceLoaded(String url) {

                }

                @Override
                public void onSslFailure(String info) {

                }

            }, this));
        } catch (IOException e) {
            LogUtil.e(e.getMessage());
            progressBar.setVisibility(View.GONE);
            // Returning here leaves the activity open with no chrome client set and nothing
            // loaded.
            return;
        }

        webView.setWebChromeClient(chromeClient);
        webView.clearHistory();

        // 判断网络是否正常
        //网络连接无问题，则显示相应界面
        if (isNetworkAvaliable(this)) {
            // Passing true also removes cached files on disk, so each visit fetches the page
            // fresh.
            webView.clearCache(true);
            webView.clearHistory();
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            // SINGLE_COLUMN lays the page out in one column to fit the screen width.
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


            webView.loadUrl(browserUrl);
        } else {
            toast(this, "无法连接网络，请检查网络连接状态");
            // Offline the help page is never loaded; the screen loads a blank page and finishes.
            closeWebPage();
        }
    }


    // 关闭WebPage，返回上一层
    private void closeWebPage() {
        // Exceptions are logged and not rethrown, so closing never crashes the activity.
        try {
            webView.clearHistory();
            webView.loadUrl("about:blank");
            HelpActivity.this.finish();
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.swb_in_form_left, R.anim.swb_out_of_right);
    }


    /**
     * 加载示教视频
     */
    private void loadTeachVideo() {
        // Posts the doctor id to the teaching-video endpoint; the answer decides whether the video
        // screen opens.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryTeachVideoUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        RequestUtils.sendPost(this, params, new MRequestListener<TeachVideoBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(TeachVideoBean result) {
                // Three outcomes: status false shows the server's errMsg, status true with an
                // empty URL shows a no-video toast, and a non-empty URL opens TeachVideoActivity.
                if (result.isStatus()) {
                    if (TextUtils.isEmpty(result.getUrl())) {
                        ToastUtils.toast(HelpActivity.this, "暂无示教视频");
                    } else {
                        Intent intent = new Intent(HelpActivity.this, TeachVideoActivity.class);
                        intent.putExtra("url", result.getUrl());
                        CommonUtils.startActivity(HelpActivity.this, intent);
                        DateUtils2.playBackTransition(HelpActivity.this);
                    }
                } else {
                    ToastUtils.toast(HelpActivity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
                // The loading indicator shown in onStart is dismissed here.
                dismissLoading();
            }

        });
    }




}
