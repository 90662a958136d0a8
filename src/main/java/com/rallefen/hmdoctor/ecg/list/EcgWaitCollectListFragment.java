/*
 * Shows ECG records still waiting to be collected as a paged list, 15 rows per page, with a refund
 * action and a start-collection action on each row. Starting collection runs a chain of three
 * server calls: checkRemainingQuota asks how many collections remain, a nonzero count leads to
 * openCollection, which fetches up to 100 usable devices, and a non-empty device list copies the
 * patient details from the row into a SelectPhoneBean and launches CollectionActivity with request
 * code 888. When that activity returns RESULT_OK, onActivityResult opens AcquisitionObjectActivity
 * and finishes the hosting activity. A refund is confirmed through a dialog, and on success the
 * list reloads.
 */
package com.rallefen.hmdoctor.ecg.list;

import android.app.Activity;
import android.content.Intent;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.consultation.bean.SelectPhoneBean;
import com.rallefen.hmdoctor.ecg.activity.AcquisitionObjectActivity;
import com.rallefen.hmdoctor.ecg.activity.CollectionActivity;
import com.rallefen.hmdoctor.ecg.adapter.WaitCollectAdapter;
import com.rallefen.hmdoctor.ecg.bean.DeviceListBean;
import com.rallefen.hmdoctor.ecg.bean.QueryRezidueECGBean;
import com.rallefen.hmdoctor.ecg.bean.QueryWaitCollectEcgRecsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：待采集的心电列表
 */
public class EcgWaitCollectListFragment extends BaseRecyclerFragment<QueryWaitCollectEcgRecsBean> {
    public static EcgWaitCollectListFragment newInstance() {
        return new EcgWaitCollectListFragment();
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView context, List recs) {
        // The cast assumes parseItems hands back getReports() as an ArrayList of ReportsBean.
        return new WaitCollectAdapter(context, (ArrayList<QueryWaitCollectEcgRecsBean.ReportsBean>) recs, this);
    }

    @Override
    protected void request() {
        RallefenParams rallefenParams = new RallefenParams(ApiUrls.Endpoints.queryWaitCollectEcgRecsUrl, new RallefenParamsBuilder(getContext()));
        rallefenParams.addStr("docId", HmApplication.getUserInfo().getDocId());
        // start carries the page field managed by BaseRecyclerFragment, and limit fixes each page
        // at 15 records.
        rallefenParams.addStr("start", String.valueOf(page));
        rallefenParams.addStr("limit", String.valueOf(15));

        RequestUtils.sendPost(getActivity(), rallefenParams, new RecyclerRequestListener<QueryWaitCollectEcgRecsBean>() {
            @Override
            public void onSuccess(QueryWaitCollectEcgRecsBean response) {
                super.onSuccess(response);
            }
        });
    }

    @Override
    protected List parseItems(QueryWaitCollectEcgRecsBean response) {
        return response.getReports();
    }

