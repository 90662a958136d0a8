package com.rallefen.hmdoctor.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.rallefen.hmdoctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView通用Adapter：数据列表、条目点击/长按、上拉加载更多（列表末尾的加载栏）
 * <p>
 * 子类实现 onCreateViewHolder(ViewGroup)（或 onCreateHolder），并重写 onBindViewHolder(holder, position)
 * （或 onBindItemViewHolder / onBindHolder / onBindItemView）绑定普通条目；加载栏由本类创建和绑定。
 * 子类在条目View上 setOnClickListener(this) / setOnLongClickListener(this)，回调给 OnItemClickListener / OnItemLongClickListener。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    private static final int TYPE_NORMAL_ITEM = 0;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    //加载栏状态
    private static final int FOOTER_NONE = 0;//不显示
    private static final int FOOTER_LOADING = 1;//正在加载（可加载更多）
    private static final int FOOTER_NO_MORE = 2;//已加载完

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    protected RecyclerView mRecyclerView;
    private ArrayList<T> mDatas;

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    private int footerState = FOOTER_NONE;
    //正在加载更多（防止重复回调onLoadMore）
    private boolean loadingMore = false;

    public BaseRecyclerAdapter(RecyclerView recyclerView, ArrayList<T> datas) {
        this.mRecyclerView = recyclerView;
        this.mDatas = datas != null ? datas : new ArrayList<T>();
        if (recyclerView != null) {
            if (recyclerView.getLayoutManager() == null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            }
            setSpanSize(recyclerView.getLayoutManager());
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                    // 滑到底部（不能再向下滚动）时加载更多
                    if (dy > 0 && !rv.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        }
    }

    /**
     * 网格布局时加载栏占满一行
     */
    private void setSpanSize(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup old = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == TYPE_FOOTER) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return old != null ? old.getSpanSize(position) : 1;
                }
            });
        }
    }

    /****************************** 数据 ******************************/

    public ArrayList<T> getDataList() {
        return mDatas;
    }

    public ArrayList<T> getList() {
        return mDatas;
    }

    public ArrayList<T> getData() {
        return mDatas;
    }

    public ArrayList<T> getDatas() {
        return mDatas;
    }

    /** An empty list shows no footer: its screen's empty view stands in for it (getItemCount() is then 0). */
    private boolean hasFooter() {
        return footerState != FOOTER_NONE && !mDatas.isEmpty();
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasFooter() && position == mDatas.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL_ITEM;
    }

    /****************************** ViewHolder ******************************/

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_layout, parent, false);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (mRecyclerView != null && mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams slp = new StaggeredGridLayoutManager.LayoutParams(lp);
                slp.setFullSpan(true);
                lp = slp;
            }
            view.setLayoutParams(lp);
            return new FooterViewHolder(view);
        }
        return onCreateViewHolder(parent);
    }

    /**
     * 创建普通条目的ViewHolder
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return onCreateHolder(parent);
    }

    /**
     * 创建普通条目的ViewHolder（onCreateViewHolder(ViewGroup)的另一名称）
     */
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent) {
        throw new IllegalStateException(getClass().getName() + " must override onCreateViewHolder(ViewGroup)");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (holder instanceof FooterViewHolder) {
            bindFooter((FooterViewHolder) holder);
            return;
        }
        onBindViewHolder(holder, position);
    }

    /**
     * 绑定普通条目
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            bindFooter((FooterViewHolder) holder);
            return;
        }
        onBindItemViewHolder(holder, position);
    }

    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindHolder(holder, position);
    }

    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItemView(holder, position);
    }

    public void onBindItemView(RecyclerView.ViewHolder holder, int position) {
    }

    /****************************** 加载更多 ******************************/

    private void bindFooter(FooterViewHolder holder) {
        if (footerState == FOOTER_NO_MORE) {
            holder.progressBar.setVisibility(View.GONE);
            holder.tvLoading.setText("已加载完！");
            holder.tvLoading.setOnClickListener(null);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.tvLoading.setText("正在加载...");
            holder.tvLoading.setOnClickListener(null);
            // 加载栏出现在屏幕上即加载下一页
            if (mRecyclerView != null) {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMore();
                    }
                });
            } else {
                loadMore();
            }
        }
    }

    private void loadMore() {
        if (footerState == FOOTER_LOADING && !loadingMore && onLoadMoreListener != null) {
            loadingMore = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * 还有更多数据：显示加载栏，滑到底部时回调onLoadMore
     */
    public void enableLoadMore() {
        loadingMore = false;
        footerState = FOOTER_LOADING;
    }

    /**
     * 没有更多数据：显示“已加载完”
     */
    public void disableLoadMore() {
        loadingMore = false;
        footerState = FOOTER_NO_MORE;
    }

    public void showLoadMore() {
        enableLoadMore();
        notifyDataSetChanged();
    }

    public void showNoMore() {
        disableLoadMore();
        notifyDataSetChanged();
    }

    /**
     * 正在加载下一页
     */
    public void showLoadingMore() {
        loadingMore = true;
        footerState = FOOTER_LOADING;
        notifyDataSetChanged();
    }

    /**
     * 无数据：不显示加载栏
     */
    public void showEmptyView() {
        loadingMore = false;
        footerState = FOOTER_NONE;
    }

    /**
     * 数据已返回：结束加载状态
     */
    public void refreshState() {
        loadingMore = false;
    }

    public void onDataLoaded() {
        refreshState();
    }

    public void refreshView() {
        loadingMore = false;
        notifyDataSetChanged();
    }

    /****************************** 点击 ******************************/

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * 点击的View在列表中的位置（View可以是条目本身或条目内的子View）
     */
    private int positionOf(View v) {
        if (mRecyclerView == null) {
            return RecyclerView.NO_POSITION;
        }
        View item = v;
        ViewParent parent = item.getParent();
        while (parent instanceof View && parent != mRecyclerView) {
            item = (View) parent;
            parent = item.getParent();
        }
        if (parent != mRecyclerView) {
            return RecyclerView.NO_POSITION;
        }
        return mRecyclerView.getChildAdapterPosition(item);
    }

    @Override
    public void onClick(View v) {
        int position = positionOf(v);
        if (onItemClickListener != null && position != RecyclerView.NO_POSITION && position < mDatas.size()) {
            onItemClickListener.onItemClick(v, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int position = positionOf(v);
        if (onItemLongClickListener != null && position != RecyclerView.NO_POSITION && position < mDatas.size()) {
            onItemLongClickListener.onItemLongClick(v, position);
            return true;
        }
        return false;
    }

    /**
     * 加载栏
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView tvLoading;

        FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_loading);
            tvLoading = (TextView) itemView.findViewById(R.id.tv_loading);
        }
    }
}
