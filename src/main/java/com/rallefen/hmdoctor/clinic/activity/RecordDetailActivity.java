/*
 * Shows one consultation record: its time, family relation, patient name, a list of doctor advice
 * and a grid of uploaded materials. The consultation id comes from the "desconMainId" intent
 * extra, and request() loads the record and fills both adapters. A grid click at the position just
 * past the last material opens the media picker; any other cell opens the picture and video viewer
 * with every material. Picked media is posted by uploadMedia. On success a chat message is sent to
 * the "identify" target if one was given, and the record is loaded again. A RESULT_OK from the
 * viewer also reloads it.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.beans.CustomMessage;
import com.rallefen.hmdoctor.chat.call.MessageDispatcher;
import com.rallefen.hmdoctor.clinic.adapter.RecordDetailDataAdapter;
import com.rallefen.hmdoctor.clinic.adapter.RecordDetailDocAdapter;
import com.rallefen.hmdoctor.clinic.bean.RecordDetailBean;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.UpLoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.FixedListView;
import com.rallefen.hmdoctor.common.views.MyGridView;
import com.rallefen.hmdoctor.picturevideoviewer.activity.PicAndVideoViewerActivity;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoBean;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoItemBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_medicalrecorddetail)
public class RecordDetailActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_time_mrd)
    private TextView tvTime;
    /**
     * 关系
     */
    @ViewInject(R.id.tv_famrela_mrd)
    private TextView tvFamRela;

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tvTitle;

    @ViewInject(R.id.tv_patient_name)
    private TextView tvPatientName;

    /**
     * Grid of uploaded materials; its click listener in onCreate either opens the picker or opens
     * the viewer.
     */
    @ViewInject(R.id.mgv_data_mrd)
    private MyGridView dataGridView;

    /**
     * List of doctor advice entries, filled from the loaded record.
     */
    @ViewInject(R.id.flv_docdesc_mrd)
    private FixedListView docListView;

    private RecordDetailDocAdapter docAdapter;

    private RecordDetailDataAdapter dataAdapter;

    /**
     * Sent as desconMainId when loading and as conRecId when uploading.
     */
    private String consultationId;
    private UpLoadingDialog uploadingDialog;
    /**
     * Chat identity that is told about uploads; when null or empty, no message is sent.
     */
    private String identify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("咨询详情");
        identify = getIntent().getStringExtra("identify");
        consultationId = getIntent().getStringExtra("desconMainId");
        docAdapter = new RecordDetailDocAdapter(this);
        docListView.setAdapter(docAdapter);
        dataAdapter = new RecordDetailDataAdapter(this);
        dataGridView.setAdapter(dataAdapter);
        dataGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click whose position equals the material count is treated as the add action
                // and opens the picker. For example, with 2 materials a click at position 2 opens
                // the picker, while positions 0 and 1 open the viewer.
                if (dataAdapter.getList().size() == position) {
                    requestPermission(new PermissionCallback() {
                        @Override
                        public void granted() {
                            // 进入相册
                            PictureSelector.create(RecordDetailActivity.this)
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
                } else {
                    // The viewer receives all materials plus the tapped index, so it can start at
                    // that item and page through the rest.
                    PicOrVideoBean picOrVideoBean = new PicOrVideoBean();
                    picOrVideoBean.setSelectIndex(position);
                    picOrVideoBean.setNetLocal(true);
                    List<PicOrVideoItemBean> list = new ArrayList<>();
                    for (int i = 0; i < dataAdapter.getList().size(); i++) {
                        PicOrVideoItemBean picOrVideoItemBean = new PicOrVideoItemBean();
                        picOrVideoItemBean.fileId = dataAdapter.getList().get(i).getFileId();
                        picOrVideoItemBean.materialId = dataAdapter.getList().get(i).getMaterialId();
                        picOrVideoItemBean.fileType = dataAdapter.getList().get(i).getFileType();
                        picOrVideoItemBean.fileLength = dataAdapter.getList().get(i).getFileLength();
                        // Each item is marked with isBr = 1 before it is handed to the viewer.
                        picOrVideoItemBean.isBr = 1;
                        list.add(picOrVideoItemBean);
                    }
                    picOrVideoBean.setPicOrVideoList(list);
                    Intent intent = new Intent(RecordDetailActivity.this, PicAndVideoViewerActivity.class);
                    intent.putExtra("pic.video.bean", picOrVideoBean);
                    // Request code 200 is handled in onActivityResult, which reloads the record
                    // when the viewer returns RESULT_OK.
                    CommonUtils.startActivityForResult(RecordDetailActivity.this, intent, 200);
                    DateUtils2.playBackTransition(RecordDetailActivity.this);
                }
            }
        });

        request();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // 图片、视频选择，结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                LocalMedia media = selectList.get(0);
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
                // The type comes from the first selection only. A "video/..." type uploads every
                // file as "4" and an "image/..." type as "1"; any other type is dropped without
                // notice.
                String[] data_ss = media.getPictureType().split("/");
                if (data_ss.length == 2) {
                    if (data_ss[0].equals("video")) {// 上传视频
                        uploadMedia(selectList, "4");
                    } else if (data_ss[0].equals("image")) {// 上传图片
                        uploadMedia(selectList, "1");
                    }

                }
            }
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            // Reloads so that changes made in the viewer show up in the grid and list.
            request();
        }

    }

    @Event({R.id.img_back_titlrbar})
    private void imgBackClick(View view) {
        // The screen closes first and then the forward transition animation plays.
        finish();
        DateUtils2.playForwardTransition(RecordDetailActivity.this);
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the title bar back icon.
        finish();
        DateUtils2.playForwardTransition(RecordDetailActivity.this);
    }


    /**
     * Loads the consultation and fills the header, the advice list and the material grid. On a
     * false status it shows the server's error text and leaves the views as they were.
     */
    private void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryZxConsultionUrl, new RallefenParamsBuilder(RecordDetailActivity.this));
        params.addStr("mid", HmApplication.getUserInfo().getDocId());
        params.addStr("desconMainId", consultationId);
        RequestUtils.sendPost(RecordDetailActivity.this, params, new MRequestListener<RecordDetailBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(RecordDetailBean rdb) {
                dismissLoading();
                if (rdb.isStatus()) {
                    // Renders the consultation time relative to now, for example as a phrase like
                    // "5 minutes ago", using the platform DateUtils.
                    tvTime.setText(DateUtils.getRelativeTimeSpanString(RecordDetailActivity.this, rdb.getConsultion().getConTime()));
                    tvFamRela.setText(rdb.getConsultion().getFamRela());
                    if (!TextUtils.isEmpty(rdb.getConsultion().getMemberName())) {
                        tvPatientName.setText("( " + rdb.getConsultion().getMemberName() + " )");
                    }
                    // The advice list is replaced only when it is non-empty, so an empty reply
                    // keeps the earlier entries. Materials are replaced whenever they are
                    // non-null.
                    if (rdb.getConsultion().getAdvices() != null) {
                        if (!rdb.getConsultion().getAdvices().isEmpty())
                            docAdapter.setList(rdb.getConsultion().getAdvices());
                    }
                    if (rdb.getConsultion().getMaterials() != null) {
                        dataAdapter.setList(rdb.getConsultion().getMaterials());
                    }
                    // Both adapters are refreshed even when a list was not replaced.
                    docAdapter.notifyDataSetChanged();
                    dataAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.toast(RecordDetailActivity.this, rdb.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    // 上传图片/视频
    private void uploadMedia(final List<LocalMedia> list, String type) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.uploadBzInfoUrl, new RallefenParamsBuilder(RecordDetailActivity.this));
        params.addStr("mid", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", consultationId);
        params.addStr("loginRoleId", "1");
        params.addStr("serviceTypeId",
                "1");
        for (int i = 0; i < list.size(); i++) {
            // 1表示照片 4表示视频
            params.addStr("fileTypes[" + i + "]", type);
            // Sends the original file path, not the crop or compress path.
            params.addFile("files", list.get(i).getPath().toString());
        }
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                uploadingDialog = new UpLoadingDialog(RecordDetailActivity.this) {
                };
                uploadingDialog.setMessage("正在提交");
                uploadingDialog.setCancelable(false);
                uploadingDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress is truncated to whole percent; for example current 300 of total 1200
                // gives 25, shown as "25%".
                uploadingDialog.setProgress((int) (100 * ((current * 1.0) / total)) + "%");
            }

            @Override
            public void onSuccessed(ReturnBase returnBeen) {
                if (returnBeen.isStatus()) {
                    ToastUtils.toast(RecordDetailActivity.this, "上传成功");

                    // The chat notice carries the consultation id, the doctor's name, the number
                    // of files uploaded (for example "3" for three files) and flag "1".
                    if (!TextUtils.isEmpty(identify)) {
                        Map<String, String> data = new HashMap<>();
                        data.put("id", consultationId);
                        data.put("n", HmApplication.getUserInfo().getDocName());
                        data.put("num", String.valueOf(list.size()));
                        data.put("flag", "1");
                        CustomMessage customMessage = new CustomMessage(CustomMessage.Type.MEDICALADVICEUPDATASUCCESS, data);
                        MessageDispatcher.sendMessage2(identify, customMessage);
                    }
                    // The record is reloaded so the new materials appear in the grid; the dialog
                    // is closed by finished.
                    request();
                } else {
                    if (uploadingDialog != null)
                        uploadingDialog.dismiss();
                    ToastUtils.toast(RecordDetailActivity.this, returnBeen.getErrMsg());
                }
            }

            @Override
            public void finished() {
                // Closes the upload dialog whether the upload succeeded or failed.
                if (uploadingDialog != null)
                    uploadingDialog.dismiss();
            }
        });
    }

}
