/*
 * Base RecyclerView adapter that appends an optional footer row for load-more. Subclasses create
 * and bind normal rows; the footer sits at position mTs.size() and is counted only while
 * isShowFooterView is true. Three flags drive it: mIsLoading blocks repeat requests,
 * isShowFooterView enables the footer and the trigger, and isLoadMore marks that everything is
 * loaded. A scroll listener, attached by setOnLoadingListener, calls loading() when the list can
 * no longer scroll down. The host then calls showFooter, setLoadingNoMore or setLoadingError,
 * which clear mIsLoading and update the footer's progress bar and text.
 */
package com.rallefen.hmdoctor.common.adapter;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用上拉加载的Adapter
 *
 * @param <T>
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final String TAG = "BaseLoadingAdapter";
    private static final int TYPE_NORMAL_ITEM = 0;
    private static final int TYPE_LOADING_ITEM = 1;

    /**
     * Backing list held by reference from the constructor; getListData returns the same object.
     */
    private List<T> mTs;

    private OnItemClickListener mOnItemClickListener = null;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    //上拉加载对象
    private RecyclerView mRecyclerView;
    /**
     * Set when loading() is requested; cleared only by showFooter, setLoadingNoMore or
     * setLoadingError, or directly since it is public. While it is true no further request is
     * made.
     */
    public boolean mIsLoading = false;
    //启用加载监听，isShowFooterView为true时有效
    private boolean isShowFooterView = false;
    //数据是否加载完毕
    private boolean isLoadMore = false;
    //加载更多View的持有者
    private LoadingViewHolder mLoadingViewHolder;
    //瀑布流布局对象
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    //加载监听器
    private OnLoadingListener mOnLoadingListener;
    public interface OnLoadingListener
    {
        void loading();
    }

    /**
     * 普通状态的构造函数
     *
     * @param recyclerView
     * @param ListData
     */
    public BaseRecyclerViewAdapter(RecyclerView recyclerView, ArrayList<T> ListData) {
        // 初始化页面数据
        this.mTs = ListData;
        // setSpanCount reads the layout manager now, so it must be set on the RecyclerView before
        // this constructor runs; a later change is not picked up.
        mRecyclerView = recyclerView;
        //初始化上拉加载框
        setSpanCount(recyclerView);
    }

    public List<T> getListData() {
        return mTs;
    }



    /**
     * 显示footer
     */
    public void showFooter() {
        // Re-arms loading for new data: neither loading nor finished.
        isShowFooterView = true;
        mIsLoading = false;
        isLoadMore = false;
    }

    /**
     * 隐藏footer
     *
     */
    public void hideFooter() {
        isShowFooterView = false;
    }

    /**
     * 设置不能加载更多
     */
    public void setLoadingNoMore() {
        // Keeps the footer but shows the finished text; a footer created later also gets it, since
        // onCreateViewHolder checks isLoadMore.
        isLoadMore = true;
        isShowFooterView = true;
        mIsLoading = false;
        if (mLoadingViewHolder != null) {
            mLoadingViewHolder.progressBar.setVisibility(View.GONE);
            mLoadingViewHolder.tvLoading.setText("已加载完！");
        }

    }

    /**
     * 设置加载监听器
     * @param onLoadingListener
     */
    public void setOnLoadingListener(OnLoadingListener onLoadingListener)
    {
        // Loading is only triggered after this call: it attaches the scroll listener and supplies
        // the listener that the retry click also needs.
        setScrollListener(mRecyclerView);
        mOnLoadingListener=onLoadingListener;
    }

    public void setLoadingError() {
        // Does nothing until a footer holder exists; the retry click repeats the scroll trigger's
        // checks, so it cannot fire while loading or after all data is loaded.
        if (mLoadingViewHolder != null) {
            mIsLoading = false;
            mLoadingViewHolder.progressBar.setVisibility(View.GONE);
            mLoadingViewHolder.tvLoading.setText("加载失败，点击重新加载！");
            mLoadingViewHolder.tvLoading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnLoadingListener != null && !mIsLoading && !isLoadMore) {
                        mIsLoading = true;
                        mLoadingViewHolder.progressBar.setVisibility(View.VISIBLE);
                        mLoadingViewHolder.tvLoading.setText("正在加载...");
                        mOnLoadingListener.loading();
                    }
                }
            });
        }

    }

    /**
     * 判断recycleView是否能滚动
     *
     * @param list
     * @return
     */
    private boolean canScrollDown(RecyclerView list) {
        // Direction 1 checks downward; false means the bottom of the list has been reached.
        return ViewCompat.canScrollVertically(list, 1);
    }

    /**
     * 设置跨度
     *
     * @param recyclerView
     */
    private void setSpanCount(RecyclerView recyclerView) {
        //设置RecyclerView的LayoutManager
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only logged; with no layout manager none of the span handling below is installed.
        if (layoutManager == null) {
            Log.e(TAG, "LayoutManager 为空,请先设置 recycleView.setLayoutManager(...)");
        }

        //设置GridLayoutManager
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            //如果是普通ItemView，只跨一格，如果是加载栏则跨多格
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    return viewType == TYPE_NORMAL_ITEM ? 1 : gridLayoutManager.getSpanCount();
                }
            });
        }
        //设置StaggeredGridLayoutManager
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Kept so onBindViewHolder can give the footer a full-span layout.
            mStaggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
        }
    }

    /**
     * 设置滚动监听
     * @param recyclerView
     */
    private void setScrollListener(RecyclerView recyclerView) {
        if (recyclerView == null) {
            Log.e(TAG, "recycleView 为空");
            return;
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.i(TAG, "onScrolled" + canScrollDown(recyclerView));
                // All four must hold: at the bottom, no request in flight, footer enabled and data
                // not finished.
                if (!canScrollDown(recyclerView) &&
                        !mIsLoading &&
                        isShowFooterView &&
                        !isLoadMore) {
                    // Set before calling out, so the following scroll events do not send a second
                    // request.
                    mIsLoading = true;
                    if (mLoadingViewHolder != null) {
                        mLoadingViewHolder.progressBar.setVisibility(View.VISIBLE);
                        mLoadingViewHolder.tvLoading.setText("正在加载...");
                    }
                    if (mOnLoadingListener != null) {
                        mOnLoadingListener.loading();
                    }
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 items and the footer shown, the count is 11 and position 10 is the footer.
        if (isShowFooterView && position == mTs.size()) {
            //最后一个显示加载更多
            return TYPE_LOADING_ITEM;
        }
        return TYPE_NORMAL_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_NORMAL_ITEM) {
            viewHolder = onCreateNormalViewHolder(parent);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_layout, parent, false);
            // Only the latest footer holder is kept; setLoadingNoMore and setLoadingError update
            // this one.
            mLoadingViewHolder = new LoadingViewHolder(view);
            if (isLoadMore) {
                mLoadingViewHolder.progressBar.setVisibility(View.GONE);
                mLoadingViewHolder.tvLoading.setText("已加载完！");
            } else {
                mLoadingViewHolder.progressBar.setVisibility(View.VISIBLE);
                mLoadingViewHolder.tvLoading.setText("正在加载...");
            }

            viewHolder = mLoadingViewHolder;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_NORMAL_ITEM) {
            onBindNormalViewHolder(holder, position);
        }else{
            //如果是瀑布流布局则占满一行
            if(mStaggeredGridLayoutManager!=null)
            {
                // New full-span params replace the footer's own, matching the grid handling in
                // setSpanCount.
                StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setFullSpan(true);
                mLoadingViewHolder.llyLoading.setLayoutParams(params);
            }
        }

        // Position tag that onClick reads; rows that send their clicks to this adapter depend on
        // it.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return (isShowFooterView) ? mTs.size() + 1 : mTs.size();
    }

    public abstract RecyclerView.ViewHolder onCreateNormalViewHolder(ViewGroup parent);

    public abstract void onBindNormalViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * 加载更多ViewHolder
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public TextView tvLoading;
        public LinearLayout llyLoading;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_loading);
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading);
            llyLoading = (LinearLayout) itemView.findViewById(R.id.lly_loading);
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // Reads the Integer tag set in onBindViewHolder; a view without that tag throws here.
            mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

}
