/*
 * Lets a doctor supply five certificate photos, preview them, upload them in one post and follow
 * the audit result. onCreate reads the cached upload status: 0 shows the apply screen directly,
 * and any other value runs request(), which loads server status, file ids and thumbnails. Tapping
 * a certificate sets flag to its slot (1 to 5) and then either opens the gallery/camera chooser
 * (status 0 or 3) or opens the viewer. onActivityResult stores the chosen path in picPaths under
 * that flag. onClickSubmit posts all slots only when picPaths holds five entries, and a successful
 * upload triggers request() again.
 */
package com.rallefen.hmdoctor.main.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rallefen.camera.activity.CameraActivity;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.activity.OneImageBrowActivity2;
import com.rallefen.hmdoctor.common.activity.WebBrowserActivity;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.TakePhotoDialog;
import com.rallefen.hmdoctor.common.dialog.UpLoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.main.bean.AptitudeBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.DeviceUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 医生资质上传
 */
@ContentView(R.layout.activity_aptitude)
public class AptitudeActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText; // 标题栏

    @ViewInject(R.id.ll_auditstate_aptitude)
    private LinearLayout auditStateLayout; // 审核状态布局
    @ViewInject(R.id.ll_explain_aptitude)
    private LinearLayout explainLayout; // 上传资质说明布局
    @ViewInject(R.id.sv_aptitude)
    private ScrollView scrollView;
    @ViewInject(R.id.btn_submit_aptitude)
    private View submitButton; // 提交按钮

    @ViewInject(R.id.tv_status_aptitude)
    private TextView statusText; // 审核状态文字
    @ViewInject(R.id.tv_failmsg_aptitude)
    private TextView failMsgText; // 审核失败原因
    @ViewInject(R.id.btn_tl)
    private Button applyButton; // 申请开通按钮
    @ViewInject(R.id.cb_aptitude)
    private CheckBox cbAgreement; // 已阅读协议

    @ViewInject(R.id.tv_explain_aptitude)
    private TextView explainText; // 说明

    @ViewInject(R.id.iv_yszczs_aptitude)
    private ImageView titleCertImage; // 医生职称证书
    @ViewInject(R.id.iv_yszgzs_aptitude)
    private ImageView qualCertImage; // 医生资格证
    /**
     * Back page of the qualification certificate; it is slot 4 in picPaths, fileIds and
     * fileStatuses.
     */
    @ViewInject(R.id.iv_yszgzs_aptitude2)
    private ImageView qualCertBackImage; // 医生资格证
    @ViewInject(R.id.iv_yszyzs_aptitude)
    private ImageView practCertImage; // 医生执业证
    /**
     * Back page of the practice certificate; it is slot 5 in the slot maps.
     */
    @ViewInject(R.id.iv_yszyzs_aptitude2)
    private ImageView practCertBackImage; // 医生执业证

    /**
     * Each of these "under review" overlays sits on top of the matching certificate image;
     * request() makes it visible when that file's server check status is 1 or lower.
     */
    @ViewInject(R.id.tv_onverify_yszczs)
    private TextView onVerifyTitleText; // 审核中 职称证
    @ViewInject(R.id.tv_onverify_yszgzs)
    private TextView onVerifyQualText; // 审核中 资格证
    @ViewInject(R.id.tv_onverify_yszgzs2)
    private TextView onVerifyQualBackText; // 审核中 资格证第二页
    @ViewInject(R.id.tv_onverify_yszyzs)
    private TextView onVerifyPractText; // 审核中 执业证
    @ViewInject(R.id.tv_onverify_yszyzs2)
    private TextView onVerifyPractBackText; // 审核中 执业证第二页

    /**
     * Audit state from updateStatusView's doc: 0 not opened, 1 pending, 2 approved, 3 failed; -1
     * means not yet known. Only 0 and 3 let the user pick photos and submit.
     */
    private int status = -1;
    /**
     * Slot of the last tapped certificate: 1 title, 2 qualification front, 3 practice front, 4
     * qualification back, 5 practice back. onActivityResult reads it, so a returned photo always
     * lands in the slot tapped before the picker opened.
     */
    private int flag; // 当前选择的证书序号

    /**
     * Local photo paths keyed by slot; submitting requires exactly five keys, one per slot.
     */
    private Map<Integer, String> picPaths; // 照片路径的集合
    /**
     * Server file ids keyed by the same slot numbers, filled by request() and used when the viewer
     * must show the remote copy.
     */
    private Map<Integer, String> fileIds; // 文件id的集合,从网络加载
    /**
     * Per-slot server check status, also keyed by slot; the viewer gets 4 for slots missing here.
     */
    private Map<Integer, Integer> fileStatuses; // 各个文件审核状态的集合,从网络加载
    private ImageLodUtil imageLoader;

    private UpLoadingDialog uploadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        ButtonStyleUtils.setThemeButton(this, applyButton, "");
        picPaths = new HashMap<>();
        fileIds = new HashMap<>();
        fileStatuses = new HashMap<>();

        imageLoader = new ImageLodUtil(this, 6);
        // A cached upload status of 0 means nothing was ever submitted, so the server query is
        // skipped and the apply screen is shown at once.
        if (HmApplication.getUserInfo().getUploadStatus() == 0) {
            status = 0;
        }
        if (status == 0) {
            updateStatusView(status, "");
        } else {
            request();
        }
    }

    private void initView() {
        // Two images share a row with 60dp of total padding. Example: 1080px wide at density 3
        // gives padd 180, width (1080-180)/2 = 450 and height 450*5/8 = 281 after integer
        // division.
        int padd = DensityUtil.dip2px(60);
        int picWidth = (DeviceUtils.getScreenWidth(this) - padd) / 2;
        int picHeight = picWidth * 5 / 8;     // 证书图片宽高比为8:5
        explainText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
        // One FrameLayout.LayoutParams instance is given to all ten views, so each image and its
        // overlay get the same size and the overlay covers the image exactly; the parents must be
        // FrameLayouts.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(picWidth, picHeight);
        qualCertImage.setLayoutParams(params);
        onVerifyQualText.setLayoutParams(params);
        qualCertBackImage.setLayoutParams(params);
        onVerifyQualBackText.setLayoutParams(params);
        titleCertImage.setLayoutParams(params);
        onVerifyTitleText.setLayoutParams(params);
        practCertImage.setLayoutParams(params);
        onVerifyPractText.setLayoutParams(params);
        practCertBackImage.setLayoutParams(params);
        onVerifyPractBackText.setLayoutParams(params);
    }

    /**
     * 点击证书图片：可上传时选择相册或拍照，否则查看证书
     *
     * @param v
     */
    @Event(value = {R.id.iv_yszczs_aptitude, R.id.iv_yszgzs_aptitude, R.id.iv_yszgzs_aptitude2,
            R.id.iv_yszyzs_aptitude, R.id.iv_yszyzs_aptitude2})
    private void onClickPic(View v) {
        // Title only feeds the viewer screen; picking ignores it.
        String title = null;
        switch (v.getId()) {
            case R.id.iv_yszczs_aptitude:
                flag = 1;
                title = "职称证书";
                break;
            case R.id.iv_yszgzs_aptitude:
                flag = 2;
                title = "医师资格证书第一张";
                break;
            case R.id.iv_yszgzs_aptitude2:
                flag = 4;
                title = "医师资格证书第二张";
                break;
            case R.id.iv_yszyzs_aptitude:
                flag = 3;
                title = "医师执业证书第一张";
                break;
            case R.id.iv_yszyzs_aptitude2:
                flag = 5;
                title = "医师执业证书第二张";
                break;
        }

        // Every other status, including -1 while request() is still running, falls to the viewer
        // branch.
        if (status == 3 || status == 0) { // 审核失败、可申请
            pickCertImage();
        } else { // 审核中、审核通过
            OneImageBrowActivity2.PicListItem item = new OneImageBrowActivity2.PicListItem();
            item.title = title;
            // A locally picked photo is shown before the server copy; with neither present
            // String.valueOf turns the null id into the text "null".
            if (TextUtils.isEmpty(picPaths.get(flag))) {
                item.remote = true;
                item.filePath = String.valueOf(fileIds.get(flag));
            } else {
                item.remote = false;
                item.filePath = String.valueOf(picPaths.get(flag));
            }
            // Default 4 is sent when the server gave no status for this slot.
            item.status = fileStatuses.get(flag) != null ? fileStatuses.get(flag) : 4;
            item.flag = flag;
            Intent intent = new Intent(this, OneImageBrowActivity2.class);
            intent.putExtra("extra.item", item);
            CommonUtils.startActivity(this, intent);
            DateUtils2.playBackTransition(this);
        }
    }

    private void pickCertImage() {
        // The chooser dialog only appears after the permission callback reports success; 1008 is
        // the request code handed to the base class.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                new TakePhotoDialog(AptitudeActivity.this) {
                    @Override
                    public void onTakePhotoClicked() {
                        Intent intent = new Intent(AptitudeActivity.this, CameraActivity.class);
                        // Request code 200 is matched in onActivityResult, which reads the photo
                        // path from the "take.path" extra.
                        CommonUtils.startActivityForResult(AptitudeActivity.this, intent, 200);
                        DateUtils2.playBackTransition(AptitudeActivity.this);
                    }

                    @Override
                    public void onSelectPhotoClicked() {
                        // Request code 100 marks gallery results; single selection mode means
                        // onActivityResult only uses the first returned item.
                        PictureSelector.create(AptitudeActivity.this).openGallery(PictureMimeType.ofImage()).maxSelectNum(9)// 最大图片选择数量 int
                                .isShowYt(false)
                                .minSelectNum(1)// 最小选择数量 int
                                .imageSpanCount(3)// 每行显示个数 int
                                .selectionMode(PictureConfig.SINGLE)// 单选
                                .previewImage(true)// 是否可预览图片 true or false
                                .previewVideo(true)// 是否可预览视频 true or false
                                .isCamera(false)// 是否显示拍照按钮 true or false
                                .isZoomAnim(true)// 图片列表点击 缩放效果
                                .sizeMultiplier(0.5f)// 加载图片大小 0~1之间
                                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                                .enableCrop(false)// 是否裁剪 true or false
                                .compress(false)// 是否压缩 true or false
                                .recordVideoSecond(60)//视频秒数录制 int
                                .isVideoSingleSelect(true)
                                .isVideoCompress(true)
                                .minVideoLengthCompress(20)
                                .maxVideoLengthCompress(200)
                                .forResult(100);
                    }
                }.show();
            }
        }, 1008);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, so the slot keeps any earlier photo.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                String picPath = null;
                // When the list is empty picPath stays null and that null is still stored for the
                // slot.
                List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                if (list != null && list.size() > 0) {
                    LocalMedia localMedia = list.get(0);
                    LogUtil.i("压缩::" + localMedia.getCompressPath());
                    LogUtil.i("原图::" + localMedia.getPath());
                    LogUtil.i("裁剪::" + localMedia.getCutPath());
                    LogUtil.i("类型::" + localMedia.getPictureType());
                    LogUtil.i("类型::" + localMedia.getDuration());
                    picPath = localMedia.getPath();
                }
                LogUtil.i("flag:" + flag + ",picPath:" + picPath);
                // put replaces an earlier pick for the same slot, so re-picking a certificate
                // never pushes the map past five entries.
                picPaths.put(flag, picPath);
                LogUtil.i("mapSize:" + picPaths.size());
                // Maps the slot number back to its ImageView to preview the new photo; the slot
                // numbering matches onClickPic.
                switch (flag) {
                    case 1:
                        imageLoader.loadImageByType(0, titleCertImage, picPath);
                        break;
                    case 2:
                        imageLoader.loadImageByType(0, qualCertImage, picPath);
                        break;
                    case 3:
                        imageLoader.loadImageByType(0, practCertImage, picPath);
                        break;
                    case 4:
                        imageLoader.loadImageByType(0, qualCertBackImage, picPath);
                        break;
                    case 5:
                        imageLoader.loadImageByType(0, practCertBackImage, picPath);
                        break;

                }
            } else if (requestCode == 200) {
                // Camera result path is stored and previewed exactly like the gallery branch
                // above.
                final String picPath = data.getStringExtra("take.path");
                LogUtil.i("flag:" + flag + ",picPath:" + picPath);
                picPaths.put(flag, picPath);
                LogUtil.i("mapSize:" + picPaths.size());
                switch (flag) {
                    case 1:
                        imageLoader.loadImageByType(0, titleCertImage, picPath);
                        break;
                    case 2:
                        imageLoader.loadImageByType(0, qualCertImage, picPath);
                        break;
                    case 3:
                        imageLoader.loadImageByType(0, practCertImage, picPath);
                        break;
                    case 4:
                        imageLoader.loadImageByType(0, qualCertBackImage, picPath);
                        break;
                    case 5:
                        imageLoader.loadImageByType(0, practCertBackImage, picPath);
                        break;
                }
            }
        }
    }

    @Event(R.id.tv_explain_aptitude)
    private void onClickExplain(View v) {
        // The debounce check stops a quick double tap from opening the agreement page twice.
        if (!CommonUtils.isFastDoubleClick()) {
            Intent intent = new Intent(this, WebBrowserActivity.class);
            intent.putExtra("extra.title", "安和健康用户服务协议");
            // The agreement page URL carries typeId=4 and the doctor's id as query parameters.
            intent.putExtra("extra.url", ApiUrls.Endpoints.queryRightAndDutyFtlUrl
                    + "?typeId=4" + "&docId=" + HmApplication.getUserInfo().getDocId());
            CommonUtils.startActivity(this, intent);
            DateUtils2.playBackTransition(this);
        }
    }

    /**
     * 提交医生资质
     *
     * @param v
     */
    @Event(R.id.btn_submit_aptitude)
    private void onClickSubmit(View v) {
        if (!CommonUtils.isFastDoubleClick()) {
            // After a failed audit all five photos are needed again, but the agreement box is not
            // rechecked.
            if (status == 3) {
                if (picPaths.size() == 5) {
                    submitCertificates();
                } else {
                    ToastUtils.toast(this, "请将资料补充完整");
                }
            } else if (status == 0) {
                // A first application also needs the agreement checkbox ticked; statuses 1 and 2
                // do nothing because the submit button is hidden for them.
                if (picPaths.size() == 5) {
                    if (cbAgreement.isChecked()) {
                        submitCertificates();
                    } else {
                        ToastUtils.toast(this, "请阅读相关协议");
                    }
                } else {
                    ToastUtils.toast(this, "请将资料补充完整");
                }
            }

        }
    }

    /**
     * 查询证书
     */
    private void request() {
        // Query result sets status and fills fileIds and fileStatuses, and it loads the server
        // thumbnails into the five image views.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryDoctorCertUrl,
                new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        RequestUtils.sendPost(this, params, new MRequestListener<AptitudeBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(AptitudeBean data) {
                dismissLoading();
                // data.status is the request-level success flag; when false only errMsg is shown
                // and the screen keeps its current state.
                if (data.status) {
                    try {
                        // Status is stored before the views update so that later taps and submits
                        // follow the server state.
                        AptitudeActivity.this.status = data.getCheckStatus();
                        updateStatusView(data.getCheckStatus(), data.getFailReason());
                        List<AptitudeBean.CertsBean> certs = data.getCerts();
                        if (certs != null && !certs.isEmpty()) {
                            for (AptitudeBean.CertsBean cert : certs) {
                                // docqualId 1 is the qualification certificate and 2 the practice
                                // certificate, each split by sortNo 1 (front) and 2 (back); 4 is
                                // the single title certificate. Other ids and sort numbers are
                                // skipped. Example: docqualId 2 with sortNo 2 fills slot 5.
                                switch (cert.getDocqualId()) {
                                    case 1:
                                        if (cert.getSortNo() == 1) {
                                            fileIds.put(2, cert.getFileId());
                                            fileStatuses.put(2, cert.getCheckStatus());
                                            imageLoader.loadImage(qualCertImage, cert.getFileId());
                                            // Overlays are only ever made visible here, never
                                            // hidden again, so a refresh keeps earlier overlays.
                                            if (cert.getCheckStatus() <= 1)
                                                onVerifyQualText.setVisibility(View.VISIBLE);
                                        } else if (cert.getSortNo() == 2) {
                                            fileIds.put(4, cert.getFileId());
                                            fileStatuses.put(4, cert.getCheckStatus());
                                            imageLoader.loadImage(qualCertBackImage, cert.getFileId());
                                            if (cert.getCheckStatus() <= 1)
                                                onVerifyQualBackText.setVisibility(View.VISIBLE);
                                        }

                                        break;
                                    case 2:
                                        if (cert.getSortNo() == 1) {
                                            fileIds.put(3, cert.getFileId());
                                            fileStatuses.put(3, cert.getCheckStatus());
                                            imageLoader.loadImage(practCertImage, cert.getFileId());
                                            if (cert.getCheckStatus() <= 1)
                                                onVerifyPractText.setVisibility(View.VISIBLE);
                                        } else if (cert.getSortNo() == 2) {
                                            fileIds.put(5, cert.getFileId());
                                            fileStatuses.put(5, cert.getCheckStatus());
                                            imageLoader.loadImage(practCertBackImage, cert.getFileId());
                                            if (cert.getCheckStatus() <= 1)
                                                onVerifyPractBackText.setVisibility(View.VISIBLE);
                                        }

                                        break;
                                    case 4:
                                        fileIds.put(1, cert.getFileId());
                                        fileStatuses.put(1, cert.getCheckStatus());
                                        imageLoader.loadImage(titleCertImage, cert.getFileId());
                                        if (cert.getCheckStatus() <= 1)
                                            onVerifyTitleText.setVisibility(View.VISIBLE);
                                        break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.i(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.toast(AptitudeActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                // finished also dismisses the loading view, which covers paths where onSuccessed
                // is not reached.
                dismissLoading();
            }
        });
    }

    /**
     * 根据审核状态更新界面
     *
     * @param status     0：未开通 1：待审核 2：审核通过 3：审核失败
     * @param failReason 审核失败原因
     */
    private void updateStatusView(int status, String failReason) {
        // Everything optional is hidden first and then revealed per status, so repeated calls
        // never leave an earlier state's views showing.
        scrollView.setVisibility(View.VISIBLE);
        auditStateLayout.setVisibility(View.GONE);
        failMsgText.setVisibility(View.GONE);
        explainLayout.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        switch (status) {
            case 0: // 未开通
                explainLayout.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                titleText.setText("上传资质");
                applyButton.setText("申请开通");
                break;
            case 1: // 待审核
                auditStateLayout.setVisibility(View.VISIBLE);
                titleText.setText("上传资质");
                statusText.setText("资料正在审核中，请您耐心等待！");
                break;
            case 2: // 审核通过
                titleText.setText("我的资质");
                break;
            case 3: // 审核失败
                titleText.setText("上传资质");
                submitButton.setVisibility(View.VISIBLE);
                applyButton.setText("重新申请");
                break;
        }

        // A non-empty failure reason is shown for every status except 1 and replaces the status
        // text set in the switch.
        if (status != 1 && failReason != null && !failReason.equals("")) {
            auditStateLayout.setVisibility(View.VISIBLE);
            failMsgText.setVisibility(View.VISIBLE);
            statusText.setText("资料审核失败，请重新提交！");
            failMsgText.setText(failReason);
        }
    }

    /**
     * 上传证书
     */
    private void submitCertificates() {
        // Each slot becomes a named multipart file field: 1 titleCert, 2 qualCert, 3 practCert, 4
        // qualCertBack, 5 practCertBack.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.uploadDoctorCertUrl,
                new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addFile("titleCert", picPaths.get(1));
        params.addFile("qualCert", picPaths.get(2));
        params.addFile("practCert", picPaths.get(3));
        params.addFile("qualCertBack", picPaths.get(4));
        params.addFile("practCertBack", picPaths.get(5));
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                // The upload dialog is created once and reused on later submits; it cannot be
                // cancelled, so the user waits for the post to end.
                if (uploadingDialog == null) {
                    uploadingDialog = new UpLoadingDialog(AptitudeActivity.this) {

                    };
                    uploadingDialog.setMessage("正在提交");
                    uploadingDialog.setCancelable(false);
                }
                uploadingDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress is shown as a whole percentage: 512 of 2048 bytes gives 0.25*100, shown
                // as "25%".
                uploadingDialog.setProgress((int) (current * 1.0 / total * 100) + "%");
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                if (uploadingDialog != null) {
                    uploadingDialog.dismiss();
                }
                if (data.status) {
                    // Marking the cached status as 1 makes the next onCreate query the server
                    // instead of showing the apply screen, and request() refreshes this screen
                    // with the new audit state.
                    HmApplication.getUserInfo().setUploadStatus(1);
                    request();
                } else {
                    ToastUtils.toast(AptitudeActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                // Dismissing again here also closes the dialog when the request fails without
                // reaching onSuccessed.
                if (uploadingDialog != null) {
                    uploadingDialog.dismiss();
                }
            }
        });
    }

    @Event(R.id.iv_tl)
    private void onClickBack(View v) {
        // Back from the title bar and the system back key both finish the screen with the same
        // transition.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
