/*
 * Shows one certificate image, loaded from the server or from a local file, and lets the user
 * replace it with a gallery pick or a camera shot, then upload the replacement. onCreate reads a
 * PicListItem from the intent. Its status decides whether replacing is offered, its remote flag
 * decides how showImage loads it, and its flag picks the upload field. Both picker paths come back
 * through onActivityResult, which stores the chosen path in picPath and previews it. The confirm
 * button uploads picPath, and after a successful upload the uploaded flag makes back() return to
 * AptitudeActivity instead of only finishing.
 */
package com.rallefen.hmdoctor.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rallefen.camera.activity.CameraActivity;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.TakePhotoDialog;
import com.rallefen.hmdoctor.common.dialog.UpLoadingDialog;
import com.rallefen.hmdoctor.common.photoview.PhotoView;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.RoundProgressBar;
import com.rallefen.hmdoctor.main.activity.AptitudeActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_oneimagebrow2)
public class OneImageBrowActivity2 extends PermissionBaseActivity {
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.loading)
    private RoundProgressBar loadingBar;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.pv_img_oneimagebrow)
    private PhotoView picView;
    @ViewInject(R.id.tv_change)
    private TextView changeText;
    /**
     * One option set shared by every image bind in this activity; it is built once in onCreate
     * before the first bind.
     */
    private ImageOptions imageOptions;
    /**
     * Must arrive in the intent under "extra.item"; onCreate dereferences it without a null check.
     */
    private PicListItem picItem;
    /**
     * Created lazily on the first upload start and reused by later uploads.
     */
    private UpLoadingDialog uploadDialog2;
    /**
     * Null until onActivityResult stores a chosen image; sureClick refuses to upload while it is
     * null or empty.
     */
    private String picPath;
    /**
     * Set only when the server confirms the upload; back() reads it to choose where to go.
     */
    private boolean uploaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picItem = (PicListItem) getIntent().getSerializableExtra("extra.item");
        // A status of 1 or lower makes the screen view-only by hiding the change link and
        // disabling confirm; any status of 2 or more allows replacement.
        if (picItem.status <= 1){
            changeText.setVisibility(View.GONE);
            btnRight.setEnabled(false);
        }else {
            changeText.setVisibility(View.VISIBLE);
        }
        // The same placeholder drawable is shown while loading and on failure, so a failed load
        // looks like an empty slot.
        imageOptions = new ImageOptions.Builder().setSize(0, 0)
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_CENTER)
                .setLoadingDrawableId(R.mipmap.imgbg_default_aptitude).setFailureDrawableId(R.mipmap.imgbg_default_aptitude).setAutoRotate(true)
                .setParamsBuilder(new ImageOptions.ParamsBuilder() {
                    @Override
                    public RequestParams buildParams(RequestParams requestParams, ImageOptions imageOptions) {
                        // Every image request made with these options gets the SSL socket factory
                        // and hostname verifier from RallefenParamsBuilder. If that throws, it is
                        // only logged, and the request goes out with the params it already had.
                        RallefenParamsBuilder builder = new RallefenParamsBuilder(OneImageBrowActivity2.this);
                        try {
                            requestParams.setSslSocketFactory(builder.getSSLSocketFactory());
                            requestParams.setHostnameVerifier(builder.getHostnameVerifier());
                        } catch (Throwable e) {
                            LogUtil.e(e.getMessage());
                        }
                        return requestParams;
                    }
                }).build();
        // Runs after the options are built because showImage binds with them.
        showImage();
        ButtonStyleUtils.setThemeHollowButton(this, btnLeft, "取消");
        ButtonStyleUtils.setThemeButton(this, btnRight, "确认更换");
    }


    /**
     * Remote items go through buildThumbUrl, and ImageLoadCallback drives the progress ring. Local
     * items load from a file URI with no callback, so the ring is hidden up front.
     */
    private void showImage() {
        titleText.setText(picItem.title);
        if (picItem.remote) {
            loadingBar.setVisibility(View.VISIBLE);
            x.image().bind(picView, buildThumbUrl(picItem.filePath), imageOptions, new ImageLoadCallback());
        } else {
            loadingBar.setVisibility(View.GONE);
            // Any exception while building the file URI is only logged, and the view keeps its
            // placeholder.
            try {
                x.image().bind(picView, new File(picItem.filePath).toURI().toString(), imageOptions);
            } catch (Exception e) {
                LogUtil.i(e.getMessage());
            }
        }
    }

    /**
     * For remote items, filePath holds a file id. For fileId "abc" the result is
     * downloadFileUrl?typeId=4&id=<current doctor id>&isThumb=0&fileId=abc.
     */
    private String buildThumbUrl(String fileId) {
        return ApiUrls.Endpoints.downloadFileUrl + "?typeId=4&id=" + HmApplication.getUserInfo().getDocId() + "&isThumb=0&fileId=" + fileId;
    }

    @Event(R.id.tv_change)
    private void changePic(View view) {
        // The picker dialog opens only from granted(), and 1008 is the request code handed to the
        // permission helper.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                new TakePhotoDialog(OneImageBrowActivity2.this) {
                    @Override
                    public void onSelectPhotoClicked() {
                        // Results return to onActivityResult with request code 100, which keeps
                        // only the first selected item.
                        PictureSelector.create(OneImageBrowActivity2.this)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(9)//最大图片选择数量
                                .isShowYt(false)
                                .minSelectNum(1)//最小选择数量
                                .imageSpanCount(3) // 每行显示个数
                                .selectionMode(1)
                                .previewImage(true)// 是否可预览图片
                                .previewVideo(true)// 是否可预览视频
                                .isCamera(false)// 是否显示拍照按钮
                                .isZoomAnim(true)// 图片列表点击 缩放效果
                                .sizeMultiplier(0.5f)
                                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                                .enableCrop(false)// 是否裁剪
                                .compress(false)// 是否压缩
                                .recordVideoSecond(60)//视频秒数录制
                                .isVideoSingleSelect(true)//视频单选
                                .isVideoCompress(true)//是否压缩视频
                                .minVideoLengthCompress(20)//最小压缩时长
                                .maxVideoLengthCompress(200)//最大压缩时长
                                .forResult(100);//结果回调onActivityResult code
                    }

                    @Override
                    public void onTakePhotoClicked() {
                        // The camera screen returns with request code 200 and puts the file path
                        // in the "take.path" extra.
                        Intent intent2 = new Intent(OneImageBrowActivity2.this, CameraActivity.class);
                        CommonUtils.startActivityForResult(OneImageBrowActivity2.this, intent2, 200);
                        DateUtils2.playBackTransition(OneImageBrowActivity2.this);
                    }
                }.show();
            }
        }, 1008);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so picPath and the preview stay unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                picView.setBackground(null);
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null && selectList.size() > 0) {
                    LocalMedia localMedia = selectList.get(0);
                    LogUtil.i("压缩::" + localMedia.getCompressPath());
                    LogUtil.i("原图::" + localMedia.getPath());
                    LogUtil.i("裁剪::" + localMedia.getCutPath());
                    LogUtil.i("类型::" + localMedia.getPictureType());
                    LogUtil.i("类型::" + localMedia.getDuration());
                    // The original path is stored, not the compressed or cropped one, since both
                    // compression and cropping are turned off above.
                    picPath = localMedia.getPath();
                }
                x.image().bind(picView, picPath, imageOptions);
            } else if (requestCode == 200) {
                picView.setBackground(null);
                picPath = data.getStringExtra("take.path");
                x.image().bind(picView, picPath, imageOptions);
            }
        }
    }

    /**
     * The flag picks the multipart field: 1 is titleCert, 2 is qualCert, 3 is practCert and 4 is
     * qualCertBack. Any other value, such as 0 or 5, falls through to practCertBack.
     */
    private void uploadPic() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.uploadDoctorCertUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        // flag 决定上传到哪个证书字段
        if (picItem.flag == 1) {
            params.addFile("titleCert", picPath);
        } else if (picItem.flag == 2) {
            params.addFile("qualCert", picPath);
        } else if (picItem.flag == 3) {
            params.addFile("practCert", picPath);
        }else if (picItem.flag == 4) {
            params.addFile("qualCertBack", picPath);
        }else {
            params.addFile("practCertBack", picPath);
        }
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                // The dialog is not cancelable, so the user cannot dismiss it while the upload
                // runs.
                if (uploadDialog2 == null) {
                    uploadDialog2 = new UpLoadingDialog(OneImageBrowActivity2.this) {};
                    uploadDialog2.setMessage("正在提交");
                    uploadDialog2.setCancelable(false);
                }
                uploadDialog2.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Percentage of bytes sent; for example, current 512 of total 2048 gives (512 /
                // 2048) * 100 = 25, shown as "25%".
                uploadDialog2.setProgress((int) ((current * 1.0 / total) * 100) + "%");
            }

            @Override
            public void onSuccessed(ReturnBase base) {
                if (uploadDialog2 != null) {
                    uploadDialog2.dismiss();
                }
                // On success the screen locks itself so the same image cannot be uploaded again,
                // then back() takes the uploaded branch.
                if (base.status) {
                    uploaded = true;
                    btnRight.setEnabled(false);
                    changeText.setVisibility(View.GONE);
                    back();
                } else {
                    // On a server-side failure picPath is kept, so pressing confirm again retries
                    // the same file.
                    ToastUtils.toast(OneImageBrowActivity2.this, base.errMsg);
                }
            }

            @Override
            public void finished() {
                if (uploadDialog2 != null) {
                    uploadDialog2.dismiss();
                }
            }
        });
    }

    @Event(R.id.btn_right)
    private void sureClick(View view) {
        // Upload is allowed only after a picture has been picked or taken.
        if (picPath != null && !picPath.equals("")) {
            uploadPic();
        } else {
            ToastUtils.toast(this, "请选择图片");
        }
    }

    @Event(R.id.btn_left)
    private void cancelClick(View view) {
        back();
    }

    @Event(R.id.iv_titlebar_back)
    private void onClickBack(View view) {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Without an upload it simply finishes. After an upload it starts AptitudeActivity with
     * CLEAR_TOP; if that activity is already in the task, Android closes every activity above it,
     * including this one. Both paths play the same transition.
     */
    private void back(){
        if (uploaded){
            Intent intent = new Intent(this, AptitudeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            CommonUtils.startActivity(this, intent);
        }else {
            finish();
        }
        DateUtils2.playForwardTransition(this);
    }

    /**
     * Serializable so it can travel as the "extra.item" intent extra.
     */
    public static class PicListItem implements Serializable {
        public String title;
        public int status;
        public String filePath;
        public boolean remote;
        public int flag;
    }

    /**
     * Used only for remote loads. Waiting, starting and loading keep the ring visible, and
     * success, error and finish hide it.
     */
    public class ImageLoadCallback implements Callback.ProgressCallback<Drawable> {

        @Override
        public void onWaiting() {
            loadingBar.setVisibility(View.VISIBLE);
            LogUtil.i("onWaiting");
        }

        @Override
        public void onStarted() {
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // For example, current 300 of total 1200 gives 300.0 / 1200.0 * 100 = 25.
            int progress = (int) ((double) current / (double) total * 100);
            loadingBar.setVisibility(View.VISIBLE);
            loadingBar.setProgress(progress);
            LogUtil.i("onLoading:" + progress + ",current:" + current + ",total:" + total);
        }

        @Override
        public void onSuccess(Drawable drawable) {
            loadingBar.setVisibility(View.GONE);
            LogUtil.i("onSuccess");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingBar.setVisibility(View.GONE);
            LogUtil.i("onError");
        }

        /**
         * Left empty, so cancelling changes nothing here.
         */
        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
            loadingBar.setVisibility(View.GONE);
            LogUtil.i("onFinished");
        }
    }


}
