/*
 * Shows a paged list of commission records filtered either by a tag or by a creation month, with
 * income and withdrawal totals, inserting a month header row wherever the month changes. onCreate
 * reads the filter from the intent, wires pull-to-refresh and load-more listeners, and requests
 * the first page. loadPage posts the query, and its callbacks switch between the loading, content,
 * empty and no-network states. showResult appends the rows to the shared list behind the adapter,
 * then updates pageIndex, allLoaded and the footer. The loading and allLoaded flags keep load-more
 * from firing while a request is in flight or once the data is exhausted.
 */
package com.rallefen.hmdoctor.commission.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.commission.adapter.CommissionAdapter;
import com.rallefen.hmdoctor.commission.bean.CommissionBean;
import com.rallefen.hmdoctor.commission.bean.CommissionBeanDateChange;
import com.rallefen.hmdoctor.commission.bean.CommissionDetailBean;
import com.rallefen.hmdoctor.commission.view.PinnedSectionMyListView;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MyListView;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_comm_siftings_result2)
public class CommSiftingsResultActivity2 extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.list_com)
    private PinnedSectionMyListView listView;
    @ViewInject(R.id.tv_total_in)
    private TextView totalInText;
    @ViewInject(R.id.tv_total_out)
    private TextView totalOutText;
    @ViewInject(R.id.tv_total)
    private TextView totalText;
    @ViewInject(R.id.tv_comm_tag)
    private TextView tagText;
    @ViewInject(R.id.include_nodata)
    private View noDataView;
    @ViewInject(R.id.include_nonetwork)
    private View noNetworkView;

    /**
     * One-based page number. loadPage sends it as "start"; it advances only after a full page
     * arrives.
     */
    private int pageIndex = 1;
    /**
     * The footer view currently in use. It is replaced by a loading or a complete footer as pages
     * arrive.
     */
    private View footerView;
    private boolean loading = false;
    private boolean allLoaded = false;
    private CommissionAdapter adapter;
    private String tagId;
    private String tagName;
    /**
     * When this is 2, tagId is sent as createTime instead of tagId.
     */
    private int type;

    List<CommissionBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("佣金明细");
        tagId = getIntent().getStringExtra("extra.from.goodsTypeId");
        tagName = getIntent().getStringExtra("extra.from.goodsTypeName");
        // A name with at least two dash-separated parts is rebuilt from its first two parts with
        // the year and month markers, so "A-B-C" becomes "A年B月". A name without a dash is shown
        // unchanged.
        String[] day = tagName.split("-");
        if(day.length >= 2) {
            tagName = day[0] + "年" + day[1] + "月";
        }
        type = getIntent().getIntExtra("extra.from.goodsType", 0);
        adapter = new CommissionAdapter(CommSiftingsResultActivity2.this, list);
        footerView = LayoutInflater.from(CommSiftingsResultActivity2.this).inflate(R.layout.view_footerview_loading, null);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1. allLoaded is set to true so load-more stays blocked
                // until a full page sets it back to false.
                pageIndex = 1;
                loading = false;
                allLoaded = true;
                loadPage(pageIndex);
            }
        });
        listView.setonFooterListener(new MyListView.OnFooterListener() {
            @Override
            public void onFooter() {
                LogUtil.i("--isDone--" + allLoaded);
                // Requests more only while the last response was a full page and no request is in
                // flight. pageIndex is not advanced here; it advances when a full page arrives.
                if (!allLoaded && !loading) {
                    addFooter();
                    loadPage(pageIndex);
                    loading = true;
                }
            }
        });
        tagText.setText(tagName);
        loadPage(pageIndex);
    }

    @Event(R.id.iv_titlebar_back)
    private void onClickBack(View v){
        this.finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        DateUtils2.playForwardTransition(this);
    }

    private void loadPage(int start){
        // The limit of 15 matches the full-page test in showResult, which decides whether another
        // page may exist.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryComDetailListUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("start", start + "");
        params.addStr("limit", "15");
        // Month filtering (type 2) passes the same id as createTime; every other type passes it as
        // tagId.
        if (type == 2){
            params.addStr("createTime", tagId);
        }else {
            params.addStr("tagId", tagId);
        }
        RequestUtils.sendPost(this,params,new MRequestListener<CommissionDetailBean>(CommSiftingsResultActivity2.this) {

            @Override
            public void onNoNetwork() {
                showNoNetwork();
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccessed(CommissionDetailBean b) {
                showContent();
                // When status is false, only a toast shows the server message and the list is left
                // unchanged.
                if (b.status){
                    loading = false;
                    showContent();
                    totalText.setText("合计：" + b.getTotalCount() + "次");
                    showResult(b);
                }else {
                    ToastUtils.toast(CommSiftingsResultActivity2.this,b.getErrMsg());
                }
            }

            @Override
            public void finished() {

            }
        });
    }

    /**
     * Builds the display rows. Each record becomes a row of type 0, each month header is a row of
     * type 1, and every row's last_type holds the type of the row before it.
     */
    private void showResult(CommissionDetailBean b){
        LogUtil.i("-----=" + (b.getRecs() == null ? 0 : b.getRecs().size()));
        if (b.status){
            // Null totals show as 0.00. Totals are rounded half up to two decimal places.
            totalInText.setText("佣金：" + (b.getTotalIn() == null ? "0.00" : b.getTotalIn().setScale(2, RoundingMode.HALF_UP).toString()));
            totalOutText.setText("提现：" + (b.getTotalOut() == null ? "0.00" : b.getTotalOut().setScale(2, RoundingMode.HALF_UP).toString()));
            ArrayList<CommissionBean> d = b.getRecs();
            if ( d != null && !d.isEmpty() ){
                // Page 1 replaces the list, which serves both the initial load and a
                // pull-to-refresh.
                if(pageIndex == 1) {
                    list.clear();
                    listView.onRefreshComplete();
                }
                LogUtil.i("=====" + list.size());
                CommissionBean temp = null;
                // Starting from the last existing row carries the month across pages, so no new
                // header is added when a page starts in the same month as the previous page ended.
                if (list.size() > 0) {
                    temp = list.get(list.size() - 1);
                }
                CommissionBean last_temp = temp;
                // Example on an empty list with records in months M1, M1, M2: header M1 (last_type
                // 1), r1 (last_type 1), r2 (last_type 0), header M2 (last_type 0), r3 (last_type
                // 1).
                for ( CommissionBean commissionBean:d) {
                    last_temp = temp;
                    temp = CommissionBeanDateChange.dateChange(commissionBean);
                    temp.type = 0;
                    // 月份变化时先插入一条分组标题
                    if (last_temp == null || !last_temp.month.equals(temp.month)) {
                        CommissionBean time = new CommissionBean();
                        time.type = 1;
                        if(last_temp == null) {
                            time.last_type = 1;
                        } else {
                            time.last_type = last_temp.type;
                        }
                        time.sectionName = temp.month;
                        list.add(time);

                        last_temp = time;
                    }
                    temp.last_type = last_temp.type;
                    list.add(temp);
                }
                // A full page means more may exist. The loading footer is re-inflated for the next
                // load-more, and pageIndex moves to the next page.
                if(d.size() >= 15){
                    // removeFooter must run before footerView is reassigned, because it removes
                    // the view the field currently points to.
                    removeFooter();
                    footerView = LayoutInflater.from(CommSiftingsResultActivity2.this).inflate(R.layout.view_footerview_loading, null);
                    allLoaded = false;
                    pageIndex++;
                }else {
                    allLoaded = true;
                    removeFooter();
                    footerView = LayoutInflater.from(CommSiftingsResultActivity2.this).inflate(R.layout.view_footer_complete, null);
                    addFooter();
                }
                showContent();
                adapter.notifyDataSetChanged();
            }else {
                // An empty page on page 1 clears the list and shows the no-data view. On a later
                // page it marks the end and shows the complete footer.
                loading = true;
                removeFooter();
                listView.onRefreshComplete();
                if(pageIndex == 1) { list.clear(); adapter.notifyDataSetChanged(); showEmpty(); }
                else{
                    allLoaded = true;
                    removeFooter();
                    footerView = LayoutInflater.from(CommSiftingsResultActivity2.this).inflate(R.layout.view_footer_complete, null);
                    addFooter();
                }
            }
        }else {
            ToastUtils.toast(this,b.errMsg);
        }
    }

    /**
     * Removes the footerView reference, so it only works while the footer in the list is that same
     * view.
     */
    private void removeFooter(){
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
    }
    private void addFooter(){
        // Adding only when no footer is present keeps at most one footer in the list. The false
        // argument makes the footer unselectable.
        if(listView.getFooterViewsCount() == 0){
            listView.addFooterView(footerView, null, false);
        }
    }

    private void showLoading(){
        // Each state helper also sets loading: true while a request starts, false once any result
        // state is shown.
        loading = true;
        showLoadingIfHidden();
        noDataView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
    }
    private void showEmpty(){
        loading = false;
        dismissLoading();
        noNetworkView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
    }
    private void showNoNetwork(){
        loading = false;
        dismissLoading();
        noDataView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);
    }
    private void showContent(){
        loading = false;
        dismissLoading();
        noDataView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
    }
}
