/*
 * Shows the dialogs around attaching a Glass3 device: a connecting spinner, a firmware-update
 * prompt with its progress spinner, and a notice that another app holds the device exclusively.
 * The mode comes from the "update_frimware" intent extra, read in onPermissionAccepted once the
 * base class reports the permission result and again in onNewIntent for later intents. Modes 0 and
 * 104 start the SDK with this activity as its ConnectionStatusListener, so onDeviceConnect and
 * onError drive what happens next. A single-thread scheduled timer ends the screen with a timeout
 * toast unless a connect or update result stops it first. Most exits go through dismissAndFinish,
 * which closes whichever dialogs and timer are live, unregisters the listener and finishes;
 * onDestroy repeats that cleanup and may also destroy the SDK.
 */
package com.selvovel.glass3.platform;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.selvovel.glass3.library.boot.FirmwareInfo;
import com.selvovel.glass3.platform.base.BasePermissionActivity;
import com.selvovel.glass3.platform.utils.SelvoVelAppLication;
import com.selvovel.glass3.platform.utils.PropertiesUtils;
import com.selvovel.glxss.common.utils.Logger;
import com.selvovel.glxss.common.utils.ToastUtils;
import com.selvovel.glxss.common.exception.BaseException;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 连接G级设备、固件升级提示及设备独占提示的对话框界面
 */
public class ConnectDialogActivity extends BasePermissionActivity implements ConnectionStatusListener {

