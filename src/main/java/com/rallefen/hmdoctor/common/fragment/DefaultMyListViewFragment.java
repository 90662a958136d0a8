/*
 * Runs a paged list screen on MyListView, with pull-to-refresh, a footer that loads the next page
 * on scroll, a loading dialog for the first load and no-data or no-network placeholders.
 * Subclasses supply the adapter, the request in getRequest and the item extraction in getList, and
 * their requests route results through the inner RequestListener into the on*Request methods.
 * Shared flags decide what happens: isRequest blocks overlapping requests, isRefreshing blocks a
 * second refresh or footer load, and isRefresh stops further paging once a short or empty page
 * arrives. isFirst and isDropDown choose between the dialog and the footer when a request starts,
 * and startPage rises only after a full page succeeds.
 */
package com.rallefen.hmdoctor.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallefen.hmdoctor.BaseFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.views.MyListView;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public abstract class DefaultMyListViewFragment<T extends ReturnBase> extends BaseFragment implements IMyListViewFragment {
    /**
     * Set in onAttach and used for inflating, toasts and the dialog, so the view is built only
     * after attach.
     */
    private Context mContext;

    @ViewInject(R.id.lv_list)
    private MyListView lv_list;
    private BaseAdapter mAdapter;

    @ViewInject(R.id.include_nodata)
    private View view_nodata;

    @ViewInject(R.id.include_nonetwork)
    private View view_nonetwork;

    private boolean footerDividersEnabled;

    private boolean headerDividersEnabled;

    private LoadingDialog loadingDialog;

    // 上拉加载更多开关
    private boolean dropDownEnable = true;

    /**
     * When false no pull listener is installed, though refresh(boolean) can still be called from
     * outside.
     */
    private boolean refreshEnable = true;

    // 是否可以刷新
    private boolean isRefresh = true;

    // 防止多次刷新
    private boolean isRefreshing = false;

    // 是否是下拉刷新
    private boolean isDropDown = false;

    // 当前请求页码
    protected int startPage = 1;

    // 是否是初次请求
    private boolean isFirst = true;

    /**
     * This reference is swapped between the loading layout and the complete layout. The hide and
     * show helpers look only at the footer count, so the attached instance has to be removed
     * before a new one is assigned.
     */
    private View footerView;

    private List mList = new ArrayList();

    private View rootView;

    //防止重复请求多个请求同时发生
    public boolean isRequest = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_mylistview_default, null);
        return view;
    }

    public void setDropDownEnable(boolean dropDownEnable) {
        this.dropDownEnable = dropDownEnable;
    }

    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    /**
     * Like the other setters here, this only matters if it is called before onCreateView first
     * builds the view, because the flags are read just once there.
     */
    public void setHeaderDividersEnabled(boolean headerDividersEnabled) {
        this.headerDividersEnabled = headerDividersEnabled;
    }

    public void setFooterDividersEnabled(boolean footerDividersEnabled) {
        this.footerDividersEnabled = footerDividersEnabled;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation, so this setup runs once, while the delayed
        // request below runs on every onCreateView.
        if (null == rootView) {
            rootView = getView(inflater);
            x.view().inject(this, rootView);
            loadingDialog = new LoadingDialog(mContext) {
                @Override
                public void setMessage(String message) {
                    super.setMessage(message);
                }
            };
            loadingDialog.setCanceledOnTouchOutside(true);

            footerView = LayoutInflater.from(mContext).inflate(
                    R.layout.view_footerview_loading, null);

            mAdapter = setAdapter(mList);

            lv_list.setHeaderDividersEnabled(headerDividersEnabled);
            lv_list.setFooterDividersEnabled(footerDividersEnabled);

            lv_list.setAdapter(mAdapter);

            // Starts with no footer; showFooterView adds one when a later page starts loading.
            hideFooterView();

            if (refreshEnable) {
                lv_list.setonRefreshListener(new MyListView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                });
            }

            if (dropDownEnable) {
                lv_list.setonFooterListener(new MyListView.OnFooterListener() {

                    @Override
                    public void onFooter() {
                        // Loads the next page only while more data is expected and no refresh or
                        // footer load is running; onSuccessRequest and the failure callbacks clear
                        // isRefreshing again.
                        if (isRefresh && !isRefreshing) {
                            isRefreshing = true;
                            request();
                        }
                    }
                });
            }

        }
        //延迟请求数据，保证view初始化完毕
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                request();
            }
        }, 200);
        return rootView;
    }

    protected abstract void getRequest();

    protected abstract List getList(T returnBase);

    protected abstract BaseAdapter setAdapter(List list);

    public MyListView getMyListView() {
        return lv_list;
    }

    @Event(R.id.include_nonetwork)
    private void reNetworkOnClick(View view) {
        // A tap on the no-network placeholder clears the list and reloads from page 1 with the
        // loading dialog.
        refresh(true);
    }

    private void hideFooterView() {
        // Checks only whether some footer is attached, not which one; the current footerView
        // instance is the one removed.
        int footViewCount = lv_list.getFooterViewsCount();
        if (footViewCount > 0) {

            lv_list.removeFooterView(footerView);
        }
    }

    private void showFooterView() {
        int footViewCount = lv_list.getFooterViewsCount();
        if (footViewCount == 0) {
            // Added as not selectable, so taps on the loading or complete footer do nothing.
            lv_list.addFooterView(footerView, null, false);
        }
    }

    public class RequestListener<E> extends RequestUtils.RequestListener<E> {
        @Override
        public void onSuccess(E result) {
            // Unchecked cast: results must be of type T for getList to accept them.
            onSuccessRequest((T) result);
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            onLoadingRequest(total, current, isDownloading);
        }

        @Override
        public void onStart() {
            onStartRequest();
        }

        @Override
        public void onNoNetwork() {
            onNoNetworkRequest();
        }

        @Override
        public void onFailure(String msg) {
            onFailureRequest(msg);
        }
    }

    /**
     * 数据请求
     */
    private void request() {
        // A request that arrives while another is outstanding is dropped, not queued; each
        // completion callback clears isRequest again.
        if (!isRequest) {
            isRequest = true;
            getRequest();
        }
    }

    /**
     * 描述:外部调用刷新，底部控件一起刷新
     *
     * @param request
     */
    @Override
    public void refresh(boolean request) {
        // true clears the list and resets isFirst so onStartRequest shows the loading dialog;
        // false takes the pull-refresh path, which keeps the old items until the response replaces
        // them.
        if (request) {
            if (!isRefreshing) {
                clear();
                startPage = 1;
                isRefresh = true;
                isFirst = true;
                hideFooterView();
                footerView = LayoutInflater.from(mContext).inflate(
                        R.layout.view_footerview_loading, null);
                request();
            }
        } else {
            refresh();
        }

    }

    /**
     * 数据刷新请求
     */
    private void refresh() {
        if (!isRefreshing) {
            startPage = 1;
            isRefresh = true;
            isDropDown = true;// 为了不显示初始加载弹窗
            hideFooterView();
            footerView = LayoutInflater.from(mContext).inflate(
                    R.layout.view_footerview_loading, null);
            isFirst = true;
            // Set before requesting so a footer scroll during the refresh is ignored.
            isRefreshing = true;
            request();
        }
    }

    /**
     * 清空已经加载的数据
     */
    @Override
    public void clear() {
        if (null != mList) {
            mList.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 请求开始回调方法
     */
    public void onStartRequest() {
        LogUtil.i("onStart");
        // On first open isFirst is true, startPage is 1 and isDropDown is false, so the dialog
        // shows. A pull refresh sets isDropDown, so neither branch runs and only the list's own
        // refresh header is visible. Page 2 and later show the loading footer.
        if (isFirst && startPage == 1 && !isDropDown) {
            success();
            if (null == loadingDialog) {
                loadingDialog = new LoadingDialog(mContext) {
                    @Override
                    public void setMessage(String message) {
                        super.setMessage(message);
                    }
                };
                loadingDialog.setCanceledOnTouchOutside(true);
            }
            loadingDialog.show();
        } else if (startPage != 1) {
            showFooterView();
        }
    }

    /**
     * 无网络错误回调方法
     */
    public void onNoNetworkRequest() {

        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }

        // Ends the pull header and resets the flags so the next pull, scroll or retry can start;
        // startPage is left alone, so a retry asks for the same page.
        lv_list.onRefreshComplete();
        isRequest = false;
        isDropDown = false;
        isRefreshing = false;

        noNetwork();
        ToastUtils.toast(mContext, R.string.common_onnonetwork);
    }

    /**
     * 请求失败错误回调方法
     */
    public void onFailureRequest(String msg) {

        loadingDialog.dismiss();

        lv_list.onRefreshComplete();
        isRequest = false;
        isDropDown = false;
        isRefreshing = false;

        noNetwork();
        ToastUtils.toast(mContext, R.string.common_onfailure);
    }

    /**
     * 请求进度回调方法
     */
    public void onLoadingRequest(long total, long current, boolean isDownloading) {
        LogUtil.i("onLoading,total:" + total + ",current:" + current);
    }

    /**
     * 请求成功的回调方法
     */
    public void onSuccessRequest(T returnBase) {
        LogUtil.i("onSuccess:" + returnBase);
        lv_list.onRefreshComplete();
        loadingDialog.dismiss();

        isRequest = false;
        isDropDown = false;
        // Removes the loading footer that onStartRequest added for later pages; the end-of-list
        // footer may be added below.
        if (startPage != 1)
            hideFooterView();
        isFirst = false;

        if (returnBase.status) {
            List list = getList(returnBase);
            // Empty page: on page 1 the list is cleared and the no-data view shown, while on a
            // later page the footer switches to the complete layout. Either way isRefresh stops
            // footer paging until the next refresh.
            if (null == list || list.isEmpty()) {
                if (startPage == 1) {// 没有数据
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    noData();

                } else {//没有更多数据
                    footerView = LayoutInflater.from(mContext).inflate(R.layout.view_footer_complete, null);
                    showFooterView();
                }
                isRefresh = false;
            } else {
                success();
                if (startPage == 1) {// refresh
                    mList.clear();
                    mList.addAll(list);
                } else {
                    mList.addAll(list);
                }
                mAdapter.notifyDataSetChanged();
                if (!dropDownEnable) {//禁用加载更多时，加载完毕后显示“加载完毕”
                    isRefresh = false;
                    footerView = LayoutInflater.from(mContext).inflate(R.layout.view_footer_complete, null);
                    showFooterView();
                }else if(list.size()>0&&list.size()<15){//小于一页，不进行刷新
                    isRefresh = false;
                    footerView = LayoutInflater.from(mContext).inflate(R.layout.view_footer_complete, null);
                    showFooterView();
                }  else {
                    // startPage advances only after a full page arrives, so a failed load retries
                    // the same page.
                    startPage++;
                }

            }
        } else {
            // When status is false the list, footer and startPage stay as they were; only the
            // flags are reset.
            ToastUtils.toast(mContext, returnBase.errMsg);
        }
        // Cleared after every response that reaches this method, whether or not status is true.
        isRefreshing = false;
    }

    /**
     * 描述:有数据的时候显示
     */
    private void success() {
        view_nodata.setVisibility(View.GONE);
        view_nonetwork.setVisibility(View.GONE);
    }

    /**
     * 描述:请求网络失败时调用
     */
    private void noNetwork() {
        // Shared by the no-network and failure paths; mList is left unchanged.
        view_nodata.setVisibility(View.GONE);
        view_nonetwork.setVisibility(View.VISIBLE);
    }

    /**
     * 没有数据的时候显示
     */
    private void noData() {
        view_nodata.setVisibility(View.VISIBLE);
        view_nonetwork.setVisibility(View.GONE);
    }

}
