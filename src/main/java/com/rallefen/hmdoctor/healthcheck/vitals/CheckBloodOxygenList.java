/*
 * Shows one patient's blood-oxygen records as a paged list that can be filtered or deleted. An
 * instance is built through forPid, which sets the patient id and a default filter. request posts
 * the current doctor id, the patient id, the filter fields and the paging values, and parseItems
 * hands the response's oxygen list to the inherited list handling. applyFilter and a successful
 * deleteRecord both call refresh, so the list is fetched again with whatever filter is current.
 */
package com.rallefen.hmdoctor.healthcheck.vitals;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.healthcheck.adapter.BloodOxygenRecyclerAdapter;
import com.rallefen.hmdoctor.healthcheck.bean.CheckBloodOxygenBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckBloodOxygenList extends BaseRecyclerFragment<CheckBloodOxygenBean> {
    private String pid;
    private String queryType;
    private String queryMonth;
    /**
     * startDate and endDate stay null until applyFilter sets them, because forPid leaves them
     * unset.
     */
    private String startDate;
    private String endDate;

    public static CheckBloodOxygenList forPid(String pid) {
        CheckBloodOxygenList list = new CheckBloodOxygenList();
        list.pid = pid;
        list.queryType = "1";
        // The default month comes from the system clock, formatted by DateUtils2, so a new list
        // starts on the current month with queryType "1".
        list.queryMonth = DateUtils2.formatYearMonth(System.currentTimeMillis());
        return list;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView mRecyclerView, List dataList) {
        // The raw cast requires dataList to be an ArrayList at run time; any other List type
        // throws ClassCastException here.
        return new BloodOxygenRecyclerAdapter(this, mRecyclerView, (ArrayList) dataList);
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryBloodOxygensUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("pid", pid);
        params.addStr("queryType", queryType);
        params.addStr("qureyMonth", queryMonth);
        params.addStr("startDate", startDate);
        params.addStr("endDate", endDate);
        // start takes the inherited page value and limit asks for 15 items per request.
        params.addStr("start", String.valueOf(page));
        params.addStr("limit", String.valueOf(15));


        RequestUtils.sendPost(getActivity(), params, new RecyclerRequestListener<CheckBloodOxygenBean>() {
            @Override
            public void onSuccess(CheckBloodOxygenBean result) {
                // Adds nothing beyond the inherited listener's handling of the result.
                super.onSuccess(result);

            }
        });
    }

    @Override
    protected List parseItems(CheckBloodOxygenBean result) {
        return result.getOxygens();
    }

    /**
     * All four filter fields are replaced together, so passing null for one clears that field
     * before the refresh.
     */
    public void applyFilter(String queryType, String queryMonth, String startDate, String endDate) {
        this.queryType = queryType;
        this.queryMonth = queryMonth;
        this.startDate = startDate;
        this.endDate = endDate;
        refresh();
    }

    public void deleteRecord(final String recordId) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.deleteHealthRecUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        // Type code that tells the shared delete endpoint which record kind recId belongs to; the
        // blood-pressure list sends a different value.
        params.addStr("htType", "3");
        params.addStr("recId", recordId);
        RequestUtils.sendPost(getContext(), params, new MRequestListener<ReturnBase>(getContext()) {

            @Override
            public void onStart() {
                // showLoading here is paired with hideLoading in finished, so the indicator is
                // cleared however the request ends.
                CheckBloodOxygenList.this.showLoading();
            }

            @Override
            public void onSuccessed(ReturnBase result) {
                // Only a true status refreshes the list; otherwise the list stays as it is and the
                // server's errMsg is shown.
                if (result.status) {
                    ToastUtils.toast(CheckBloodOxygenList.this.getContext(), "删除成功");
                    CheckBloodOxygenList.this.refresh();
                } else {
                    ToastUtils.toast(CheckBloodOxygenList.this.getContext(), result.errMsg);
                }
            }

            @Override
            public void finished() {
                CheckBloodOxygenList.this.hideLoading();
            }
        });

    }
}
