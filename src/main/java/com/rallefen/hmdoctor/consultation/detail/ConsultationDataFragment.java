/*
 * Lists the materials of one consultation record, grouped by category, and lets the doctor open
 * items, open a chart screen and upload new images or videos. request() fetches a three-level tree
 * of categories, groups and files and flattens it into header rows and file rows in list, which
 * the adapter shares. Uploading is a chain of screen results. The top button opens
 * DataTypeActivity under code 200, and its chosen categories and date are kept in fields. A
 * permission check then opens the picker under code 100, and its result calls uploadFiles(), which
 * reads those fields. Coming back from the viewer (code 121) or confirming a successful upload
 * reloads the list.
 */
package com.rallefen.hmdoctor.consultation.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.common.views.MSwipRefreshLayout;
import com.rallefen.hmdoctor.consultation.activity.ConsulationGraphActivity;
import com.rallefen.hmdoctor.consultation.activity.DataTypeActivity;
import com.rallefen.hmdoctor.consultation.adapter.ConsulationDatasRecyclerAdapter;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasItem;
import com.rallefen.hmdoctor.picturevideoviewer.activity.PicAndVideoViewerActivity;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 会诊资料列表
 */

public class ConsultationDataFragment extends PermissionFragment {

    //会诊记录id
    private String conRecId;
    /**
     * Kept across onCreateView calls so the inflated layout and its injected views are reused
     * rather than rebuilt.
     */
    private View rootView;
    @ViewInject(R.id.btn_tl)
    private Button topButton;
    @ViewInject(R.id.include_nodata)
    private View noDataView;
    @ViewInject(R.id.msrl_baserecyclerview)
    private MSwipRefreshLayout refreshLayout;
    @ViewInject(R.id.mrv_basecyclerview)
    private MRecyclerView recyclerView;
    private ConsulationDatasRecyclerAdapter adapter;
    /**
     * The adapter holds this same list instance, so request() clears and refills it in place and
     * then calls notifyDataSetChanged instead of passing a new list.
     */
    private ArrayList<ConsulationDatasItem> list = new ArrayList<>();
    public boolean dataLoaded = false;

