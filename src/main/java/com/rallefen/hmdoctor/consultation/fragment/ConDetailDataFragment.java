/*
 * Shows the materials of one consultation record, identified by conRecId, as a flat grouped list
 * and lets the doctor upload more images to it. request posts SELECT_CONZL, with isRequest
 * blocking overlapping calls. It turns the nested response into ConsulationDatasItem rows whose
 * type marks a group heading (1), the first file of a subgroup (2) or any later file (3). Adding
 * material chains two activity results: DataTypeActivity returns the type ids and a date, then
 * MultiImageSelectorActivity returns image paths, and requestCon uploads them and reloads the
 * list. A receiver registered in onViewCreated reloads the list when a DATA_PIC_REFRESH broadcast
 * names this conRecId. The loading, noNetwork, success and nodata helpers switch the overlay
 * views, and all except loading clear isRequest.
 */
package com.rallefen.hmdoctor.consultation.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.rallefen.filemanager.imageselect.MultiImageSelectorActivity;
import com.rallefen.hmdoctor.BaseFragment;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.activity.ImgBrowAcitivity;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.dialog.UpLoadingDialog;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.utils.ReceiveAction;
import com.rallefen.hmdoctor.common.views.MyListView;
import com.rallefen.hmdoctor.consultation.activity.ConsulationGraphActivity;
import com.rallefen.hmdoctor.consultation.activity.DataTypeActivity;
import com.rallefen.hmdoctor.consultation.adapter.ConsulationDatasAdapter;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasItem;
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
 * 邀请详情的资料过程-Fragment
 */
public class ConDetailDataFragment extends BaseFragment {
    /**
     * Rebuilt in every onViewCreated, so the list is filled again by the request that follows.
     */
    private ConsulationDatasAdapter adapter;
    /**
     * Cached so later onCreateView calls return the same view and injection runs only once.
     */
    private View rootView;
    @ViewInject(R.id.include_loading)
    private View viewLoading;// 加载中
    @ViewInject(R.id.include_nonetwork)
    private View viewNonetwork;// 没有网络
    @ViewInject(R.id.include_nodata)
    private View viewNodata;// 空数据
    @ViewInject(R.id.btn_addpic)
    private Button addFile;// 添加会诊资料按钮
    @ViewInject(R.id.lv_medata)
    private MyListView lv;// 列表listview
    /**
     * Non-null once registered, which stops a second registration and tells onDestroy to
     * unregister.
     */
    private RefreshBroadcast refreshBroadcast;
    /**
     * Set by newInstance and never put in the arguments; it survives recreation only through the
     * saved instance state.
     */
    private String conRecId;
    /**
     * Together with smallTypeId and selectTime, holds the DataTypeActivity result until the chosen
     * images come back and requestCon sends them.
     */
    private String bigTypeId;
    private String smallTypeId;
    private String selectTime;
    /**
     * Upload progress dialog created in the upload's onStart; both the success and the failure
     * paths dismiss it.
     */
    private UpLoadingDialog dialog;
    private static final int REQUEST_CAMERA = 100;
    public static final int REQUEST_DATATYPE = 200;

    public static ConDetailDataFragment newInstance(String conRecId) {
        ConDetailDataFragment newFragment = new ConDetailDataFragment();
        newFragment.conRecId = conRecId;
        return newFragment;
    }

