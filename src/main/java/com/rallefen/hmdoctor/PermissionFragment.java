package com.rallefen.hmdoctor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;

/**
 * Fragment基类，与PermissionBaseActivity对应：权限申请（同样的请求码）和加载框
 */
public class PermissionFragment extends Fragment {

	public interface PermissionCallback {
		void granted();
	}

	//拍照
	public static final String[] permsCamera = {Manifest.permission.CAMERA};
	//录音
	public static final String[] permsAudio = {Manifest.permission.RECORD_AUDIO};
	//存储
	public static final String[] permsStorage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	//存储、录音
	public static final String[] permsStorageAudio = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
	//拍照、录音
	public static final String[] permsAudioCamera = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
	//IMEI
	public static final String[] permsPhoneState = {Manifest.permission.READ_PHONE_STATE};
	//拍照、录音、录像、相册
	public static final String[] permsCameraStorage = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	//IMEI+拨打电话
	public static final String[] permsPhoneCall = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};

	public Context mContext;
	public Activity mActivity;
	//界面是否已初始化（由子类设置）
	public boolean initialized;

	public PermissionCallback callback;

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

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 1001) {
			if (allGranted(grantResults)) {
				callback.granted();
			} else {
				ToastUtils.toast(mContext, "没有摄像头权限");
			}
		} else if (requestCode == 1002) {
			if (allGranted(grantResults)) {
				callback.granted();
			} else {
				ToastUtils.toast(mContext, "没有录音权限");
			}
		} else if (requestCode == 1003) {
			if (allGranted(grantResults)) {
				callback.granted();
			} else {
				ToastUtils.toast(mContext, "没有存储权限");
			}
		} else if (requestCode == 1004) {
			if (!allGranted(grantResults)) {
				ToastUtils.toast(mContext, "请检查录音、存储权限");
			}
		} else if (requestCode == 1005) {//拍照、录音权限
			if (allGranted(grantResults)) {
				callback.granted();
			} else {
				ToastUtils.toast(mContext, "请检查录音、摄像头权限");
			}
		} else if (requestCode == 1006) {//IMEI
			if (allGranted(grantResults)) {
				callback.granted();
			}
		} else if (requestCode == 1008) {//拍照、录音、录像、相册权限
			if (allGranted(grantResults)) {
				callback.granted();
			} else {
				ToastUtils.toast(mContext, "请检查摄像头、存储权限");
			}
		} else if (requestCode == 1009) {//IMEI+拨打电话
			if (allGranted(grantResults)) {
				callback.granted();
			} else {
				ToastUtils.toast(mContext, "请检查电话权限");
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void requestPermission(PermissionCallback callback, int code) {
		this.callback = callback;
		String[] perms;
		if (code == 1001) {
			perms = permsCamera;
		} else if (code == 1002) {
			perms = permsAudio;
		} else if (code == 1003) {
			perms = permsStorage;
		} else if (code == 1004) {
			perms = permsStorageAudio;
		} else if (code == 1005) {
			perms = permsAudioCamera;
		} else if (code == 1006) {
			perms = permsPhoneState;
		} else if (code == 1008) {
			perms = permsCameraStorage;
		} else if (code == 1009) {
			perms = permsPhoneCall;
		} else {
			LogUtil.e("unknown permission request code " + code);
			return;
		}
		if (!hasPermissions(perms)) {
			// 权限还没有授予，需要在这里写申请权限的代码
			requestPermissions(perms, code);
		} else {
			// 权限已被授予
			callback.granted();
		}
	}

	private boolean hasPermissions(String[] perms) {
		Context context = mContext != null ? mContext : getContext();
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public boolean allGranted(int[] grantResults) {
		if (grantResults.length < 1) {
			return false;
		}
		for (int x : grantResults) {
			if (x != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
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
