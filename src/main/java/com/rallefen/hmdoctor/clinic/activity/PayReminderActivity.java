/*
 * Shows a prompt for a remote clinic visit awaiting payment and asks whether patient materials
 * should be uploaded before paying. The visit record id and patient details come from the
 * launching intent, and the prompt is also spoken aloud. Both answer buttons set updateMode and
 * then call queryPayState, whose callback chooses one of three outcomes: open the media picker, go
 * to the payment screen through goToPreferential, or show a toast and close. Picked media is
 * posted by uploadMedia; a successful upload sets uploadState to 1 and queries status again, and
 * that second query leads to payment. The two fields uploadState and updateMode are shared state
 * that steer every status callback.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.RecordPayState;
import com.rallefen.hmdoctor.clinic.bean.SaveApplyDocInfoBean;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.UpLoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.TtsPlayer;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * onCreate reads the injected views right after its super call, so it relies on them being set by
 * then.
 */
@ContentView(R.layout.activity_pay_reminder)
public class PayReminderActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.tv_msg)
    private TextView tvMsg;

    @ViewInject(R.id.btn_ok)
    private Button btnOk;
    @ViewInject(R.id.btn_cancel)
    private Button btnCancel;

    @ViewInject(R.id.layout_root)
    private LinearLayout layoutRoot;

    /**
     * Handle returned by TtsPlayer.speak, kept so onDestroy can stop the spoken prompt.
     */
    private SpeechSynthesizer speechSynthesizer;

    /**
     * Visit record id from the intent; it is sent as regRecId to the status and save requests and
     * as conRecId to the upload request.
     */
    private String regRecId;
    private String name;
    private String age;
    private String sex;
    /**
     * A new instance is created in each upload's onStart; the callbacks check it for null before
     * dismissing.
     */
    private UpLoadingDialog uploadingDialog;
    //0表示未上传，1表示已上传
    private int uploadState;
    //true表示上传资料，false表示直接支付
    private boolean updateMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting at 0 makes the first status query take the pre-upload branch.
        uploadState=0;
        regRecId = getIntent().getStringExtra("regRecId");
        name = getIntent().getStringExtra("name");
        age = getIntent().getStringExtra("age");
        sex = getIntent().getStringExtra("sex");


        // Missing extras are concatenated as the text "null", because Java string concatenation
        // turns a null reference into that word.
        tvMsg.setText("就诊人:" + name + "  " + sex + "  " + age);
        btnCancel.setText("暂无资料");
        btnOk.setText("有资料");
        tvTitle.setText("您有远程门诊等待支付，付款前请确认是否有资料待上传？");
        speechSynthesizer = TtsPlayer.speak(PayReminderActivity.this, "您有远程门诊等待支付，付款前请确认是否有资料待上传？");
    }

    /**
     * The empty override ignores the back key, so the user must press a button or the close icon.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The "no materials" button picks the direct-pay mode; the status query still decides whether
     * the payment screen opens.
     */
    @Event(R.id.btn_cancel)
    private void close(View view) {
        updateMode = false;
        queryPayState();
    }

    /**
     * The close icon is the only way to leave without a status query.
     */
    @Event(R.id.iv_close)
    private void ivClose(View view) {
        finish();
    }

    /**
     * The "has materials" button picks the upload mode; the picker opens only if the status query
     * allows it.
     */
    @Event(R.id.btn_ok)
    private void toUpdata(View view) {
        updateMode = true;
        queryPayState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 100 matches forResult(100) in openGalleryPicker.
            if (requestCode == 100) {
                // 图片、视频选择，结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null && selectList.size() > 0) {
                    LocalMedia media = selectList.get(0);
                    // The prompt is hidden while the upload runs; finished shows it again if
                    // uploadState is still 0.
                    layoutRoot.setVisibility(View.GONE);
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
                    LogUtil.i("压缩::" + media.getCompressPath());
                    LogUtil.i("原图::" + media.getPath());
                    LogUtil.i("裁剪::" + media.getCutPath());
                    LogUtil.i("类型::" + media.getPictureType());
                    LogUtil.i("类型::" + media.getDuration());
                    // The upload type is judged only from the first item's MIME type. For example
                    // "video/mp4" splits into ["video","mp4"], so every selected file is sent as
                    // type "4"; "image/jpeg" gives "1".
                    String[] data_ss = media.getPictureType().split("/");
                    if (data_ss.length == 2) {
                        if (data_ss[0].equals("video")) {// 上传视频
                            uploadMedia(selectList, "4");
                        } else if (data_ss[0].equals("image")) {// 上传图片
                            uploadMedia(selectList, "1");
                        } else {
                            // For an unrecognised type nothing is uploaded, so the prompt is
                            // restored and the user can choose again.
                            layoutRoot.setVisibility(View.VISIBLE);
                        }
                    } else {
                        layoutRoot.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }


    /**
     * Builds a multipart post in which every file gets a fileTypes[i] entry with the same type,
     * and all files share the "files" key. With three images the request carries fileTypes[0] to
     * fileTypes[2] set to "1" and three "files" parts.
     */
    private void uploadMedia(final List<LocalMedia> list, String type) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.uploadBzInfoUrl, new RallefenParamsBuilder(this));
        params.addStr("mid", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", regRecId);
        // The role sent here is 2, while the consultation detail upload sends 1.
        params.addStr("loginRoleId", 2 + "");
        for (int i = 0; i < list.size(); i++) {
            params.addStr("fileTypes[" + i + "]", type);
            // Sends the original file path, not the crop or compress path.
            params.addFile("files", list.get(i).getPath().toString());
        }
        params.addStr("serviceTypeId",
                "6");
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                uploadingDialog = new UpLoadingDialog(PayReminderActivity.this) {
                };
                uploadingDialog.setMessage("正在提交");
                uploadingDialog.setCancelable(false);
                uploadingDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress is truncated to whole percent; for example current 512 of total 2048
                // gives (int)(100 * 0.25) = 25, shown as "25%".
                uploadingDialog.setProgress((int) (100 * ((current * 1.0) / total)) + "%");
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                if (uploadingDialog != null)
                    uploadingDialog.dismiss();
                if (returnBase.status) {
                    ToastUtils.toast(PayReminderActivity.this, "上传成功");
                    // uploadState is set before the query so its callback takes the post-upload
                    // branch and does not reopen the picker.
                    uploadState=1;
                    queryPayState();
                } else {
                    ToastUtils.toast(PayReminderActivity.this, returnBase.errMsg);
                }
            }

            @Override
            public void finished() {
                if (uploadingDialog != null)
                    uploadingDialog.dismiss();
                // The prompt comes back only when no upload has succeeded, for example after an
                // error status, so the user can retry or choose to pay.
                if (uploadState == 0)
                    layoutRoot.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Saves the application for this visit and receives an order id, a bill id and a due amount.
     * If the status is true it opens PreferentialActivity with those values and closes this
     * screen; otherwise it shows the server's error text. Service type "6" matches the
     * serviceTypeId sent with the upload.
     */
    public void goToPreferential() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveApplyDocInfoUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", regRecId);
        RequestUtils.sendPost(this, params, new MRequestListener<SaveApplyDocInfoBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(SaveApplyDocInfoBean returnBeen) {
                dismissLoading();
                if (returnBeen.status) {
                    Intent intent = new Intent(PayReminderActivity.this, PreferentialActivity.class);
                    intent.putExtra("extra_orderId", returnBeen.getOrderId());
                    intent.putExtra("extra_serviceTypeId", "6");
                    intent.putExtra("extra_money", returnBeen.getDueAmount().toString());
                    intent.putExtra("extra_regrecId", regRecId);
                    intent.putExtra("extra_billId", returnBeen.getBillId());
                    CommonUtils.startActivity(PayReminderActivity.this, intent);
                    DateUtils2.playBackTransition(PayReminderActivity.this);
                    // The screen closes so the payment screen replaces it rather than stacking
                    // over it.
                    finish();
                } else {
                    ToastUtils.toast(PayReminderActivity.this, returnBeen.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Asks the server for the pay and visit status of this record and branches on uploadState,
     * then on updateMode. In upload mode visit status 3 and 5 are checked before pay status, so a
     * visit with visit status 3 and pay status 1 still closes with the "already visited" toast. In
     * pay mode only pay status 1 reaches payment, 6 means cancelled, and any other value is
     * reported as paid.
     */
    private void queryPayState() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryOrderAndRecStatusUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", regRecId);
        RequestUtils.sendPost(this, params, new MRequestListener<RecordPayState>(this) {
            @Override
            public void onSuccessed(RecordPayState returnBaseBean) {
                if (returnBaseBean.isStatus()) {
                    if (uploadState==0) {
                        if (updateMode) {
                            if (returnBaseBean.getVisitStatus()==3) {
                                ToastUtils.toast(PayReminderActivity.this, "该门诊已就诊，不能上传");
                                finish();
                            } else if (returnBaseBean.getVisitStatus()==5){
                                ToastUtils.toast(PayReminderActivity.this, "该门诊已取消，不能上传");
                                finish();
                            }else if (returnBaseBean.getPayStatusId()==6) {
                                ToastUtils.toast(PayReminderActivity.this, "该门诊已取消");
                                finish();
                            } else {
                                // Upload mode opens the picker for any pay status other than 6.
                                openGalleryPicker();
                            }
                        } else {
                            if (returnBaseBean.getPayStatusId() == 1) {
                                goToPreferential();
                            } else if (returnBaseBean.getPayStatusId()==6) {
                                ToastUtils.toast(PayReminderActivity.this, "该门诊已取消");
                                finish();
                            }else {
                                ToastUtils.toast(PayReminderActivity.this, "该门诊已支付");
                                finish();
                            }
                        }
                    }else{
                        // After an upload, pay status 6 is reported as cancelled and any other
                        // pay status than 1 is reported as already paid.
                        if (returnBaseBean.getPayStatusId() == 1) {
                            goToPreferential();
                        } else if (returnBaseBean.getPayStatusId()==6) {
                            ToastUtils.toast(PayReminderActivity.this, "该门诊已取消");
                            finish();
                        }  else {
                            ToastUtils.toast(PayReminderActivity.this, "该门诊已支付");
                            finish();
                        }
                    }
                } else {
                    ToastUtils.toast(PayReminderActivity.this, returnBaseBean.getErrMsg());
                }
            }

            // Nothing to undo here, since this request shows no loading dialog.
            @Override
            public void finished() {

            }
        });
    }

    /**
     * Asks for permission with request code 1008 and, once it is granted, opens a picker for 1 to
     * 9 images or videos with a camera button and no cropping or image compression. The selection
     * returns to onActivityResult under request code 100.
     */
    private void openGalleryPicker() {
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                // 进入相册
                PictureSelector.create(PayReminderActivity.this)
                        .openGallery(PictureMimeType.ofAll())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .maxSelectNum(9)// 最大图片选择数量 int
                        .isShowYt(false)
                        .minSelectNum(1)// 最小选择数量 int
                        .imageSpanCount(3)// 每行显示个数 int
                        .selectionMode(2)// 多选
                        .previewImage(true)// 是否可预览图片 true or false
                        .previewVideo(true)// 是否可预览视频 true or false
                        .isCamera(true)// 是否显示拍照按钮 true or false
                        .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                        .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                        .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径,可不填
                        .enableCrop(false)// 是否裁剪 true or false
                        .compress(false)// 是否压缩 true or false
                        .recordVideoSecond(60)
                        .isVideoSingleSelect(true)
                        .isVideoCompress(true)
                        .minVideoLengthCompress(20)
                        .maxVideoLengthCompress(200)
                        .forResult(100);
            }
        }, 1008);
    }

    @Override
    protected void onDestroy() {
        // Stops the spoken prompt so it does not go on after the screen is gone.
        super.onDestroy();
        if (speechSynthesizer != null)
            speechSynthesizer.stopSpeaking();
    }
}
