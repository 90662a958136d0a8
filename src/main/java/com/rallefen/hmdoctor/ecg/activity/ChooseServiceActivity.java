/*
 * Lets the user pick one ECG fee package from a paged server list and hands the chosen id, name
 * and price back to the calling activity. The current choice starts from the caller's intent
 * extras. Each row tap replaces it and passes the new id to the adapter, and it is returned only
 * when the confirm button is pressed. Pull-to-refresh resets paging to page 1, and reaching the
 * list end requests the next page. Each response is appended to the list the adapter renders, and
 * the size of that page decides whether more pages can be loaded.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.common.views.MSwipRefreshLayout;
import com.rallefen.hmdoctor.ecg.adapter.FeeSelectAdapter;
import com.rallefen.hmdoctor.ecg.bean.FeeBean;
import com.rallefen.hmdoctor.ecg.bean.FeeListBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_rentservice)
public class ChooseServiceActivity extends PermissionBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnLoadMoreListener {

    /**
     * Rows received from the server build up here; a page-1 response clears it first, so a refresh
     * replaces the rows instead of adding to them.
     */
    private ArrayList<FeeBean> list = new ArrayList<>();
    private FeeSelectAdapter adapter;

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.include_nodata)//无数据
    private View noDataView;
    @ViewInject(R.id.mrv_service)
    private MRecyclerView serviceList;
    @ViewInject(R.id.msrl_service)
    private MSwipRefreshLayout refreshLayout;

    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;

    /**
     * Current selection: seeded from the caller's extras, replaced on each row tap and returned
     * only by clickOk; each value is null if the caller put no extra under that key.
     */
    private String feeId;
    private String feeName;
    private BigDecimal realPrice;

    /**
     * 1-based page number sent as "start"; onRefresh resets it to 1 and onLoadMore advances it
     * before each request.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("心电服务");
        adapter = new FeeSelectAdapter(serviceList, list);

        feeId = getIntent().getStringExtra("feeId");
        feeName = getIntent().getStringExtra("feeName");
        // The price arrives as a Serializable extra and is cast back to BigDecimal, so the caller
        // must have put a BigDecimal under this key.
        realPrice = (BigDecimal) getIntent().getSerializableExtra("realPrice");

        serviceList.setAdapter(adapter);
        // Passes the preselected id to the adapter; onItemClick updates this same adapter value on
        // every tap.
        adapter.setFeeId(feeId);
        adapter.setOnItemClickListener(this);
        adapter.setOnLoadMoreListener(this);

        refreshLayout.setOnRefreshListener(this);
        ButtonStyleUtils.setThemeHollowButton(this, leftButton, "取消");
        ButtonStyleUtils.setThemeButton(this, rightButton, "确定");
        request();
    }

    /**
     * Posts one page query with a page size of 15; the callback both fills the list and uses the
     * size of the returned page to decide whether more pages can be requested.
     */
    private void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryRentEcgPkgsUrl,
                new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("start", String.valueOf(pageIndex));
        params.addStr("limit", String.valueOf(15));

        RequestUtils.sendPost(this, params, new MRequestListener<FeeListBean>(this) {
            @Override
            public void onStart() {
                //只有在加载第一页的时候，才显示刷新条
                if (pageIndex == 1) {
                    refreshLayout.setRefreshing(true);
                }
            }

            @Override
            public void onSuccessed(FeeListBean bean) {
                if (bean.status) {
                    try {
                        List<FeeBean> feeList = bean.getFeeList();
                        //下拉刷新请求
                        if (pageIndex == 1) {
                            list.clear();
                        }
                        //刷新列表
                        list.addAll(feeList);
                        // The empty view depends on the whole accumulated list, not just the last
                        // page, so an empty later page keeps the earlier rows on screen.
                        if (list.isEmpty()) {
                            noDataView.setVisibility(View.VISIBLE);//无数据
                        } else {
                            noDataView.setVisibility(View.GONE);
                            // A page shorter than the limit means no more rows. For example, page
                            // 1 with 15 rows turns load-more on; page 2 with 7 rows brings the
                            // list to 22 and turns it off.
                            if (feeList.isEmpty()
                                    || feeList.size() < 15) {
                                adapter.disableLoadMore();
                            } else {
                                adapter.enableLoadMore();
                            }
                        }
                        //刷新显示
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.toast(ChooseServiceActivity.this, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                // Stops the spinner that onStart shows for page-1 requests.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Event(R.id.btn_right)
    private void clickOk(View view) {
        //页面赋值给上一个页面
        Intent intent = new Intent();
        // Returns the selection under the same keys onCreate reads, so a caller can pass these
        // extras straight back in when it opens this screen again.
        intent.putExtra("feeId", feeId);
        intent.putExtra("feeName", feeName);
        intent.putExtra("realPrice", realPrice);
        setResult(Activity.RESULT_OK, intent);
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED and no extras.
     */
    @Event(R.id.btn_left)
    private void clickCancel(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.btn_back)
    private void back(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        request();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        request();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only updates local state and the adapter's selected id; nothing reaches the caller until
        // clickOk.
        FeeBean bean = (FeeBean) adapter.getDataList().get(position);
        //点击完以后，需要更新其他的
        feeId = bean.getFeeId();
        feeName = bean.getFeeName();
        realPrice = bean.getRealPrice();
        adapter.setFeeId(feeId);
        adapter.notifyDataSetChanged();
    }
}
