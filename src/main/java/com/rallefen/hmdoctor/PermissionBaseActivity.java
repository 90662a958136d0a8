/*
 * Base activity that gives its subclasses runtime-permission requests, loading and upload dialogs,
 * and shared window behaviour. A subclass calls requestPermission with a callback and a request
 * code. The method stores the callback and either calls granted at once when the checked
 * permissions are held, or asks the system. The answer returns to onRequestPermissionsResult under
 * the same code and reaches the callback only if every result is granted. onCreate keeps the
 * screen on, injects views, installs a crash handler, relaunches the launch activity when restored
 * from saved state and sets status-bar styling from night mode, while onStart clears the app's
 * notifications.
 */
package com.rallefen.hmdoctor;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.dialog.UpLoadingDialog;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.bean.UserInfo;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class PermissionBaseActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Single-method callback, run only when the requested permissions are granted; a denial never
	 * calls it.
	 */
	public interface PermissionCallback {
		void granted();
	}
	
	//存储、录音
	public static final String[] permsStorageAudio = {"", ""};
	//拍照、录音
	public static final String[] permsAudioCamera = {"", ""};

	//拍照、录音、录像、相册
	public static final String[] permsCameraStorage = {"", ""};
	//拨打电话
	public static final String[] permsPhoneCall = {"", ""};
	/**
	 * Code 1010 checks this array index by index up to 6, so it must keep at least seven entries.
	 */
	public static final String[] permsAll = {
			"", "",
			"", "",
			"", "",
			""};

	/**
	 * Holds only the most recent requestPermission callback, so a second request made before the
	 * first answer replaces it.
	 */
	public PermissionCallback callback;

	/**
	 * Both dialogs are created lazily on first show and reused afterwards.
	 */
	private UpLoadingDialog uploadDialog;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		x.view().inject(this);
		// The default uncaught-exception handler is process-wide, so each activity created from
		// this class replaces whatever handler was installed before it.
		Thread.setDefaultUncaughtExceptionHandler(new ActivityCrashHandler(PermissionBaseActivity.this,new ActivityCrashHandler.BackCallback() {
			@Override
			public void back() {
				onNoAudioPermissionBack();
			}
		}));
        // A non-null bundle means the activity is being recreated. The user is restored from the
        // bundle at once, and after 100 ms the app's launch intent is started with CLEAR_TOP.
        if (savedInstanceState != null) {
            LogUtil.i("onRestoreInstanceState MID:");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = getPackageManager()
                            .getLaunchIntentForPackage(getApplication().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }, 100);
            // The key must match the one written in onSaveInstanceState.
            HmApplication.setUserInfo((UserInfo)savedInstanceState.getSerializable("DoctorInfoBean"));
        }
		// setSystemUiVisibility replaces all flags, so the night branch drops LIGHT_STATUS_BAR and
		// the status-bar icons turn light, while the day branch asks for dark icons.
		if (isDarkMode()) {
			// 夜间模式
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		} else {
			// 日间模式
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	/**
	 * 判断当前是否是夜间模式
	 *
	 * @return true 夜间模式 | false 日间模式
	 */
	public boolean isDarkMode() {
		// Masks uiMode down to its night bits and compares them with UI_MODE_NIGHT_YES; an
		// undefined night mode counts as day.
		return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
	}

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        LogUtil.i("onSaveInstanceState");
        // The user is stored so that onCreate can restore it from the bundle when the activity is
        // recreated.
        outState.putSerializable("DoctorInfoBean", HmApplication.getUserInfo());
        super.onSaveInstanceState(outState);
    }

    @Override
	protected void onStart() {
		super.onStart();
		// 清除通知栏消息
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs each time any subclass becomes visible. It removes all of this app's notifications,
		// then the ones shown through MiPushClient.
		manager.cancelAll();
		MiPushClient.clearNotification(this);
	}

	/**
	 * Called from the crash handler's back callback; the base version only logs, so a subclass
	 * overrides it to react.
	 */
	public void onNoAudioPermissionBack(){
	  LogUtil.i("noAudioPremissonExceptionBack");
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Each code matches the one passed to requestPermission. Codes 1006 and 1010 give no
		// feedback on denial, and unknown codes go to the superclass.
		if (requestCode == 1001) {
			if (allGranted(grantResults)) {
				callback.granted();
			} else {
				ToastUtils.toast(this, "没有摄像头权限");
			}
		} else if (requestCode == 1002) {
			if (allGranted(grantResults)) {
				callback.granted();
			} else {
				ToastUtils.toast(this, "没有录音权限");
			}
		} else if (requestCode == 1003) {
			if (allGranted(grantResults)) {
				callback.granted();
			} else {
				ToastUtils.toast(this, "没有存储权限");
			}
		} else if (requestCode == 1004) {
			if (allGranted(grantResults)) {
				callback.granted();
			} else {
				final Context context = PermissionBaseActivity.this;
				ToastUtils.toast(context, "");
			}
		} else if (requestCode == 1005) {//拍照、录音权限
			if (allGranted(grantResults)) {
				callback.granted();
			} else {
				final Context context = PermissionBaseActivity.this;
				ToastUtils.toast(context, "");
			}
		} else if (requestCode == 1006) {//IMEI
			if (allGranted(grantResults)) {
				callback.granted();
			}
		} else if (requestCode == 1008) {//拍照、录音、录像、相册权限
			if (allGranted(grantResults)) {
				callback.granted();
			} else {
				final Context context = PermissionBaseActivity.this;
				ToastUtils.toast(context, "");
			}
		} else if (requestCode == 1009) {//IMEI
			if (allGranted(grantResults)) {
				callback.granted();
			} else {
				final Context context = PermissionBaseActivity.this;
				ToastUtils.toast(context, "");
			}
		} else if (requestCode == 1010) {
			if (allGranted(grantResults)) {
				callback.granted();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed, so tapping empty
		// space hides the keyboard.
		DateUtils2.hideKeyboard(PermissionBaseActivity.this);
		return super.onTouchEvent(event);
	}

	/**
	 * For each code, this checks the permissions that code covers. If any is missing it requests
	 * them; otherwise it calls granted synchronously before returning. A code with no branch, such
	 * as 1007, stores the callback and does nothing else.
	 */
	public void requestPermission(PermissionCallback callback, int code) {
		this.callback = callback;
		if (code == 1001) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// 权限还没有授予，需要在这里写申请权限的代码
				String[] permissions = {};
				ActivityCompat.requestPermissions(PermissionBaseActivity.this, permissions, code);
			} else {
				// 权限已被授予
				callback.granted();
			}
		} else if (code == 1002) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
					!= PackageManager.PERMISSION_GRANTED) {
				// 权限还没有授予，需要在这里写申请权限的代码
				String[] permissions = {};
				ActivityCompat.requestPermissions(PermissionBaseActivity.this, permissions, code);
			} else {
				// 权限已被授予
				callback.granted();
			}
		} else if (code == 1003) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				// 权限还没有授予，需要在这里写申请权限的代码
				String[] permissions = {};
				ActivityCompat.requestPermissions(PermissionBaseActivity.this, permissions, code);
			} else {
				// 权限已被授予
				callback.granted();
			}
		} else if (code == 1004) {
			// The combined codes request the whole matching static array when either checked
			// permission is missing.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
					!= PackageManager.PERMISSION_GRANTED) {
				// 权限还没有授予，需要在这里写申请权限的代码
				ActivityCompat.requestPermissions(PermissionBaseActivity.this, permsStorageAudio, code);
			} else {
				// 权限已被授予
				callback.granted();
			}
		} else if (code == 1005) {//拍照、录音
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
					!= PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				// 权限还没有授予，需要在这里写申请权限的代码
				ActivityCompat.requestPermissions(PermissionBaseActivity.this, permsAudioCamera, code);
			} else {
				// 权限已被授予
				callback.granted();
			}
		} else if (code == 1006) {//IMEI
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				// 权限还没有授予，需要在这里写申请权限的代码
				String[] permissions = {};
				ActivityCompat.requestPermissions(PermissionBaseActivity.this, permissions, code);
			} else {
				// 权限已被授予
				callback.granted();
			}
		} else if (code == 1008) {//拍照、录音、录像、相册
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				// 权限还没有授予，需要在这里写申请权限的代码
				ActivityCompat.requestPermissions(PermissionBaseActivity.this, permsCameraStorage, code);
			} else {
				// 权限已被授予
				callback.granted();
			}
		} else if (code == 1009) {//IMEI+拨打电话
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
					!= PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
					!= PackageManager.PERMISSION_GRANTED) {
				// 权限还没有授予，需要在这里写申请权限的代码
				ActivityCompat.requestPermissions(PermissionBaseActivity.this, permsPhoneCall, code);
			} else {
				// 权限已被授予
				callback.granted();
			}
		} else if (code == 1010) {
			// If any one of the seven entries is missing, the whole array is requested.
			if (ContextCompat.checkSelfPermission(this, permsAll[0])
					!= PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, permsAll[1])
					!= PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, permsAll[2])
					!= PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, permsAll[3])
					!= PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, permsAll[4])
					!= PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, permsAll[5])
					!= PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, permsAll[6])
					!= PackageManager.PERMISSION_GRANTED) {
				// 权限还没有授予，需要在这里写申请权限的代码
				ActivityCompat.requestPermissions(PermissionBaseActivity.this, permsAll, code);
			} else {
				// 权限已被授予
				callback.granted();
			}
		}
	}
	
	/**
	 * An empty array, which the system delivers when a request is interrupted, counts as not
	 * granted. Example: {0, 0} returns true, while {0, -1} returns false at the second entry,
	 * since PERMISSION_DENIED is -1.
	 */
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

	/**
	 * Creates the dialog once, with outside taps disabled, then reuses it; each call replaces the
	 * message and shows the dialog.
	 */
	public void showLoading(String message) {
		if (dialog == null) {
			dialog = new LoadingDialog(this, R.style.loadingDialog) {};
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(message);
		dialog.show();
	}
	/**
	 * Unlike showLoading, this keeps the current message and calls show only when the dialog is
	 * hidden.
	 */
	public void showLoadingIfHidden() {
		if (dialog == null) {
			dialog = new LoadingDialog(this, R.style.loadingDialog) {};
			dialog.setCanceledOnTouchOutside(false);
		}
		if (!dialog.isShowing()){
			dialog.show();
		}
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	public void dismissLoading() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public void showUpLoading(String message) {
		if (uploadDialog == null) {
			uploadDialog = new UpLoadingDialog(this) {};
			uploadDialog.setCanceledOnTouchOutside(false);
		}
		uploadDialog.setMessage(message);
		uploadDialog.show();
	}

	/**
	 * Formats progress as a percent string, so 40 becomes "40%". The value is not range-checked,
	 * and nothing happens until showUpLoading has created the dialog.
	 */
	public void setUpLoadingProgress(int progress) {
		if (uploadDialog != null) {
			uploadDialog.setProgress(progress + "%");
		}
	}

	public void dismissUpLoading() {
		if (uploadDialog != null && uploadDialog.isShowing()) {
			uploadDialog.dismiss();
		}
	}

}