    /**
     * Spinner shown while firmware is being written; only checkOverlayPermission creates it, and
     * it skips creation while one is already showing.
     */
    private ProgressDialog updateProgressDialog;
    /**
     * Spinner shown while waiting for a device; every path that moves past connecting cancels it
     * and sets it to null so no stale spinner is left over.
     */
    private ProgressDialog connectProgressDialog;
    /**
     * Holds at most one pending timeout task; non-null and not shut down means a timer is running,
     * which is the test used by startTimeout and by every cleanup block.
     */
    private ScheduledExecutorService timeoutExecutor;
    private AlertDialog occupiedDialog;
    /**
     * Mode read from the "update_frimware" extra: 0 connect, 101 update in progress, 102 ask about
     * an update, 103 occupied notice, 104 connect with its own timer; stays -1 until
     * onPermissionAccepted reads it.
     */
    private int firmwareUpdateMode = -1;// 当前Activity的模式
    /**
     * Delay read by startTimeout when it schedules: 10 s by default, 20 s after a 104 intent, 70 s
     * before an update; changing it later does not alter a timer already scheduled.
     */
    private long timeoutMillis = 1000 * 10;// 超时时间，默认10秒
    /**
     * Long from the "deviceID" extra, -1 when absent; mode 102 passes it as the first version
     * argument of showFirmwareUpdateDialog, and -1 aborts that check.
     */
    private long deviceId;
    /**
     * Static flag other code can read: set true on creation and after the permission check,
     * cleared in dismissAndFinish and onDestroy.
     */
    public static boolean isOpen = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only marks the screen open; reading the mode and showing dialogs wait for
        // onPermissionAccepted.
        isOpen = true;
    }

    /**
     * Handles intents delivered to the running screen; the extras are tested in separate blocks
     * rather than read into firmwareUpdateMode.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            int showType = intent.getIntExtra("update_frimware", 0);
            int errorFirmeareCode = intent.getIntExtra("errorCode", -101);
            // 101 without an "errorCode" extra (the -101 default) means an update has begun: if
            // the connect spinner is up it is swapped for the update spinner and the connect timer
            // is stopped, with no new timer started here; if no connect spinner is showing,
            // nothing changes.
            if (showType == 101 && errorFirmeareCode == -101) {
                if (connectProgressDialog != null && connectProgressDialog.isShowing()) {
                    connectProgressDialog.cancel();
                    connectProgressDialog = null;
                    if (timeoutExecutor != null && !timeoutExecutor.isShutdown()) {
                        timeoutExecutor.shutdownNow();
                        timeoutExecutor = null;
                    }
                    checkOverlayPermission();
                }
            }
            // 101 carrying an error code reports the update result: 0 shows the success toast, any
            // other value is mapped by ErrorCode.getFirmwareErrorMessage, e.g. 9 gives the
            // write-error text, and then the screen closes.
            if (showType == 101 && errorFirmeareCode != -101) {
                if (errorFirmeareCode == 0) {
                    ToastUtils.showToast(ConnectDialogActivity.this, R.string.selvovel_platform_connect_dialog_update_success);
                } else {
                    ToastUtils.showMessage(this, ErrorCode.getFirmwareErrorMessage(this, errorFirmeareCode));
                }
                dismissAndFinish();
            }
            // 103 replaces any spinner and the timer with the occupied notice; a missing app name
            // becomes empty so the message starts directly with the fixed text.
            if (showType == 103) {
                String exclusive_appName = intent.getStringExtra("app_name");
                if (exclusive_appName == null) { exclusive_appName = ""; }
                if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
                    updateProgressDialog.cancel();
                    updateProgressDialog = null;
                }
                if (connectProgressDialog != null && connectProgressDialog.isShowing()) {
                    connectProgressDialog.cancel();
                    connectProgressDialog = null;
                }
                if (timeoutExecutor != null && !timeoutExecutor.isShutdown()) {
                    timeoutExecutor.shutdownNow();
                    timeoutExecutor = null;
                }
                showOccupiedDialog(exclusive_appName);
            }
            if (showType == 104) {
                // Only the stored delay changes; it is used by the next startTimeout call, not by
                // a timer already running.
                timeoutMillis = 1000 * 20;// 更改等待时间为20秒
            }
        }
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onRestart() {
        super.onRestart();
    }

    @Override protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * 权限检查完成后回调，通过后根据打开方式初始化SDK或显示相应界面
     */
    @Override
    protected void onPermissionAccepted(boolean isAccepted) {
        isOpen = true;
        // Applies the dimmed-background style on top of the current theme before any dialog is
        // built.
        getTheme().applyStyle(R.style.bgDimEnable, true);
        if (getIntent() != null) {
            // Defaults to 0, so an intent without the extra is handled as a plain connect.
            firmwareUpdateMode = getIntent().getIntExtra("update_frimware", 0);
            deviceId = getIntent().getLongExtra("deviceID", -1L);
        }
        Logger.i("ConnectDialogActivity", "onPermissionAccepted:" + isAccepted + " frimeware_intent:" + firmwareUpdateMode + " firmeareVersion:"
                + deviceId);
        // 权限检查通过后，即可根据设置Activity打开方式的不同，设置相应的UI处理
        if (isAccepted) {
            switch (firmwareUpdateMode) {
                // Mode 0 starts the SDK with this activity as listener and shows the connect
                // spinner; its timer is started after the switch with the current delay.
                case 0:
                    // 当前界面用于连接G级设备
                    SelvoVelGlass3SDK.getInstance().init(this, this); // 连接设备
                    showConnectDialog();
                    break;
                // Mode 101 only shows the update spinner; the 70 s delay is set here so the timer
                // started after the switch uses it.
                case 101:
                    // 当前界面用于更新固件。
                    checkOverlayPermission();
                    timeoutMillis = 1000 * 70;// 更改等待时间为70秒
                    break;
                case 102:
                    // 打开对话框提示是否需要更新G级固件
                    String currentVersion = PropertiesUtils.getProperties(this).getProperty("FirmwareVersion");
                    // A missing ProjectNameG26 property only logs and leaves the screen open with
                    // no dialog and no timer.
                    if (TextUtils.isEmpty(PropertiesUtils.getProperties(this).getProperty("ProjectNameG26"))) {
                        Logger.e("ConnectDialogActivity", "SDK project name error");
                    } else {
                        // A missing FirmwareVersion property or absent deviceID closes the screen
                        // instead of prompting.
                        if (TextUtils.isEmpty(currentVersion) || deviceId == -1) {
                            Logger.e("ConnectDialogActivity", "checkupdatefirmware error");
                            dismissAndFinish();
                        } else {
                            // Here deviceId is the first (local) version and the property the
                            // second, so the prompt appears unless deviceId is nonzero and not
                            // below the property value.
                            showFirmwareUpdateDialog(deviceId, Long.valueOf(currentVersion));
                        }
                    }
                    break;
                // Mode 104 starts its timer inside the switch, before the spinner, using whatever
                // delay is stored at that moment (10 s unless changed earlier).
                case 104:
                    SelvoVelGlass3SDK.getInstance().init(this, this); // 连接设备
                    // 开启超时服务
                    startTimeout();
                    showConnectDialog();
                    break;
                // Mode 103 clears any spinner and timer and then shows the occupied notice, the
                // same steps as the 103 block in onNewIntent.
                case 103:
                    // 当前设备被其他应用独占时，提示用户
                    String exclusive_appName = getIntent().getStringExtra("app_name");
                    if (exclusive_appName == null) { exclusive_appName = ""; }
                    if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
                        updateProgressDialog.cancel();
                        updateProgressDialog = null;
                    }
                    if (connectProgressDialog != null && connectProgressDialog.isShowing()) {
                        connectProgressDialog.cancel();
                        connectProgressDialog = null;
                    }
                    if (timeoutExecutor != null && !timeoutExecutor.isShutdown()) {
                        timeoutExecutor.shutdownNow();
                        timeoutExecutor = null;
                    }
                    showOccupiedDialog(exclusive_appName);
                    break;
                // Other modes show nothing and start no timer.
                default:
                    break;
            }
            // 开启超时服务
            if (firmwareUpdateMode == 101) {
                // Only modes 101 and 0 get their timer here; 104 already started one and the
                // remaining modes use none.
                startTimeout();
            } else if (firmwareUpdateMode == 0) {
                startTimeout();
            }
        } else {
            // Denied permissions end the screen without starting the SDK.
            ToastUtils.showToast(ConnectDialogActivity.this, R.string.selvovel_platform_some_permission_denied);
            dismissAndFinish();
        }
    }

    /**
     * Decides what a newly connected device means for the current mode; a device reconnecting
     * during an update counts as a finished update.
     */
    @Override public void onDeviceConnect(final IGlass3Device device) {
        if (device == null) {
            // Plain finish without dismissAndFinish; dialogs, timer and listener are left to
            // onDestroy.
            finish();
            return;
        }
        // Vendor and product ids choose the branch: one vendor/product pair is ignored entirely,
        // product 0x31 of the same vendor leads to the firmware version check (outside mode 102),
        // and any other device counts as a plain successful connect.
        int vid = device.getUsbDevice().getVendorId();
        int pid = device.getUsbDevice().getProductId();
        // 该VID/PID的设备不做处理
        if (0x2e19 == vid && 0x32 == pid) { return; }
        // 只有当Dialog是显示状态时，才去关闭这个对话框
        if (null != connectProgressDialog && connectProgressDialog.isShowing()) {
            // The connect spinner is closed for every device that is not ignored.
            connectProgressDialog.cancel();
            connectProgressDialog = null;
        }
        // 固件升级模式下，设备重连即表示升级完成
        if (firmwareUpdateMode == 101) {
            // In mode 101 the update spinner is closed, the success toast is posted to the UI
            // thread, and dismissAndFinish then runs at once.
            if (null != updateProgressDialog && updateProgressDialog.isShowing()) {
                updateProgressDialog.cancel();
                updateProgressDialog = null;
            }
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    ToastUtils.showToast(ConnectDialogActivity.this, R.string.selvovel_platform_connect_dialog_update_success);
                    finish();
                }
            });
            dismissAndFinish();
        } else if (0x2e19 == vid && 0x31 == pid && firmwareUpdateMode != 102) {
            try {
                // 停止超时任务线程
                if (null != timeoutExecutor && !timeoutExecutor.isShutdown()) {
                    // The timer is stopped first so the update prompt is not closed by the connect
                    // timeout while the user decides.
                    timeoutExecutor.shutdownNow();
                    timeoutExecutor = null;
                }
                // 获取设备当前固件信息和SDK自带的固件版本
                final FirmwareInfo firmwareInfo = SelvoVelGlass3SDK.getInstance().getGlass3DeviceList().get(0).getFirmwareInfo();
                // The device's reported version and the SDK's FirmwareVersion property are both
                // parsed as long: device 3 with property 5 opens the update prompt, device 5 with
                // property 5 gives the connected toast.
                final String firmwareVersion = PropertiesUtils.getProperties(getApplicationContext()).getProperty("FirmwareVersion");
                if (null == firmwareInfo || TextUtils.isEmpty(firmwareVersion)) { // 获取的固件信息为空
                    Logger.e("ConnectDialogActivity", "checkupdatefirmware error");
                    dismissAndFinish();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            showFirmwareUpdateDialog(Long.valueOf(firmwareInfo.version), Long.valueOf(firmwareVersion));
                        }
                    });
                }
            } catch (BaseException e) {
                // A BaseException from the SDK device list ends the screen without a prompt.
                e.printStackTrace();
                Logger.e("ConnectDialogActivity", "checkupdatefirmware error:" + e.toString());
                dismissAndFinish();
            }
        } else {
            // 停止超时任务
            if (null != timeoutExecutor && !timeoutExecutor.isShutdown()) {
                // Any other device is a successful connect, so the timer is stopped before the
                // toast.
                timeoutExecutor.shutdownNow();
                timeoutExecutor = null;
            }
            // 当打开设备时，显示Toast提示连接成功
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    ToastUtils.showToast(ConnectDialogActivity.this, R.string.selvovel_platform_device_connected);
                    dismissAndFinish();
                }
            });
        }
    }

    /**
     * No reaction; only device connect and error events change this screen.
     */
    @Override public void onServiceConnected(List<IGlass3Device> list) {
    }

    @Override public void onServiceDisconnected() {
    }

    @Override public void onDeviceDisconnect(IGlass3Device iGlass3Device) {
        // Only logged; a disconnect does not close any dialog or stop the timer.
        Logger.i("SDK onDeviceDisconnect");
    }

    @Override public void onError(int error, String msg) {
        // The SDK code goes through ErrorCode.getErrorMessage, which maps 1–7 itself and hands any
        // other code to ResultCode, and then the screen ends.
        ToastUtils.showErrorMessage(ConnectDialogActivity.this, ErrorCode.getErrorMessage(this, error));
        dismissAndFinish();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key so the dialogs can only be left through their buttons, a result
        // callback or the timeout.
        return true;// 屏蔽按键
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Empty so Back neither finishes the activity nor interrupts the flow.
     */
    @Override public void onBackPressed() {
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Repeats the cleanup of dismissAndFinish because some paths end with plain finish() and
        // never ran it.
        if (null != updateProgressDialog && updateProgressDialog.isShowing()) {
            // 只有当Dialog是显示状态时，才去关闭这个对话框
            updateProgressDialog.cancel();
            updateProgressDialog = null;
        }
        if (null != connectProgressDialog && connectProgressDialog.isShowing()) {
            // 只有当Dialog是显示状态时，才去关闭这个对话框
            connectProgressDialog.cancel();
            connectProgressDialog = null;
        }
        if (null != timeoutExecutor && !timeoutExecutor.isShutdown()) {
            timeoutExecutor.shutdownNow();
            timeoutExecutor = null;
        }
        if (occupiedDialog != null && occupiedDialog.isShowing()) {
            occupiedDialog.dismiss();
            occupiedDialog = null;
        }
        SelvoVelGlass3SDK.getInstance().unRegisterConnectionListener(this);
        // The SDK is destroyed only when the application object allows it; otherwise it stays
        // alive after this screen.
        if (SelvoVelAppLication.getInstance().isCanOndestroySDK()) { SelvoVelGlass3SDK.getInstance().destroy(); }
        // Cleared here as well so the flag is false however the activity ended.
        isOpen = false;
    }

    @Override public void finish() {
        super.finish();
    }

    /**
     * Builds and shows the non-cancelable update spinner; returning early while one is showing
     * keeps repeated 101 intents from stacking spinners.
     */
    private void checkOverlayPermission() {
        if (updateProgressDialog != null && updateProgressDialog.isShowing()) { return; }
        // 提示正在更新固件
        updateProgressDialog = new ProgressDialog(this);
        updateProgressDialog.setCancelable(false);
        updateProgressDialog.setTitle(R.string.selvovel_platform_connect_dialog_title_updateing);
        updateProgressDialog.setMessage(getString(R.string.selvovel_platform_connect_dialog_msg_update));
        updateProgressDialog.show();
    }

    private void showConnectDialog() {
        // 提示正在连接
        // 防止重复显示
        if (null != connectProgressDialog && connectProgressDialog.isShowing()) { return; }
        connectProgressDialog = new ProgressDialog(this);
        connectProgressDialog.setCancelable(false);
        connectProgressDialog.setTitle(R.string.selvovel_platform_connect_dialog_title);
        connectProgressDialog.setMessage(getString(R.string.selvovel_platform_connect_dialog_msg));
        connectProgressDialog.show();
    }

    /**
     * Skips the prompt when localVersion is nonzero and currentVersion does not exceed it: (5, 5)
     * or (6, 5) show the connected toast and finish, while (5, 6) or (0, any value) open the
     * prompt.
     */
    private void showFirmwareUpdateDialog(final long localVersion, final long currentVersion) {
        // 本地固件版本大于或者等于已经存在的固件版本时，不用更新，直接连接
        if (localVersion != 0 && currentVersion <= localVersion) {
            // 显示已经连接设备
            ToastUtils.showToast(ConnectDialogActivity.this, R.string.selvovel_platform_device_connected);
            // Plain finish; the listener stays registered until onDestroy unregisters it.
            finish();
            return;
        }
        StringBuffer sb = new StringBuffer();
        String applicationName = SelvoVelAppLication.getInstance().getApplicationName(this);
        // Names of 8 or more characters are cut to 8 plus "...": "ABCDEFGHIJ" becomes
        // "ABCDEFGH...", and an exactly 8-character name also gains "...".
        if (applicationName.length() >= 8) {
            applicationName = applicationName.substring(0, 8) + "...";
        }
        // Builds two HTML paragraphs with bold parts: the app name and currentVersion in the
        // first, localVersion in the second.
        sb.append("<p>" + "<b>" + applicationName + "</b>" + getResources().getString(R.string.selvovel_platform_connect_dialog_update_wrod) + "<b>" + currentVersion + "</b></p>");
        sb.append("<p>" + getResources().getString(R.string.selvovel_platform_connect_dialog_update_wrod1) + "<b>" + localVersion + "</b>" + "</p>");
        // From API 24 (N) the flagged fromHtml overload is used; older releases only offer the
        // single-argument form.
        Spanned source = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(sb.toString().trim(), Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(sb.toString().trim());
        // The connect spinner is closed so the prompt does not appear over it.
        if (null != connectProgressDialog && connectProgressDialog.isShowing()) {
            // 只有当Dialog是显示状态时，才去关闭这个对话框
            connectProgressDialog.cancel();
            connectProgressDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the prompt can only be left through its two buttons.
        builder.setCancelable(false);
        // 更新Message
        builder.setMessage(source);
        // 更新Title
        builder.setTitle(R.string.selvovel_platform_connect_dialog_title_update);
        // 确认或者取消按钮
        builder.setPositiveButton(getResources().getString(R.string.selvovel_platform_connect_dialog_update), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                try {
                    // The update targets the first device in the SDK list, cast to Glass3Device.
                    Glass3Device glass3Device = (Glass3Device) SelvoVelGlass3SDK.getInstance().getGlass3DeviceList().get(0);
                    if (glass3Device != null) {
                        checkOverlayPermission();
                        // The 70 s delay is set before startTimeout, which reads it when
                        // scheduling; the device-connect path stopped its timer before this
                        // prompt, so a new timer can start.
                        timeoutMillis = 1000 * 70;// 更改等待时间为70秒
                        // 开启超时任务线程
                        startTimeout();
                        // Both update callbacks post to the UI thread and end the screen, with the
                        // success toast or the firmware error text for the code, e.g. 11 gives the
                        // timeout text.
                        glass3Device.setUpdateFirmWareCallback(new DeviceManager.UpdateFirmWareCallBack() {
                            @Override public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        ToastUtils.showToast(ConnectDialogActivity.this, R.string.selvovel_platform_connect_dialog_update_success);
                                        dismissAndFinish();
                                    }
                                });
                            }

                            @Override public void onFail(final int i) {
                                runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        ToastUtils.showMessage(ConnectDialogActivity.this, ErrorCode.getFirmwareErrorMessage(ConnectDialogActivity.this, i));
                                        dismissAndFinish();
                                    }
                                });
                            }
                        });
                    } else {
                        // No device object means the update cannot start, so the failure toast is
                        // shown and the screen closes.
                        ToastUtils.showToast(ConnectDialogActivity.this, R.string.selvovel_platform_connect_dialog_update_fail);
                        dismissAndFinish();
                    }
                } catch (BaseException e) {
                    e.printStackTrace();
                    // A BaseException from the device list is reported the same way as a missing
                    // device.
                    ToastUtils.showToast(ConnectDialogActivity.this, R.string.selvovel_platform_connect_dialog_update_fail);
                    dismissAndFinish();
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.selvovel_platform_cancel), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // Declining the update closes the screen without connecting further.
                dialog.cancel();
                dismissAndFinish();
            }
        });
        builder.create().show();
    }

    /**
     * Shared exit path; synchronized on the activity like showOccupiedDialog, so the two never run
     * at the same time.
     */
    private synchronized void dismissAndFinish() {
        isOpen = false;
        if (null != updateProgressDialog && updateProgressDialog.isShowing()) {
            // 只有当Dialog是显示状态时，才去关闭这个对话框
            updateProgressDialog.cancel();
            updateProgressDialog = null;
        }
        if (null != connectProgressDialog && connectProgressDialog.isShowing()) {
            // 只有当Dialog是显示状态时，才去关闭这个对话框
            connectProgressDialog.cancel();
            connectProgressDialog = null;
        }
        if (null != timeoutExecutor && !timeoutExecutor.isShutdown()) {
            timeoutExecutor.shutdownNow();
            timeoutExecutor = null;
        }
        if (occupiedDialog != null && occupiedDialog.isShowing()) {
            occupiedDialog.dismiss();
            occupiedDialog = null;
        }
        // Stops this activity from receiving connection callbacks before it finishes; onDestroy
        // unregisters again.
        SelvoVelGlass3SDK.getInstance().unRegisterConnectionListener(this);
        finish();// 结束当前界面
    }

    /**
     * 显示G级设备被独占提示框
     */
    private synchronized void showOccupiedDialog(String exclusive_appName) {
        // An occupied notice already on screen is replaced rather than stacked.
        if (null != occupiedDialog && occupiedDialog.isShowing()) {
            // 只有当Dialog是显示状态时，才去关闭这个对话框
            occupiedDialog.dismiss();
            occupiedDialog = null;
        }
        // The message is the app name followed by fixed text; the only button is confirm, which
        // ends the screen, and the dialog cannot be cancelled otherwise.
        occupiedDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.selvovel_platform_device_occupied_title)).setMessage(exclusive_appName + getString(R.string.selvovel_platform_device_occupied)).setNegativeButton(getString(R.string.selvovel_platform_confirm), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dismissAndFinish();
            }
        }).setCancelable(false).create();
        occupiedDialog.show();
    }

    /**
     * 开启超时任务线程
     */
    private void startTimeout() {
        // 开启超时任务线程
        if (timeoutExecutor != null && !timeoutExecutor.isShutdown()) {
            // A running timer is kept as it is, so a later delay change never reschedules it.
            Logger.e("ConnectDialogActivity", "TimeOutservice is started");
            return;
        }
        ThreadFactory namedThreadFactory = new ThreadFactory() {
            @Override public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                // A named, maximum-priority thread makes the timeout thread easy to find and
                // favoured by the scheduler.
                thread.setName("ConnectDialogActivityTimeOut");
                thread.setPriority(Thread.MAX_PRIORITY);
                return thread;
            }
        };
        // One-thread executor; the shutdownNow calls in the cleanup blocks cancel the pending task
        // before it fires.
        timeoutExecutor = new ScheduledThreadPoolExecutor(1, namedThreadFactory);
        // On expiry the timeout toast and dismissAndFinish are posted to the UI thread, since the
        // task runs on the timer thread.
        timeoutExecutor.schedule(new Runnable() {
            @Override public void run() {
                ConnectDialogActivity.this.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        ToastUtils.showToast(ConnectDialogActivity.this, R.string.selvovel_platform_connect_glxss_connect_timeout);
                        dismissAndFinish();
                    }
                });
            }
        }, timeoutMillis, TimeUnit.MILLISECONDS);
    }
}
