/*
 * Shows a paged list of commission records, 15 per request, with the commission and withdrawal
 * totals above it. Records go into one list shared with the adapter, and a month header row is
 * added wherever the month changes. pageIndex holds the next page to request. isLoading and
 * isAllLoaded decide whether a scroll to the footer may start a load. Pull-to-refresh and the
 * no-network retry restart at page 1. showSummary appends rows, moves pageIndex forward only after
 * a full page, and swaps the footer between loading and complete layouts. The right title button
 * opens SiftingsActivity.
 */
package com.rallefen.hmdoctor.commission.activity;

import android.content.Intent;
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
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 佣金明细列表
 */

@ContentView(R.layout.activity_cms_detail2)
public class CommissionDetailListActivity extends PermissionBaseActivity {
    @ViewInject(R.id.lv_list)
    private PinnedSectionMyListView listView;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.include_nodata)
    private View noDataView;
    @ViewInject(R.id.include_nonetwork)
    private View noNetworkView;
    /**
     * Replaced by a newly inflated view in showSummary. removeFooter runs before each swap because
     * removeFooterView only removes the view this field currently points to.
     */
    private View footerView;

    /**
     * Holds record rows (type 0) and month header rows (type 1) in display order. The adapter is
     * built on this same list, so changes here need notifyDataSetChanged.
     */
    List<CommissionBean> list = new ArrayList<>();
    private CommissionAdapter adapter;
    @ViewInject(R.id.tv_total_in) //总收益
    private TextView totalInView;
    @ViewInject(R.id.tv_total_out)  //提现
    private TextView totalOutView;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView btnRight;
    /**
     * True once a short page arrives, or while a refresh is waiting for its response. It stops
     * footer loads.
     */
    private boolean isAllLoaded = false;
    /**
     * Next page number to request. It starts at 1 and showSummary increments it after each full
     * page.
     */
    private int pageIndex = 1;
    /**
     * Set while a request is in flight by showLoading and cleared by the show* helpers. An empty
     * later page in showSummary also sets it, which blocks further footer loads until a refresh.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("佣金明细");
        btnRight.setText("筛选");
        btnRight.setVisibility(View.VISIBLE);
        // The first footer uses the loading layout. addFooter attaches it only when a footer load
        // starts.
        footerView = LayoutInflater.from(this).inflate(R.layout.view_footerview_loading, null);
        adapter = new CommissionAdapter(this, list);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommissionDetailListActivity.this, SiftingsActivity.class);
                CommonUtils.startActivity(CommissionDetailListActivity.this, intent);
                DateUtils2.playBackTransition(CommissionDetailListActivity.this);
            }
        });
        listView.setAdapter(adapter);
        // Restarts at page 1. isAllLoaded is set to true so footer scrolls cannot start another
        // load before this response; showSummary clears it again only if a full page arrives, and a
        // failed response clears it too.
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                isLoading = false;
                isAllLoaded = true;
                loadPage(pageIndex);
            }
        });

        // 滚动底部监听
        listView.setonFooterListener(new MyListView.OnFooterListener() {
            @Override
            public void onFooter() {
                // isAllLoaded and isLoading gate this load.
                LogUtil.i("--isDone--" + isAllLoaded);
                if (!isAllLoaded && !isLoading) { // 没有加载完所有的
                    isLoading = true;
                    addFooter();
                    loadPage(pageIndex);
                }
            }
        });
        // Initial load of page 1. The listeners above handle every later page.
        loadPage(pageIndex);
    }


    @Event({R.id.ll_toclick})
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(CommissionDetailListActivity.this);
    }

    @Override
    public void onBackPressed() {
        // The transition is played after the close so the exit animation applies.
        super.onBackPressed();
        finish();
        DateUtils2.playForwardTransition(CommissionDetailListActivity.this);
    }

    /**
     * Both helpers check getFooterViewsCount, so at most one footer is attached. The same check
     * also counts footers that other code may add.
     */
    private void removeFooter() {
        if (listView.getFooterViewsCount() > 0)
            listView.removeFooterView(footerView);
    }

    private void addFooter() {
        if (listView.getFooterViewsCount() == 0)
            listView.addFooterView(footerView, null, false);    // footerView
    }

    /**
     * The parameter shadows the field. It is captured for the response check in onSuccessed. The
     * page number is sent as start with a limit of 15, which must stay equal to the full-page
     * threshold in showSummary.
     */
    private void loadPage(final int pageIndex) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryComDetailListUrl, new RallefenParamsBuilder(CommissionDetailListActivity.this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("start", pageIndex + "");
        params.addStr("limit", "15");

        RequestUtils.sendPost(CommissionDetailListActivity.this, params, new MRequestListener<CommissionDetailBean>(CommissionDetailListActivity.this) {
            @Override
            public void onStart() {
                // Marks a load in progress and hides the empty and no-network views.
                showLoading();
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                listView.onRefreshComplete();
                // Failures clear isAllLoaded so a later footer scroll can retry. showNoNetwork
                // clears isLoading.
                isAllLoaded = false;
                showNoNetwork();
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                listView.onRefreshComplete();
                isAllLoaded = false;
                showNoNetwork();
            }

            @Override
            public void onSuccessed(CommissionDetailBean bean) {
                // Drops a response whose page no longer matches the field. For example, if a
                // refresh resets pageIndex to 1 while page 3 is in flight, the page 3 result is
                // ignored.
                if (pageIndex != CommissionDetailListActivity.this.pageIndex) {
                    return;
                }
                showContent();
                if (bean.status) {
                    isLoading = false;
                    showContent();
                    showSummary(bean);
                } else {
                    // A false status ends the refresh spinner and reopens footer loading before
                    // showing the server message.
                    listView.onRefreshComplete();
                    isAllLoaded = false;
                    ToastUtils.toast(CommissionDetailListActivity.this, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
            }
        });
    }


    /**
     * Retrying from the no-network view reloads from page 1. showSummary then clears the list.
     */
    @Event({R.id.layout_nonetwork})
    private void onClickNoNetwork(View v) {
        isLoading = false;
        pageIndex = 1;
        loadPage(pageIndex);
    }

    //统计
    private void showSummary(CommissionDetailBean bean) {

        LogUtil.i("-----=" + (bean.getRecs() == null ? 0 : bean.getRecs().size()));
        if (bean.status) {
            // Missing totals show as "0.00". Others are rounded half up to two places, for example
            // 10.005 becomes "10.01".
            totalInView.setText("佣金：" + (bean.getTotalIn() == null ? "0.00" : bean.getTotalIn().setScale(2, RoundingMode.HALF_UP).toString())); //收益
            totalOutView.setText("提现：" + (bean.getTotalOut() == null ? "0.00" : bean.getTotalOut().setScale(2, RoundingMode.HALF_UP).toString())); //提现
            ArrayList<CommissionBean> recs = bean.getRecs();
            // An empty page 1 clears the list and shows the empty view. An empty later page keeps
            // the rows, attaches the complete footer, and leaves isLoading true so no further
            // footer loads start.
            if (recs == null || recs.isEmpty()) {
                isLoading = true;
                removeFooter();
                listView.onRefreshComplete();
                if (pageIndex == 1) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                    showEmpty();
                } else {
                    removeFooter();
                    footerView = LayoutInflater.from(this).inflate(R.layout.view_footer_complete, null);
                    addFooter();
                }
                return;
            }
            // A new page 1 replaces the old rows rather than appending to them.
            if (pageIndex == 1) {
                list.clear();
                listView.onRefreshComplete();
            }
            CommissionBean lastBean = null;
            LogUtil.i("=====" + list.size());
            // Grouping continues from the list tail, so a page that starts in the same month as
            // the previous page's last row gets no second header.
            if (list.size() > 0) {
                lastBean = list.get(list.size() - 1);
            }
            for (CommissionBean tempBean : recs) {
                // The converted bean replaces the loop variable, and its month field is what the
                // grouping compares.
                tempBean = CommissionBeanDateChange.dateChange(tempBean);
                tempBean.type = 0;
                // For records in months A, A, B the list becomes header A, A, A, header B, B. Each
                // row's last_type records the type of the row before it, and the first header uses
                // 1.
                if (lastBean == null || !lastBean.month.equals(tempBean.month)) {
                    CommissionBean headerBean = new CommissionBean();
                    headerBean.type = 1;
                    if (lastBean == null) {
                        headerBean.last_type = 1;
                    } else {
                        headerBean.last_type = lastBean.type;
                    }
                    headerBean.sectionName = tempBean.month;
                    list.add(headerBean);
                    lastBean = headerBean;
                }
                tempBean.last_type = lastBean.type;
                list.add(tempBean);
                lastBean = tempBean;
            }
            // A full page of 15 or more means more may follow: pageIndex moves on, and a fresh
            // loading footer is prepared but left for onFooter to attach. A shorter page marks the
            // end and attaches the complete footer at once.
            if (recs.size() >= 15) {
                removeFooter();
                footerView = LayoutInflater.from(this).inflate(R.layout.view_footerview_loading, null);
                isAllLoaded = false;
                pageIndex++;
            } else {
                isAllLoaded = true;
                removeFooter();
                footerView = LayoutInflater.from(this).inflate(R.layout.view_footer_complete, null);
                addFooter();
            }
            showContent();
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.toast(CommissionDetailListActivity.this, bean.errMsg);
        }
    }

    /**
     * The four helpers below each set isLoading and the loader and empty/no-network visibility
     * together, so every state change goes through one of them.
     */
    private void showLoading() {
        isLoading = true;
        showLoadingIfHidden();
        noDataView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        isLoading = false;
        dismissLoading();
        noDataView.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
    }

    private void showNoNetwork() {
        isLoading = false;
        dismissLoading();
        noDataView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        isLoading = false;
        dismissLoading();
        noDataView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
    }
}
