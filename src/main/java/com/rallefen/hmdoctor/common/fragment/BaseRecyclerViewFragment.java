/*
 * Runs a paged list screen on a RecyclerView inside a swipe-to-refresh layout, with subclasses
 * supplying the adapter, the request and the conversion from a response to its items.
 * onViewCreated wires the adapter's load-more callback to raise startIndex and the swipe gesture
 * to reset it to 1, then fires the first request. Each request reports back through the inner
 * RequestListener, which shares startIndex and the backing list with the fragment. Page 1 replaces
 * the list, later pages append, and a failure rolls startIndex back so the same page is asked for
 * again.
 */
package com.rallefen.hmdoctor.common.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallefen.hmdoctor.BaseFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerViewAdapter;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.common.views.MSwipRefreshLayout;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * RecyclerView 分页列表的基类 fragment
 */
public abstract class BaseRecyclerViewFragment<T extends ReturnBase> extends BaseFragment {

    @ViewInject(R.id.include_nodata)
    private View noData;
    @ViewInject(R.id.mrv_basecyclerview)
    private MRecyclerView mRv;
    @ViewInject(R.id.msrl_baserecyclerview)
    protected MSwipRefreshLayout mSrl;

    /**
     * Page number, 1-based, which subclasses read in request() to choose the page. Load-more
     * raises it before asking and failures lower it again, so a failed page is retried with the
     * same number.
     */
    protected int startIndex = 1;
    /**
     * Backing list handed to the adapter by reference; it is only mutated in place, so the adapter
     * sees new items after notifyDataSetChanged.
     */
    private List list = new ArrayList();
    private BaseRecyclerViewAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_baserecyclerview, container, false);
        // Fills the @ViewInject fields from the inflated root; they are null until this runs, so
        // mRv, mSrl and noData must not be touched earlier.
        x.view().inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter receives the same list instance that RequestListener later clears and fills.
        adapter = initAdapter(mRv, list);
        mRv.setAdapter(adapter);
        adapter.setOnLoadingListener(new BaseRecyclerViewAdapter.OnLoadingListener() {
            @Override
            public void loading() {
                // Raise the page before requesting; a failure callback lowers it again.
                startIndex++;
                request();
            }
        });
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSrl.setRefreshing(true);
                startIndex = 1;
                request();
            }
        });
        request();//请求数据
    }

    protected abstract void request();

    /**
     * 返回自定义的 adapter
     */
    protected abstract BaseRecyclerViewAdapter initAdapter(MRecyclerView mRv, List list);

    /**
     * cast到自定义的 list 并返回
     *
     * @param returnBase ReturnBase 基类
     * @return 返回自定义的 list
     */
    protected abstract List castList(T returnBase);

    /**
     * Callback that subclasses pass to their requests; as an inner class it updates the fragment's
     * startIndex, list, adapter and refresh spinner directly.
     */
    public class RequestListener<E> extends RequestUtils.RequestListener<E> {

        @Override
        public void onStart() {
            // Only a first-page load shows the spinner; load-more relies on the adapter footer
            // instead.
            if (startIndex == 1) mSrl.setRefreshing(true);
        }

        @Override
        public void onNoNetwork() {
            mSrl.setRefreshing(false);
            // Roll back the page raised by load-more so the next scroll retries it; page 1 is
            // never lowered below 1.
            if (startIndex > 1) startIndex--;
            ToastUtils.toast(mContext, R.string.common_onnonetwork);
        }

        @Override
        public void onFailure(String msg) {
            mSrl.setRefreshing(false);
            if (startIndex > 1) startIndex--;
            ToastUtils.toast(mContext, R.string.common_onfailure);
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {

        }

        @Override
        public void onSuccess(E result) {
            mSrl.setRefreshing(false);
            // When status is false a toast appears; the list is left as it is and a later page
            // steps startIndex back.
            if (((ReturnBase) result).status) {
                // Unchecked cast: the listener only works with requests whose result type is T.
                List rList = castList((T) result);
                if (startIndex == 1) {
                    list.clear();
                }
                list.addAll(rList);
                // The list can only be empty here when page 1 returned nothing, since later pages
                // keep the earlier items.
                if (list.isEmpty()) {
                    noData.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else {
                    noData.setVisibility(View.GONE);
                    // 15 items count as a full page: 15 items keep the loading footer so another
                    // scroll asks for the next page, while 7 items mark the end of the data.
                    if (!rList.isEmpty() && rList.size() >= 15) {
                        adapter.showFooter();//本页数据满一页，页底显示正在加载更多
                    } else {
                        adapter.setLoadingNoMore();//本页数据不足一页，页底显示没有更多数据
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (startIndex > 1) startIndex--;
                ToastUtils.toast(mContext, R.string.common_onfailure);
            }
        }
    }
}
