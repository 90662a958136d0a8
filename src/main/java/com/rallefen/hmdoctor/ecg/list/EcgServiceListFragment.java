/*
 * Shows the doctor's purchased ECG service packages as a paged list and lets each row either
 * cancel a package or open the coupon screen for it. request posts the doctor id with the
 * inherited page value and a fixed page size of 15, and parseItems takes the service list out of
 * the response for the adapter. ServiceListAdapter is handed this fragment along with the rows,
 * and confirmCancel and openPreferential are the public actions available to it. A successful
 * cancel and a RESULT_OK return from the coupon screen both re-run request, so the list reloads
 * from the server rather than being edited locally.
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
import com.rallefen.hmdoctor.ecg.adapter.ServiceListAdapter;
import com.rallefen.hmdoctor.ecg.bean.QueryECGsBean;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：心电已购买服务包的列表
 */
public class EcgServiceListFragment extends BaseRecyclerFragment<QueryECGsBean> {
    public static EcgServiceListFragment newInstance() {
        return new EcgServiceListFragment();
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView context, List recs) {
        // The cast assumes parseItems hands back getServiceList() as an ArrayList of
        // ServiceListBean.
        return new ServiceListAdapter(context, (ArrayList<QueryECGsBean.ServiceListBean>) recs, this);
    }

    @Override
    protected void request() {
        RallefenParams rallefenParams = new RallefenParams(ApiUrls.Endpoints.queryECGsUrl, new RallefenParamsBuilder(getContext()));
        rallefenParams.addStr("docId", HmApplication.getUserInfo().getDocId());
        // start carries the page field managed by BaseRecyclerFragment, and limit fixes each page
        // at 15 rows.
        rallefenParams.addStr("start", String.valueOf(page));
        rallefenParams.addStr("limit", String.valueOf(15));

        RequestUtils.sendPost(getActivity(), rallefenParams, new RecyclerRequestListener<QueryECGsBean>() {
            @Override
            public void onSuccess(QueryECGsBean response) {
                super.onSuccess(response);
            }
        });
    }

    @Override
    protected List parseItems(QueryECGsBean response) {
        return response.getServiceList();
    }

    /**
     * Only the OK button sends the cancel request; both buttons close the dialog, and nothing
     * changes locally until the server answers.
     */
    public void confirmCancel(final QueryECGsBean.ServiceListBean bean) {

        final HintDialog2 hintDialog = new HintDialog2(mActivity) {
            @Override
            public void onOkClicked() {
                cancelService(bean);
                dismiss();
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };

        hintDialog.setMessage("您是否确定取消该服务包");
        hintDialog.setCancelText("否");
        hintDialog.setOkText("是");
        hintDialog.show();
    }

    public void openPreferential(QueryECGsBean.ServiceListBean bean) {
        Intent intent = new Intent(mActivity, PreferentialActivity.class);
        // These extra keys are what PreferentialActivity receives; the service type is always sent
        // as the fixed string "16", and the price is turned into text with String.valueOf.
        intent.putExtra("extra_orderId", bean.getOrderId());
        intent.putExtra("extra_serviceTypeId", "16");
        intent.putExtra("extra_money", String.valueOf(bean.getRealPrice()));
        intent.putExtra("extra_billId", bean.getBillId());
        // Request code 10010 must match the case in onActivityResult, or the list will not refresh
        // after the coupon screen returns.
        startActivityForResult(intent, 10010);
        DateUtils2.playBackTransition(mActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user backing out, leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10010://优惠券界面
                    request();
                    break;
            }
        }
    }

    private void cancelService(QueryECGsBean.ServiceListBean bean) {
        RallefenParams rallefenParams = new RallefenParams(ApiUrls.Endpoints.cancelEcgServicePkgUrl, new RallefenParamsBuilder(mActivity));
        // Appending "" turns sendId into a string whatever its type.
        rallefenParams.addStr("sendId", bean.getSendId() + "");
        rallefenParams.addStr("docId", HmApplication.getUserInfo().getDocId());

        RequestUtils.sendPost(mActivity, rallefenParams, new MRequestListener<ReturnBase>(mActivity) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase response) {
                // The loading indicator is hidden before the result is handled; finished dismisses
                // it as well.
                dismissLoading();
                // A false status keeps the current rows and shows the server's errMsg; a true
                // status reloads the list through request.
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
}