    /**
     * conRecId is set on the instance itself; after the system recreates the fragment it comes
     * back only through the saved state that onCreateView reads.
     */
    public static ConsultationDataFragment newInstance(String conRecId) {
        ConsultationDataFragment consultationDataFragment = new ConsultationDataFragment();
        consultationDataFragment.conRecId = conRecId;
        return consultationDataFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and xUtils injection happen on the first call only; later calls return the
        // same root view with the fields already bound.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_condetaildata, null);
            x.view().inject(this, rootView);
        }
        // Reads back the conRecId written by onSaveInstanceState, for the case where the fragment
        // was rebuilt without going through newInstance.
        if (savedInstanceState != null) {
            LogUtil.i("onRestoreInstanceState:");
            conRecId = savedInstanceState.getString("conRecId");
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.i("onSaveInstanceState");
        outState.putString("conRecId", conRecId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters. The adapter is built around list and item clicks are hooked up. Swipe
        // refresh is then bound to request(), and only after that does the first load start.
        adapter = new ConsulationDatasRecyclerAdapter(recyclerView, list, mActivity);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Type 1 rows are category headers with no file, so only type 2 and 3 rows open
                // the viewer. The viewer loads the consultation's files over the network and
                // starts at the clicked fileId.
                if (list.get(position).type != 1) {
                    PicOrVideoBean bean = new PicOrVideoBean();
                    bean.setConRecId(conRecId);
                    bean.setNetWork(true);
                    bean.setCurrentFileId(list.get(position).fileId);

                    Intent intent = new Intent(mContext, PicAndVideoViewerActivity.class);
                    intent.putExtra("pic.video.bean", bean);
                    // Code 121 is matched in onActivityResult, where a RESULT_OK reloads the list.
                    startActivityForResult(intent, 121);

                    DateUtils2.playBackTransition(mActivity);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                request();
            }
        });
        request();
        // Only the label is set here; the button's visibility is decided by each response from the
        // consultation status.
        ButtonStyleUtils.setThemeButton(getActivity(), topButton, "补充资料");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Posts the doctor id and conRecId and rebuilds the whole list from the reply. The refresh
     * spinner is turned on at start and turned off on success, on failure and when there is no
     * network.
     */
    public void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.selectConZlUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", conRecId);
        RequestUtils.sendPost(mContext, params, new MRequestListener<ConsulationDatasBean>(mContext) {

            @Override
            public void onStart() {
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccessed(ConsulationDatasBean bean) {
                refreshLayout.setRefreshing(false);

                // When status is false the old rows stay on screen and only the error message is
                // shown as a toast.
                if (bean.status) {
                    list.clear();

                    if ((bean.conBeanzl != null) && !bean.conBeanzl.isEmpty()) {

                        // Rows are collected in a temporary list and added to list in one step
                        // once all three loops have finished.
                        ArrayList<ConsulationDatasItem> tmpList = new ArrayList<>();
                        ArrayList<ConsulationDatasBean.ConBeanzlBean> xlTypeList = bean.conBeanzl;
                        for (int i = 0; i < xlTypeList.size(); i++) {

                            ConsulationDatasItem consulationDatasItemtitle1 = new ConsulationDatasItem();
                            consulationDatasItemtitle1.type = 1;
                            consulationDatasItemtitle1.title1 = xlTypeList.get(i).materialTypeName;
                            tmpList.add(consulationDatasItemtitle1);

                            ArrayList<ConsulationDatasBean.ConBeanzlBean.XlListBean> xlTypeYeGroupList = xlTypeList.get(i).xlList;
                            for (int j = 0; j < xlTypeYeGroupList.size(); j++) {

                                ArrayList<ConsulationDatasBean.ConBeanzlBean.XlListBean.ZlListBean> xlTypeYeList = xlTypeYeGroupList.get(j).zlList;
                                // Example of the flattening: category A with group G1 holding
                                // files f1 and f2 and group G2 holding f3 gives four rows: header
                                // A, f1 as type 2, f2 as type 3, and f3 as type 2. Type 2 marks
                                // the first file of each group and type 3 every later one, and
                                // each file row also carries its category and group names.
                                for (int k = 0; k < xlTypeYeList.size(); k++) {
                                    ConsulationDatasItem consulationDatasItem = new ConsulationDatasItem();
                                    if (k == 0) {
                                        consulationDatasItem.type = 2;
                                    } else {
                                        consulationDatasItem.type = 3;
                                    }
                                    consulationDatasItem.title1 = xlTypeList.get(i).materialTypeName;
                                    consulationDatasItem.title2 = xlTypeYeGroupList.get(j).materialTypeNamex;
                                    consulationDatasItem.time = xlTypeYeList.get(k).materialDate;
                                    consulationDatasItem.fileId = xlTypeYeList.get(k).fileId;
                                    consulationDatasItem.isBr = xlTypeYeList.get(k).isBr;
                                    consulationDatasItem.fileType = xlTypeYeList.get(k).fileType;
                                    consulationDatasItem.fileLength = xlTypeYeList.get(k).fileLength;
                                    // Appending an empty string stores materialId as text on the
                                    // row.
                                    consulationDatasItem.materialId = xlTypeYeList.get(k).materialId + "";
                                    tmpList.add(consulationDatasItem);
                                }
                            }
                        }
                        list.addAll(tmpList);
                        noDataView.setVisibility(View.GONE);
                        // Both branches tell the adapter that loading has ended; they differ only
                        // in whether the no-data view is shown.
                        adapter.onDataLoaded();
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                        adapter.onDataLoaded();
                    }
                    adapter.notifyDataSetChanged();
                    // The button for adding material shows only while the consultation status id
                    // is below 5; for example, status 4 shows it and status 5 hides it.
                    if (bean.getConStatusId() < 5) {
                        topButton.setVisibility(View.VISIBLE);
                    } else {
                        topButton.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.toast(mContext, bean.getErrMsg());
                }
            }
            @Override
            public void finished() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }
        });
    }

    /**
     * Tapping the no-data view runs the load again.
     */
    @Event(value = R.id.include_nodata, type = View.OnClickListener.class)
    private void onClickNoNetwork(View v) {
        request();
    }

    /**
     * Opens the chart screen for this consultation record, passing conRecId under the key
     * extra.conrecid.
     */
    @Event(value = R.id.btn_condatadraw, type = View.OnClickListener.class)
    private void toGraphActivity(View v) {
        Intent intent = new Intent(mContext, ConsulationGraphActivity.class);
        intent.putExtra("extra.conrecid", this.conRecId);
        CommonUtils.startActivity(mActivity, intent);
        DateUtils2.playBackTransition(mActivity);
    }

    /**
     * This is the first step of an upload. The category screen's choice comes back under code 200
     * and is handled in onActivityResult.
     */
    @Event(value = R.id.btn_tl, type = View.OnClickListener.class)
    private void addPic(View v) {
        Intent intent = new Intent(mContext, DataTypeActivity.class);
        startActivityForResult(intent, 200);
        DateUtils2.playBackTransition(mActivity);
    }

