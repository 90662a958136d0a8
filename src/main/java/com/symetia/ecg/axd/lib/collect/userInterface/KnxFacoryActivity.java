/*
 * Drives a Bluetooth ECG recorder from an Android activity through an anonymous
 * InteractMonitorData subclass. That object is created once location permission and Bluetooth are
 * available, and is then told to search via searchHandler. Its callbacks feed the screen with
 * connection state, packet count, heart rate, battery, lead status and saved files. The integer
 * collectState (0 to 10) decides what the central button does and which layout group the
 * show*State methods reveal. Saved recordings become ECGData and open in EcgPlaybackActivity; in
 * one observer mode they are also kept for finishCollect, which returns them or passes them to
 * EcgUploadActivity.
 */
package com.symetia.ecg.axd.lib.collect.userInterface;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.collect.bean.ECGData;
import com.symetia.ecg.axd.lib.collect.bean.EcgUserInfo;
import com.symetia.ecg.axd.lib.collect.bean.HolterUserInfo;
import com.symetia.ecg.axd.lib.collect.bean.PersonInfoFor24Hours;
import com.symetia.ecg.axd.lib.collect.btTools.AppBluetoothMsg;
import com.symetia.ecg.axd.lib.collect.btTools.InteractMonitorData;
import com.symetia.ecg.axd.lib.collect.btTools.ReceiveDataFromDevice;
import com.symetia.ecg.axd.lib.collect.controls.GifView;
import com.symetia.ecg.axd.lib.collect.controls.HolterUserInfoDialog;
import com.symetia.ecg.axd.lib.collect.controls.LoadingDialog2;
import com.symetia.ecg.axd.lib.collect.controls.NoticeDialog;
import com.symetia.ecg.axd.lib.collect.controls.SelfDialogs;
import com.symetia.ecg.axd.lib.collect.controls.TitleContentYesNoDialog;
import com.symetia.ecg.axd.lib.collect.otherTools.LocationHelper;
import com.symetia.ecg.axd.lib.collect.otherTools.ServerResponseResult;
import com.symetia.ecg.axd.lib.playback.userInterface.EcgPlaybackActivity;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.upload.userInterface.EcgUploadActivity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * desription: 工厂模式界面
 */
public class KnxFacoryActivity extends Activity {

    private TextView switchDigestModeText; // 切换采集模式
    private ViewGroup bottomSwitchModeGroup; // 底部切换采集模式组
    private ViewGroup switchDigestModeGroup;
    private ImageView exitImage; // 退出采集界面按钮
    private ViewGroup automaticModeGroup;
    private ViewGroup bottomNotifyMsgGroup; //底部下拉提醒消息组
    private TextView bottomNotifyMsgText; // 底部弹出提醒消息录制内
    private ViewGroup catchExceptionModeGroup;
    private TextView automaticRemainingTimeText;
    private TextView binFileCountText;
    private TextView exceptionFileCountText;
    private TextView stopCatchExceptionText;
    private TextView deviceBondStatusText;
    private TextView deviceSerialNumText;
    /**
     * Hold the scale keyframes of heartRateAnimator; startHeartAnimation checks them together with
     * the animator so that a running pulse is not rebuilt on every heart-rate update.
     */
    private PropertyValuesHolder scaleXHolder;
    private PropertyValuesHolder scaleYHolder;
    private ObjectAnimator heartRateAnimator;
    private BluetoothAdapter bluetoothAdapter;
    private Dialog loadingDialog; // 初始化中的动画弹出框
    private TitleContentYesNoDialog lowBatteryDialog;
    private SelfDialogs unsupportedHolterDialog; // 设备不支持holter对话框
    private SelfDialogs holterStartDialog; // 采集动态心电对话框
    private SelfDialogs lowPowerDialog;
    private Dialog holterNoticeDialog;
    private ImageView switchRestingImage;
    private ViewGroup switchRestingGroup;
    private TextView restingModeText;
    private TextView holterModeText;
    private TextView tutelageModeText;
    private ElapsedTimerThread timerThread;
    /**
     * Base time in milliseconds from which ElapsedTimerThread measures the elapsed monitoring time
     * it posts to uiHandler.
     */
    private long startTime;
    /**
     * Paired with timerThread: uiHandler applies a time update only while the current
     * timerThread's hash code equals this stored value, so text posted by a replaced thread is
     * dropped.
     */
    private int timerThreadHashCode;
    LoadingDialog2 progressDialog; // 设置holter信息后的loading框

    private ViewGroup collectDataGroup;
    private ViewGroup ecgCollectingGroup;
    private ViewGroup ecgHolterGroup;
    private ViewGroup catchExceptionGroup;
    private ViewGroup exceptionGroup;
    private TextView collectExceptionText;
    private ViewGroup factoryModeGroup; // 工厂模式根布局
    private Button collectExceptionButton;
    private ViewGroup collectDataNoticeGroup; //正常心电文件保存位置提示组
    private Button collectEcgButton; //结束采集按钮
    private TextView heartRateText; //心率值
    private ImageView heartRateImage; //心率图标
    private TextView bluetoothStatusText; //蓝牙状态
    private TextView leadFallStatusText; //导联脱落状态
    private TextView factoryModeNoticeText; //工厂模式Notice
    private TextView factoryTimerPreCollectText; //工厂模式定时预采集中文字
    private TextView powerStatusText; //电池电量状态
    private TextView digestPictureView;
    private TextView monitorModeText; //切换采集模式监护模式
    private TextView countTimerText;
    private TextView collectDataNoticeText; //无正常心电文件时的提示
    private TextView ecgBinFileCountText; //正常心电文件个数
    private TextView ecgCollectingNoticeText; //采集过程监测剩余x秒结束
    private TextView ecgBinExceptionFileCountText; //异常心电文件个数
    private GifView loadingGif;
    private TextView monitorTimeText;

    private boolean leadFallNormal; // 导联是否正常

    /**
     * Created once by initMonitorData; finishCollect and onBackPressed release it with
     * destroyAction and set it to null, so that onDestroy does not release it a second time.
     */
    private InteractMonitorData monitorData;
    private SelfDialogs searchFailedDialog;
    private SelfDialogs disconnectedDialog; // 连接中断，退出弹出框
    private SelfDialogs emptyDialog;
    private SelfDialogs bluetoothOffDialog; // 蓝牙关闭，退出弹出框
    private SelfDialogs collectFinishDialog; // 采集结束弹出框
    private SelfDialogs exitDialog; // 退出弹出框
    private TitleContentYesNoDialog internetFailedDialog;
    // 动态心电Dialog
    private HolterUserInfoDialog holterUserInfoDlg;

    private String yesButtonText;
    private String noButtonText;
    /**
     * Passed to the InteractMonitorData constructor; the MAC addresses from the launching intent
     * are applied separately through setTargetDeviceMacs in initMonitorData.
     */
    private List<String> macList = new ArrayList<>();
    private int pendingCount = 0;
    private int pendingIndex = 0;
    private int unusedCount = 0;
    private boolean initialFlag = true;
    private int retryCount = 0;
    private boolean browserModeSelected;
    private ArrayList<String> deviceMacList;
    private HolterUserInfo holterUserInfo;
    private EcgUserInfo userInfo;

    /**
     * Request code that links the system enable-Bluetooth prompt launched in startBluetoothFlow to
     * its answer in onActivityResult.
     */
    private static int requestEnableBtCode = 1023;
    private int searchMode;
    //设备连接后返回的mac地址
    private String remoteDeviceMac;
    // 存储采集的心电文件ECGData对象
    private ArrayList<ECGData> collectedEcgDataList = new ArrayList<>();
    /**
     * Defaults to "0"; loadIntentData replaces it with the intent's value and falls back to "0"
     * again when that value is null or blank.
     */
    private String ecgMode = "0";
    // 包序号
    private int totalPackageCount;
    // 电池电量
    private int powerLevel;

