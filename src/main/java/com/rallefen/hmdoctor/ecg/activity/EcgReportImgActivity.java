/*
 * Displays an ECG report image identified by the intent's "fileId" extra and lets the user save it
 * to the device. The image is kept as a JPEG in the big-image storage directory, so a file that
 * already exists is reused and otherwise downloaded there first. loadImage serves both display
 * mode (isCache false), which shows the file in the photo view, and save mode (isCache true),
 * which hands the file to scanSavedImage so the media scanner indexes it. Single taps on the image
 * show or hide the top and bottom bars together.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miterix.xphotoview.IXphotoView;
import com.miterix.xphotoview.XPhotoView;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.HttpExceptionUtil;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.StorageUtils;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.FileUtil;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.io.File;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ecg_report_img)
public class EcgReportImgActivity extends PermissionBaseActivity
{
    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.iv_xdtpic)
    private XPhotoView photoView;
    /**
     * Holds the path of the image last shown; it is assigned only in display mode, never when
     * saving.
     */
    private String localPath;

    @ViewInject(R.id.rl_bottom)
    private RelativeLayout rl_bottom;
    @ViewInject(R.id.rl_top)
    private RelativeLayout topLayout;

    /**
     * Read once in onCreate and used both for the cache file name and for the media-scan Uri, so
     * both always point at the same file.
     */
    private String fileId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("心电图报告");

        // If the extra is missing this is null, and string concatenation then yields a file named
        // "null.jpg".
        fileId = getIntent().getStringExtra("fileId");
        // The first load is deferred until the permission callback's granted method runs, since
        // the image is read from and written to storage.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted()
            {
                loadImage(false,fileId,photoView);
            }
        }, 1003);

        photoView.setSingleTabListener(new IXphotoView.OnTabListener(){
            @Override
            public void onLongTap() {

            }

            @Override
            public void onSingleTap()
            {
                // Both bars follow topLayout's visibility, so they always switch together and stay
                // in step.
                if (topLayout.getVisibility() == View.GONE){
                    topLayout.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.VISIBLE);
                }else
                {
                    topLayout.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.GONE);
                }
            }
        });
    }

    @Event(value = R.id.tv_save)
    private void save(View view) {
        // Confirming runs loadImage in save mode, which downloads only if the file is not already
        // stored and then triggers the media scan.
        HintDialog2 dialog = new HintDialog2(this){
            @Override
            public void onOkClicked() {
                dismiss();
                loadImage(true,fileId, photoView);
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        dialog.setMessage("您确定下载此图片吗?");
        dialog.show();
    }


    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }


    @Event(value = R.id.btn_back_ecgreportimg)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);

    }


    public  void loadImage(final boolean isCache, String fileId, final XPhotoView photoView){

        // For fileId "abc" this gives "<big image dir>/abc.jpg"; this one path is both the cache
        // lookup and the download target.
        final String fileLocalPath = StorageUtils.getBigImagePath(this) + "/" + fileId + ".jpg";

        // Any earlier download, from viewing or from saving, is reused here without a network
        // request.
        if (FileUtil.isExist(fileLocalPath))
        {
            if(!isCache){
                localPath = fileLocalPath;

                photoView.setImage(fileLocalPath);
            }else
            {
                scanSavedImage();
            }

        } else
        {
            RallefenParams params = new RallefenParams(ApiUrls.Endpoints.downloadFileUrl, new RallefenParamsBuilder(this));
            params.addStr("id", HmApplication.getUserInfo().getUserId() + "");
            params.addStr("isThumb", "9");
            params.addStr("fileId", fileId);



            // The downloaded file is written to fileLocalPath, so the next call takes the
            // existing-file branch instead.
            RequestUtils.downloadFileResume(this, params, fileLocalPath, false,new RequestUtils
                    .RequestListener<File>()
            {
                @Override
                public void onStart() {
                    LogUtil.i("onStart");
                    showLoadingIfHidden();
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    LogUtil.i("onLoading total:" + total + ",current:" + current);
                }

                @Override
                public void onSuccess(File result) {

                    // In display mode the loading indicator is dismissed here; in save mode it
                    // stays up until scanSavedImage dismisses it after broadcasting the scan.
                    if(!isCache){

                        localPath = result.getAbsolutePath();
                        photoView.setImage(result.getAbsolutePath());
                        dismissLoading();
                    }else{
                        scanSavedImage();

                    }
                }



                @Override
                public void onFailure(Throwable e) {
                    // Failures and no-network both dismiss the loading indicator so it is not left
                    // showing.
                    HttpExceptionUtil.showError(EcgReportImgActivity.this,e);
                    dismissLoading();
                }

                @Override
                public void onNoNetwork()
                {
                    dismissLoading();
                    ToastUtils.toast(EcgReportImgActivity.this, R.string.common_onnonetwork);
                }
            });
        }

    }


    /**
     * Shows loading, waits about one second on a background thread, then on the UI thread
     * broadcasts a media-scanner request for the saved file, dismisses loading and confirms with a
     * toast.
     */
    private void scanSavedImage() {

        showLoadingIfHidden();

        new Thread(new Runnable()
        {
            @Override
            public void run() {
                try {
                    // An interruption is only printed; the scan broadcast still follows.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The broadcast, the dismissal and the toast are posted back to the UI thread
                // because the views and toasts must be touched there.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(new File(StorageUtils.getBigImagePath(EcgReportImgActivity.this), fileId + ".jpg"));
                        intent.setData(uri);
                        sendBroadcast(intent);
                        dismissLoading();
                        ToastUtils.toast(EcgReportImgActivity.this,"下载成功");
                    }
                });

            }
        }).start();
    }

}
