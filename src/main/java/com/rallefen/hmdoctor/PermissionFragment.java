package com.rallefen.hmdoctor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.rallefen.hmdoctor.common.dialog.LoadingDialog;

/**
 * Fragment基类：权限申请（交给宿主PermissionBaseActivity，同样的请求码）和加载框
 */
public class PermissionFragment extends Fragment {

	/** The host activity's callback: a fragment's request is answered there. */
	public interface PermissionCallback extends PermissionBaseActivity.PermissionCallback {
	}

	public Context mContext;
	public Activity mActivity;
	//界面是否已初始化（由子类设置）
	public boolean initialized;

	private LoadingDialog dialog;

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		mContext = context;
		mActivity = getActivity();
	}

	/**
	 * 判断当前是否是夜间模式
	 *
	 * @return true 夜间模式 | false 日间模式
	 */
	public boolean isDarkMode() {
		return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
	}

	/**
	 * Asks for the permission group of a request code (PermissionBaseActivity's codes) through the host activity, which
	 * holds the groups and answers the result.
	 */
	public void requestPermission(PermissionCallback callback, int code) {
		((PermissionBaseActivity) getActivity()).requestPermission(callback, code);
	}

	private LoadingDialog loadingDialog() {
		if (dialog == null) {
			dialog = new LoadingDialog(mContext != null ? mContext : getContext(), R.style.loadingDialog) {};
			dialog.setCanceledOnTouchOutside(false);
		}
		return dialog;
	}

	public void showLoading(String message) {
		loadingDialog().setMessage(message);
		dialog.show();
	}

	public void showLoading() {
		loadingDialog().show();
	}

	public void showLoadingIfHidden() {
		if (!loadingDialog().isShowing()) {
			dialog.show();
		}
	}

	public void showLoadingDialog() {
		showLoadingIfHidden();
	}

	public void dismissLoading() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void hideLoading() {
		dismissLoading();
	}

	public void dismissLoadingDialog() {
		dismissLoading();
	}
}