    /**
     * Only the OK button sends the refund; both buttons close the dialog.
     */
    public void confirmRefund(final QueryWaitCollectEcgRecsBean.ReportsBean report) {

        final HintDialog2 hintDialog = new HintDialog2(mActivity) {
            @Override
            public void onOkClicked() {
                refundReport(report);
                dismiss();
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };

        hintDialog.setMessage("确定退款单次心电采集服务吗？");
        hintDialog.setCancelText("取消");
        hintDialog.setOkText("确定");
        hintDialog.show();
    }

    /**
     * Collection never opens directly from a row: the remaining-quota check must pass first, and
     * it then calls openCollection itself.
     */
    public void startCollection(QueryWaitCollectEcgRecsBean.ReportsBean report) {
        checkRemainingQuota(report);
    }

    private void refundReport(QueryWaitCollectEcgRecsBean.ReportsBean report) {
        RallefenParams rallefenParams = new RallefenParams(ApiUrls.Endpoints.refundEcgRecUrl, new RallefenParamsBuilder(mActivity));
        // The record's ecgRecId tells the server which single collection to refund.
        rallefenParams.addStr("ecgRecId", report.getEcgRecId());
        rallefenParams.addStr("docId", HmApplication.getUserInfo().getDocId());

        RequestUtils.sendPost(mActivity, rallefenParams, new MRequestListener<ReturnBase>(mActivity) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase response) {
                dismissLoading();
                // On success the whole list is fetched again, so the refunded record drops out if
                // the server no longer reports it; on failure the server's errMsg is shown.
                if (response.status) {
                    request();
                } else {
                    ToastUtils.toast(mActivity, response.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    private void checkRemainingQuota(final QueryWaitCollectEcgRecsBean.ReportsBean report) {
        RallefenParams rallefenParams = new RallefenParams(ApiUrls.Endpoints.queryRezidueECGUrl, new RallefenParamsBuilder(mActivity));
        rallefenParams.addStr("docId", HmApplication.getUserInfo().getDocId());

        RequestUtils.sendPost(mActivity, rallefenParams, new MRequestListener<QueryRezidueECGBean>(mActivity) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(QueryRezidueECGBean response) {
                // This callback does not hide the loading indicator itself; that is left to
                // finished.
                if (response.status) {
                    // Only a count of exactly 0 blocks collection with a toast; any other value,
                    // for example 3, goes on to openCollection.
                    if (response.getRezidueCount() == 0) {
                        ToastUtils.toast(mActivity, "请先联系平台获得服务包");
                    } else {
                        openCollection(report);
                    }
                } else {
                    ToastUtils.toast(mActivity, response.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });

    }

    private void openCollection(final QueryWaitCollectEcgRecsBean.ReportsBean report) {
        RallefenParams rallefenParams = new RallefenParams(ApiUrls.Endpoints.queryEcgUsableDevicesUrl, new RallefenParamsBuilder(mActivity));
        rallefenParams.addStr("docId", HmApplication.getUserInfo().getDocId());
        // Only the first page of up to 100 devices is requested, and the code checks just whether
        // that list is empty; the devices themselves are not passed on.
        rallefenParams.addStr("start", "1");
        rallefenParams.addStr("limit", "100");

        RequestUtils.sendPost(mActivity, rallefenParams, new MRequestListener<DeviceListBean>(mActivity) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(DeviceListBean response) {
                if (response.status) {
                    // A null device list triggers neither a toast nor navigation, so the tap
                    // appears to do nothing.
                    if (response.getDevices() != null) {
                        if (response.getDevices().size() == 0) {
                            ToastUtils.toast(mActivity, "请联系00000获取心电仪");
                        } else {
                            // The patient's identity fields and the ecgRecId are copied from the
                            // row so that CollectionActivity receives them as the "userInfo"
                            // extra; the age comes from getAgeStr.
                            SelectPhoneBean selectPhoneBean = new SelectPhoneBean();
                            selectPhoneBean.setTelNo(report.getTelNo());
                            selectPhoneBean.setMemberName(report.getMemberName());
                            selectPhoneBean.setSexId(report.getSexId());
                            selectPhoneBean.setBirthDate(report.getBirthDate());
                            selectPhoneBean.setAge(report.getAgeStr());
                            selectPhoneBean.setSex(report.getSex());
                            selectPhoneBean.setMid(report.getMid());
                            selectPhoneBean.setPid(report.getPid());
                            selectPhoneBean.setEcgRecId(report.getEcgRecId());
                            Intent intent = new Intent(mActivity, CollectionActivity.class);
                            intent.putExtra("userInfo", selectPhoneBean);
                            // Request code 888 is the value onActivityResult tests before moving
                            // on to AcquisitionObjectActivity.
                            startActivityForResult(intent, 888);
                            DateUtils2.playBackTransition(mActivity);
                        }
                    }
                } else {
                    ToastUtils.toast(mActivity, response.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed collection leaves this screen in place with no refresh; only 888
        // with RESULT_OK moves on.
        if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(mActivity, AcquisitionObjectActivity.class);
            // The next screen starts as a new task and the hosting activity is finished, so going
            // back from it does not return to this list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CommonUtils.startActivity(mActivity, intent);
            DateUtils2.playBackTransition(mActivity);
            mActivity.finish();
        }
    }

}
