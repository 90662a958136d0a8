/*
 * Shows a paged list in a MyListView. Subclasses supply the adapter, a fetchData that starts the
 * network request, and parseItems, which pulls the rows out of a response. Requests report back
 * through ListRequestListener, whose callbacks lead into onRequestStart, onSuccess2,
 * onRequestNoNetwork and onRequestFailure. The shared flags requesting, loadingMore, refreshing,
 * hasMore and showLoading, together with page, allow one request at a time. Page 1 replaces the
 * rows, later pages append, and a page shorter than 15 items ends paging with a "complete" footer.
 */
package com.rallefen.hmdoctor.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.activity.UpdateHintsActivity;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.views.MyListView;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * ListView基类Fragment<br>
 * 
 */
public abstract class BaseListFragment<T extends ReturnBase> extends PermissionFragment {

	@ViewInject(R.id.lv_list)
	private MyListView		listView;
	@ViewInject(R.id.include_nodata)
	private View			noDataView;
	@ViewInject(R.id.include_nonetwork)
	private View			noNetworkView;
	private View			footerView;

	private boolean			headerDividersEnabled	= false;// 是否ListView头支持分割线，默认为false
	private boolean			footerDividersEnabled	= false;// 是否ListView尾部支持分割线,默认为false

	/**
	 * Read in onCreateView when the footer listener is attached, so changing it later does not add
	 * or remove that listener. In onSuccess2, false ends paging after the first page.
	 */
	private boolean			loadMoreEnabled			= true;	// 初始化时，默认是自动加载更多
	private boolean			refreshEnabled			= true;	// 默认是可以重新刷新
	private boolean			hasMore					= true; // 初始化时，默认是有更多的item
	private boolean			loadingMore				= false;// 默认不是正在加载更多
	private boolean 		refreshing = false;//默认不是正在刷新

	private BaseAdapter		adapter;					// ListView的适配器
	/**
	 * Incremented only in onSuccess2 after a page of 15 or more items arrives. refresh and reload
	 * reset it to 1.
	 */
	protected int			page					= 1;		// 页码，默认是从一页开始
	
	private boolean showLoading = true;

	/**
	 * The same instance is handed to createAdapter and is cleared and refilled, never reassigned,
	 * so notifyDataSetChanged alone updates the view.
	 */
	private List			mList					= new ArrayList();
	private Context mContext;
	private View rootView;
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	protected abstract BaseAdapter createAdapter(List list);

	protected abstract void fetchData();

	// 获取列表内容
    protected abstract List parseItems(T t);

	public View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_mylistview_default, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Caching rootView means the view, adapter and listeners are built only once across
		// repeated onCreateView calls.
		if (rootView == null) {
			rootView = createView(inflater);
			x.view().inject(this, rootView);
			// 显示加载
			loadingDialog = new LoadingDialog(mContext){
				@Override
				public void setMessage(String msg) {
					super.setMessage(msg);
				}
			};
			loadingDialog.setCanceledOnTouchOutside(true);
			// 定义一个尾部脚布用来装一个加载更多用的进度条
			footerView = LayoutInflater.from(mContext).inflate(R.layout.view_footerview_loading, null);
			adapter = createAdapter(mList);
			listView.setHeaderDividersEnabled(headerDividersEnabled);
			listView.setFooterDividersEnabled(footerDividersEnabled);
			listView.setAdapter(adapter);
			// 移除掉footerview
			removeFooter();
			// 监听事件
			if (refreshEnabled) {
				listView.setonRefreshListener(new MyListView.OnRefreshListener() {
							public void onRefresh() {
								refresh();
							}
						});
			}
			if (loadMoreEnabled) {
				listView.setonFooterListener(new MyListView.OnFooterListener() {

							@Override
							public void onFooter() {
								// loadingMore is set before request, so further footer events
								// during scrolling are ignored until a result callback clears it.
								// A pull refresh also sets loadingMore and so blocks this path.
								if (hasMore && !loadingMore) {
									loadingMore = true;
									request();
								}
							}
						});
			}
		}
		
