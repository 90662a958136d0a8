/*
 * Shows a reminder for one patient visit, whose name, sex, age and regRecId come from the
 * launching intent, plays a spoken prompt, and lets the doctor upload images or a video for that
 * visit. Tapping upload does not open the picker directly: checkVisitStatus asks the server first,
 * and only an unfinished, uncancelled visit reaches openGalleryPicker. The picked files come back
 * through onActivityResult and go to uploadMedia. On a successful upload, uploaded becomes 1 and
 * the status check runs again, and this time it shows UpDataDialog instead of the picker. The
 * uploaded flag is the state these callbacks share.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.RecordPayState;
import com.rallefen.hmdoctor.clinic.dialog.UpDataDialog;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.UpLoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.TtsPlayer;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_updata_reminder)
public class UpDataReminderActivity extends PermissionBaseActivity {
    @ViewInject(R.id.layout_root)
    private LinearLayout layoutRoot;

    @ViewInject(R.id.tv_msg)
    private TextView tvMsg;

    /**
     * These strings are set only from intent extras in onCreate; regRecId names the visit in both
     * server requests and is forwarded to ClinicDetailActivity.
     */
    private String name, age, sex, regRecId;
    private SpeechSynthesizer speechSynthesizer;

    /**
     * Stays 0 until the server accepts an upload, then becomes 1. checkVisitStatus reads it to
     * choose between the picker and the confirm dialog, and finished() reads it to decide whether
     * to show the prompt layout again.
     */
    private int uploaded;
    /**
     * A new dialog is created in onStart of each upload request and dismissed in both onSuccessed
     * and finished.
     */
    private UpLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploaded = 0;
        regRecId = getIntent().getStringExtra("regRecId");
        name = getIntent().getStringExtra("name");
        age = getIntent().getStringExtra("age");
        sex = getIntent().getStringExtra("sex");
        // A missing extra is concatenated as the text "null".
        tvMsg.setText("就诊人:" + name + "  " + sex + "  " + age);
        // The synthesizer is kept so that onDestroy can stop the prompt if the screen closes while
        // it is still speaking.
        speechSynthesizer = TtsPlayer.speak(UpDataReminderActivity.this, "您有远程门诊等待上传资料");
    }

    /**
     * 关闭
     */
    @Event(R.id.btn_close)
    private void close(View view) {
        finish();
    }

    @Event(R.id.iv_close)
    private void ivClose(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back, btn_close and iv_close all close the screen the same way, with no result and no
        // transition.
        finish();
    }

    @Event(R.id.tv_updata)
    private void toUpdata(View view) {
        // The server status is checked first, so that files cannot be sent to a visit that is
        // already finished or cancelled.
        checkVisitStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches forResult(100) in openGalleryPicker; other request codes and cancelled picks
        // are ignored.
        if (resultCode == RESULT_OK && requestCode == 100) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                //上传
                LocalMedia media = selectList.get(0);
                LogUtil.i("压缩::" + media.getCompressPath());
                LogUtil.i("原图::" + media.getPath());
                LogUtil.i("裁剪::" + media.getCutPath());
                LogUtil.i("类型::" + media.getPictureType());
                LogUtil.i("类型::" + media.getDuration());
                String type = media.getPictureType();
                // Only the first item's MIME type sets the type code for the whole batch:
                // "video/mp4" splits into ["video","mp4"] and gives "4", and "image/jpeg" gives
                // "1". Any other shape or prefix sends no request.
                String[] mediaType = type.split("/");
                if (mediaType.length == 2) {
                    if (mediaType[0].equals("video")) {
                        //type=4
                        uploadMedia(selectList, "4");
                    } else if (mediaType[0].equals("image")) {
                        uploadMedia(selectList, "1");
                    }
                }
            }
        }
    }

    /**
     * 上传资料
     *
     * @param list 资料集合
     */
    private void uploadMedia(List<LocalMedia> list, String type) {
        //隐藏提示层
        layoutRoot.setVisibility(View.GONE);
        // The prompt layout has already been hidden here; finished() shows it again unless the
        // upload succeeded.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.uploadBzInfoUrl,
                new RallefenParamsBuilder(this));

        params.addStr("mid", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", regRecId);
        params.addStr("loginRoleId", "2");
        // Each file is added under the shared "files" key together with an indexed fileTypes[i]
        // entry. Every entry carries the one type code, so a batch never mixes codes.
        for (int i = 0; i < list.size(); i++) {
            params.addStr("fileTypes[" + i + "]", type);
            // The original path is sent, because the picker is set up with cropping and
            // compression turned off.
            params.addFile("files", list.get(i).getPath().toString());
        }
        params.addStr("serviceTypeId", "6");
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                loadingDialog = new UpLoadingDialog(UpDataReminderActivity.this) {
                };
                loadingDialog.setMessage("正在提交");
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // With current 512 and total 2048 this gives 0.25 * 100, which displays as "25%".
                loadingDialog.setProgress((int) (1.0 * current / total * 100) + "%");
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                if (returnBase.status) {
                    ToastUtils.toast(UpDataReminderActivity.this, "上传成功");
                    // The flag must be set before the re-check: with it set, checkVisitStatus
                    // shows the confirm dialog instead of reopening the picker, and finished()
                    // leaves the prompt layout hidden.
                    uploaded=1;
                    checkVisitStatus();
                } else {
                    ToastUtils.toast(UpDataReminderActivity.this, returnBase.errMsg);
                }
            }


            @Override
            public void finished() {
                // After a failed request or a rejected upload, uploaded is still 0, so the prompt
                // layout comes back and the doctor can try again.
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                if (uploaded == 0)
                    layoutRoot.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Offers to open this visit's detail screen on tab index 1. Confirm and cancel both close this
     * screen.
     */
    private void showDialog() {
        new UpDataDialog(this) {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(UpDataReminderActivity.this, ClinicDetailActivity.class);
                // With CLEAR_TOP, an existing ClinicDetailActivity in the task is brought forward
                // and the activities above it are removed, so a second copy is not stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("regRecId", regRecId);
                intent.putExtra("tab.index", 1);
                CommonUtils.startActivity(UpDataReminderActivity.this, intent);
                DateUtils2.playBackTransition(UpDataReminderActivity.this);
                dismiss();
                finish();
            }
            @Override
            public void onCancel() {
                dismiss();
                finish();
            }
        }.show();
    }


    /**
     * 检查就诊状态
     */
    private void checkVisitStatus() {

        // Fetches the order and visit status for this doctor and visit. The reply decides between
        // closing the screen, opening the picker, or showing the dialog.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryOrderAndRecStatusUrl,
                new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());

        params.addStr("regRecId", regRecId);
        RequestUtils.sendPost(this, params, new MRequestListener<RecordPayState>(this) {
            @Override
            public void onSuccessed(RecordPayState data) {
                if (data.isStatus()) {
                    // Before any upload, visitStatus 3 and 5 close the screen with the toasts
                    // shown below, and any other value opens the picker. After an upload the visit
                    // status is not read, and the dialog appears whenever the reply's status is
                    // true.
                    if (uploaded==0){
                        if (data.getVisitStatus() == 3) {
                            ToastUtils.toast(UpDataReminderActivity.this, "该门诊已就诊，不能上传");
                            finish();
                        } else if (data.getVisitStatus() == 5) {
                            ToastUtils.toast(UpDataReminderActivity.this, "该门诊已取消，不能上传");
                            finish();
                        } else {
                            openGalleryPicker();
                        }
                    }else {
                        showDialog();
                    }

                } else {
                    // A failed reply only shows the server message and leaves the screen open.
                    ToastUtils.toast(UpDataReminderActivity.this, data.getErrMsg());
                }
            }


            @Override
            public void finished() {
            }
        });


    }




    /**
     * The gallery opens only after the permission request with code 1008 is granted, and it
     * returns through onActivityResult with code 100. It allows one to nine items of any media
     * type, with camera capture and single-select for video.
     */
    private void openGalleryPicker() {
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                PictureSelector.create(UpDataReminderActivity.this)
                        .openGallery(PictureMimeType.ofAll())
                        .maxSelectNum(9)
                        .isShowYt(false)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .previewImage(true)
                        .previewVideo(true)
                        .isCamera(true)
                        .isZoomAnim(true)
                        .sizeMultiplier(0.5f)
                        .setOutputCameraPath("/CustomPath")
                        .enableCrop(false)
                        .compress(false)
                        .recordVideoSecond(60)
                        .isVideoSingleSelect(true)
                        .isVideoCompress(true)//视频压缩
                        .minVideoLengthCompress(20)//视频压缩阈值
                        .maxVideoLengthCompress(200)//视频压缩阈值
                        .forResult(100);//结果回调onActivityResult code
            }
        }, 1008);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the voice prompt so that it does not go on playing after the screen is gone.
        if (speechSynthesizer != null)
            speechSynthesizer.stopSpeaking();
    }
}
