/*
 * Shows the materials attached to a remote consultation record as one flat list built from a
 * three-level server response, and lets the doctor open an item in a viewer or upload new pictures
 * or videos. loadData wires the adapter and the refresh listener, then calls request, which posts
 * to the materials endpoint and refills the shared list field in place. Uploading is a chain
 * through onActivityResult: code 200 brings back the material types and date from
 * DataTypeActivity, then, once permission is granted, the picture selector returns with code 100
 * and uploadFiles posts the selection. A RESULT_OK return from the viewer (code 121) and a
 * confirmed upload both reload the list.
 */
package com.rallefen.hmdoctor.remoteroom.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.dialog.UpLoadingDialog;
import com.rallefen.hmdoctor.common.fragment.LazyLoadFragment;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.common.views.MSwipRefreshLayout;
import com.rallefen.hmdoctor.consultation.activity.DataTypeActivity;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasItem;
import com.rallefen.hmdoctor.picturevideoviewer.activity.PicAndVideoViewerActivity;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoBean;
import com.rallefen.hmdoctor.remotebtype.adapter.RemoteDataAdapter;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class RemoteDataFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener, BaseRecyclerAdapter.OnItemClickListener {
    @ViewInject(R.id.msrl_data)
    private MSwipRefreshLayout swipeRefresh;
    @ViewInject(R.id.mrv_data)
    private MRecyclerView recyclerView;
    @ViewInject(R.id.include_nodata)
    private View noDataView;
    /**
     * The adapter is built on this same ArrayList, so request clears and refills it instead of
     * replacing it, and the adapter shows the new rows after notifyDataSetChanged.
     */
    private ArrayList<ConsulationDatasItem> list = new ArrayList<>();
    private RemoteDataAdapter adapter;
    /**
     * Set directly by newInstance and also kept in the arguments; loadData reads them back from
     * the arguments when the fields are null, as happens when the system recreates the fragment.
     */
    private String recId;
    private String serviceTypeId;
    @ViewInject(R.id.btn_tl)
    private Button uploadButton;
    @ViewInject(R.id.v_addpic)
    private View addPicView;
    /**
     * Assigned only in the code-200 branch of onActivityResult and read by uploadFiles, so the
     * type and date choice has to come before the gallery pick.
     */
    private String bigTypeId, smallTypeId;
    private String materialDate;
    /**
     * Created in the upload listener's onStart and shared by the progress, success and finished
     * callbacks.
     */
    private UpLoadingDialog uploadingDialog;

    public static RemoteDataFragment newInstance(String recId, String serviceTypeId) {
        RemoteDataFragment fragment = new RemoteDataFragment();
        fragment.recId = recId;
        fragment.serviceTypeId = serviceTypeId;
        Bundle args = new Bundle();
        args.putString("recId", recId);
        args.putString("serviceTypeId", serviceTypeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_remotedata;
    }


    @Override
    protected void loadData() {
        // Only the null check on recId decides the restore, so both values are reloaded together
        // from the same Bundle.
        if (recId == null && getArguments() != null) {
            recId = getArguments().getString("recId");
            serviceTypeId = getArguments().getString("serviceTypeId");
        }
        // A new adapter is made on every loadData call, each bound to the same list field.
        adapter = new RemoteDataAdapter(recyclerView, list, mContext);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(this);
        adapter.setOnItemClickListener(this);
        LogUtil.i("===============================");
        request();
    }

    /**
     * Posts the doctor id, service type and consultation record id; the listener's onStart and
     * finished turn the refresh spinner on and off around the call.
     */
    private void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.selectConZlUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("serviceTypeId", serviceTypeId);
        params.addStr("conRecId", recId);
        RequestUtils.sendPost(mContext, params, new MRequestListener<ConsulationDatasBean>(mContext) {

            @Override
            public void onStart() {
                swipeRefresh.setRefreshing(true);
            }

            @Override
            public void onSuccessed(ConsulationDatasBean consulationDatasBean) {
                // On a false status only a toast is shown, and the rows already in the list stay
                // as they were.
                if (consulationDatasBean.status) {
                    // The list is cleared before the emptiness check, so an empty or null
                    // conBeanzl leaves it empty and shows the no-data view.
                    list.clear();
                    if (consulationDatasBean.conBeanzl != null && !consulationDatasBean.conBeanzl.isEmpty()) {
                        // Flattens type, sub type and file into rows: a type with two sub types
                        // holding 2 and 1 files gives a type-1 header, then type 2, type 3, type
                        // 2, four rows in all.
                        ArrayList<ConsulationDatasItem> tmp = new ArrayList<>();
                        ArrayList<ConsulationDatasBean.ConBeanzlBean> listXl = consulationDatasBean.conBeanzl;
                        for (int i = 0; i < listXl.size(); i++) {
                            ConsulationDatasItem itemParent = new ConsulationDatasItem();
                            itemParent.type = 1;
                            itemParent.title1 = listXl.get(i).materialTypeName;
                            tmp.add(itemParent);
                            ArrayList<ConsulationDatasBean.ConBeanzlBean.XlListBean> listZl = listXl.get(i).xlList;
                            for (int j = 0; j < listZl.size(); j++) {
                                ArrayList<ConsulationDatasBean.ConBeanzlBean.XlListBean.ZlListBean> listFile = listZl.get(j).zlList;
                                for (int k = 0; k < listFile.size(); k++) {
                                    ConsulationDatasItem itemChild = new ConsulationDatasItem();
                                    // first file of a sub type carries the sub type header
                                    if (k == 0) {
                                        itemChild.type = 2;
                                    } else {
                                        itemChild.type = 3;
                                    }
                                    // Each file row copies both type names, so a row can be drawn
                                    // without looking at its header rows.
                                    itemChild.title1 = listXl.get(i).materialTypeName;
                                    itemChild.title2 = listZl.get(j).materialTypeNamex;
                                    itemChild.time = listFile.get(k).materialDate;
                                    itemChild.fileId = listFile.get(k).fileId;
                                    itemChild.isBr = listFile.get(k).isBr;
                                    itemChild.fileType = listFile.get(k).fileType;
                                    itemChild.fileLength = listFile.get(k).fileLength;
                                    // Concatenating with an empty string turns materialId into the
                                    // String the item field holds.
                                    itemChild.materialId = listFile.get(k).materialId + "";
                                    tmp.add(itemChild);
                                }

                            }
                        }
                        noDataView.setVisibility(View.GONE);
                        list.addAll(tmp);
                        adapter.notifyDataSetChanged();
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }

                    ButtonStyleUtils.setThemeButton(getActivity(), uploadButton, "上传资料");
                    // Only a consultation status below 4 shows the add-picture area; 4 or higher
                    // hides it.
                    if (consulationDatasBean.getConStatusId() < 4) {
                        addPicView.setVisibility(View.VISIBLE);
                    } else {
                        addPicView.setVisibility(View.GONE);
                    }
                } else {
                    // Keeps the error text on the screen as a toast and leaves the list and the
                    // no-data view unchanged.
                    ToastUtils.toast(mContext, consulationDatasBean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        request();
    }


    @Override
    public void onItemClick(View view, int position) {
        // Rows of type 1 are type headers and open nothing; any file row opens the viewer on its
        // fileId for this record.
        if (list.get(position).type != 1) {
            PicOrVideoBean picOrVideoBean = new PicOrVideoBean();
            picOrVideoBean.setConRecId(recId);
            picOrVideoBean.setNetWork(true);
            picOrVideoBean.setCurrentFileId(list.get(position).fileId);
            picOrVideoBean.setServiceTypeId(serviceTypeId);
            Intent intent = new Intent(mContext, PicAndVideoViewerActivity.class);
            intent.putExtra("pic.video.bean", picOrVideoBean);
            // Code 121 leads to a reload in onActivityResult when the viewer returns RESULT_OK.
            startActivityForResult(intent, 121);
            DateUtils2.playBackTransition(mActivity);
        }
    }

    @Event({R.id.btn_tl})
    private void addPic(View view) {
        Intent intent = new Intent(mContext, DataTypeActivity.class);
        // Code 200 starts the upload chain; its result stores the type ids and date before the
        // gallery is opened.
        startActivityForResult(intent, 200);
        DateUtils2.playBackTransition(mActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the result of the picture selector opened in the code-200 branch below.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                // Only the first item's MIME type decides the file type for the whole selection:
                // "video/mp4" splits into "video" and "mp4" and sends "4", an "image/…" type sends
                // "1", and any other shape uploads nothing.
                LocalMedia media = selectList.get(0);
                LogUtil.i("压缩::" + media.getCompressPath());
                LogUtil.i("原图::" + media.getPath());
                LogUtil.i("裁剪::" + media.getCutPath());
                LogUtil.i("类型::" + media.getPictureType());
                LogUtil.i("类型::" + media.getDuration());
                String[] mimeType = media.getPictureType().split("/");
                if (mimeType.length == 2) {
                    if (mimeType[0].equals("video")) {
                        uploadFiles(selectList, "4");
                    } else if (mimeType[0].equals("image")) {
                        uploadFiles(selectList, "1");
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            // The material date comes back under the extra key "data".
            bigTypeId = data.getStringExtra("bigTypeId");
            smallTypeId = data.getStringExtra("smallTypeId");
            materialDate = data.getStringExtra("data");

            // The gallery opens only from the granted callback, under permission request code
            // 1008.
            requestPermission(new PermissionFragment.PermissionCallback() {
                @Override
                public void granted() {
                    // Allows one to nine items of any media type plus the camera, without crop or
                    // compression, and returns them with code 100.
                    PictureSelector.create(RemoteDataFragment.this)
                            .openGallery(PictureMimeType.ofAll())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                            .maxSelectNum(9)// 最大图片选择数量
                            .isShowYt(false)
                            .minSelectNum(1)// 最小选择数量
                            .imageSpanCount(3)// 每行显示个数
                            .selectionMode(2)// 多选 or 单选PictureConfig.MULTIPLE : PictureConfig.SINGLE
                            .previewImage(true)// 是否可预览图片
                            .previewVideo(true)// 是否可预览视频
                            .isCamera(true)// 是否显示拍照按钮
                            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                            .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                            .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                            .enableCrop(false)// 是否裁剪
                            .compress(false)// 是否压缩
                            .recordVideoSecond(60)//视频秒数
                            .isVideoSingleSelect(true)//视频只能选择一个
                            .isVideoCompress(true)//是否进入压缩界面
                            .minVideoLengthCompress(20) //第一次进入开始检测的多少秒数值
                            .maxVideoLengthCompress(200) //最大限制视频秒
                            .forResult(100);//结果回调onActivityResult code
                }
            }, 1008);
        }
        // A separate if rather than another else-if; code 121 comes from the viewer opened in
        // onItemClick.
        if (resultCode == Activity.RESULT_OK && requestCode == 121) {
            request();
        }
    }

    /**
     * Posts every selected file in one request, tagged with the doctor id as "mid", role "2" and
     * the stored type ids and date.
     */
    private void uploadFiles(List<LocalMedia> selectList, String fileType) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.uploadBzInfoUrl, new RallefenParamsBuilder(mActivity));
        params.addStr("mid", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", recId);
        params.addStr("loginRoleId", "2");
        params.addStr("serviceTypeId", serviceTypeId);
        //1== 图片  4 == 视频
        for (int i = 0; i < selectList.size(); i++) {
            // Each file gets an indexed type entry, all with the same value, and a part under the
            // shared "files" key; three images give fileTypes[0] to fileTypes[2] set to "1" and
            // three "files" parts.
            params.addStr("fileTypes[" + i + "]", fileType);
            params.addFile("files", selectList.get(i).getPath().toString());
        }
        params.addStr("bigMaterialTypeId", bigTypeId);
        params.addStr("materialTypeId", smallTypeId);
        params.addStr("materialDate", materialDate);

        RequestUtils.sendPost(mActivity, params, new MRequestListener<ReturnBase>(mActivity) {


            @Override
            public void onStart() {
                uploadingDialog = new UpLoadingDialog(mActivity) {
                };
                uploadingDialog.setMessage("正在提交");
                uploadingDialog.setCancelable(false);
                uploadingDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Works in double so the ratio is not cut to zero by integer division: 512 of 2048
                // bytes gives 1.0 * 512 / 2048 * 100 = 25, shown as "25%".
                uploadingDialog.setProgress((int) (1.0 * current / total * 100) + "%");

            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                if (returnBase.status) {
                    // The upload dialog stays up behind this hint; pressing OK closes it, reloads
                    // the list and closes the hint.
                    HintDialog hintDialog = new HintDialog(mActivity) {
                        @Override
                        public void onOkClicked() {
                            if (uploadingDialog != null) {
                                uploadingDialog.dismiss();
                            }
                            request();
                            dismiss();
                        }
                    };
                    hintDialog.setMessage("上传成功");
                    hintDialog.setCancelable(false);
                    hintDialog.show();

                } else {
                    // On a failed status the dialog is closed at once and the server's message is
                    // shown.
                    if (uploadingDialog != null) {
                        uploadingDialog.dismiss();
                    }
                    ToastUtils.toast(mActivity, returnBase.errMsg);
                }
            }

            @Override
            public void finished() {
                // Also closes the dialog here, so it is closed whichever result branch ran; the
                // null check covers a finish with no onStart.
                if (uploadingDialog != null) {
                    uploadingDialog.dismiss();
                }
            }
        });


    }
}