    /**
     * Set true when a load starts and cleared by noNetwork, success or nodata, so a
     * pull-to-refresh during a load is ignored.
     */
    public boolean isRequest = false;// 是否请求-用于上拉加载刷新是否在请求中

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_condetaildata, null);
            x.view().inject(this, rootView);
        }
        // Restores conRecId when the fragment is recreated, since newInstance does not run in that
        // case.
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        adapter = new ConsulationDatasAdapter(mActivity);
        if (refreshBroadcast == null) {
            refreshBroadcast = new RefreshBroadcast();// 广播接收者注册
            IntentFilter filter2 = new IntentFilter();// 刷新图片
            filter2.addAction(ReceiveAction.DATA_PIC_REFRESH);// 刷新图片
            // Registered on the host activity, so onDestroy must unregister it from that same
            // activity.
            getActivity().registerReceiver(refreshBroadcast, filter2);
        }
        lv.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                request();
            }
        });
        lv.setAdapter(adapter);
        request();
        super.onViewCreated(view, savedInstanceState);
    }

    private void request() {
        // Drops the call while a load is running; the running load's callbacks clear the flag.
        if (isRequest) {
            return;
        }
        isRequest = true;
        RallefenParams params = new RallefenParams(Constant.UrlAction.SELECT_CONZL,
                new RallefenParamsBuilder(mContext));
        params.addStr("typeId", "4");
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", conRecId);
        RequestUtils.sendPost(mContext, params,
                new RequestUtils.RequestListener<ConsulationDatasBean>() {

                    @Override
                    public void onStart() {
                        loading();
                    }

                    @Override
                    public void onNoNetwork() {
                        noNetwork();
                    }

                    @Override
                    public void onFailure(String msg) {
                        noNetwork();
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isDownloading) {
                    }

                    @Override
                    public void onSuccess(ConsulationDatasBean result) {
                        // Called before the status check, so the overlays are hidden and isRequest
                        // is cleared even when the server reports an error.
                        success();
                        if (result.status) {
                            // With no groups, rows from an earlier load are removed before the
                            // empty view shows.
                            if (result.conBeanzl == null
                                    || result.conBeanzl.isEmpty()) {
                                if (adapter.getMlist() != null
                                        && adapter.getMlist().size() > 0) {
                                    adapter.getMlist().clear();
                                    adapter.notifyDataSetChanged();
                                }
                                nodata();
                            } else {
                                // Example: group A with subgroup x holding files f1 and f2 gives
                                // three rows: a type 1 heading "A", a type 2 row for f1 titled x,
                                // and a type 3 row for f2.
                                ArrayList<ConsulationDatasItem> datasItems = new ArrayList<>();
                                List<ConsulationDatasBean.ConBeanzlBean> conBeanzlBeans = result.conBeanzl;
                                for (int i = 0; i < conBeanzlBeans.size(); i++) {
                                    ConsulationDatasItem item1 = new ConsulationDatasItem();
                                    item1.type = 1;
                                    item1.title1 = conBeanzlBeans.get(i).materialTypeName;
                                    datasItems.add(item1);

                                    List<ConsulationDatasBean.ConBeanzlBean.XlListBean> xlListBean = conBeanzlBeans
                                            .get(i).xlList;
                                    // Each subgroup adds one row per file, so a subgroup with no
                                    // files adds no rows.
                                    for (int j = 0; j < xlListBean.size(); j++) {
                                        List<ConsulationDatasBean.ConBeanzlBean.XlListBean.ZlListBean> zlListBeans = xlListBean
                                                .get(j).zlList;

                                        for (int k = 0; k < zlListBeans.size(); k++) {
                                            ConsulationDatasItem item2 = new ConsulationDatasItem();
                                            // Only the first file of a subgroup is marked type 2,
                                            // so the subgroup title can appear once above its
                                            // files.
                                            if (k == 0) {
                                                item2.type = 2;
                                            } else {
                                                item2.type = 3;
                                            }
                                            item2.title1 = conBeanzlBeans
                                                    .get(i).materialTypeName;
                                            item2.title2 = xlListBean.get(j).materialTypeNamex;
                                            item2.time = zlListBeans.get(k).materialDate;
                                            item2.fileId = zlListBeans.get(k).fileId;
                                            item2.isBr = zlListBeans.get(k).isBr;
                                            // The empty-string concatenation turns materialId into
                                            // a String.
                                            item2.materialId = "" + zlListBeans.get(k).materialId;
                                            datasItems.add(item2);
                                        }
                                    }
                                }
                                adapter.setMlist(datasItems);
                                adapter.notifyDataSetChanged();
                            }
                            // 显示添加资料
                            if (result.getConStatusId() < 5) {
                                addFile.setVisibility(View.VISIBLE);
                            } else {
                                addFile.setVisibility(View.GONE);
                            }
                        } else {
                            // On a status failure, the current rows stay and only the server
                            // message is shown.
                            HintDialog dialog = new HintDialog(mActivity) {
                                @Override
                                public void onOkClicked() {
                                    dismiss();
                                }
                            };
                            dialog.setMessage(result.errMsg);
                            dialog.show();
                        }
                    }
                });
    }

    /*----------------------------------UI状态-----------------------------------*/
    /*加载*/
    private void loading() {
        viewLoading.setVisibility(View.VISIBLE);
        viewNonetwork.setVisibility(View.GONE);
        viewNodata.setVisibility(View.GONE);
    }

    /*没有网络*/
    private void noNetwork() {
        viewLoading.setVisibility(View.GONE);
        viewNonetwork.setVisibility(View.VISIBLE);
        viewNodata.setVisibility(View.GONE);
        // Ends the pull-to-refresh animation; success and nodata do the same.
        lv.onRefreshComplete();
        isRequest = false;
    }

    /*成功*/
    private void success() {
        viewLoading.setVisibility(View.GONE);
        viewNonetwork.setVisibility(View.GONE);
        viewNodata.setVisibility(View.GONE);
        lv.onRefreshComplete();
        isRequest = false;
    }

    /*没有数据*/
    private void nodata() {
        viewLoading.setVisibility(View.GONE);
        viewNonetwork.setVisibility(View.GONE);
        viewNodata.setVisibility(View.VISIBLE);
        lv.onRefreshComplete();
        isRequest = false;
    }

    /**
     * 列表OnItemClick
     */
    @Event(value = R.id.lv_medata, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position,
                             long id) {
        if (parent == lv) {
            // The row position is shifted by one before indexing, so position 1 reads adapter item
            // 0.
            int i = position - 1;
            // Heading rows open nothing. File rows open the image browser at their fileId, and
            // request code 121 makes an OK result reload the list.
            if (((ConsulationDatasItem) adapter.getMlist().get(i)).type != 1) {
                Intent intent = new Intent(mContext, ImgBrowAcitivity.class);
                intent.putExtra("CON_REC_ID", conRecId);
                intent.putExtra("pictureIndexId",
                        ((ConsulationDatasItem) adapter.getMlist().get(i)).fileId);
                startActivityForResult(intent, 121);
                ComUtils.startTransition(mActivity);
            }
        }
    }

    /**
     * 点击无网络状态，刷新界面
     */
    @Event(R.id.include_nonetwork)
    private void onClickNoNetwork(View v) {
        request();
    }

    /**
     * 跳转到图表
     */
    @Event(R.id.btn_addcangraph)
    private void toGraphActivity(View v) {
        Intent intent = new Intent(mContext, ConsulationGraphActivity.class);
        intent.putExtra("extra.conrecid", conRecId);
        CommonUtils.startActivity(mActivity, intent);
        ComUtils.startTransition(mActivity);
    }

    /**
     * 点击添加资料
     */
    @Event(R.id.btn_addpic)
    private void addPic(View v) {
        Intent intent = new Intent(mContext, DataTypeActivity.class);
        startActivityForResult(intent, REQUEST_DATATYPE);
        ComUtils.startTransition(mActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Paths picked in MultiImageSelectorActivity; the upload runs only when at least one image
        // was chosen.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAMERA) {
            List<String> pathList = data
                    .getStringArrayListExtra("path");
            if (pathList.size() > 0) {
                requestCon(pathList);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_DATATYPE) {
            // The "data" extra holds the chosen date, sent later as materialDate.
            bigTypeId = data.getStringExtra("bigTypeId");
            smallTypeId = data.getStringExtra("smallTypeId");
            selectTime = data.getStringExtra("data");
            LogUtil.i("REQUEST_DATATYPE" + bigTypeId + "," + smallTypeId + ","
                    + selectTime);
            Intent intent = new Intent(mContext,
                    MultiImageSelectorActivity.class);
            intent.putExtra("select_count_mode", 1);
            // Lets the picker return up to 9 images.
            intent.putExtra("max_select_count", 9);
            startActivityForResult(intent, REQUEST_CAMERA);
            ComUtils.startTransition(mActivity);
        }
        // A separate if rather than else-if: an OK result from the image browser reloads the list.
        if (resultCode == Activity.RESULT_OK && requestCode == 121) {
            request();
        }
    }

    /**
     * 请求保存过程
     */
    private void requestCon(List<String> list) {
        RallefenParams params = new RallefenParams(Constant.UrlAction.UPLOAD_BZINFO,
                new RallefenParamsBuilder(mActivity));
        params.addStr("typeId", "4");
        params.addStr("mid", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", conRecId);
        params.addStr("loginRoleId", "2");
        // Each path is added as another "imgs" file part of the same request.
        for (int i = 0; i < list.size(); i++) {
            params.addFile("imgs", list.get(i).toString());
        }
        params.addStr("bigMaterialTypeId", bigTypeId);
        params.addStr("materialTypeId", smallTypeId);
        params.addStr("materialDate", selectTime);
        RequestUtils.sendPost(mActivity, params,
                new RequestUtils.RequestListener<ReturnBase>() {

                    @Override
                    public void onStart() {
                        dialog = new UpLoadingDialog(mActivity) {

                        };
                        dialog.setMessage("正在提交");
                        dialog.setCancelable(false);
                        dialog.show();
                    }

                    @Override
                    public void onNoNetwork() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtils.toast(mActivity, R.string.common_onnonetwork);
                    }

                    @Override
                    public void onFailure(String msg) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtils.toast(mActivity, R.string.common_onfailure);
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isDownloading) {
                        // Computed in double so the division does not truncate; 512 of 2048 bytes
                        // gives 0.25 * 100 = "25%".
                        dialog.setProgress((int) (current * 1.0 / total * 100) + "%");
                    }

                    @Override
                    public void onSuccess(ReturnBase result) {
                        // The progress dialog stays on screen until the user confirms the success
                        // hint; then it is dismissed and the list reloads.
                        if (result.status) {
                            HintDialog dialog = new HintDialog(mActivity) {
                                @Override
                                public void onOkClicked() {
                                    if (ConDetailDataFragment.this.dialog != null)
                                        ConDetailDataFragment.this.dialog.dismiss();
                                    request();
                                    dismiss();
                                }
                            };
                            dialog.setMessage("上传成功");
                            dialog.setCancelable(false);
                            dialog.show();
                        } else {
                            // On failure, the progress dialog is closed before the error hint
                            // opens; confirming that hint also calls ComUtils.finishTransition on
                            // the host activity.
                            if (ConDetailDataFragment.this.dialog != null) {
                                ConDetailDataFragment.this.dialog.dismiss();
                            }
                            showHintDialog(result.errMsg);
                        }
                    }
                });

    }

    private void showHintDialog(String msg) {
        HintDialog dialog = new HintDialog(mActivity) {
            @Override
            public void onOkClicked() {
                dismiss();
                ComUtils.finishTransition(mActivity);
            }
        };
        dialog.setMessage(msg);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if onViewCreated registered the receiver.
        if (refreshBroadcast != null) {
            getActivity().unregisterReceiver(refreshBroadcast);
        }
    }

    public class RefreshBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("update.id");
            // Broadcasts without an id, or for another record, are ignored.
            if (id != null && id.equals(conRecId)) {
                LogUtil.i("刷新！");
                request();
            }
        }
    }
}