    /**
     * Handles three result codes. 200 stores the chosen category and opens the picker. 100 uploads
     * the picked media. 121 reloads after the viewer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 is the picker's result. Only the first selected item's MIME type decides the
        // type code sent for every file in the selection: "4" for video and "1" for image.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

            if (selectList != null && selectList.size() > 0) {
                LocalMedia localMedia = selectList.get(0);
                LogUtil.i("压缩::" + localMedia.getCompressPath());
                LogUtil.i("原图::" + localMedia.getPath());
                LogUtil.i("裁剪::" + localMedia.getCutPath());
                LogUtil.i("类型::" + localMedia.getPictureType());
                LogUtil.i("类型::" + localMedia.getDuration());

                // The MIME type is split on '/', so "video/mp4" gives ["video", "mp4"]. A value
                // that does not split into exactly two parts, or whose first part is neither video
                // nor image, leads to no upload.
                String[] pictureTypes = localMedia.getPictureType().split("/");
                if (pictureTypes.length == 2) {
                    if (pictureTypes[0].equals("video")) {
                        uploadFiles(selectList, "4");
                    } else if (pictureTypes[0].equals("image")) {
                        uploadFiles(selectList, "1");
                    }
                }
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            // These values wait in fields until the picker result arrives later, at which point
            // uploadFiles() sends them.
            bigTypeId = data.getStringExtra("bigTypeId");
            smallTypeId = data.getStringExtra("smallTypeId");
            materialDate = data.getStringExtra("data");

            LogUtil.i("REQUEST_DATATYPE" + bigTypeId + "," + smallTypeId + "," + materialDate);
            // The picker opens only when the permission callback reports granted for request 1008.
            // It allows one to nine items, camera capture, and preview of images and videos,
            // without crop or compression, and reports back under code 100.
            requestPermission(new PermissionCallback() {
                @Override
                public void granted() {
                    PictureSelector.create(ConsultationDataFragment.this)
                            .openGallery(PictureMimeType.ofAll())
                            .maxSelectNum(9)
                            .isShowYt(false)
                            .minSelectNum(1)
                            .imageSpanCount(3)
                            .selectionMode(2)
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
                            .isVideoCompress(true)
                            .minVideoLengthCompress(20)
                            .maxVideoLengthCompress(200)
                            .forResult(100);
                }
            }, 1008);
        }

        // This check is separate from the chain above, so a RESULT_OK from the viewer under code
        // 121 reloads the list.
        if (resultCode == Activity.RESULT_OK && requestCode == 121) {
            request();
        }
    }

    /**
     * Filled from the category screen's result under code 200 and sent with the next upload; they
     * stay null until that screen has returned.
     */
    private String bigTypeId;
    private String smallTypeId;
    private String materialDate;
    /**
     * A new dialog is created in each upload's onStart. It is dismissed in finished(), when the
     * reply has a false status, or when the success dialog is confirmed.
     */
    private UpLoadingDialog uploadingDialog;

    /**
     * 上传所选资料文件
     */
    private void uploadFiles(List<LocalMedia> mSelectedPictures, String type) {

        // Every selected file goes under the same form field, files, and each is paired with an
        // indexed fileTypes entry holding the same type code. The stored category ids and date are
        // added after the files.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.uploadBzInfoUrl,
                new RallefenParamsBuilder(mActivity));
        params.addStr("mid", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", conRecId);
        params.addStr("loginRoleId", "2");
        for (int i = 0; i < mSelectedPictures.size(); i++) {
            String path = mSelectedPictures.get(i).getPath();
            // String.format gives fileTypes[0], fileTypes[1] and so on, so three files send three
            // type entries in the same order as the files.
            params.addStr(String.format("fileTypes[%s]", i), type);
            params.addFile("files", path);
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
                // Progress is shown as a whole percent; for example, 512 of 2048 bytes gives 0.25
                // × 100 = 25%.
                uploadingDialog.setProgress((int) (current * 1.0 / total * 100) + "%");
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                // On success a non-cancelable hint dialog is shown. Confirming it dismisses the
                // progress dialog if one is present, reloads the list, and then closes the hint.
                if (returnBase.status) {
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
                    if (uploadingDialog != null) {
                        uploadingDialog.dismiss();
                    }
                    showErrorDialog(returnBase.errMsg);
                }
            }

            @Override
            public void finished() {
                // Closes the progress dialog once the request has ended.
                if (uploadingDialog != null) {
                    uploadingDialog.dismiss();
                }
            }

        });

    }


    /**
     * 显示上传失败提示框
     */
    private void showErrorDialog(String errMsg) {
        // Confirming only closes the dialog and plays the forward transition; nothing is retried
        // or reloaded.
        HintDialog hintDialog = new HintDialog(mActivity) {
            @Override
            public void onOkClicked() {
                dismiss();
                DateUtils2.playForwardTransition(mActivity);
            }

        };
        hintDialog.setMessage(errMsg);
        hintDialog.show();
    }
}
