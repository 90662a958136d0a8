/*
 * Searches the doctor's commission records and shows them in a paged list grouped by month. A
 * search or a pull-to-refresh resets to page 1 and calls loadPage, which posts docId, the page
 * number, a limit of 15 and the search text. renderResult then updates the commission and
 * withdrawal totals and appends the records, inserting a section header wherever the month
 * changes. Scrolling to the footer requests the next page, gated by the shared flags isDone and
 * isLoading. A page with fewer than 15 records, or none, ends the search and shows the completion
 * footer.
 */
package com.rallefen.hmdoctor.commission.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

@ContentView(R.layout.activity_comm_siftings_result1)
public class CommSiftingsResultActivity1 extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.include_nodata)
    private View noDataView;
    @ViewInject(R.id.include_nonetwork)
    private View noNetworkView;
    @ViewInject(R.id.list_com)
    private PinnedSectionMyListView listView;
    /**
     * Replaced with a newly inflated view whenever the footer kind changes; removeFooter must run
     * before the reassignment, because it removes whatever view this field holds.
     */
    private View footerView;
    @ViewInject(R.id.tv_total_in)
    private TextView totalInView;
    @ViewInject(R.id.tv_total_out)
    private TextView totalOutView;
    @ViewInject(R.id.tv_search)
    private TextView searchButton;
    @ViewInject(R.id.edit_search)
    private EditText searchEdit;

    private CommissionAdapter adapter;
    /**
     * Flat list the adapter draws, mixing month header rows (type 1) and record rows (type 0);
     * renderResult appends to it and clears it when page 1 arrives.
     */
    List<CommissionBean> list = new ArrayList<>();
    /**
     * True while no further page may be requested; a reset sets it until the first response shows
     * more data exists.
     */
    private boolean isDone = false;
    /**
     * Number of the page to request next; it advances only after a full page of 15 arrives.
     */
    private int page = 1;
    /**
     * True while a request is in flight, which stops the footer listener from starting a second
     * load.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("搜索");
        adapter = new CommissionAdapter(CommSiftingsResultActivity1.this, list);
        footerView = LayoutInflater.from(CommSiftingsResultActivity1.this).inflate(R.layout.view_footerview_loading, null);
        listView.setAdapter(adapter);

        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting isDone to true blocks footer loads of the old results until page 1 of
                // the new ones has arrived.
                page = 1;
                isLoading = false;
                isDone = true;
                loadPage(page);
            }
        });

        listView.setonFooterListener(new MyListView.OnFooterListener() {
            @Override
            public void onFooter() {
                LogUtil.i("--isDone--" + isDone);
                // Both flags must be false. isLoading is set right away below and again by
                // showLoading when the request starts.
                if (!isDone && !isLoading) {
                    addFooter();
                    loadPage(page);
                    isLoading = true;
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text greys the search button out and makes it unclickable; any text
                // enables it again.
                if ("".equals(editable.toString())) {
                    searchButton.setTextColor(Color.GRAY);
                    searchButton.setClickable(false);
                } else {
                    searchButton.setTextColor(getResources().getColor(R.color.main_pop_bg));
                    searchButton.setClickable(true);
                }
            }
        });
    }

    @Event(R.id.tv_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(CommSiftingsResultActivity1.this);
    }

    @Event(R.id.tv_search)
    private void onClickSearch(View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0); //强制隐藏键盘
        // Same reset as pull-to-refresh: back to page 1 with footer loads blocked until the
        // response arrives.
        page = 1;
        isLoading = false;
        isDone = true;
        loadPage(page);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        DateUtils2.playForwardTransition(CommSiftingsResultActivity1.this);
    }

    private void loadPage(final int page) {
        RallefenParams requestParams = new RallefenParams(ApiUrls.Endpoints.queryComDetailListUrl, new RallefenParamsBuilder(this));
        requestParams.addStr("docId", HmApplication.getUserInfo().getDocId());
        // start carries the page number itself (1, 2, ...), not a row offset. The limit of 15
        // matches the 15 that renderResult checks to decide whether more pages may exist.
        requestParams.addStr("start", page + "");
        requestParams.addStr("limit", "15");
        // The box is read each time a page is requested, so text edited without pressing search
        // also filters the next footer load.
        requestParams.addStr("searchStr", searchEdit.getText().toString());

        RequestUtils.sendPost(this, requestParams, new MRequestListener<CommissionDetailBean>(this) {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccessed(CommissionDetailBean result) {
                // showList runs before the status check, so the loading indicator is dismissed and
                // isLoading cleared even when the server reports an error.
                showList();
                if (result.status) {
                    isLoading = false;
                    showList();
                    renderResult(result);
                } else {
                    ToastUtils.toast(CommSiftingsResultActivity1.this, result.getErrMsg());
                }
            }

            @Override
            public void finished() {
            }
        });
    }

    private void renderResult(CommissionDetailBean result) {
        LogUtil.i("-----=" + (result.getRecs() == null ? 0 : result.getRecs().size()));
        if (result.status) {
            // Missing totals show as "0.00"; others round half up, so 3.456 becomes 3.46.
            totalInView.setText("佣金：" + (result.getTotalIn() == null ? "0.00" : result.getTotalIn().setScale(2, RoundingMode.HALF_UP).toString()));
            totalOutView.setText("提现：" + (result.getTotalOut() == null ? "0.00" : result.getTotalOut().setScale(2, RoundingMode.HALF_UP).toString()));
            ArrayList<CommissionBean> beans = result.getRecs();
            if (beans != null && !beans.isEmpty()) {
                // Reads the field, which still holds the number just requested because it is
                // incremented only further down.
                if (page == 1) {
                    list.clear();
                    listView.onRefreshComplete();
                }
                LogUtil.i("=====" + list.size());
                CommissionBean item = null;
                // Starting from the last row already shown means a month continuing from the
                // previous page gets no second header.
                if (list.size() > 0) {
                    item = list.get(list.size() - 1);
                }
                // 按月份插入分组标题（type 1），普通条目为 type 0
                for (CommissionBean commissionBean : beans) {
                    CommissionBean bean = CommissionBeanDateChange.dateChange(commissionBean);
                    bean.type = 0;
                    // last_type stores the type of the row just before: 1 for the first header and
                    // for a record right after a header, 0 for a header or record after a record.
                    // For example, if the list ends with a March record and the page holds March
                    // then February, you get March (last_type 0), a February header (0) and
                    // February (1).
                    if (item == null || !item.month.equals(bean.month)) {
                        CommissionBean section = new CommissionBean();
                        section.type = 1;
                        if (item == null) {
                            section.last_type = 1;
                        } else {
                            section.last_type = item.type;
                        }
                        section.sectionName = bean.month;
                        list.add(section);
                        item = section;
                    }
                    bean.last_type = item.type;
                    list.add(bean);
                    item = bean;
                }
                // A full page of 15 means more may follow: page advances, isDone is cleared, and a
                // fresh loading footer is prepared but attached only when the footer listener
                // fires. A shorter page ends paging, so 15 results on page 1 lead to a request for
                // page 2, and 7 results there set isDone.
                if (beans.size() >= 15) {
                    removeFooter();
                    footerView = LayoutInflater.from(CommSiftingsResultActivity1.this).inflate(R.layout.view_footerview_loading, null);
                    isDone = false;
                    page++;
                } else {
                    isDone = true;
                    removeFooter();
                    footerView = LayoutInflater.from(CommSiftingsResultActivity1.this).inflate(R.layout.view_footer_complete, null);
                    addFooter();
                }
                showList();
                adapter.notifyDataSetChanged();
            } else {
                // An empty page leaves isLoading true. On page 1, showNoData clears it again and
                // shows the empty view. On later pages isDone also becomes true, so footer loads
                // stop.
                isLoading = true;
                removeFooter();
                listView.onRefreshComplete();
                if (page == 1) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                    showNoData();
                } else {
                    isDone = true;
                    removeFooter();
                    footerView = LayoutInflater.from(CommSiftingsResultActivity1.this).inflate(R.layout.view_footer_complete, null);
                    addFooter();
                }
            }
        } else {
            ToastUtils.toast(this, result.errMsg);
        }
    }

    /**
     * The count check means removal is tried only when a footer is attached.
     */
    private void removeFooter() {
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
    }

    /**
     * Adds only when no footer is attached, so repeated calls never stack footers; passing false
     * makes the footer row unselectable.
     */
    private void addFooter() {
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView, null, false);
        }
    }

    /**
     * These three helpers keep isLoading in step with the screen: true while loading, false once
     * the list or the empty view is shown.
     */
    private void showLoading() {
        isLoading = true;
        showLoadingIfHidden();
        noDataView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
    }

    private void showNoData() {
        isLoading = false;
        dismissLoading();
        noNetworkView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
    }

    private void showList() {
        isLoading = false;
        dismissLoading();
        noDataView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
    }
}