    //在线程中通知主线程修改ui
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 309 shows and message 310 cancels the loading dialog; message 311 carries
            // the elapsed-time text produced by ElapsedTimerThread.
            if (msg.what == 308) {
            } else if (msg.what == 309) {
                loadingDialog.show();
            } else if (msg.what == 310) {
                loadingDialog.cancel();
            } else if (msg.what == 311) {
                // The null checks cover updates that arrive before the views or the thread exist,
                // and the hash-code match keeps a message still queued from an earlier thread from
                // overwriting the display.
                if (monitorTimeText != null && timerThread != null && timerThreadHashCode == timerThread.hashCode()) {
                    CharSequence currTime = (String) msg.obj;
                    monitorTimeText.setText("" + currTime);
                }
            }

        }
    };

    /**
     * Receives message 301 from requestServerResponse and starts the Bluetooth search on the main
     * thread. Message 302 shows the exit dialog, which showExitDialog suppresses once packets have
     * arrived; onDestroy removes any 302 still pending.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 301) {
                String obj = (String) msg.obj;
                // Keeps arg1 in searchMode before starting the search; requestServerResponse sets
                // it to 0 or 1 depending on the observer mode.
                searchMode = msg.arg1;
                startSearchMode(searchMode);
                Log.i("", "receive message");
            } else if (msg.what == 302) {
                showExitDialog();
            }
        }
    };

    //采集状态：0空闲，1正常采集中，2动态心电，3异常采集预备，4异常采集中，5定时预采集预备，6定时预采集中，7定时预采集异常预备，8定时预采集异常采集中，9监护模式预备，10监护中
    private int collectState = 0;
    /**
     * Set from the return value of startFactoryModeCatchData when a timed capture starts;
     * totalPackageIndex subtracts it from the running packet index to get the packets captured so
     * far.
     */
    private long factoryCatchStartTime = 0;
    /**
     * Becomes true when holter information is sent, and is then overwritten by
     * sendHolterCmdResult; while true, a disconnect is reported as a started holter instead of a
     * lost connection.
     */
    private boolean holterStarted = false;
    /**
     * Shared result Intent that finishCollect fills with the collected file list before passing it
     * to setResult.
     */
    private Intent resultIntent = new Intent();

    /**
     * Sets up the window and inflates the layout, then makes sure location permission is held
     * before starting the Bluetooth flow. Below API level 23 permissions are granted at install
     * time, so the flow starts at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.i("", "-------get package name:" + getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        // The layout id is resolved by name at runtime through getIdentifier rather than taken
        // from R, so a layout with this exact name must exist in the host package.
        setContentView(getResources().getIdentifier("knx_digest_activity_factory", "layout", getPackageName()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both fine and coarse location must be granted. If either is missing, the request
            // goes out with code 1005 and startBluetoothFlow waits for onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                //申请所有权限
                ActivityCompat.requestPermissions(this, new String[]{
                }, 1005);
            } else {
                startBluetoothFlow();
            }
        } else {
            startBluetoothFlow();
        }

    }

    /**
     * Binds views and dialogs, reads the intent extras, then either starts monitoring at once or
     * asks the system to turn Bluetooth on. bindViews must run first, because the bond-status text
     * filled below and the receiver and dialogs used by later callbacks are all created there.
     */
    private void startBluetoothFlow() {
        bindViews();
        loadIntentData();
        // A non-empty target MAC list from the caller is shown as bound. Otherwise the status text
        // is hidden but keeps its layout space, because INVISIBLE is used rather than GONE.
        if (null != deviceMacList && deviceMacList.size() > 0) {
            deviceBondStatusText.setVisibility(View.VISIBLE);
            deviceBondStatusText.setText("绑定状态：已绑定");
        } else {
            deviceBondStatusText.setVisibility(View.INVISIBLE);
        }
        //先开启蓝牙，监测到蓝牙状态后，再请求服务端，然后，再判断采集模式
        //检测蓝牙是否开启
        if (isBluetoothEnabled()) {
            initMonitorData();
            requestServerResponse(new ServerResponseResult() {
                @Override
                public boolean responseResult(boolean success, String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    return true;
                }
            });
        } else {
            //请求开启手机蓝牙
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, requestEnableBtCode);
        }
    }

    /**
     * Handles the answer to the enable-Bluetooth prompt. Acceptance starts monitoring the same way
     * startBluetoothFlow does; cancellation shows a toast and closes the activity. Other request
     * or result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestEnableBtCode) {
            //判断用户是否开启蓝牙操作。
            Log.i("", "click result code:" + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                Log.i("", "click ok bt:" + BluetoothAdapter.getDefaultAdapter().isEnabled());
                initMonitorData();
                requestServerResponse(new ServerResponseResult() {
                    @Override
                    public boolean responseResult(boolean success, String msg) {
                        Log.i("", "response1:");
                        return true;
                    }
                });

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i("", "click cancel bt");
                Toast.makeText(this, "权限被拒绝，请您在设置中手动打开", Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    }

    /**
     * Releases the device session if it still exists, removes a pending exit prompt, stops the
     * heart animation and unregisters the Bluetooth receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("onDestroy", "onDestroy()" + (null != monitorData));
        if (null != monitorData) {
            // The monitoring mode is ended before destroyAction here, while onBackPressed calls
            // them in the reverse order and clears the field, so this branch is skipped after
            // Back.
            monitorData.endTulageMode();
            monitorData.destroyAction();
        }
        if (searchHandler.hasMessages(302)) {
            searchHandler.removeMessages(302);
        }
        if (null != heartRateAnimator && heartRateAnimator.isRunning()) {
            heartRateAnimator.end();
        }
        // The receiver is registered at the end of bindViews, which never runs if
        // startBluetoothFlow was not reached, for example after location permission was denied.
        // unregisterReceiver then throws IllegalArgumentException, which is caught here.
        try {
            unregisterReceiver(bluetoothStateReceiver);
        } catch (Exception e) {
            Log.i("", "unregister receiver error");
        }
    }

    /**
     * Reads the caller's extras: the target device MACs, the ECG user info that later decides
     * between returning and uploading, and the holter user info. When no holter info is supplied,
     * a placeholder with sex "1" is created so later dialogs can read it without null checks.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        //指定holter采集的蓝牙设备的mac地址
        deviceMacList = intent.getStringArrayListExtra("device_mac_list");
        userInfo =
                intent.getParcelableExtra("ecg_user_info");

        //获取holter用户信息
        holterUserInfo =
                (HolterUserInfo) intent.getSerializableExtra("ecg_holter_user_info");

        ecgMode = intent.getStringExtra("");
        if (TextUtils.isEmpty(ecgMode))
            ecgMode = "0";
        Log.v("tag--ecgmode", ecgMode);
        if (null == holterUserInfo) {
            holterUserInfo = new HolterUserInfo();
            holterUserInfo.setUserName("");
            holterUserInfo.setSex("1");
            holterUserInfo.setBirthday("");
        }
    }

    /**
     * Two-argument overload that only forwards to super; the window and layout are built in the
     * one-argument onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Registered in bindViews for ACTION_STATE_CHANGED. Turning the adapter on restarts
     * monitoring. Turning it off closes the search-failed dialog and shows bluetoothOffDialog,
     * whose button finishes the activity.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON:
                        BluetoothAdapter.getDefaultAdapter().enable();
                        BluetoothAdapter.getDefaultAdapter().getState();
                        // initMonitorData reuses an existing monitorData, so a repeated STATE_ON
                        // broadcast only reapplies the target MACs and posts another search
                        // request.
                        initMonitorData();
                        requestServerResponse(new ServerResponseResult() {
                            @Override
                            public boolean responseResult(boolean success, String msg) {
                                Log.i("", "response1:");
                                return true;
                            }
                        });
                        break;

                    // bluetoothOffDialog is built in bindViews before this receiver is registered,
                    // so it exists whenever this branch runs.
                    case BluetoothAdapter.STATE_OFF:
                        if (searchFailedDialog != null && searchFailedDialog.isShowing())
                            searchFailedDialog.dismiss();
                        bluetoothOffDialog.show();
                        break;

                    default:
                        break;
                }
            }
        }
    };


    /**
     * Looks up every view, builds all dialogs with their button actions, and installs the click
     * handlers that move collectState. Views found with getIdentifier depend on resource names,
     * while the rest use R.id. At the end it shows the idle state, disables the start and mode
     * buttons until totalPackageIndex re-enables them, and registers bluetoothStateReceiver.
     */
    private void bindViews() {
        //绑定view
        heartRateText = (TextView) findViewById(getResources().getIdentifier("heartRate", "", getPackageName()));
        heartRateImage = findViewById(getResources().getIdentifier("img_hrartRate", "", getPackageName()));
        bluetoothStatusText = findViewById(getResources().getIdentifier("bluetoothStatus", "", getPackageName()));
        leadFallStatusText = findViewById(getResources().getIdentifier("leadFallStatus", "", getPackageName()));
        powerStatusText = findViewById(getResources().getIdentifier("powerStatus", "", getPackageName()));
        digestPictureView = findViewById(getResources().getIdentifier("wr_digestPicture", "", getPackageName()));
        exitImage = findViewById(getResources().getIdentifier("wr_exit", "", getPackageName()));
        deviceBondStatusText = (TextView) findViewById(getResources().getIdentifier("tv_device_bond_status", "", getPackageName()));
        deviceSerialNumText = (TextView) findViewById(getResources().getIdentifier("tv_device_serial_num", "", getPackageName()));
        loadingGif = (GifView) findViewById(getResources().getIdentifier("knx_img_loading", "", getPackageName()));
        stopCatchExceptionText = findViewById(getResources().getIdentifier("wr_stopCatchException", "", getPackageName()));
        exceptionFileCountText = findViewById(getResources().getIdentifier("wr_exceptionFileCount", "", getPackageName()));
        monitorTimeText = findViewById(getResources().getIdentifier("wr_monitor_time", "", getPackageName()));
        automaticRemainingTimeText = findViewById(getResources().getIdentifier("wr_automaticRemainingTime", "", getPackageName()));
        binFileCountText = findViewById(getResources().getIdentifier("wr_bin_file_count", "", getPackageName()));
        switchDigestModeText = findViewById(getResources().getIdentifier("wr_switchDigestMode", "", getPackageName()));
        switchDigestModeGroup = findViewById(getResources().getIdentifier("wr_switchDigestModeVG", "", getPackageName()));

        automaticModeGroup = findViewById(getResources().getIdentifier("wr_automaticMode", "", getPackageName()));
        catchExceptionModeGroup = findViewById(getResources().getIdentifier("wr_catchExceptionMode", "", getPackageName()));
        bottomSwitchModeGroup = findViewById(getResources().getIdentifier("wr_bottomSwitchModeVG", "", getPackageName()));
        bottomNotifyMsgGroup = findViewById(getResources().getIdentifier("wr_bottomNotifyMsgVG", "", getPackageName()));
        bottomNotifyMsgText = findViewById(getResources().getIdentifier("wr_bottomNotifyMsg", "", getPackageName()));
        switchRestingImage = findViewById(getResources().getIdentifier("wr_switchHolter_Resting", "", getPackageName()));
        restingModeText = findViewById(getResources().getIdentifier("wr_restingMode", "", getPackageName()));
        holterModeText = findViewById(getResources().getIdentifier("wr_holterMode", "", getPackageName()));
        tutelageModeText = findViewById(getResources().getIdentifier("wr_tutelageMode", "", getPackageName()));
        switchRestingGroup = findViewById(getResources().getIdentifier("wr_switchHolter_RestingVG", "", getPackageName()));
        collectDataGroup = findViewById(R.id.wr_collectDataVG);
        ecgCollectingGroup = findViewById(R.id.wr_ecgCollectingVg);
        ecgHolterGroup = findViewById(R.id.wr_ecgHolterVG);
        collectDataNoticeGroup = findViewById(R.id.wr_collect_data_notice_vg);
        collectEcgButton = findViewById(R.id.wr_collect_ecg_action);
        ecgBinFileCountText = findViewById(R.id.wr_ecg_bin_file_count);
        // The file count starts at zero, with the colour span placed on the digits between the
        // parentheses, from index 1 up to the length minus 1.
        SpannableString fileCountString = new SpannableString("(0)");
        fileCountString.setSpan(new ForegroundColorSpan(Color.parseColor("")), 1, fileCountString.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ecgBinFileCountText.setText(fileCountString);
        ecgCollectingNoticeText = findViewById(R.id.wr_ecg_collecting_notice);
        // Indices 7 to 11 cover the countdown placeholder after the fixed prefix, which is
        // enlarged 1.5 times and coloured. The same text is rebuilt whenever a capture starts or
        // stops.
        SpannableString spannableString_count1 = new SpannableString("正在采集，还剩 -- 秒结束");
        spannableString_count1.setSpan(new RelativeSizeSpan(1.5f),
                7,
                11,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString_count1.setSpan(new ForegroundColorSpan(Color.parseColor("")),
                7,
                11,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ecgCollectingNoticeText.setText(spannableString_count1);
        catchExceptionGroup = findViewById(R.id.wr_catch_exception_vg);
        exceptionGroup = findViewById(R.id.wr_exception_vg);
        collectExceptionText = findViewById(R.id.collect_exception_tv);
        ecgBinExceptionFileCountText = findViewById(R.id.wr_ecg_bin_exception_file_count);
        collectExceptionButton = findViewById(R.id.wr_collect_ecg_exception_action);
        monitorModeText = findViewById(R.id.wr_monitor_mode);
        collectDataNoticeText = findViewById(R.id.collect_data_notice_tv);
        factoryModeGroup = findViewById(R.id.wr_factory_mode_vg);
        countTimerText = findViewById(R.id.count_timer_ecg_text);
        factoryModeNoticeText = findViewById(R.id.factory_mode_notice);
        factoryTimerPreCollectText = findViewById(R.id.factory_timer_pre_collect);

        // Both finish buttons end the session the same way; finishCollect decides between
        // returning a result and opening the upload screen.
        collectEcgButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finishCollect();
            }
        });
        collectExceptionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finishCollect();
            }
        });

        // 初始化中的动画弹出框
        View loadingView = LayoutInflater.from(this).inflate(getResources().getIdentifier("wr_loading_layout", "layout", getPackageName()), null);
        // The loading dialog consumes the Back key and ignores outside touches, so it can be
        // closed only by code, through message 310 or showExitDialog.
        loadingDialog = new Dialog(this, getResources().getIdentifier("wr_common_dialog", "style", getPackageName())) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("", "-----key event back");
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(loadingView);
        Window loadingWindow = loadingDialog.getWindow();
        loadingWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams loadingAttributes = loadingWindow.getAttributes();
        loadingAttributes.gravity = Gravity.CENTER;
        loadingWindow.setAttributes(loadingAttributes);

        // Shown by discoveryFinish when a search ends without a device. Yes retries the search on
        // the same monitorData, and No closes the activity.
        searchFailedDialog = new SelfDialogs(this, true, "");
        searchFailedDialog.configureExtras(false, null, false, null, true, getString(R.string.wr_can_not_search_device_content));
        searchFailedDialog.setMessage("未能连接上心电采集仪");
        searchFailedDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                monitorData.startSearch();
                searchFailedDialog.cancel();
            }
        });
        searchFailedDialog.setNoButton("", new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                searchFailedDialog.dismiss();
                finish();
            }
        });

        emptyDialog = new SelfDialogs(this, false, "");
        emptyDialog.configureExtras(false, null, false, null, false, null);

        // Shown one second after a disconnect when no holter start is pending; its only button
        // closes the activity.
        disconnectedDialog = new SelfDialogs(this, false, "");
        disconnectedDialog.configureExtras(false, null, false, null, false, null);
        disconnectedDialog.setMessage("心电设备已经断开");
        disconnectedDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                disconnectedDialog.dismiss();
                finish();
            }
        });

        // Shown by bluetoothStateReceiver on STATE_OFF; confirming closes the activity.
        bluetoothOffDialog = new SelfDialogs(this, false, "");
        bluetoothOffDialog.configureExtras(false, null, false, null, false, null);
        bluetoothOffDialog.setMessage("蓝牙已经关闭");
        bluetoothOffDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                bluetoothOffDialog.dismiss();
                finish();
            }
        });

        // Exit is ignored while a capture runs (states 1, 4, 6 and 8), matching onBackPressed.
        // Otherwise monitoring mode is ended and the session is finished through finishCollect.
        exitImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (collectState == 1 || collectState == 4 || collectState == 6 || collectState == 8) return;
                if (monitorData != null)
                    monitorData.endTulageMode();
                finishCollect();
            }
        });
        // Central start/stop button. Each press moves collectState within a fixed pair: 0 and 1
        // for normal capture, 3 and 4 for exception capture, 5 and 6 or 7 and 8 for timed capture,
        // and 9 and 10 for monitoring. State 2 runs the holter checks without changing state.
        // Starting a capture disables the mode switch, and stopping re-enables it.
        digestPictureView.setOnClickListener(new View.OnClickListener() {//开始采集按钮实现
            public void onClick(View arg0) {
                // Any press first closes the mode menu, so the menu cannot stay open over a
                // capture that has just started.
                if (switchRestingGroup.getVisibility() == View.VISIBLE) {
                    switchRestingGroup.setVisibility(View.GONE);
                }
                if (collectState == 0) {
                    showEcgCollectingState();
                    SpannableString spannableString_count2 = new SpannableString("正在采集，还剩 -- 秒结束");
                    spannableString_count2.setSpan(new RelativeSizeSpan(1.5f),
                            7,
                            11,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString_count2.setSpan(new ForegroundColorSpan(Color.parseColor("")),
                            7,
                            11,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ecgCollectingNoticeText.setText(spannableString_count2);
                    // Starts a capture named by the current time in milliseconds, passing 15 as
                    // the second argument; refreshExtraLeftTime then reports the seconds left.
                    monitorData.startDigestECGAction("" + System.currentTimeMillis(), 15);
                    collectState = 1;
                    switchRestingImage.setEnabled(false);
                } else if (1 == collectState) {
                    showCollectingState();
                    SpannableString spannableString_count3 = new SpannableString("正在采集，还剩 -- 秒结束");
                    spannableString_count3.setSpan(new RelativeSizeSpan(1.5f),
                            7,
                            11,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString_count3.setSpan(new ForegroundColorSpan(Color.parseColor("")),
                            7,
                            11,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ecgCollectingNoticeText.setText(spannableString_count3);

                    // Stopping aborts the current capture and returns to state 0; files saved
                    // earlier stay in collectedEcgDataList and are counted by showCollectingState.
                    monitorData.cancelCurrentCollectAction();
                    collectState = 0;
                    switchRestingImage.setEnabled(true);
                } else if (2 == collectState) {
                    // The holter path requires a device whose version string supports holter.
                    // Unless the last battery level from refreshPower_LeadFall is 4, the highest
                    // of the five levels, lowBatteryDialog appears first; its No button still
                    // continues to holterUserInfoDlg.
                    boolean support = InteractMonitorData.judgeCurrentDeviceSupportHolter(AppBluetoothMsg.g_remoteDeviceVersionSourceString);
                    if (support) {
                        if(powerLevel!=4){
                            lowBatteryDialog.show();
                        }else{
                            holterUserInfoDlg.show();
                        }
                    } else {
                        unsupportedHolterDialog.show();
                    }

                } else if (3 == collectState) {
                    showEcgCollectingState();
                    SpannableString spannableString_count4 = new SpannableString("正在采集，还剩 -- 秒结束");
                    spannableString_count4.setSpan(new RelativeSizeSpan(1.5f),
                            7,
                            11,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString_count4.setSpan(new ForegroundColorSpan(Color.parseColor("")),
                            7,
                            11,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ecgCollectingNoticeText.setText(spannableString_count4);
                    // Exception capture uses catchExceptionAction with the same time-based name
                    // and argument as normal capture, and moves to state 4.
                    monitorData.catchExceptionAction("" + System.currentTimeMillis(), 15);
                    collectState = 4;
                    switchRestingImage.setEnabled(false);
                } else if (4 == collectState) {
                    showExceptionState();
                    SpannableString spannableString_count5 = new SpannableString("正在采集，还剩 -- 秒结束");
                    spannableString_count5.setSpan(new RelativeSizeSpan(1.5f),
                            7,
                            11,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString_count5.setSpan(new ForegroundColorSpan(Color.parseColor("")),
                            7,
                            11,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ecgCollectingNoticeText.setText(spannableString_count5);
                    monitorData.cancelCurrentCollectAction();
                    collectState = 3;
                    switchRestingImage.setEnabled(true);
                } else if (5 == collectState) {//定时预采集
                    // A timed capture records the start value returned by the device layer and
                    // shows the counter views. totalPackageIndex then refreshes the counter and
                    // stops the capture by itself after 9600 packets.
                    factoryCatchStartTime = monitorData.startFactoryModeCatchData("" + System.currentTimeMillis());
                    showFactoryCountdown("");
                    collectState = 6;
                    switchRestingImage.setEnabled(false);
                } else if (6 == collectState) {
                    // Stopping a timed capture restores the plain timed-capture layout in state 5;
                    // the branch for states 7 and 8 does the same with the exception layout.
                    monitorData.stopFactoryModeCatchData();
                    showFactoryCollectState();
                    collectState = 5;
                    switchRestingImage.setEnabled(true);
                } else if (7 == collectState) {//定时预采集异常
                    factoryCatchStartTime = monitorData.startFactoryModeCatchData("" + System.currentTimeMillis());
                    showFactoryCountdown("");
                    collectState = 8;
                    switchRestingImage.setEnabled(false);
                } else if (8 == collectState) {
                    monitorData.stopFactoryModeCatchData();
                    showFactoryExceptionState();
                    collectState = 7;
                    switchRestingImage.setEnabled(true);
                } else if (9 == collectState) {//进入实时隐蔽监护模式
                    // Going from state 9 to 10 starts monitoring mode and swaps the button to its
                    // stop icon; the next press reverses both and ends the mode.
                    collectState = 10;
                    Toast.makeText(KnxFacoryActivity.this, "开始监护模式", Toast.LENGTH_SHORT).show();
                    digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_factory_stop);
                    monitorData.startTuelageMode();
                } else if (10 == collectState) {//停止实时隐蔽监护模式
                    collectState = 9;
                    Toast.makeText(KnxFacoryActivity.this, "", Toast.LENGTH_SHORT).show();
                    digestPictureView.setBackgroundResource(R.mipmap.icon_holter_star);
                    monitorData.endTulageMode();
                }
            }
        });

        internetFailedDialog = new TitleContentYesNoDialog(this, R.style.Wr_MyDialog);
        internetFailedDialog.setContent(getString(R.string.wr_connect_internet_failed_content));
        internetFailedDialog.setDialogTitle(getString(R.string.wr_can_not_connect_internet_title));
        // Yes continues without a network: it hides the data groups and the start button, shows
        // the scanning Bluetooth icon and starts the search anyway. No closes the activity.
        internetFailedDialog.setYesButton(getString(R.string.wr_browser_mode), new TitleContentYesNoDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // Records that the user chose to continue from the network-failure dialog.
                browserModeSelected = true;
                bottomNotifyMsgText.setText("");
                bottomNotifyMsgGroup.setVisibility(View.VISIBLE);
                collectDataGroup.setVisibility(View.GONE);
                ecgCollectingGroup.setVisibility(View.GONE);
                ecgHolterGroup.setVisibility(View.GONE);
                internetFailedDialog.cancel();
                monitorData.startSearch();
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyasaomi);
                bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                digestPictureView.setVisibility(View.GONE);
            }
        });
        internetFailedDialog.setNoButton(getString(R.string.wr_exit_collect), new TitleContentYesNoDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                internetFailedDialog.cancel();
                finish();
            }
        });

        // Confirming only closes this dialog; the dialog uses the finish texts loaded into
        // yesButtonText and noButtonText.
        collectFinishDialog = new SelfDialogs(this, true, "");
        collectFinishDialog.setMessage("");
        yesButtonText = getString(R.string.wr_normal_dialog_finish_yes_bt);
        noButtonText = getString(R.string.wr_normal_dialog_finish_no_bt);
        collectFinishDialog.configureExtras(false, null, false, null, true, getString(R.string.wr_collect_finish_message));
        collectFinishDialog.setYesButton(yesButtonText, new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                collectFinishDialog.dismiss();
            }
        });
        collectFinishDialog.setNoButton(noButtonText, new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {
            }
        });

        // 切换采集模式菜单
        switchRestingImage.setOnClickListener(new View.OnClickListener() {
            // Toggles the mode menu between VISIBLE and GONE; an INVISIBLE menu is left unchanged.
            // When the menu opens, the labels are recoloured according to the current mode group,
            // and the exception-mode entry is hidden every time.
            public void onClick(View arg0) {
                if (switchRestingGroup.getVisibility() == View.VISIBLE) {
                    switchRestingGroup.setVisibility(View.GONE);
                } else if (switchRestingGroup.getVisibility() == View.GONE) {
                    switchRestingGroup.setVisibility(View.VISIBLE);
                    if (collectState == 0 || collectState == 5) {
                        restingModeText.setTextColor(Color.parseColor(""));
                        monitorModeText.setTextColor(Color.parseColor(""));
                        holterModeText.setTextColor(Color.parseColor(""));
                        tutelageModeText.setTextColor(Color.parseColor(""));
                    } else if (collectState == 2) {
                        restingModeText.setTextColor(Color.parseColor(""));
                        monitorModeText.setTextColor(Color.parseColor(""));
                        holterModeText.setTextColor(Color.parseColor(""));
                        tutelageModeText.setTextColor(Color.parseColor(""));
                    } else if (collectState == 3 || collectState == 7) {
                        restingModeText.setTextColor(Color.parseColor(""));
                        monitorModeText.setTextColor(Color.parseColor(""));
                        holterModeText.setTextColor(Color.parseColor(""));
                        tutelageModeText.setTextColor(Color.parseColor(""));
                    } else if (collectState == 9 || collectState == 10) {
                        restingModeText.setTextColor(Color.parseColor(""));
                        monitorModeText.setTextColor(Color.parseColor(""));
                        holterModeText.setTextColor(Color.parseColor(""));
                        tutelageModeText.setTextColor(Color.parseColor(""));
                    }
                    monitorModeText.setVisibility(View.GONE);
                }
            }
        });
        // Choosing the resting entry enters timed capture (state 5). Like the other entries, it
        // acts only while the menu is visible and closes the menu.
        restingModeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (switchRestingGroup.getVisibility() == View.VISIBLE) {
                    switchRestingGroup.setVisibility(View.GONE);
                    collectState = 5;
                    showFactoryCollectState();
                }
            }
        });
        // The holter entry switches to state 2 without checking device support; that check runs
        // when the start button is pressed.
        holterModeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Log.i("", "----version msg:" + InteractMonitorData.judgeCurrentDeviceSupportHolter(AppBluetoothMsg.g_remoteDeviceVersionSourceString));
                if (switchRestingGroup.getVisibility() == View.VISIBLE) {
                    switchRestingGroup.setVisibility(View.GONE);
                    collectState = 2;
                    showHolterState();
                }
            }
        });
        // The tutelage entry selects monitoring mode (state 9) and shows its layout.
        tutelageModeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (switchRestingGroup.getVisibility() == View.VISIBLE) {
                    switchRestingGroup.setVisibility(View.GONE);
                    collectState = 9;
                    showFactoryModeState();
                }
            }
        });
        monitorModeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (switchRestingGroup.getVisibility() == View.VISIBLE) {
                    switchRestingGroup.setVisibility(View.GONE);
                    // Observer mode "1" uses timed exception capture (state 7) and mode "0" uses
                    // manual exception capture (state 3). With any other value the menu closes
                    // without changing state.
                    if ("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        collectState = 7;
                        showFactoryExceptionState();
                    } else if ("0".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        collectState = 3;
                        showExceptionState();
                    }
                }
            }
        });

        // Shown when the connected device's version string does not support holter; its button
        // only closes it.
        unsupportedHolterDialog = new SelfDialogs(this, false, "");
        unsupportedHolterDialog.setMessage("设备不支持采集动态心电");
        unsupportedHolterDialog.configureExtras(false, null, false, null, true, "");
        unsupportedHolterDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                unsupportedHolterDialog.cancel();
            }
        });

        holterStartDialog = new SelfDialogs(this, false, "");
        holterStartDialog.setMessage("采集动态心电");
        holterStartDialog.configureExtras(false, null, false, null, false, null);
        // Builds the holter info from holterUserInfo rather than from dialog input. The birth
        // fields are set only when the birthday splits on '-' into at least three parts, read as
        // year, month and day.
        holterStartDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                holterStartDialog.cancel();
                PersonInfoFor24Hours info = new PersonInfoFor24Hours();
                info.setName(holterUserInfo.getUserName());
                info.setSex((byte) (holterUserInfo.getSex().equalsIgnoreCase("1") ? 1 : 0));
                String[] birthdayParts = holterUserInfo.getBirthday().split("-");
                if (birthdayParts != null && birthdayParts.length >= 3) {
                    // The birth year is stored as years since 1900 in a byte. Byte.valueOf accepts
                    // only decimal text in the range -128 to 127 for month and day.
                    info.setBirthYear((byte) (Integer.valueOf(birthdayParts[0]) - 1900));
                    info.setBirthMonth(Byte.valueOf(birthdayParts[1]));
                    info.setBirthDay(Byte.valueOf(birthdayParts[2]));
                }
                Calendar now = Calendar.getInstance();
                // The current year is stored as years since 1980; Calendar.MONTH counts from zero,
                // hence the added one.
                info.setYear((byte) (now.get(Calendar.YEAR) - 1980));
                info.setMonth((byte) (now.get(Calendar.MONTH) + 1));
                info.setDay((byte) now.get(Calendar.DAY_OF_MONTH));
                info.setHour((byte) now.get(Calendar.HOUR_OF_DAY));
                info.setMinute((byte) now.get(Calendar.MINUTE));
                info.setSecond((byte) now.get(Calendar.SECOND));
                monitorData.send24HoursCmdToDevice(info);
                // The hex string from buildHolterCommand is only logged; the device receives the
                // info through send24HoursCmdToDevice.
                Log.i("", "generate result info:" + buildHolterCommand(info));
            }
        });

        // Usage notice shown after the low-power warning; confirming it opens holterStartDialog
        // and then fills in its user summary.
        holterNoticeDialog = new Dialog(this, getResources().getIdentifier("wr_common_dialog", "style", getPackageName()));
        holterNoticeDialog.setContentView(getResources().getIdentifier("wr_holter_notice", "layout", getPackageName()));
        TextView noticeTitleText = (TextView) holterNoticeDialog.findViewById(getResources().getIdentifier("wr_message_title", "", getPackageName()));
        TextView noticeContentText = (TextView) holterNoticeDialog.findViewById(getResources().getIdentifier("wr_notice_center_content", "", getPackageName()));
        Button noticeConfirmButton = (Button) holterNoticeDialog.findViewById(getResources().getIdentifier("wr_btn_confirm", "", getPackageName()));
        noticeTitleText.setText("动态心电记录仪使用注意事项");
        noticeContentText.setText(getResources().getString(R.string.wr_holter_notice_detail));
        noticeConfirmButton.setText("");
        noticeConfirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                holterNoticeDialog.cancel();
                holterStartDialog.show();
                // updateSelectedUserInfo acts only when holterStartDialog is showing, so it must
                // run after show(); on the UI thread its runOnUiThread call executes immediately.
                updateSelectedUserInfo();
            }
        });

        // Low-battery warning for the holter path. Yes cancels the start, while No dismisses the
        // warning and proceeds to holterUserInfoDlg. The second setContent call replaces the
        // first.
        lowBatteryDialog = new TitleContentYesNoDialog(this, R.style.Wr_MyDialog);
        lowBatteryDialog.setContent("");
        lowBatteryDialog.setDialogTitle("电池电量不足");
        lowBatteryDialog.setContent("请更换为全新的7号干性电池，推荐品牌：南孚，超霸，松下，金霸王等。如不更换，可能导致无法采集足够24小时的心电数据。");
        lowBatteryDialog.setYesButton("", new TitleContentYesNoDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                lowBatteryDialog.cancel();
            }
        });
        lowBatteryDialog.setNoButton("", new TitleContentYesNoDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                lowBatteryDialog.cancel();
                holterUserInfoDlg.show();
            }
        });

        // Collects name, sex and age for the holter start. The left action cancels, and the right
        // action sends a device command built from those values behind a progress dialog.
        holterUserInfoDlg = new HolterUserInfoDialog(this, R.style.Wr_MyDialog);
        holterUserInfoDlg.setLeftTvEvent(new HolterUserInfoDialog.LeftTvEvent() {
            @Override
            public void leftTvEvent() {
                holterUserInfoDlg.cancel();
            }
        });
        holterUserInfoDlg.setRightTvEvent(new HolterUserInfoDialog.RightTvEvent() {
            @Override
            public void rightTvEvent(String name, String sex, String age) {
                holterUserInfoDlg.cancel();
                showProgressDialog();
                PersonInfoFor24Hours info = new PersonInfoFor24Hours();
                info.setName(name);
                // Sex "1" maps to byte 1 and any other value maps to 0.
                info.setSex((byte) (sex.equalsIgnoreCase("1") ? 1 : 0));
                Calendar now = Calendar.getInstance();
                info.setYear((byte) (now.get(Calendar.YEAR) - 1980));
                info.setMonth((byte) (now.get(Calendar.MONTH) + 1));
                info.setDay((byte) now.get(Calendar.DAY_OF_MONTH));
                info.setHour((byte) now.get(Calendar.HOUR_OF_DAY));
                info.setMinute((byte) now.get(Calendar.MINUTE));
                info.setSecond((byte) now.get(Calendar.SECOND));
                // Only the age is known, so the birth date is set to month 1, day 1 of the current
                // year minus the age. For an age of 30, the stored birth year is the current year
                // minus 1930. Integer.parseInt throws NumberFormatException if age is not plain
                // decimal text.
                info.setBirthYear((byte) (now.get(Calendar.YEAR) - Integer.parseInt(age) - 1900));
                info.setBirthMonth((byte) 1);
                info.setBirthDay((byte) 1);
                monitorData.send24HoursCmdToDevice(info);
                // Set before the device confirms, so a disconnect right after sending is treated
                // as a started holter; sendHolterCmdResult overwrites the flag with the device's
                // answer.
                holterStarted = true;
                Log.i("", "holter name sex, age:" + name + ", " + sex + ", " + age);
            }
        });

        // Another low-power warning. Its No button opens holterNoticeDialog at full width with 10
        // pixels of side padding, and the window attributes are changed after show().
        lowPowerDialog = new SelfDialogs(this, true, "");
        lowPowerDialog.setMessage("电池电量不足");
        lowPowerDialog.configureExtras(false, null, false, null, true, getResources().getString(R.string.wr_power_not_enough));
        lowPowerDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                lowPowerDialog.cancel();
            }
        });
        lowPowerDialog.setNoButton("", new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                lowPowerDialog.cancel();
                holterNoticeDialog.show();
                Window noticeWindow = holterNoticeDialog.getWindow();
                noticeWindow.getDecorView().setPadding(10, 0, 10, 0);
                WindowManager.LayoutParams noticeAttributes = noticeWindow.getAttributes();
                noticeAttributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                noticeWindow.setAttributes(noticeAttributes);
            }
        });

        // Starts in the idle layout; the start button and mode switch stay disabled until
        // totalPackageIndex reports at least five packets.
        showIdleState("");
        switchRestingImage.setEnabled(false);
        digestPictureView.setEnabled(false);

        exitDialog = new SelfDialogs(this, false, "");
        exitDialog.configureExtras(false, null, false, null, false, null);
        exitDialog.setMessage("");
        exitDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                exitDialog.dismiss();
                finish();
            }
        });

        // Registering here, at the end of bindViews, means the receiver exists only after
        // startBluetoothFlow has run; onDestroy tolerates the case where it has not.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, filter);
    }

    // 设置holter信息后显示loading框
    private void showProgressDialog() {
        // Reuses one LoadingDialog2 across holter attempts. The user cannot cancel it;
        // sendHolterCmdResult or the disconnect handler dismisses it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(this);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            progressDialog.show();
        }
    }

    // 结束采集，返回或进入上传界面
    private void finishCollect() {
        // Releases the device session first, then copies collectedEcgDataList into a new list for
        // the result before clearing the source. Without userInfo, or with no files, the list is
        // returned through setResult and the activity closes after 200 ms. Otherwise the files and
        // user info go to EcgUploadActivity and the activity closes after 100 ms.
        if (monitorData != null) {
            monitorData.destroyAction();
            monitorData = null;
        }
        // The copy matters because the source list is cleared right after, and the result extra
        // must still hold the files.
        ArrayList<ECGData> resultList = new ArrayList<>();
        for (int i = 0; i < collectedEcgDataList.size(); i++) {
            resultList.add(collectedEcgDataList.get(i));
        }
        resultIntent.putParcelableArrayListExtra("ecg_finish_data_list", resultList);
        collectedEcgDataList.clear();
        Log.i("", "result array size:" + resultList.size() + ", source size:" + collectedEcgDataList.size());
        SpannableString ss = new SpannableString("(0)");
        // The on-screen count is reset to zero, with the colour span on the single digit at index
        // 1.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("")), 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ecgBinFileCountText.setText(ss);
        if (userInfo == null) {
            setResult(ECGGlobalSettings.ECG_COLLECT_RESULT_CODE, resultIntent);
            finishHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        } else if (resultList.size() == 0) {
            // A user with no saved files gets the same plain result as a caller without user info,
            // so the upload screen opens only when there is something to upload.
            setResult(ECGGlobalSettings.ECG_COLLECT_RESULT_CODE, resultIntent);
            finishHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        } else {
            Intent uploadIntent = new Intent(this, EcgUploadActivity.class);
            uploadIntent.putExtra("ecg_user_info", userInfo);
            uploadIntent.putParcelableArrayListExtra("ecg_finish_data_list", resultList);
            startActivity(uploadIntent);
            finishHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
        }
    }

    // 正常采集提示信息
    private void showIdleState(String msg) {
        // Idle layout: the start icon, the bottom message with the given text, and every data
        // group hidden.
        digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_star);
        bottomNotifyMsgGroup.setVisibility(View.VISIBLE);
        collectDataGroup.setVisibility(View.GONE);
        ecgCollectingGroup.setVisibility(View.GONE);
        ecgHolterGroup.setVisibility(View.GONE);
        catchExceptionGroup.setVisibility(View.GONE);
        bottomNotifyMsgText.setText(msg);
        factoryModeGroup.setVisibility(View.GONE);
    }

    // 手动采集结束提示
    private void showCollectingState() {
        // Layout after a manual capture stops, also used by connectedRemoteDevice. It counts files
        // of type "0" in collectedEcgDataList. With none it shows the no-file notice and hides the
        // finish button; otherwise it shows the count and the finish button.
        digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_star);
        collectDataGroup.setVisibility(View.VISIBLE);
        ecgCollectingGroup.setVisibility(View.GONE);
        ecgHolterGroup.setVisibility(View.GONE);
        catchExceptionGroup.setVisibility(View.GONE);
        // 隐藏IdleState
        bottomNotifyMsgGroup.setVisibility(View.GONE);
        factoryModeGroup.setVisibility(View.GONE);

        if (collectedEcgDataList.size() == 0) {
            collectDataNoticeText.setVisibility(View.VISIBLE);
            collectDataNoticeGroup.setVisibility(View.GONE);
            collectEcgButton.setVisibility(View.GONE);
        } else {
            int ecgNormalFileCount = 0;
            for (int i = 0; i < collectedEcgDataList.size(); i++) {
                if (collectedEcgDataList.get(i).getEcgFileType().equalsIgnoreCase("0")) {// 若为正常文件
                    ecgNormalFileCount++; // 正常文件数自增1
                }
            }
            if (ecgNormalFileCount == 0) {// 无正常文件
                collectDataNoticeText.setVisibility(View.VISIBLE);
                collectDataNoticeGroup.setVisibility(View.GONE);
                collectEcgButton.setVisibility(View.GONE);
            } else {// 有正常文件
                collectDataNoticeText.setVisibility(View.GONE);
                collectDataNoticeGroup.setVisibility(View.VISIBLE);
                collectEcgButton.setVisibility(View.VISIBLE);

                // For file types "0", "1" and "0" the count is 2 and the text is "( 2 )". The
                // spans run from index 1 to the length minus 1, covering the padded number inside
                // the parentheses.
                SpannableString ss = new SpannableString("( " + ecgNormalFileCount + " )");
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("")), 1, ss.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(1.25f), 1, ss.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ecgBinFileCountText.setText(ss);
            }
        }
    }

    // 正常采集中
    private void showEcgCollectingState() {
        // Layout while a manual or exception capture runs: the stop icon, the countdown group
        // visible, and the mode menu closed.
        digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_unstar);
        collectDataGroup.setVisibility(View.GONE);
        ecgCollectingGroup.setVisibility(View.VISIBLE);
        ecgHolterGroup.setVisibility(View.GONE);
        catchExceptionGroup.setVisibility(View.GONE);
        bottomNotifyMsgGroup.setVisibility(View.GONE);
        factoryModeGroup.setVisibility(View.GONE);
        if(switchRestingGroup.getVisibility() == View.VISIBLE){
            switchRestingGroup.setVisibility(View.GONE);
        }
    }

    // 监护模式主界面
    private void showFactoryModeState() {
        // Monitoring-mode layout for states 9 and 10: the shared factory group with its notice,
        // the timer hidden and reset, and the holter icon on the button.
        collectDataGroup.setVisibility(View.GONE);
        ecgCollectingGroup.setVisibility(View.GONE);
        ecgHolterGroup.setVisibility(View.GONE);
        catchExceptionGroup.setVisibility(View.GONE);
        bottomNotifyMsgGroup.setVisibility(View.GONE);
        factoryModeGroup.setVisibility(View.VISIBLE);
        factoryTimerPreCollectText.setVisibility(View.GONE);
        countTimerText.setText("");
        countTimerText.setVisibility(View.GONE);
        factoryModeNoticeText.setVisibility(View.VISIBLE);
        factoryModeNoticeText.setText("");
        digestPictureView.setBackgroundResource(R.mipmap.icon_holter_star);
    }

    // 异常文件采集提示
    private void showExceptionState() {
        // Exception-capture layout for states 3 and 4. It follows the logic of showCollectingState
        // but counts files of type "1" and fills the exception count and button.
        digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_abnormal);
        collectDataGroup.setVisibility(View.GONE);
        ecgCollectingGroup.setVisibility(View.GONE);
        ecgHolterGroup.setVisibility(View.GONE);
        catchExceptionGroup.setVisibility(View.VISIBLE);
        bottomNotifyMsgGroup.setVisibility(View.GONE);
        factoryModeGroup.setVisibility(View.GONE);


        if (collectedEcgDataList.size() == 0) {
            collectExceptionText.setVisibility(View.VISIBLE);
            exceptionGroup.setVisibility(View.GONE);
            collectExceptionButton.setVisibility(View.GONE);
        } else {
            int ecgExceptionFileCount = 0;
            for (int i = 0; i < collectedEcgDataList.size(); i++) {
                if (collectedEcgDataList.get(i).getEcgFileType().equalsIgnoreCase("1")) {// 若为异常文件
                    ecgExceptionFileCount++; // 异常文件数自增1
                }
            }
            if (ecgExceptionFileCount == 0) {//无异常文件
                collectExceptionText.setVisibility(View.VISIBLE);
                exceptionGroup.setVisibility(View.GONE);
                collectExceptionButton.setVisibility(View.GONE);
            } else {// 有异常文件
                collectExceptionText.setVisibility(View.GONE);
                exceptionGroup.setVisibility(View.VISIBLE);
                collectExceptionButton.setVisibility(View.VISIBLE);

                SpannableString ss = new SpannableString("( " + ecgExceptionFileCount + " )");
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("")), 1, ss.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(1.25f), 1, ss.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ecgBinExceptionFileCountText.setText(ss);
            }
        }
    }

    // 开启holter采集
    private void showHolterState() {
        // Holter layout for state 2: only the holter group is visible, and the next start press
        // runs the support and battery checks.
        digestPictureView.setBackgroundResource(R.mipmap.icon_holter_star);
        collectDataGroup.setVisibility(View.GONE);
        ecgCollectingGroup.setVisibility(View.GONE);
        ecgHolterGroup.setVisibility(View.VISIBLE);
        catchExceptionGroup.setVisibility(View.GONE);
        bottomNotifyMsgGroup.setVisibility(View.GONE);
        factoryModeGroup.setVisibility(View.GONE);
    }

    // 定时预采集(定时预采集)主界面显示
    private void showFactoryCollectState() {
        // Timed-capture layout for state 5: the factory group with its notice, the counter hidden
        // and reset, and the start icon on the button.
        collectDataGroup.setVisibility(View.GONE);
        ecgCollectingGroup.setVisibility(View.GONE);
        ecgHolterGroup.setVisibility(View.GONE);
        catchExceptionGroup.setVisibility(View.GONE);
        bottomNotifyMsgGroup.setVisibility(View.GONE);
        factoryModeGroup.setVisibility(View.VISIBLE);
        factoryTimerPreCollectText.setVisibility(View.GONE);
        countTimerText.setText("");
        countTimerText.setVisibility(View.GONE);
        factoryModeNoticeText.setVisibility(View.VISIBLE);
        factoryModeNoticeText.setText("");
        digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_star);
    }

    // 定时预采集(定时预采集)异常文件主界面
    private void showFactoryExceptionState() {
        // Timed exception layout for state 7; it differs from showFactoryCollectState only in the
        // button icon.
        collectDataGroup.setVisibility(View.GONE);
        ecgCollectingGroup.setVisibility(View.GONE);
        ecgHolterGroup.setVisibility(View.GONE);
        catchExceptionGroup.setVisibility(View.GONE);
        bottomNotifyMsgGroup.setVisibility(View.GONE);
        factoryModeGroup.setVisibility(View.VISIBLE);
        factoryModeNoticeText.setVisibility(View.VISIBLE);
        factoryModeNoticeText.setText("");
        factoryTimerPreCollectText.setVisibility(View.GONE);
        countTimerText.setText("");
        countTimerText.setVisibility(View.GONE);
        digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_abnormal);
    }

    // 定时预采集(定时预采集)采集中主界面
    private void showFactoryCountdown(String countDown) {
        // 预采集设置成功展示结束采集button
        digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_factory_stop);
        // Layout while a timed capture runs (states 6 and 8): the counter and its label are
        // visible and the notice is hidden. totalPackageIndex calls this on each packet update
        // with the formatted elapsed time.
        collectDataGroup.setVisibility(View.GONE);
        ecgCollectingGroup.setVisibility(View.GONE);
        ecgHolterGroup.setVisibility(View.GONE);
        catchExceptionGroup.setVisibility(View.GONE);
        bottomNotifyMsgGroup.setVisibility(View.GONE);
        factoryModeGroup.setVisibility(View.VISIBLE);
        countTimerText.setText(countDown);
        countTimerText.setVisibility(View.VISIBLE);
        factoryTimerPreCollectText.setVisibility(View.VISIBLE);
        factoryModeNoticeText.setVisibility(View.GONE);
        factoryModeNoticeText.setText("");
        if(switchRestingGroup.getVisibility() == View.VISIBLE){
            switchRestingGroup.setVisibility(View.GONE);
        }
    }


    /**
     * Finishes the activity on message 123 from onBackPressed, and also runs the delayed finish
     * and notice tasks posted by finishCollect and the device callbacks.
     */
    private Handler finishHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==123){
                finish();
            }
        }
    };

    /**
     * Set when the packet count first reaches five, so the mode switch is enabled automatically
     * only on that first occasion; afterwards only the click handlers change it.
     */
    private boolean packageThresholdReached;
    /**
     * Receive the two comma-separated parts of the location string each time a file is saved;
     * ECGData receives them second part first.
     */
    String savedInfoFirst = "";//保存的地址
    String savedInfoSecond = "";//保存的地址
    /**
     * Creates the device session once and wires its callbacks to this screen; later calls from the
     * Bluetooth receiver or the enable prompt reuse the existing object. Every call reapplies
     * deviceMacList as the target devices.
     */
    private void initMonitorData() {
        if (null == monitorData) {
            monitorData =
                    new InteractMonitorData(this, getResources().getIdentifier("digestMainView", "", getPackageName()), ECGGlobalSettings.getCollectMode(), getResources().getIdentifier("wr_rootView", "", getPackageName()), 1, "", macList, getResources().getIdentifier("knx_img_loading", "", getPackageName())) {
                        // Called when the device layer reports a capture file. It reads the
                        // current location and builds an ECGData with device, phone and app
                        // details and the file type, then opens the recording in
                        // EcgPlaybackActivity. Only observer mode "0" also keeps the file for
                        // finishCollect.
                        @Override
                        public void binFileIsAlreadySave(boolean isExist, String fileName, String absPath, int fileType) {
                            if (isExist) {
                                // The Runnable is invoked with run() rather than posted, so the
                                // location lookup completes on the calling thread before ECGData
                                // is built. The location text is expected to have at least two
                                // comma-separated parts.
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        String savedInfo = new LocationHelper().getLocation(KnxFacoryActivity.this);
                                        String[] savedInfoArr = savedInfo.split(",");
                                        if (savedInfoArr == null || savedInfoArr.length == 0) {
                                            savedInfoSecond = "";
                                            savedInfoFirst = "";
                                            return;
                                        }
                                        savedInfoFirst = savedInfoArr[0];
                                        savedInfoSecond = savedInfoArr[1];
                                    }
                                }.run();
                                //新增心电类存储
                                String connectedMac = "";
                                String deviceVersion = "";
                                // The connected MAC and device version are taken from the shared
                                // receiver object only when getCollectMode() is true.
                                if (ECGGlobalSettings.getCollectMode()) {
                                    //获取附加信息
                                    connectedMac = AppBluetoothMsg.g_receiveDataFromDevice.getTargetMac();
                                    deviceVersion = "" + AppBluetoothMsg.g_receiveDataFromDevice.getRemoteConnectedDeviceVersion();
                                }
                                final ECGData ecgData = new ECGData(fileName, absPath, System.currentTimeMillis(), connectedMac, deviceVersion, "" + Build.BRAND, "" + Build.MODEL, "1.5.0", getPackageName(), "" + Build.VERSION.SDK_INT, savedInfoSecond, savedInfoFirst, "" + getVersionCode(KnxFacoryActivity.this), "" + fileType);
                                // 进入预览界面
                                if ("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                                    // In observer mode "1" the file is previewed but not added to
                                    // collectedEcgDataList, and startActivity is called on the
                                    // callback's own thread.
                                    Intent intent = new Intent(KnxFacoryActivity.this, EcgPlaybackActivity.class);
                                    intent.putExtra("ecg_source_obj", ecgData);
                                    intent.putExtra("isuploadactivity", true);
                                    startActivity(intent);
                                } else if ("0".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                                    // In mode "0" the file is stored for finishCollect and the
                                    // preview is started from the UI thread.
                                    collectedEcgDataList.add(ecgData);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(KnxFacoryActivity.this, EcgPlaybackActivity.class);
                                            intent.putExtra("ecg_source_obj", ecgData);
                                            intent.putExtra("isuploadactivity", true);
                                            startActivity(intent);
                                        }
                                    });
                                }
                                Log.i("",  "file name:" + fileName + ", absPath:" + absPath + ", obsermode:" + ECGGlobalSettings.getObserverMode() + ", file source type:" + collectState + ", " + fileType);
                            } else {
                                Log.i("", "file not exist:");
                            }
                        }

                        // Updates the remaining-seconds text during a manual or exception capture,
                        // and ignores negative values. The highlighted span reaches index 11 for
                        // values of 10 or more and index 10 for single digits.
                        @Override
                        public void refreshExtraLeftTime(int refreshTime) {
                            if (refreshTime < 0)
                                return;

                            if (null != ecgCollectingNoticeText) {
                                SpannableString spannableString_count2 = new SpannableString("正在采集，还剩 " + refreshTime + "");
                                if (refreshTime >= 10) {
                                    spannableString_count2.setSpan(new RelativeSizeSpan(1.5f),
                                            7,
                                            11,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    spannableString_count2.setSpan(new ForegroundColorSpan(Color.parseColor("")),
                                            7,
                                            11,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                                } else {
                                    spannableString_count2.setSpan(new RelativeSizeSpan(1.5f),
                                            7,
                                            10,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    spannableString_count2.setSpan(new ForegroundColorSpan(Color.parseColor("")),
                                            7,
                                            10,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                }

                                ecgCollectingNoticeText.setText(spannableString_count2);
                            }
                        }


                        // Receives the running packet index from the device. Reaching five packets
                        // enables the start button and, the first time only, the mode switch.
                        // During a timed capture it refreshes the elapsed counter, and past 9600
                        // packets it presses the start button itself, which in states 6 and 8
                        // stops the capture.
                        @Override
                        public void totalPackageIndex(int index) {
                            totalPackageCount = index;

                            //启用采集按钮
                            if (index >= 5) {
                                digestPictureView.setEnabled(true);
                                if (!packageThresholdReached) {
                                    switchRestingImage.setEnabled(true);
                                    packageThresholdReached = !packageThresholdReached;
                                }
                                if (countTimerText.getVisibility() == View.VISIBLE && (collectState == 6 || collectState == 8)) {
                                    // At 32 packets per second, as used by formatElapsedTime, 9600
                                    // packets are 300 seconds, so a timed capture stops after
                                    // about five minutes; a delta of 3200 shows 00:01:40.
                                    long delta = index - factoryCatchStartTime;
                                    showFactoryCountdown(formatElapsedTime(delta));
                                    if (delta > 9600) {
                                        // 采集超过9600包就模拟点击“结束监测”button
                                        digestPictureView.performClick();
                                    }
                                }
                            }
                        }

                        // A value of -1 is ignored. A rate from 20 to 310 is displayed and pulses
                        // the heart icon, with one icon for 60 to 100 and another outside that
                        // band. Any other value shows "--" without stopping the animation.
                        @Override
                        public void heartRateChangeCallBack(int hrValue) {
                            Log.v("hateChangeCallBac", hrValue + "");
                            if (hrValue == -1) return;
                            if (hrValue <= 310 && hrValue >= 20) {
                                if (hrValue <= 100 && hrValue >= 60) {
                                    heartRateImage.setImageResource(R.drawable.ecg_lv);
                                    startHeartAnimation();
                                    heartRateText.setText("" + hrValue);
                                    heartRateText.setTextColor(Color.parseColor(""));
                                } else {
                                    heartRateImage.setImageResource(R.drawable.ecg_hong);
                                    startHeartAnimation();
                                    heartRateText.setText("" + hrValue);
                                    heartRateText.setTextColor(Color.parseColor(""));
                                }
                                heartRateText.setText("" + hrValue);
                            } else {
                                heartRateText.setText("--");
                            }

                        }

                        // Stores the battery level for the holter check and picks one of five
                        // battery icons for levels 0 to 4; other values keep the previous icon. It
                        // then turns the lead-off flags into a status: flagged leads mark the
                        // leads abnormal and fill the two status rows, and no flags reset them.
                        @Override
                        public void refreshPower_LeadFall(int power, int[] lead_fall) {
                            //利用int值来获取动态图标
                            powerLevel = power;
                            if (power == 0) {
                                Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_kumedianliang);
                                powerStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                powerStatusText.setText("");
                            } else if (power == 1) {
                                Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_didianliang);
                                powerStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                powerStatusText.setText("");
                            } else if (power == 2) {
                                Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_zhongdianliang);
                                powerStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                powerStatusText.setText("");
                            } else if (power == 3) {
                                Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_gandianliang);
                                powerStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                powerStatusText.setText("");
                            } else if (power == 4) {
                                Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_mandianliang);
                                powerStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                powerStatusText.setText("");
                            }

                            //导联脱落显示
                            String name = new String("");
                            // Builds a comma-separated list of flagged leads. With leads 0 and 1
                            // flagged it becomes "1,2,", and the trailing comma is removed below,
                            // giving "1,2".
                            for (int i = 0; i < lead_fall.length; i++) {
                                if (lead_fall[i] == 1) {
                                    switch (i) {
                                        case 0:
                                            name += "1,";
                                            break;
                                        case 1:
                                            name += "2,";
                                            break;
                                        case 2:
                                            name += "";
                                            break;
                                        case 3:
                                            name += "";
                                            break;
                                        case 4:
                                            name += "";
                                            break;
                                        case 5:
                                            name += "";
                                            break;
                                        case 6:
                                            name += "";
                                            break;
                                        case 7:
                                            name += "";
                                            break;
                                    }
                                }
                            }
                            // This check decides between the abnormal and the normal lead display,
                            // and leadFallNormal follows the choice.
                            if (name != null & name.length() != 0) {
                                name = name.substring(0, name.length() - 1);
                                String firstRowMsg = "";
                                String secondRowMsg = "";
                                // This loop reads indices 0 to 7, so lead_fall must hold at least
                                // eight entries whenever this branch runs. Leads 0 and 1 feed the
                                // first row and leads 2 to 7 feed the second.
                                for (int i = 0; i < 8; i++) {
                                    if (i == 0 && lead_fall[i] == 1) {
                                        firstRowMsg = firstRowMsg + "";
                                    }
                                    if (i == 1 && lead_fall[i] == 1) {
                                        if (firstRowMsg == null || firstRowMsg.length() == 0) {
                                            firstRowMsg += "";
                                        } else {
                                            firstRowMsg += "";
                                        }
                                    }
                                    if (i == 2 && lead_fall[i] == 1) {
                                        secondRowMsg += "";
                                    }
                                    if (i == 3 && lead_fall[i] == 1) {
                                        if (secondRowMsg.equals("")) {
                                            secondRowMsg += "";
                                        } else {
                                            secondRowMsg += "";
                                        }
                                    }
                                    if (i == 4 && lead_fall[i] == 1) {
                                        if (secondRowMsg.equals("")) {
                                            secondRowMsg += "";
                                        } else {
                                            secondRowMsg += "";
                                        }
                                    }
                                    if (i == 5 && lead_fall[i] == 1) {
                                        if (secondRowMsg.equals("")) {
                                            secondRowMsg += "";
                                        } else {
                                            secondRowMsg += "";
                                        }
                                    }
                                    if (i == 6 && lead_fall[i] == 1) {
                                        if (secondRowMsg.equals("")) {
                                            secondRowMsg += "";
                                        } else {
                                            secondRowMsg += "";
                                        }
                                    }
                                    if (i == 7 && lead_fall[i] == 1) {
                                        if (secondRowMsg.equals("")) {
                                            secondRowMsg += "";
                                        } else {
                                            secondRowMsg += "";
                                        }
                                    }
                                }
                                firstRowMsg += "";
                                secondRowMsg += "";
                                if (firstRowMsg.equals("")) {
                                    ((TextView) findViewById(R.id.lead_fall_status_up)).setText("");
                                } else {
                                    ((TextView) findViewById(R.id.lead_fall_status_up)).setText(firstRowMsg);
                                }
                                if (secondRowMsg.equals("")) {
                                    ((TextView) findViewById(R.id.lead_fall_status)).setText("");
                                } else {
                                    ((TextView) findViewById(R.id.lead_fall_status)).setText(secondRowMsg);
                                }

                                Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_daolyichang);
                                leadFallStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                leadFallStatusText.setText("");
                                leadFallNormal = false;
                            } else {
                                ((TextView) findViewById(R.id.lead_fall_status_up)).setText("");
                                ((TextView) findViewById(R.id.lead_fall_status)).setText("");
                                Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_daolzhengc);
                                leadFallStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                leadFallStatusText.setText("");
                                leadFallNormal = true;
                            }

                        }


                        // On connection it stores the device MAC, shows the connected icon and
                        // broadcasts the MAC with the current time in milliseconds. It resets the
                        // packet count, so showExitDialog prompts again until data flows, and
                        // switches to the collecting layout.
                        @Override
                        public void connectedRemoteDevice() {
                            remoteDeviceMac = getRemoteDeviceMac();
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyalianjizho);
                            bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            bluetoothStatusText.setText("");
                            sendBroadcast((new Intent("ecg.knx.remote.connected.macAddress")).putExtra("ecg_connected_mac", remoteDeviceMac).putExtra("ecg_send_broadcast_time", "" + System.currentTimeMillis()));
                            totalPackageCount = 0;
                            showCollectingState();

                        }

                        // On disconnect it clears the battery and lead icons. After one second it
                        // either reports the holter as started and closes the screen a second
                        // later, or, with no holter pending, shows disconnectedDialog unless the
                        // search-failed dialog is open. The delayed task does nothing once the
                        // activity is destroyed.
                        @Override
                        public void disconnectedRemoteDevice() {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyaguanb);
                            bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            bluetoothStatusText.setText("");
                            leadFallStatusText.setText("---");
                            leadFallStatusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                            powerStatusText.setText("---");
                            powerStatusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            finishHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                            if(isDestroyed()){
                                return;
                            }

                            // holterStarted is set as soon as the holter info is sent, so a
                            // disconnect that follows the send is reported as a successful start.
                            if(holterStarted){
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final NoticeDialog noticeDialog = new NoticeDialog(KnxFacoryActivity.this);
                                        noticeDialog.setContent("动态心电Holter已启动");
                                        noticeDialog.show();

                                        finishHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (noticeDialog != null && noticeDialog.isShowing())
                                                    noticeDialog.cancel();
                                                if(!isDestroyed()){
                                                    finish();
                                                }
                                            }
                                        }, 1000);
                                    }
                                });
                            }else{
                                if (searchFailedDialog != null && !searchFailedDialog.isShowing())
                                    disconnectedDialog.show();
                            }
                                }
                            }, 1000);

                        }

                        @Override
                        public void bluetoothOffing() {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyaguanb);
                            bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            bluetoothStatusText.setText("");
                        }

                        @Override
                        public void bluetoothOning() {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyasaomi);
                            bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            bluetoothStatusText.setText("");
                        }

                        // Only a finish state of 1 shows searchFailedDialog, and not while
                        // disconnectedDialog is open or after the activity is destroyed.
                        @Override
                        public void discoveryFinish(int state) {
                            if (state == 1 && disconnectedDialog != null && !disconnectedDialog.isShowing() && !isDestroyed()) {
                                searchFailedDialog.show();
                            }
                        }

                        // Handles the device's answer to the holter command. In both cases the
                        // progress dialog closes, a notice shows the outcome for one second and
                        // the activity finishes; holterStarted follows the result.
                        @Override
                        public void sendHolterCmdResult(boolean result) {
                            Log.i("","holter result:"+result);
                            if (result) {
                                holterStarted = true;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null && progressDialog.isShowing())
                                            progressDialog.dismiss();
                                        final NoticeDialog noticeDialog = new NoticeDialog(KnxFacoryActivity.this);
                                        noticeDialog.setContent("动态心电Holter已启动");
                                        noticeDialog.show();

                                        finishHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (noticeDialog != null && noticeDialog.isShowing())
                                                    noticeDialog.cancel();
                                                if(!isDestroyed()){
                                                    finish();
                                                }
                                            }
                                        }, 1000);
                                    }
                                });
                            } else {
                                holterStarted = false;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null && progressDialog.isShowing())
                                            progressDialog.dismiss();
                                        final NoticeDialog noticeDialog = new NoticeDialog(KnxFacoryActivity.this);
                                        noticeDialog.setContent("动态心电Holter启动失败");
                                        noticeDialog.show();

                                        finishHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (noticeDialog != null && noticeDialog.isShowing())
                                                    noticeDialog.cancel();

                                                if(!isDestroyed()){
                                                    finish();
                                                }
                                            }
                                        }, 1000);
                                    }
                                });
                            }
                        }

                        @Override
                        public void bluetoothOn() {
                        }

                        @Override
                        public void bluetoothOff() {
                        }

                        // After a successful connection the screen enters timed-capture mode
                        // (state 5) through enterFactoryMode.
                        @Override
                        public void connectedSuccess() {
                            enterFactoryMode();
                        }

                        // A failed version query shows a dialog whose only button closes the
                        // activity.
                        @Override
                        public void getVersionFailed() {
                            final SelfDialogs versionDialog = new SelfDialogs(KnxFacoryActivity.this, false, "");
                            versionDialog.configureExtras(false, null, false, null, false, null);
                            versionDialog.setMessage("获取版本号失败");
                            versionDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
                                @Override
                                public void onYesClick() {
                                    versionDialog.dismiss();
                                    finish();
                                }
                            });
                            versionDialog.show();
                        }
                    };
        }

        //设置目标macList
        monitorData.setTargetDeviceMacs(deviceMacList);
    }

    /**
     * Pulses the heart icon by scaling it from 1 to 1.3 on both axes over 800 ms, repeating
     * without end. A call while the animation runs returns early, so repeated heart-rate updates
     * do not restart it.
     */
    private void startHeartAnimation() {
        //值目标对象xy轴像进行动画
        if (null != scaleXHolder && null != scaleYHolder &&
                null != heartRateAnimator && heartRateAnimator.isRunning())
            return;
        scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f, 1.2f, 1.3f);
        scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f, 1.2f, 1.3f);
        heartRateAnimator = ObjectAnimator.ofPropertyValuesHolder(heartRateImage, scaleXHolder, scaleYHolder);
        heartRateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        heartRateAnimator.setDuration(800);
        heartRateAnimator.start();
    }

    /**
     * Back is ignored while a capture runs (states 1, 4, 6 and 8). Otherwise the activity
     * finishes, the device session is released and cleared so that onDestroy skips it, and message
     * 123 calls finish again after 300 ms.
     */
    @Override
    public void onBackPressed() {
        Log.i("", "-----back pressed");
        if (collectState == 1 || collectState == 4 || collectState == 6 || collectState == 8) return;
        super.onBackPressed();
        if (null != monitorData) {
            Log.i("", "---1111--back pressed");
            monitorData.destroyAction();
            monitorData.endTulageMode();
            monitorData = null;
        }
        finishHandler.sendEmptyMessageDelayed(123,300);
    }

    /**
     * Caches the default adapter on first use and reports whether it is enabled.
     */
    private boolean isBluetoothEnabled() {
        if (null == bluetoothAdapter)
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fills in the user summary in holterStartDialog when that dialog is showing and its
     * basic-info section is visible. The age comes from the stored birthday; if parsing or the age
     * calculation throws, the text falls back to name and sex only.
     */
    private void updateSelectedUserInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != holterStartDialog && holterStartDialog.isShowing()) {
                    ViewGroup basicInfoRoot =
                            holterStartDialog.findViewById(getResources().getIdentifier("wr_selectUserBasicInfo", "", getPackageName()));
                    if (basicInfoRoot.getVisibility() == View.VISIBLE) {
                        TextView selectedUserInfoText =
                                holterStartDialog.findViewById(getResources().getIdentifier("wr_selectedUserInfoText", "", getPackageName()));
                        try {
                            String userName = holterUserInfo.getUserName();
                            String sex = holterUserInfo.getSex().equalsIgnoreCase("1") ? "" : "";
                            String age = "" + calculateAge(parseBirthDate(holterUserInfo.getBirthday()));
                            selectedUserInfoText.setText(userName + ", " + sex + ", " + age);
                        } catch (Exception e) {
                            e.printStackTrace();
                            selectedUserInfoText.setText(holterUserInfo.getUserName() + ", " + (holterUserInfo.getSex().equalsIgnoreCase("1") ? "" : ""));
                        }

                    }
                }

            }
        });
    }

    /**
     * Counts whole years between birthDay and now, minus one when this year's birthday is still
     * ahead. With a current month 3, day 10 and a birth month 3, day 15, the day check lowers the
     * age; a later birth month lowers it as well. A birthday after now throws
     * IllegalArgumentException, and a null birthDay throws from before().
     */
    private int calculateAge(Date birthDay) {
        Calendar cal = Calendar.getInstance();
        if (cal.getTime().before(birthDay)) {
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) age--;
            } else {
                age--;
            }
        }
        return age;
    }

    /**
     * Parses text in yyyy-MM-dd form with a new formatter on each call. Any failure, including
     * null input, returns null, which makes calculateAge throw inside the try block of
     * updateSelectedUserInfo.
     */
    public Date parseBirthDate(String str) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.parse(str);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Builds a 27-byte frame from the holter info and returns it as hex for logging. Bytes 0 to 3
     * are fixed and byte 4 is the XOR of bytes 2 and 3. Bytes 5 to 14 hold the name, truncated to
     * 10 bytes and zero-padded, and bytes 15 to 24 hold the birth date, sex and current time. Byte
     * 25 is the XOR of bytes 5 to 24, and byte 26 is a fixed end byte.
     */
    private String buildHolterCommand(PersonInfoFor24Hours info) {
        byte[] d = new byte[27];
        d[0] = (byte) 0xaa;
        d[1] = 0x55;
        d[2] = 7;
        d[3] = 0x14;
        d[4] = (byte) (d[2] ^ d[3]);
        byte[] nameBytes = null;
        try {
            nameBytes = info.getName().getBytes("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (nameBytes != null) {
            System.arraycopy(nameBytes, 0, d, 5, Math.min(nameBytes.length, 10));
            // Zero-pads the unused name bytes; for a name of 10 bytes or more the loop body never
            // runs.
            for (int i = nameBytes.length; i < 10; i++) {
                d[5 + i] = 0;
            }
        } else {
            for (int i = 0; i < 10; i++) {
                d[5 + i] = 0;
            }
        }
        d[15] = info.getBirthYear();
        d[16] = info.getBirthMonth();
        d[17] = info.getBirthDay();
        d[18] = info.getSex();
        d[19] = info.getYear();
        d[20] = info.getMonth();
        d[21] = info.getDay();
        d[22] = info.getHour();
        d[23] = info.getMinute();
        d[24] = info.getSecond();

        // The checksum starts from byte 5 and XORs in bytes 6 to 24, so it covers the whole
        // payload.
        d[25] = d[5];
        for (int i = 6; i < 25; i++) {
            d[25] ^= d[i];
        }
        d[26] = (byte) 0xcb;
        return ReceiveDataFromDevice.bytesToHexString(d, d.length);
    }

    // 包数按每秒32包换算为时:分:秒
    private String formatElapsedTime(long deltaTimestamp) {
        // Converts a packet count to hh:mm:ss at 32 packets per second. For 118400 packets: 3700
        // seconds, which gives 40 seconds, 1 minute and 1 hour, shown as 01:01:40. Hours are not
        // wrapped, so counts past 99 hours print three digits.
        deltaTimestamp = deltaTimestamp / 32;
        long second = deltaTimestamp % 60;
        deltaTimestamp = deltaTimestamp / 60;
        long minute = deltaTimestamp % 60;
        deltaTimestamp = deltaTimestamp / 60;
        long hour = deltaTimestamp;
        String timeText = hour < 10 ? "" + "0" + hour : "" + hour;
        timeText += ":";
        String minuteText = minute < 10 ? "" + "0" + minute : "" + minute;
        timeText += minuteText + ":";
        String secondText = second < 10 ? "" + "0" + second : "" + second;
        timeText += secondText;
        return timeText;
    }

    /**
     * Background ticker that posts message 311 with formatted elapsed time every second until
     * interrupted. The activity field must be set before start(), because run() reads startTime
     * and uiHandler through it.
     */
    class ElapsedTimerThread extends Thread {
        KnxFacoryActivity activity;

        @Override
        public void run() {
            super.run();
            for (; ; ) {
                try {
                    Thread.sleep(1000);
                    CharSequence sysTimeStr = DateFormat.format("", System.currentTimeMillis() - activity.startTime + 16 * 60 * 60 * 1000);
                    Message msg1 = activity.uiHandler.obtainMessage();
                    msg1.what = 311;
                    msg1.obj = sysTimeStr;
                    activity.uiHandler.sendMessage(msg1);
                    Log.i("", "run refresh timer thread");
                } catch (InterruptedException e) {
                    Log.i("", "------timer refresh interrupted");
                    // The loop ends only when the thread is interrupted during its sleep.
                    break;
                }
            }
        }

    }


    /**
     * Calls the callback at once with false, then posts message 301 to searchHandler with arg1 set
     * to 0 for observer mode "1" and 1 for mode "0". For any other mode nothing is posted and no
     * search starts.
     */
    private void requestServerResponse(final ServerResponseResult responseResult) {
        Log.i("", "request server count1");
        if ("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
            responseResult.responseResult(false, "");
            Message msg = searchHandler.obtainMessage();
            msg.obj = "";
            msg.arg1 = 0;
            msg.what = 301;
            searchHandler.sendMessage(msg);
        } else if ("0".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
            responseResult.responseResult(false, "");
            Message msg = searchHandler.obtainMessage();
            msg.obj = "";
            msg.arg1 = 1;
            msg.what = 301;
            searchHandler.sendMessage(msg);
        }

    }

    /**
     * Returns the installed versionCode of this package, or 0 if the lookup fails; every ECGData
     * built in binFileIsAlreadySave stores it.
     */
    public synchronized static int getVersionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 未收到数据包时提示退出
    private void showExitDialog() {
        // The exit prompt appears only while no packet has been counted, so a 302 message that
        // arrives after data has started is ignored. An open loading dialog is closed before the
        // prompt is shown.
        if (totalPackageCount > 0)
            return;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        exitDialog.show();
    }

    /**
     * Starts the device search on the existing monitorData, so initMonitorData must have run
     * first.
     */
    private void startSearchMode(int searchMode) {
        monitorData.startSearch();
    }


    /**
     * Switches to timed-capture mode (state 5) and its layout; connectedSuccess calls it.
     */
    public void enterFactoryMode() {
        collectState = 5;
        showFactoryCollectState();
    }

    /**
     * Handles request 1005, and both location permissions must be granted to continue. If the
     * first was refused in a way that suppresses further prompts, a dialog leads to the app
     * settings; otherwise a refusal closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1005 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "开启权限成功", Toast.LENGTH_SHORT).show();
                startBluetoothFlow();
            } else {
                //用户勾选了不再提醒或系统默认勾选了不再提醒
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    //采用对话框的形式来引导用户去应用设置界面去授权
                    showPermissionDeniedDialog();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * 显示权限被拒绝的对话框
     */
    private void showPermissionDeniedDialog() {
        // Non-cancelable dialog whose positive button opens the app settings and whose negative
        // button closes the activity.
        new AlertDialog.Builder(this)
                .setTitle("存储权限不可用")
                .setMessage("请在-应用设置-权限-中，允许示例应用使用定位权限来获取地理位置")
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                })
                .setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * 直接跳转到应用权限设置界面
     */
    private void openAppSettings() {
        // Opens this app's details page in the system settings and then finishes immediately, so
        // this instance does not wait for the user to return with request code 123.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent,123);
        finish();
    }

}
