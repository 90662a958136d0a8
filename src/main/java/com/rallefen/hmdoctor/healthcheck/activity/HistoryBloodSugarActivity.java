/*
 * Lists a patient's blood sugar records page by page, 15 per POST request, with sticky section
 * headers and a load-more footer. onCreate wires the swipe refresh and load-more listener, then
 * loads the first page for the current month. A pick from SelectDateActivity sets queryType to
 * month (1) or range (2) and reloads from page 1. loadRecords is the only fetch path. It shares
 * pageIndex, hasMore and sugarItems with the adapter and listeners: each success advances the
 * page, and a short page stops further loading.
 */
package com.rallefen.hmdoctor.healthcheck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.common.views.MSwipRefreshLayout;
import com.rallefen.hmdoctor.ecg.activity.SelectDateActivity;
import com.rallefen.hmdoctor.healthcheck.adapter.BloodSugarHistoryAdapter;
import com.rallefen.hmdoctor.healthcheck.bean.CheckBloodSugarBean;
import com.rallefen.hmdoctor.healthcheck.bean.CheckBloodSugarsItemBean;
import com.rallefen.hmdoctor.healthcheck.view.StickHeaderDecoration;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 身体体征血糖历史
 */
@ContentView(R.layout.activity_historybloodsugar)
public class HistoryBloodSugarActivity extends PermissionBaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.tv_selectdate)
    private TextView dateText;
    @ViewInject(R.id.common_nodata)
    private View noDataView;
    @ViewInject(R.id.msrl_hisBloodSugar)
    private MSwipRefreshLayout refreshLayout;
    private MRecyclerView recyclerView;

    /**
     * Patient id from the launching intent, sent with every request.
     */
    private String pid;
    /**
     * Raw picker values, passed back to the picker on the next open.
     */
    private String yearMonth;
    private String startDate;
    private String endDate;
    /**
     * Ordered range bounds sent as startDate and endDate.
     */
    private String startTime;
    private String endTime;
    /**
     * Next page to request. It is reset to 1 on refresh and advanced only after a successful
     * response.
     */
    private int pageIndex = 1;
    private int queryType = 1;//1 按月查询，2 按日期查询
    /**
     * Cleared when a page comes back with fewer than 15 records, which stops onLoadMore from
     * fetching.
     */
    private boolean hasMore = true;

    /**
     * The same list is handed to the adapter, so clearing or adding here followed by
     * notifyDataSetChanged updates the screen.
     */
    ArrayList<CheckBloodSugarsItemBean> sugarItems;
    private BloodSugarHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("血糖历史数据");
        pid = getIntent().getStringExtra("pid");

        recyclerView = (MRecyclerView) findViewById(R.id.rv_list);
        refreshLayout.setOnRefreshListener(this);
        sugarItems = new ArrayList<>();
        adapter = new BloodSugarHistoryAdapter(this, recyclerView, sugarItems);
        adapter.setOnLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The loading footer and request are skipped once hasMore is false.
                if (hasMore) {
                    adapter.showLoadingMore();
                    loadRecords(false);
                }
            }
        });
        recyclerView.addItemDecoration(new StickHeaderDecoration(this));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // First load: queryType is 1 and yearMonth is empty, so loadRecords fills in the current
        // month.
        loadRecords(true);
    }

    @Event(R.id.tv_selectdate)
    private void selectDate(View view){
        Intent intent = new Intent(this, SelectDateActivity.class);
        intent.putExtra("SelectDateActivity.YM", yearMonth);
        intent.putExtra("SelectDateActivity.start", startDate);
        intent.putExtra("SelectDateActivity.end", endDate);
        // Request code 100 is matched in onActivityResult. Any other outcome keeps the current
        // query.
        CommonUtils.startActivityForResult(this, intent, 100);
        DateUtils2.playBackTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK){
            yearMonth = data.getStringExtra("SelectDateActivity.YM");
            startDate = data.getStringExtra("SelectDateActivity.start");
            endDate= data.getStringExtra("SelectDateActivity.end");
            // An empty month means a range query (queryType 2). A missing end is filled with the
            // current time string.
            if (TextUtils.isEmpty(yearMonth)) {
                queryType = 2;
                if (TextUtils.isEmpty(endDate)) {
                    endDate = DateUtils2.getTimeString(System.currentTimeMillis());
                }
                int result = DateUtils2.compareDates(startDate, endDate);
                // A compareDates result of 1 swaps the two picked dates.
                if (result == 1) {
                    startTime = endDate;
                    endTime = startDate;
                } else {
                    startTime = startDate;
                    endTime = endDate;
                }
                dateText.setText(startTime + "至" + endTime);
            } else {
                // Month query. The current month is labelled 本月. The range fields are not cleared
                // here.
                queryType = 1;
                if (DateUtils2.compareMonths(yearMonth, DateUtils2.formatYearMonth(System.currentTimeMillis())) == 0) {
                    dateText.setText("本月");
                } else {
                    dateText.setText(yearMonth);
                }
            }
            // Every accepted pick reloads from page 1 and replaces the list.
            loadRecords(true);
        }
    }

    //查询血糖历史数据
    private void loadRecords(final boolean refresh) {
        if (refresh) {
            pageIndex = 1;
        }
        // Defaults the month only for month queries, e.g. the first load asks for the current
        // month.
        if (queryType == 1 && TextUtils.isEmpty(yearMonth)) {
            yearMonth = DateUtils2.formatYearMonth(System.currentTimeMillis());
        }
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryBloodSugarUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("endDate", endTime);
        params.addStr("startDate", startTime);
        params.addStr("start", String.valueOf(pageIndex));
        // Page size 15. It must match the size checked in onSuccessed to detect the last page.
        params.addStr("limit", String.valueOf(15));
        params.addStr("pid", pid);
        params.addStr("queryType", String.valueOf(queryType));
        params.addStr("qureyMonth", yearMonth);

        RequestUtils.sendPost(this, params, new MRequestListener<CheckBloodSugarBean>(this) {
            @Override
            public void onStart(){
                // The spinner shows only for a first-page load, so load-more fetches rely on the
                // adapter footer instead.
                if (pageIndex == 1) {
                    refreshLayout.setRefreshing(true);
                }
            }

            @Override
            public void onSuccessed(CheckBloodSugarBean sugarBean){
                // A false status shows errMsg and leaves pageIndex, the list and hasMore
                // unchanged.
                if (sugarBean.status){
                    pageIndex += 1;
                    if(adapter != null){
                        if(refresh){
                            // Cleared only inside the success path, so a failed refresh keeps the
                            // old rows.
                            sugarItems.clear();
                        }
                        //记录列表
                        if(sugarBean.getSugars() != null){
                            sugarItems.addAll(sugarBean.getSugars());
                            // A short page ends paging. For example, 7 records set hasMore false
                            // and show the no-more footer if any rows exist. A null list leaves
                            // hasMore as it was.
                            if(sugarBean.getSugars().size() < 15){
                                hasMore = false;
                                if(sugarItems.size() > 0){
                                    adapter.showNoMore();
                                }
                            }else{
                                hasMore = true;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The no-data view follows the adapter's item count after the update.
                        if(adapter.getItemCount() > 0){
                            noDataView.setVisibility(View.GONE);
                        }else{
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    }
                }else {
                    ToastUtils.toast(HistoryBloodSugarActivity.this, sugarBean.errMsg);
                }
            }

            @Override
            public void finished(){
                // Always stops the spinner, whatever the result.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Same as a pull-to-refresh: reload page 1 with the current query.
     */
    public void refresh() {
        loadRecords(true);
    }

    /**
     * The back button and the system back key share the same finish-then-transition exit.
     */
    @Event(R.id.tv_titlebar_back)
    private void back(View view){
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onRefresh() {
        loadRecords(true);
    }
}
