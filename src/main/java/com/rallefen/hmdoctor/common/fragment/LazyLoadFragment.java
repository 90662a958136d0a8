/*
 * Inflates and injects the layout, then delays loadData until the view exists and the user can see
 * the fragment. lazyLoad is called from both onActivityCreated and setUserVisibleHint, whichever
 * arrives with both conditions met. onDestroyView resets the flags so a rebuilt view loads again.
 */
package com.rallefen.hmdoctor.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallefen.hmdoctor.PermissionFragment;

import org.xutils.x;

/**
 * BaseFragment
 */
public abstract class LazyLoadFragment extends PermissionFragment {
	protected final String TAG = "LazyLoadFragment";
	private View view;

	protected boolean viewCreated = false;
	protected boolean loaded = false;

	protected abstract int getLayoutId();

	protected abstract void loadData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(getLayoutId(), container, false);
		x.view().inject(this, view);

		viewCreated = true;
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view exists by this point, so data loads here if the fragment is already visible.
		lazyLoad();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A hint that arrives before onCreateView returns early in lazyLoad.
		lazyLoad();
	}

	/**
	 * 懒加载
	 */
	private void lazyLoad() {
		//视图未创建时不加载
		if (!viewCreated) {
			return;
		}
		//可见时加载数据，已加载过且不可见时回调onInvisible
		if (this.getUserVisibleHint()) {
			// loaded is not checked here, so each visible hint after view creation calls loadData
			// again.
			loadData();
			loaded = true;
		}else{
			// onInvisible fires only after at least one load.
			if(loaded){
				onInvisible();
			}
		} 
	}

	protected void onInvisible() {

	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewCreated = false;
		loaded = false;
	}
}