		// Runs on every onCreateView, including when the cached rootView is reused, and asks for
		// whatever page is current. request() skips it if a request is still outstanding.
		new Handler().postDelayed(new Runnable() {//延迟0.2s发送请求
            public void run() {
        		request();
            }
        }, 200);
		
		return rootView;
	}
	

	@Event(R.id.bn_reload)
	private void reNetworkOnClick(View view) {
		reload(true);
	}
	/****************************************************************************
	 * 
	 * ListView的views的操作
	 * 
	 ****************************************************************************/
	/**
	 * 移除尾部
	 */
	private void removeFooter() {
		// Only acts when a footer is present, so repeated calls do nothing.
		if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(footerView);
		}
	}

	/**
	 * 添加尾部
	 */
	private void addFooter() {
		// Adds whichever footerView was inflated last, loading or complete, as a non-selectable
		// footer and only if none is present.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView, null, false);
		}
	}

	/****************************************************************************
	 * 
	 * 网络请求
	 * 
	 ****************************************************************************/
	
	private LoadingDialog loadingDialog;
	public boolean requesting = false;
	private void request(){
		// Cleared only by the success, no-network and failure callbacks, so a request that never
		// reports back blocks all later ones.
		if(requesting){//防止多次请求，导致数据返回的重复
			return;
		}
		requesting = true;
		fetchData();
	}

	/**
	 * 重新加载数据
	 * 
	 * @param showLoading
	 */
	public void reload(boolean showLoading) {
		// Ignored while loadingMore is set, which also covers a refresh in flight. The loading
		// footer is inflated again because a previous "complete" footer may have replaced
		// footerView.
		if (showLoading) {
			if (loadingMore) {
				return;
			}
			clear();
			page = 1;
			hasMore = true;
			this.showLoading = true;
			removeFooter();
			// 定义一个尾部脚布用来装一个加载更多用的进度条
			footerView = LayoutInflater.from(mContext).inflate(R.layout.view_footerview_loading, null);
			request();
		} else {
			// refresh keeps the current rows until the first-page response replaces them, whereas
			// the branch above clears them at once.
			refresh();
		}
	}

	/**
	 * 下拉刷新
	 */
	private void refresh() {
		// refreshing makes onRequestStart skip the dialog, and setting loadingMore blocks footer
		// loads and reload until the response arrives.
		if (loadingMore) {
			return;
		}
		page = 1;
		hasMore = true;
		refreshing = true;
		removeFooter();
		footerView = LayoutInflater.from(mContext).inflate(R.layout.view_footerview_loading, null);
		showLoading = true;
		loadingMore = true;
		request();
	}
	
	/**
	 * 清空数据
	 */
	public void clear() {
		if (mList != null) {
			mList.clear();
		}
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 网络请求开始
	 */
	public void onRequestStart() {
		LogUtil.i("onStart");
		// The dialog shows only for a first-page load that is not a pull refresh. For example,
		// page 3 adds the loading footer, while page 1 with refreshing set does neither.
		if(showLoading && page == 1 && !refreshing){
			hideEmptyViews();
			if(loadingDialog == null){
				loadingDialog = new LoadingDialog(mContext){
					@Override
					public void setMessage(String msg) {
						super.setMessage(msg);
					}
				};
				loadingDialog.setCanceledOnTouchOutside(true);
			}
			loadingDialog.show();
		}
		else if(page != 1){
			addFooter();
		}
	}

	/**
	 * 未联网
	 */
	public void onRequestNoNetwork() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
		listView.onRefreshComplete();
		// Clearing all three flags lets the next request, footer load, refresh or reload proceed.
		requesting = false;
		refreshing = false;
		loadingMore = false;
		showNoNetwork();
		ToastUtils.toast(mContext, R.string.common_onnonetwork);
	}

	/**
	 * 请求失败
	 * 
	 * @param ex
	 */
	public void onRequestFailure(Throwable ex) {
		loadingDialog.dismiss();
		listView.onRefreshComplete();
		requesting = false;
		refreshing = false;
		loadingMore = false;
		showNoNetwork();
		ToastUtils.toast(mContext, R.string.common_onfailure);
	}

	/**
	 * 请求中
	 * 
	 * @param total
	 * @param current
	 * @param isUploading
	 */
	public void onLoading2(long total, long current, boolean isUploading) {
		LogUtil.i("onLoading,total:" + total + ",current:" + current);
	}

	/**
	 * 数据返回
	 * 
	 * @param result
	 */
	public void onSuccess2(T result) {
		LogUtil.i("onSuccess:" + result);
		// 关闭刷新
		listView.onRefreshComplete();
		loadingDialog.dismiss();
		requesting = false;
		refreshing = false;
		
		// Removes the loading footer that onRequestStart added for pages after the first.
		if(page != 1)	removeFooter();
		
		showLoading = false;

		if (result.status) {
            final List newItems = parseItems(result);
            // An empty first page clears the rows and shows the no-data view. An empty later page
            // ends paging with the complete footer. Both paths clear loadingMore before returning.
            if(newItems == null || newItems.isEmpty()){
            	// 空数据
        		if(page == 1){
					mList.clear();
		    		// 通知Adapter刷新数据
		    		adapter.notifyDataSetChanged();
        			showNoData();
        		}
        		else{
				// 添加到尾部-没有更多数据
					footerView = LayoutInflater.from(mContext).inflate(R.layout.view_footer_complete, null);
					addFooter();
        		}
        		hasMore = false;
        		loadingMore = false;
        		return;
            }
            hideEmptyViews();
    		if(page == 1){
    			mList.clear();
    			mList.addAll(newItems);
        	}
        	else{
        		mList.addAll(newItems);
        	}
    		// 通知Adapter刷新数据
    		adapter.notifyDataSetChanged();
    		
    		if(!loadMoreEnabled){
    			hasMore = false;
    			// 添加到尾部-没有更多数据
    			footerView = LayoutInflater.from(mContext).inflate(R.layout.view_footer_complete, null);
    			addFooter();
    		}else{
    			// Example: 15 items advance page from 1 to 2 for the next footer load. 9 items set
    			// hasMore to false and show the complete footer, and page stays at 1.
    			if(newItems.size() > 0 && newItems.size() < 15){
        			hasMore = false;
        			// 添加到尾部-没有更多数据
        			footerView = LayoutInflater.from(mContext).inflate(R.layout.view_footer_complete, null);
        			addFooter();
        		}
        		else{
        			page++;
        		}
    		}
		} else if(!result.isStatus() && result.getUpnotice() != null) {
			//版本更新提示
			Intent intent = new Intent(getContext(), UpdateHintsActivity.class);
			intent.putExtra("upnotice", result.getUpnotice());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			CommonUtils.startActivity(getContext(), intent);
		} else {
			ToastUtils.toast(mContext, result.errMsg);
		}

		// Reached after a non-empty success and after a failed status.
		loadingMore = false;

	}


	private void hideEmptyViews(){
		noDataView.setVisibility(View.GONE);
		noNetworkView.setVisibility(View.GONE);
	}

	private void showNoData(){
		noDataView.setVisibility(View.VISIBLE);
		noNetworkView.setVisibility(View.GONE);
	}

	private void showNoNetwork(){
		noDataView.setVisibility(View.GONE);
		noNetworkView.setVisibility(View.VISIBLE);
	}

	/**
	 * Inner class, so its callbacks act on this fragment's flags and views. The cast in onSuccess
	 * throws ClassCastException for a result that is not a ReturnBase, while the cast to T is
	 * unchecked.
	 */
	public class ListRequestListener<E> extends RequestUtils.RequestListener<E> {
		@Override
		public void onSuccess(E result) {
			onSuccess2((T)(ReturnBase)result);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			onLoading2(total, current, isUploading);
		}

		@Override
		public void onStart() {
			onRequestStart();
		}

		@Override
		public void onNoNetwork() {
			onRequestNoNetwork();
		}

		@Override
		public void onFailure(Throwable ex) {
			onRequestFailure(ex);
		}
	}
	
}
