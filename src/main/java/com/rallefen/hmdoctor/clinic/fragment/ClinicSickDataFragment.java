/*
 * Shows the uploaded case materials of one consultation record as a grouped list, and lets the
 * doctor add pictures or videos to it. request() posts to one of two endpoints, chosen by
 * selectAll. It flattens the nested category, subcategory and file response into the shared list
 * that the adapter renders. The list is reloaded on pull-to-refresh, when the viewer returns OK
 * and after a successful upload. Adding files runs through a permission request, the picture
 * selector (request code 100), onActivityResult and uploadFiles. The type ids and date sent with
 * an upload are the fields filled from a request-code-200 result.
 */
package com.rallefen.hmdoctor.clinic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls.Endpoints;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.common.views.MSwipRefreshLayout;
import com.rallefen.hmdoctor.consultation.adapter.ConsulationDatasRecyclerAdapter;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasItem;
import com.rallefen.hmdoctor.picturevideoviewer.activity.PicAndVideoViewerActivity;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ClinicSickDataFragment extends PermissionFragment {
    @ViewInject(R.id.msrl_baserecyclerview)
    private MSwipRefreshLayout refreshLayout;
    @ViewInject(R.id.mrv_basecyclerview)
    private MRecyclerView recyclerView;
    @ViewInject(R.id.include_nodata)
    private View noDataView;
    @ViewInject(R.id.ll_addpic_clinic)
    private View addPicLayout;
    private ConsulationDatasRecyclerAdapter adapter;
    private UpLoadingDialog uploadDialog;
    @ViewInject(R.id.btn_tl)
    private Button titleLeftButton;
    /**
     * Captured in onViewCreated and used later as the context for the upload error toast.
     */
    private Activity activity;
    /**
     * Status code from newInstance; it is read only when flagState is not "0", and then values 0,
     * 1, 2, 6 and 7 show the add-files area.
     */
    private int status;
    private String recId;
    /**
     * Chooses which endpoint and parameter names request() uses, and is forwarded to the viewer
     * activity.
     */
    private boolean selectAll;
    /**
     * Shared with the adapter; request() clears it and refills it with flattened rows, so the
     * adapter must be notified after each change.
     */
    private ArrayList<ConsulationDatasItem> list = new ArrayList<>();
    public boolean reloadPending = false;
    private String serviceTypeId;
    /**
     * A value of "0" forces the add-files area visible whatever the status is.
     */
    private String flagState;
    /**
     * Cached so the layout is inflated and injected only once; a recreated view gets the same root
     * back.
     */
    private View rootView;



    /**
     * The values go into plain fields rather than an arguments Bundle, so they exist only on this
     * instance.
     */
    public static ClinicSickDataFragment newInstance(String recId,int status,String serviceTypeId,boolean selectAll,String flagState) {
        ClinicSickDataFragment fragment = new ClinicSickDataFragment();
        fragment.status = status;
        fragment.recId = recId;
        fragment.serviceTypeId = serviceTypeId;
        fragment.selectAll = selectAll;
        fragment.flagState = flagState;
        return fragment;
    }

    //    获取资料类型特有参数
    private String bigTypeId;
    /**
     * Like bigTypeId, filled only by a request-code-200 result and sent unchanged with every
     * upload; until such a result arrives these fields hold null.
     */
    private String smallTypeId;
    private String materialDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, injection and button styling happen only on the first call; later calls reuse
        // the injected views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_clinicdetail_sickdata, null);
            x.view().inject(this, rootView);
            ButtonStyleUtils.setThemeButton(getActivity(), titleLeftButton, "上传资料");
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter wraps the same list instance that request() rebuilds, so filling that list
        // is enough once notifyDataSetChanged follows.
        adapter = new ConsulationDatasRecyclerAdapter(recyclerView, list, mActivity);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Type 1 rows are the category headers built in request(); only file rows (type 2
                // or 3) open the viewer.
                if (list.get(position).type != 1) {
                    PicOrVideoBean bean = new PicOrVideoBean();
                    bean.setConRecId(recId);
                    bean.setNetWork(true);
                    bean.setCurrentFileId(list.get(position).fileId);
                    bean.setServiceTypeId(serviceTypeId);
                    Intent intent = new Intent(mContext, PicAndVideoViewerActivity.class);
                    intent.putExtra("pic.video.bean", bean);
                    intent.putExtra("selectAll",selectAll);
                    // Request code 121 is matched in onActivityResult, where an OK result reloads
                    // the list.
                    startActivityForResult(intent,121);
                    DateUtils2.playBackTransition(mActivity);
                }
            }
        });

        //这个是隐藏和显示上传资料按钮
        if (!TextUtils.isEmpty(flagState) && flagState.equals("0")) {
            addPicLayout.setVisibility(View.VISIBLE);
        } else {
            // Without flagState "0", status decides visibility: for example status 6 shows the
            // area and status 3 hides it.
            switch (status) {
                case 0:
                case 1:
                case 2:
                case 6:
                case 7:
                    addPicLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    addPicLayout.setVisibility(View.GONE);
                    break;
            }
        }
        // Stored for uploadFiles, which toasts through this field rather than through mContext.
        activity = getActivity();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                request();
            }
        });
        // The first load starts as soon as the view exists and repeats on every onViewCreated.
        request();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * With selectAll it sends id and registId to the all-records endpoint; otherwise it sends
     * docId, conRecId and serviceTypeId. Both replies parse into ConsulationDatasBean.
     */
    public void request() {
        RallefenParams params;
        if (selectAll){
            params=new RallefenParams(Endpoints.selectRecoGuidAllMRsUrl,new RallefenParamsBuilder(mContext));
            params.addStr("id",HmApplication.getUserInfo().getDocId());
            params.addStr("registId",recId);
        }else {
            params = new RallefenParams(Endpoints.selectConZlUrl, new RallefenParamsBuilder(mContext));
            params.addStr("docId", HmApplication.getUserInfo().getDocId());
            params.addStr("conRecId", recId);
            params.addStr("serviceTypeId", serviceTypeId);
        }
        RequestUtils.sendPost(mContext, params, new MRequestListener<ConsulationDatasBean>(mContext) {
            @Override
            public void onStart() {
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onNoNetwork() {
                refreshLayout.setRefreshing(false);
                ToastUtils.toast(mContext, R.string.common_onnonetwork);
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccessed(ConsulationDatasBean bean) {
                refreshLayout.setRefreshing(false);
                // The list is cleared before the status is checked, so a false status leaves an
                // empty list, which notifyDataSetChanged then displays.
                list.clear();
                if (bean.status) {
                    // A null or empty category list shows the no-data view instead of rows.
                    if (bean.conBeanzl == null||bean.conBeanzl.isEmpty()) {
                        noDataView.setVisibility(View.VISIBLE);
                        adapter.refreshState();
                    } else {
                        ArrayList<ConsulationDatasItem> tempList = new ArrayList<>();
                        ArrayList<ConsulationDatasBean.ConBeanzlBean> conBeanzlBeanArrayList=bean.conBeanzl;

                        // Each category yields one header row, then one row per file. For example,
                        // category A with subcategory B holding two files and subcategory C
                        // holding one file gives four rows: header A, B file 1 (type 2), B file 2
                        // (type 3) and C file 1 (type 2).
                        for (int i = 0; i < conBeanzlBeanArrayList.size(); i++) {
                            ConsulationDatasItem Zlitem = new ConsulationDatasItem();
                            Zlitem.type = 1;
                            Zlitem.title1 = conBeanzlBeanArrayList.get(i).materialTypeName;
                            tempList.add(Zlitem);

                            ArrayList<ConsulationDatasBean.ConBeanzlBean.XlListBean> XlBeans=conBeanzlBeanArrayList.get(i).xlList;
                            // A subcategory whose zlList is empty adds no rows, so its name never
                            // appears in the list.
                            for (int j = 0; j < XlBeans.size(); j++) {
                                ArrayList<ConsulationDatasBean.ConBeanzlBean.XlListBean.ZlListBean> datasBeans=XlBeans.get(j).zlList;
                                for(int q=0;q<datasBeans.size();q++){
                                    ConsulationDatasItem item = new ConsulationDatasItem();
                                    // Type 2 marks the first file of each subcategory, and type 3
                                    // marks the files that follow it within the same subcategory.
                                    if(q==0){
                                        item.type = 2;
                                    }else {
                                        item.type = 3;
                                    }
                                    item.title1 = conBeanzlBeanArrayList.get(i).materialTypeName;
                                    item.title2 = XlBeans.get(j).materialTypeNamex;
                                    item.time = datasBeans.get(q).materialDate;
                                    item.fileId = datasBeans.get(q).fileId;
                                    item.isBr = datasBeans.get(q).isBr;
                                    item.fileType=datasBeans.get(q).fileType;
                                    item.fileLength=datasBeans.get(q).fileLength;
                                    // materialId is turned into a String by concatenating it with
                                    // an empty string.
                                    item.materialId=datasBeans.get(q).materialId+"";
                                    tempList.add(item);
                                }
                            }
                        }
                        // Rows are collected in tempList and appended in one step once the whole
                        // response has been walked.
                        list.addAll(tempList);
                        noDataView.setVisibility(View.GONE);
                        adapter.refreshState();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                    ToastUtils.toast(mContext, bean.getErrMsg());
                }

            }

            @Override
            public void finished() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * xUtils binds this method to clicks on the add-files layout through the annotation.
     */
    @Event(R.id.ll_addpic_clinic)
    private void addPic(View view) {
        // Request code 1008 identifies the permission request; the selector opens only from the
        // granted() callback.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                // The selector allows 1 to 9 items in multi-select mode, with the camera button,
                // no crop and no compression, single-select videos and 60-second recording. Its
                // result comes back to onActivityResult with code 100.
                PictureSelector.create(ClinicSickDataFragment.this)
                        .openGallery(PictureMimeType.ofAll())// 全部.PictureMimeType.ofAll(),图片.ofImage(),视频.ofVideo(),音频.ofAudio()
                        .maxSelectNum(9)// 最大图片选择数量
                        .isShowYt(false)
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(3)// 每行显示个数
                        .selectionMode(2)// 多选
                        .previewImage(true)// 是否可预览图片
                        .previewVideo(true)// 是否可预览视频
                        .isCamera(true)// 是否显示拍照按钮
                        .isZoomAnim(true)// 图片列表点击 缩放效果
                        .sizeMultiplier(0.5f)
                        // glide 加载图片大小 0~1更流畅

                        .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径

                        .enableCrop(false)// 是否裁剪
                        .compress(false)// 是否压缩

                        .recordVideoSecond(60)// 录制视频秒数
                        .isVideoSingleSelect(true)// 视频是否单选
                        .isVideoCompress(true)
                        .minVideoLengthCompress(20)
                        .maxVideoLengthCompress(200)
                        .forResult(100);// 结果回调onActivityResult code
            }
        }, 1008);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Three request codes are handled: 121 (viewer closed), 100 (media picked) and 200
        // (material type and date chosen). Each one acts only on RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == 121) {
            request();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

            // The first item's type string alone decides the upload type for the whole selection.
            // For example, "video/mp4" splits into "video" and "mp4" and sends "4", and
            // "image/jpeg" sends "1". Any other value, or one that does not split into exactly two
            // parts, uploads nothing.
            if (selectList != null && selectList.size() > 0) {
                LocalMedia media = selectList.get(0);
                LogUtil.i("压缩::" + media.getCompressPath());
                LogUtil.i("原图::" + media.getPath());
                LogUtil.i("裁剪::" + media.getCutPath());
                LogUtil.i("类型::" + media.getPictureType());
                LogUtil.i("类型::" + media.getDuration());
                String[] contentTypes = media.getPictureType().split("/");
                if (contentTypes.length == 2) {
                    if (contentTypes[0].equals("video")) {
                        uploadFiles(selectList, "4");
                    } else if (contentTypes[0].equals("image")) {
                        uploadFiles(selectList, "1");

                    }
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            // The chosen type ids and date are stored for the next uploadFiles call, and the
            // selector then opens with the same settings as addPic.
            bigTypeId = data.getStringExtra("bigTypeId");
            smallTypeId = data.getStringExtra("smallTypeId");
            materialDate = data.getStringExtra("data");
            LogUtil.i("REQUEST_DATATYPE" + bigTypeId + "," + smallTypeId + "," + materialDate);

            requestPermission(new PermissionCallback() {
                @Override
                public void granted() {
                    PictureSelector.create(ClinicSickDataFragment.this)
                            .openGallery(PictureMimeType.ofAll())// 全部.PictureMimeType.ofAll(),图片.ofImage(),视频.ofVideo(),音频.ofAudio()
                            .maxSelectNum(9)// 最大图片选择数量
                            .isShowYt(false)
                            .minSelectNum(1)// 最小选择数量
                            .imageSpanCount(3)// 每行显示个数
                            .selectionMode(2)// 多选
                            .previewImage(true)// 是否可预览图片
                            .previewVideo(true)// 是否可预览视频
                            .isCamera(true)// 是否显示拍照按钮
                            .isZoomAnim(true)// 图片列表点击 缩放效果
                            .sizeMultiplier(0.5f)
                            // glide 加载图片大小 0~1更流畅

                            .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径

                            .enableCrop(false)// 是否裁剪
                            .compress(false)// 是否压缩

                            .recordVideoSecond(60)// 录制视频秒数
                            .isVideoSingleSelect(true)// 视频是否单选
                            .isVideoCompress(true)
                            .minVideoLengthCompress(20)
                            .maxVideoLengthCompress(200)
                            .forResult(100);// 结果回调onActivityResult code

                }
            }, 1008);
        }
    }


    /**
     * Each file is added under the same "files" key, with a matching indexed fileTypes entry that
     * carries the one type. For example, three images give fileTypes[0] to fileTypes[2], all set
     * to "1". The type ids, date and service type go alongside, and loginRoleId is always "2".
     */
    private void uploadFiles(List<LocalMedia> list, String type) {
        RallefenParams params = new RallefenParams(Endpoints.uploadBzInfoUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("mid", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", recId);
        params.addStr("loginRoleId", "2");
        for (int i = 0; i < list.size(); i++) {
            params.addStr("fileTypes[" + i + "]", type);
            params.addFile("files", list.get(i).getPath().toString());
        }
        params.addStr("bigMaterialTypeId", bigTypeId);
        params.addStr("materialTypeId", smallTypeId);
        params.addStr("materialDate", materialDate);
        params.addStr("serviceTypeId", serviceTypeId);

        RequestUtils.sendPost(getContext(), params, new MRequestListener<ReturnBase>(getActivity()) {
            @Override
            public void onStart() {
                // The dialog is made non-cancelable so it stays up until finished() or
                // onSuccessed() dismisses it.
                uploadDialog = new UpLoadingDialog(getContext()) {
                };
                uploadDialog.setMessage("正在提交");
                uploadDialog.setCancelable(false);
                uploadDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The percentage is truncated to an int: current 512 of total 2048 gives 0.25 ×
                // 100 = "25%".
                String progress = (int) (current * 1.0 / total * 100.0) + "%";
                uploadDialog.setProgress(progress);
            }

            @Override
            public void finished() {
                // Dismissing here as well as in onSuccessed closes the dialog on the failure paths
                // too.
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
            }

            @Override
            public void onSuccessed(ReturnBase bean) {
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                // On success a non-cancelable hint dialog appears, and the list reloads only when
                // its OK button is pressed.
                if (bean.status) {
                    HintDialog dialog = new HintDialog(getContext()) {
                        @Override
                        public void onOkClicked() {
                            if (uploadDialog != null) {
                                uploadDialog.dismiss();
                            }
                            request();
                            dismiss();
                        }
                    };
                    dialog.setMessage("上传成功");
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    ToastUtils.toast(activity, bean.errMsg);
                }
            }
        });
    }

}
