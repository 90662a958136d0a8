/*
 * Shows one patient's blood-pressure records as a paged list with filtering and deletion. forPid
 * creates the instance with the patient id, queryType "1" and the current month. request sends the
 * doctor id, the patient id, the filter fields and the paging values to the pressure query
 * endpoint, and parseItems returns the response's pressure list for the inherited list handling.
 * applyFilter stores new filter values and refresh reloads the list; deleteRecord also refreshes
 * after a delete that reports success.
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
import com.rallefen.hmdoctor.healthcheck.adapter.BloodPressureAdapter;
import com.rallefen.hmdoctor.healthcheck.bean.CheckBloodPressureBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckBloodPressureList extends BaseRecyclerFragment<CheckBloodPressureBean> {
    private String pid;
    private String queryType;
    private String queryMonth;
    private String startDate;
    /**
     * startDate and endDate are null after forPid and change only through applyFilter.
     */
    private String endDate;

    public static CheckBloodPressureList forPid(String pid) {
        CheckBloodPressureList list = new CheckBloodPressureList();
        list.pid = pid;
        list.queryType = "1";
        // The month defaults to the present, taken from System.currentTimeMillis and formatted by
        // DateUtils2.
        list.queryMonth = DateUtils2.formatYearMonth(System.currentTimeMillis());
        return list;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView mRecyclerView, List dataList) {
        // The unchecked cast to ArrayList fails with ClassCastException if the base fragment ever
        // supplies a different List implementation.
        return new BloodPressureAdapter(this, mRecyclerView, (ArrayList) dataList);
    }

    @Override
    protected void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryBloodPressuresUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("pid", pid);
        params.addStr("queryType", queryType);
        params.addStr("qureyMonth", queryMonth);
        params.addStr("startDate", startDate);
        params.addStr("endDate", endDate);
        // Paging uses the inherited page field for start and a fixed page size of 15.
        params.addStr("start", String.valueOf(page));
        params.addStr("limit", String.valueOf(15));


        RequestUtils.sendPost(getActivity(), params, new RecyclerRequestListener<CheckBloodPressureBean>() {
            @Override
            public void onSuccess(CheckBloodPressureBean result) {
                // The override only delegates to the inherited listener and adds no handling of
                // its own.
                super.onSuccess(result);

            }
        });
    }

    @Override
    protected List parseItems(CheckBloodPressureBean result) {
        return result.getPressures();
    }

    /**
     * Every filter field is overwritten in one call, so a null argument clears that field before
     * refresh reloads the list.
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
        // Record-kind code for the shared delete endpoint, distinct from the one the oxygen list
        // sends; recId must belong to that kind.
        params.addStr("htType", "2");
        params.addStr("recId", recordId);
        RequestUtils.sendPost(getContext(), params, new MRequestListener<ReturnBase>(getContext()) {

            @Override
            public void onStart() {
                // The loading indicator shown here is hidden again in finished.
                CheckBloodPressureList.this.showLoading();
            }

            @Override
            public void onSuccessed(ReturnBase result) {
                // A false status leaves the list unchanged and shows errMsg; only a successful
                // delete triggers refresh.
                if (result.status) {
                    ToastUtils.toast(CheckBloodPressureList.this.getContext(), "删除成功");
                    CheckBloodPressureList.this.refresh();
                } else {
                    ToastUtils.toast(CheckBloodPressureList.this.getContext(), result.errMsg);
                }
            }

            @Override
            public void finished() {
                CheckBloodPressureList.this.hideLoading();
            }
        });

    }
}
