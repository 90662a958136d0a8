/*
 * Shows a patient's hospital stay records in an expandable list and lets files be uploaded against
 * one record. request() posts docId, mid and pid and fills the adapter, and only one group is kept
 * expanded at a time. Uploading takes two results in a row. Request code 100 delivers the material
 * type ids, date and stay record id, which are kept in fields. After the picture picker returns on
 * request code 200, uploadFiles posts the chosen files with those values, and a successful upload
 * reloads the list through request().
 */
package com.rallefen.hmdoctor.hospitalnew.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.dialog.UpLoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.hospitalnew.adapter.InHosExpandableAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.InHosListBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 住院记录列表
 */
@ContentView(R.layout.activity_hospitallist)
public class HospitalListActivity extends PermissionBaseActivity {
    private InHosExpandableAdapter adapter;
    @ViewInject(R.id.list_record)
    private ExpandableListView listView;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    private UpLoadingDialog uploadingDialog;

    /**
     * mid and pid come from the launching intent. The other four are set only by the request-100
     * result and read later in uploadFiles, so an upload relies on that result having arrived
     * first.
     */
    private String mid,pid,bigTypeId,smallTypeId,materialDate,inhosRecId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("住院记录");
        mid=getIntent().getStringExtra("mid");
        pid=getIntent().getStringExtra("pid");
        listView.setGroupIndicator(null);
        adapter = new InHosExpandableAdapter(this);
        listView.setAdapter(adapter);


        //监听组展开
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override

            public void onGroupExpand(int i) {
                // Every other group is collapsed, so expanding one closes whichever was open. For
                // example, with 3 groups and group 1 expanded, groups 0 and 2 are collapsed.
                int count = listView.getExpandableListAdapter().getGroupCount();

                for (int j = 0; j < count; j++) {
                    if (i != j) {//只保留自己展开
                        listView.collapseGroup(j);
                    }
                }
            }

        });
        request();
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }
    @Event(R.id.btn_titlebar_finish)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK is ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 100:
                bigTypeId=data.getStringExtra("bigTypeId");
                smallTypeId=data.getStringExtra("smallTypeId");
                // The date arrives under the key "data" but is kept as materialDate and sent under
                // that name.
                materialDate=data.getStringExtra("data");
                inhosRecId=data.getStringExtra("inHosRecId");
                // 相机,图库
                requestPermission(new PermissionCallback() {
                    @Override
                    public void granted() {
                        PictureSelector.create(HospitalListActivity.this).openGallery(PictureMimeType.ofAll())
                                .maxSelectNum(9)// 最大图片选择数量
                                .isShowYt(false)//是否显示悦特 默认显示
                                .minSelectNum(1)// 最小选择数量
                                .imageSpanCount(3)// 每行显示个数
                                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                                .previewImage(true)// 是否可预览图片
                                .previewVideo(true)// 是否可预览视频
                                .isCamera(true)// 是否显示拍照按钮
                                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                                .enableCrop(false)// 是否裁剪
                                .compress(false)// 是否压缩
                                .recordVideoSecond(60)//录视频秒数 默认60s
                                .isVideoSingleSelect(true)//视频只选一个
                                .isVideoCompress(true)//是否压缩视频
                                .minVideoLengthCompress(20)
                                .maxVideoLengthCompress(200)
                                .forResult(200);//结果回调onActivityResult code
                    }
                }, 1008);
                break;
            case 200:
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null && selectList.size() > 0) {
                    // Only the first item's type is inspected, and that single type code is then
                    // applied to every selected file.
                    LocalMedia media = selectList.get(0);
                    LogUtil.i("压缩::"+ media.getCompressPath());
                    LogUtil.i("原图::"+  media.getPath());
                    LogUtil.i("裁剪::"+  media.getCutPath());
                    LogUtil.i("类型::"+  media.getPictureType());
                    LogUtil.i("类型::"+  media.getDuration());//时长

                    // A type such as "image/jpeg" splits into two parts: a "video" prefix maps to
                    // file type 4 and "image" to 1. A type without exactly two parts, or with
                    // another prefix, leads to no upload.
                    String[] types = media.getPictureType().split("/");
                    if (types.length==2){
                        if (types[0].equals("video")) {
                            uploadFiles(selectList,"4");
                        } else if (types[0].equals("image")) {
                            uploadFiles(selectList,"1");
                        }
                    }
                }
                break;
        }
    }

    /**
     * 查询当前住院记录
     */
    private void request() {
        // docId comes from the logged-in user held by HmApplication, while mid and pid come from
        // the intent.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryInHospitalsUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("mid", mid);
        params.addStr("pid", pid);
        RequestUtils.sendPost(this, params, new MRequestListener<InHosListBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(InHosListBean bean) {
                dismissLoading();
                // A false status leaves the list unchanged and shows the server's errMsg instead.
                if (bean.status) {
                    // When at least one record is returned, the first group is expanded.
                    if (bean.getInhoses()!=null&&!bean.getInhoses().isEmpty())
                        listView.expandGroup(0);
                    adapter.setmList(bean.getInhoses());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.toast(HospitalListActivity.this, bean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }


    private void uploadFiles(List<LocalMedia> fileList, final String type) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.uploadBzInfoUrl, new RallefenParamsBuilder(this));
        // The mid parameter carries the doctor's id rather than this screen's mid. The stay record
        // id is sent as conRecId.
        params.addStr("mid", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", inhosRecId);
        params.addStr("loginRoleId", "2");
        params.addStr("serviceTypeId", "7");
        // Each file adds one indexed fileTypes entry and one repeated files part. For three files
        // the request carries fileTypes[0] to fileTypes[2], all set to type, and three files
        // entries in the same order.
        for (int i = 0; i < fileList.size(); i++) {
            params.addStr("fileTypes[" + i + "]", type);
            params.addFile("files", fileList.get(i).getPath().toString());
        }
        params.addStr("bigMaterialTypeId", bigTypeId);
        params.addStr("materialTypeId", smallTypeId);
        params.addStr("materialDate", materialDate);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                // A new dialog is made for every upload and kept in the field so that onLoading
                // and the completion callbacks can reach it.
                uploadingDialog = new UpLoadingDialog(HospitalListActivity.this) {
                };
                uploadingDialog.setMessage("正在提交");
                uploadingDialog.setCancelable(false);
                uploadingDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress is the uploaded share as a whole percent. For example, 512 of 2048
                // gives 0.25 × 100 = 25, shown as "25%". Multiplying by 1.0 first makes the
                // division floating-point, so it does not round down to 0 as integer division
                // would.
                uploadingDialog.setProgress((int) (current * 1.0 / total * 100) + "%");
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                if (uploadingDialog != null) {
                    uploadingDialog.dismiss();
                }
                if (returnBase.status) {
                    HintDialog dialog=new HintDialog(HospitalListActivity.this){
                        @Override
                        public void onOkClicked() {
                            // Confirming the success dialog fetches the record list from the
                            // server again before closing the dialog.
                            request();
                            dismiss();
                        }
                    };
                    dialog.setMessage("上传成功");
                    dialog.setCancelable(false);
                    dialog.show();

                } else {
                    ToastUtils.toast(HospitalListActivity.this, returnBase.errMsg);
                }
            }

            @Override
            public void finished() {
                if (uploadingDialog != null) {
                    uploadingDialog.dismiss();
                }
            }
        });
    }


}
