/*
 * Shows a paged RecyclerView list on top of LazyLoadFragment. loadData resets page to 1, builds
 * the adapter over the shared list, wires load-more to increment page and swipe refresh to reset
 * it to 1, then calls the subclass's request. Responses are expected through
 * RecyclerRequestListener. It undoes the page increment when a request fails, replaces the rows on
 * page 1 and appends them on later pages, and turns the adapter's load-more on or off using a page
 * size of 15.
 */
package com.rallefen.hmdoctor.common.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.activity.UpdateHintsActivity;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.HttpExceptionUtil;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.common.views.MSwipRefreshLayout;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * RecyclerView基类Fragment
 */
public abstract class BaseRecyclerFragment<T extends ReturnBase> extends LazyLoadFragment {
    @ViewInject(R.id.mrv_basecyclerview)
    private MRecyclerView recyclerView;
    @ViewInject(R.id.msrl_baserecyclerview)
    protected MSwipRefreshLayout refreshLayout;
    @ViewInject(R.id.include_nodata)
    private View noDataView;
    /**
     * Passed to createAdapter and only mutated, so the adapter and this fragment share the rows.
     */
    private List list=new ArrayList();
    private BaseRecyclerAdapter adapter;
    public int page;//第一页从1开始
    public boolean isPullRefresh = false;//是否下拉刷新(判断下拉刷新和上拉加载更多)

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_baserecyclerview;
    }

    @Override
    protected void loadData() {
        page = 1;
        adapter = createAdapter(recyclerView, list);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request. onNoNetwork, onFailure and a failed status
                // decrement it again.
                page++;
                isPullRefresh = false;
                request();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                page = 1;
                isPullRefresh = true;
                request();
            }
        });
        request();
    }

    protected abstract BaseRecyclerAdapter createAdapter(MRecyclerView recyclerView, List list);

    protected abstract void request();

    //获取列表内容
    protected abstract List parseItems(T t);

    /**
     * Unlike the swipe listener, it leaves isPullRefresh unchanged.
     */
    public void refresh(){
        refreshLayout.setRefreshing(true);
        page=1;
        request();
    }
    public class RecyclerRequestListener<E> extends RequestUtils.RequestListener<E> {

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

        @Override
        public void onStart() {
            if (page == 1) {
                refreshLayout.setRefreshing(true);
            }
        }

        @Override
        public void onNoNetwork() {
            refreshLayout.setRefreshing(false);
            ToastUtils.toast(mContext, R.string.common_onnonetwork);
            // Example: a load-more moves page from 2 to 3, the request fails, and page returns to
            // 2, so the next load-more asks for 3 again. The page > 1 check keeps page from
            // dropping below 1.
            if (page > 1) page--;
        }

        @Override
        public void onFailure(Throwable ex) {
            HttpExceptionUtil.showError(mContext, ex);
            if (page > 1) page--;
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onSuccess(E result) {
            isPullRefresh=false;
            refreshLayout.setRefreshing(false);

            final ReturnBase returnBase = (ReturnBase) result;
            if (!returnBase.status && page > 1) page--;
            if (returnBase.status) {
                final List newItems = parseItems((T) returnBase);
                if (page == 1) {
                    list.clear();
                }
                list.addAll(newItems);
                if (list.isEmpty()) {
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    // Example: 15 new items enable load-more for the next page, while 7 items, or
                    // an empty page appended to existing rows, disable it.
                    if (!newItems.isEmpty()&&newItems.size()>=15) {
                        adapter.enableLoadMore();
                    } else {
                        adapter.disableLoadMore();
                    }
                }
                adapter.notifyDataSetChanged();
            } else if(!returnBase.isStatus() && returnBase.getUpnotice() != null) {
                //版本更新提示
                Intent intent = new Intent(getContext(), UpdateHintsActivity.class);
                intent.putExtra("upnotice", returnBase.getUpnotice());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CommonUtils.startActivity(getContext(), intent);
            } else {
                // An empty errMsg falls back to the generic failure string.
                if(TextUtils.isEmpty(returnBase.errMsg)){
                    ToastUtils.toast(mContext, R.string.common_onfailure);
                }else{
                    ToastUtils.toast(mContext, returnBase.errMsg);
                }
            }
        }
    }
}
