/*
 * Base activity for the app's screens. On creation it keeps the screen on, runs xUtils view
 * injection and installs a process-wide crash handler, and whenever it is recreated from saved
 * state it sends the user back to LoginActivity in a cleared task. Permissions work as a two-step
 * handshake: a subclass calls checkPermission with a request code and a PermGranted callback,
 * which is kept in permGranted. The callback runs at once if everything is already granted, or
 * later from onRequestPermissionsResult once all results are granted; a denial shows a toast
 * instead. A single lazily created LoadingDialog is shared by loadDialog and dismDialog.
 */
package com.rallefen.hmdoctor;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.main.activity.LoginActivity;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * Activity基类
 */
public class BaseActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    //加载dialog
    private LoadingDialog dialog;

    /**
     * Permission strings and request codes come in pairs. The codes are matched by value in
     * checkPermission and onRequestPermissionsResult, and BaseFragment uses the same numbers.
     */
    public final static String CAMERA = Manifest.permission.CAMERA;
    public final static int CAMERA_PERM = 1001;
    public final static String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public final static int RECORD_AUDIO_PERM = 1002;
    public final static String EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public final static int EXTERNAL_STORAGE_PERM = 1003;
    /**
     * Codes 1004 and 1005 have no single permission string; they map to the START_CHAT_RECORD and
     * START_CHAT_VIDEOCALL arrays below.
     */
    public final static int START_CHAT_RECORD_PERM = 1004;
    public final static int START_CHAT_VIDEOCALL_PERM = 1005;
    public final static String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public final static int READ_PHONE_STATE_PERM = 1006;
    /**
     * 1008 maps to the START_CAMERA array; this activity defines no code 1007.
     */
    public final static int START_CAMERA_PERM = 1008;

    /**
     * Arrays are passed whole to requestPermissions, so the grant results come back in this same
     * order.
     */
    private final static String[] START_CHAT_RECORD = new String[]{
            RECORD_AUDIO,
            EXTERNAL_STORAGE,
    };

    private final static String[] START_CHAT_VIDEOCALL = new String[]{
            RECORD_AUDIO,
            CAMERA,
    };
    private static String[] START_CAMERA = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Single callback slot, overwritten by each checkPermission call; if a second check starts
     * before the first system dialog returns, the first result goes to the second callback.
     */
    public PermGranted permGranted;

    /**
     * Activity创建的时候调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runs xUtils view injection on this activity before subclasses continue their own
        // onCreate after calling super.
        x.view().inject(this);
        //捕获未处理异常
        Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler(this, new UnhandledExceptionHandler.NoAudioPremissonExceptionListener() {
            // The listener forwards to noAudioPremissonExceptionBack so subclasses can override
            // it. The default handler is process-wide, so each onCreate replaces it and the most
            // recently created activity's handler is the one in force.
            @Override
            public void back() {
                noAudioPremissonExceptionBack();
            }
        }));
        // A non-null bundle means the activity is being recreated from saved state; instead of
        // restoring it, the user is sent to LoginActivity.
        if (savedInstanceState != null) {
            LogUtil.i("onRestoreInstanceState MID:");
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK finishes every activity in the task, including
            // this one, so the login screen starts as the only one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            CommonUtils.startActivity(BaseActivity.this, intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle oldInstanceState) {
        LogUtil.i("onSaveInstanceState");
        // Both values are put in before super, so they travel in the same bundle; onCreate here
        // only tests that bundle for null and does not read these keys.
        oldInstanceState.putSerializable("DoctorInfoBean", HmApplication.getUserInfo());
        oldInstanceState.putString("imPwd", HmApplication.getImPwd());
        super.onSaveInstanceState(oldInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //取消所有通知
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs on each start of any subclass, so the app's posted notifications are removed
        // whenever one of its screens comes to the foreground.
        notificationManager.cancelAll();

    }

    //因没有录音权限导致程序崩溃时的回调
    public void noAudioPremissonExceptionBack() {
        // Only logs by default; subclasses override it to react when UnhandledExceptionHandler
        // calls its listener.
        LogUtil.i("noAudioPremissonExceptionBack");
    }

    //权限请求的回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Receives the code that was passed to checkPermission. Each branch needs
        // verifyPermissions to see all results granted before calling permGranted. Example: code
        // 1005 with results [GRANTED, DENIED] shows the recording/camera toast and skips the
        // callback.
        if (requestCode == CAMERA_PERM) {
            if (verifyPermissions(grantResults)) {
                permGranted.granted();
            } else {
                ToastUtils.toast(this, "没有摄像头权限");
            }
        } else if (requestCode == RECORD_AUDIO_PERM) {
            if (verifyPermissions(grantResults)) {
                permGranted.granted();
            } else {
                ToastUtils.toast(this, "没有录音权限");
            }
        } else if (requestCode == EXTERNAL_STORAGE_PERM) {
            if (verifyPermissions(grantResults)) {
                permGranted.granted();
            } else {
                ToastUtils.toast(this, "没有存储权限");
            }
        } else if (requestCode == START_CHAT_RECORD_PERM) {
            if (verifyPermissions(grantResults)) {
                permGranted.granted();
            } else {
                ToastUtils.toast(this, "请检查录音、存储权限");
            }
        } else if (requestCode == START_CHAT_VIDEOCALL_PERM) {
            if (verifyPermissions(grantResults)) {
                permGranted.granted();
            } else {
                ToastUtils.toast(this, "请检查录音、摄像头权限");
            }
        } else if (requestCode == READ_PHONE_STATE_PERM) {
            // A READ_PHONE_STATE denial shows no message; the callback simply does not run.
            if (verifyPermissions(grantResults)) {
                permGranted.granted();
            }
        } else if (requestCode == START_CAMERA_PERM) {
            if (verifyPermissions(grantResults)) {
                permGranted.granted();
            } else {
                ToastUtils.toast(this, "请检查摄像头、存储权限");
            }
        } else {
            // Codes not handled here go to the framework's default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 点击非EditText的View时,隐藏输入法
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no child view consumed, so tapping
        // empty space hides the soft keyboard; super still produces the return value.
        ComUtils.hideInputMethod(this);
        return super.onTouchEvent(event);

    }

    /**
     * 检查权限
     */

    public void checkPermission(PermGranted p, int permsRequestCode) {
        // The callback is stored before branching so onRequestPermissionsResult can call it later.
        // A code not listed below stores it and does nothing else.
        permGranted = p;
        if (permsRequestCode == CAMERA_PERM) {
            // If the permission is already granted, the callback runs synchronously inside this
            // call; otherwise the system dialog is shown and the answer arrives in
            // onRequestPermissionsResult with the same code.
            if (ContextCompat.checkSelfPermission(this, CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{CAMERA}, permsRequestCode);
            } else {
                // 权限已被授予
                permGranted.granted();
            }
        } else if (permsRequestCode == RECORD_AUDIO_PERM) {
            if (ContextCompat.checkSelfPermission(this, RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{RECORD_AUDIO}, permsRequestCode);
            } else {
                // 权限已被授予
                permGranted.granted();
            }
        } else if (permsRequestCode == EXTERNAL_STORAGE_PERM) {
            if (ContextCompat.checkSelfPermission(this, EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{EXTERNAL_STORAGE}, permsRequestCode);
            } else {
                // 权限已被授予
                permGranted.granted();
            }
        } else if (permsRequestCode == START_CHAT_RECORD_PERM) {
            // For two-permission codes, either one missing requests the whole array. Example:
            // audio granted and storage denied makes the OR true, so both entries of
            // START_CHAT_RECORD are requested and the callback waits for the result.
            if (ContextCompat.checkSelfPermission(this, EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, START_CHAT_RECORD, permsRequestCode);
            } else {
                // 已被授予
                permGranted.granted();
            }
        } else if (permsRequestCode == START_CHAT_VIDEOCALL_PERM) {
            if (ContextCompat.checkSelfPermission(this, RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, START_CHAT_VIDEOCALL, permsRequestCode);
            } else {
                // 已被授予
                permGranted.granted();
            }
        } else if (permsRequestCode == READ_PHONE_STATE_PERM) {
            if (ContextCompat.checkSelfPermission(this, READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{READ_PHONE_STATE}, permsRequestCode);
            } else {
                // 已被授予
                permGranted.granted();
            }
        } else if (permsRequestCode == START_CAMERA_PERM) {
            if (ContextCompat.checkSelfPermission(this, CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, START_CAMERA, permsRequestCode);
            } else {
                // 已被授予
                permGranted.granted();
            }
        }
    }

    /**
     * 实现权限请求的回调方法，与checkPermission配合使用
     */
    public interface PermGranted {
        /**
         * Called only once every permission behind the chosen request code is granted; in this
         * class a denial never calls it.
         */
        void granted();
    }

    /**
     * 检查权限申请结果
     */

    public boolean verifyPermissions(int[] grantResults) {
        // An empty array counts as not granted, which covers an interrupted request. Examples: []
        // gives false, [GRANTED, DENIED] returns false at the second entry, and [GRANTED, GRANTED]
        // gives true.
        if (grantResults.length >= 1) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    /**
     * 加载dialog
     */
    public void loadDialog(String msg) {
        // The dialog is created on first use and reused, so later calls change only the message;
        // touches outside it do not close it.
        if (dialog == null) {
            dialog = new LoadingDialog(this,R.style.loadingDialog) {
            };
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setMessage(msg);
        dialog.show();
    }

    /**
     * 加载 dialog
     */
    public void loadDialog() {
        // Shows the shared dialog without touching its message, so text set by an earlier
        // loadDialog(msg) stays.
        if (dialog == null) {
            dialog = new LoadingDialog(this,R.style.loadingDialog) {
            };
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
    }

    /**
     * 关闭 dialog
     */
    public void dismDialog() {
        // Does nothing when the dialog was never created or is not showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
