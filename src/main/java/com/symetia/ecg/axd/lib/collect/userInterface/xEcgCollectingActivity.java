/*
 * Runs an ECG collection screen that links to a Bluetooth ECG device through an
 * InteractMonitorData subclass, shows heart rate, battery, lead and link status, and records short
 * normal or exception-capture segments, starts a 24-hour Holter recording, or times test-mode
 * captures. onCreate binds views and dialogs, reads intent extras, turns Bluetooth on, builds the
 * monitor and asks the server whether collection is allowed. The answer comes back through
 * serverHandler, which starts the device search, and onConnectedSuccess later chooses normal or
 * test mode from that answer. The collectMode field holds the screen state and is changed by the
 * collect button, the mode menu and the monitor callbacks. Saved segments build up in
 * collectedEcgList until finishAndUpload returns them as the activity result or hands them to
 * EcgUploadActivity.
 */
package com.symetia.ecg.axd.lib.collect.userInterface;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.collect.bean.ECGData;
import com.symetia.ecg.axd.lib.collect.bean.EcgUserInfo;
import com.symetia.ecg.axd.lib.collect.bean.HolterUserInfo;
import com.symetia.ecg.axd.lib.collect.bean.PersonInfoFor24Hours;
import com.symetia.ecg.axd.lib.collect.btTools.AppBluetoothMsg;
import com.symetia.ecg.axd.lib.collect.btTools.InteractMonitorData;
import com.symetia.ecg.axd.lib.collect.btTools.ReceiveDataFromDevice;
import com.symetia.ecg.axd.lib.collect.controls.HolterUserInfoDialog;
import com.symetia.ecg.axd.lib.collect.controls.NoticeDialog;
import com.symetia.ecg.axd.lib.collect.controls.SelfDialogs;
import com.symetia.ecg.axd.lib.collect.controls.TitleContentYesNoDialog;
import com.symetia.ecg.axd.lib.collect.otherTools.LocationHelper;
import com.symetia.ecg.axd.lib.collect.otherTools.ServerResponseResult;
import com.symetia.ecg.axd.lib.playback.userInterface.EcgPlaybackActivity;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.settings.ServerUrls;
import com.symetia.ecg.axd.lib.upload.userInterface.EcgUploadActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class xEcgCollectingActivity extends Activity {
    /**
     * The views below are looked up once in bindViews. Many are found by name through
     * getIdentifier against getPackageName(), so those ids must exist under exactly these names in
     * the running package.
     */
    private TextView heartRateText;
    private TextView bluetoothStatusText;
    private TextView leadFallStatusText;
    private TextView powerStatusText;
    private TextView digestPictureText;
    /**
     * Created once in initInteractMonitor. finishAndUpload and onBackPressed call destroyAction
     * and then set it to null. onDestroy destroys it only when it is still non-null, so on those
     * paths it is torn down once.
     */
    private InteractMonitorData interactMonitor;

    /**
     * uiHandler shows this dialog on message 309 and cancels it on 310. The dialog built in
     * bindViews swallows the back key, so the user cannot close it by pressing back.
     */
    private Dialog loadingDialog;
    private SelfDialogs searchFailedDialog;

    private SelfDialogs emptyDialog;
    private SelfDialogs versionFailedDialog;
    private SelfDialogs deviceErrorDialog;
    private SelfDialogs bluetoothOffDialog;

    private TextView switchDigestModeText;
    private ViewGroup switchDigestModeVG;
    private ImageView switchHolterRestingIcon;

    private ViewGroup catchExceptionModeVG;
    private ViewGroup automaticModeVG;

    private TextView restingModeText;
    private TextView monitorModeText;
    private TextView holterModeText;
    private ViewGroup switchHolterRestingVG;
    private ViewGroup bottomSwitchModeVG;
    private ViewGroup bottomNotifyMsgVG;
    private TextView bottomNotifyMsg;

    private ViewGroup collectDataVG;
    private ViewGroup ecgCollectingVG;
    private ViewGroup ecgHolterVG;
    private ViewGroup collectDataNoticeVG;
    private Button collectEcgAction;
    private TextView ecgBinFileCount;
    private TextView ecgCollectingNotice;
    private ViewGroup catchExceptionVG;
    private ViewGroup exceptionVG;
    private TextView collectExceptionTv;
    private TextView ecgBinExceptionFileCount;
    private Button collectEcgExceptionAction;
    private TextView automaticRemainingTime;
    private TextView binFileCount;
    private TextView collectDataNoticeTv;
    private ImageView exitButton;
    private TextView exceptionFileCountText;
    private TextView exceptionFileCount;
    private TextView monitorTimeText;
    // 0/1: 静息模式(待机/采集中) 2: 动态心电 3/4: 监测模式(待机/采集中) 5-8: 测试模式下对应的状态
    private int collectMode = 0;
    /**
     * Filled by binFileIsAlreadySave when the observer mode is "0". The view methods count its
     * entries by file type, "0" for normal and "1" for exception capture. finishAndUpload copies
     * the list into the result and then clears it.
     */
    private ArrayList<ECGData> collectedEcgList = new ArrayList<ECGData>();
    private int pendingCount = 0;
    private int collectedCount = 0;

    private ViewGroup factoryModeVG;
    private TextView countTimerEcgText;
    private TextView factoryModeNotice;
    private TextView factoryTimerPreCollect;

    /**
     * Package index returned by startFactoryModeCatchData when a test-mode capture begins.
     * totalPackageIndex subtracts it from the current index to get the elapsed units shown by the
     * timer.
     */
    private long factoryStartTime = 0L;
    /**
     * Start instant that TimerRefreshThread subtracts from the current time before it formats the
     * monitor duration.
     */
    private long timerBaseTime;
    /**
     * uiHandler applies a timer update only when this value equals the hashCode of the thread held
     * in timerThread.
     */
    private int timerHashCode;

    /**
     * Passed into the monitor constructor. The MAC list read from the intent is handed to the
     * monitor separately, through setTargetDeviceMacs.
     */
    private List<String> deviceMacs = new ArrayList<String>();
    /**
     * Written on OkHttp's callback thread from data.allow_ecg_data in a successful server reply,
     * and read in onConnectedSuccess. The value "1" allows normal collection; any other value,
     * including null, switches the screen to test mode.
     */
    private String allowEcgData;
    /**
     * Copied from arg1 of serverHandler's message 301. It is 1 after a successful server reply and
     * 0 in observer mode "1", after a network failure, or after an unparsable reply.
     */
    private int startResultCode;

    private TitleContentYesNoDialog exitCollectDialog;

    private TitleContentYesNoDialog batteryDialog;

    /**
     * Set only by the preview choice in exitCollectDialog. It is not read anywhere in this class.
     */
    private boolean browserMode;
    private boolean leadOk;
    /**
     * Last powerStatus reported by refreshPower_LeadFall. Starting a Holter recording without the
     * battery warning needs level 4, so the initial 0 shows the warning until a report arrives.
     */
    private int devicePowerLevel;

    private String finishYesText;
    private String finishNoText;
    private SelfDialogs collectFinishDialog;
    private SelfDialogs noHolterDialog;
    private SelfDialogs startHolterDialog;
    private Dialog holterNoticeDialog; //Holter注意事项的弹框
    private SelfDialogs powerLowDialog; //电量不足的弹框

    /**
     * Built with the no-argument Handler constructor while the activity's fields are initialised,
     * so it binds to the looper of the thread creating the activity, the main thread. Message 311
     * carries a formatted time string from TimerRefreshThread. Codes 308, and any codes other than
     * 309, 310 and 311, do nothing.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 308) {
                if (msg.what == 309) {
                    loadingDialog.show();
                } else if (msg.what == 310) {
                    loadingDialog.cancel();
                } else if(msg.what == 311) {
                    // The duration is written only while timerThread is set and matches the
                    // recorded timerHashCode. Once timerThread is cleared or replaced without
                    // timerHashCode being updated, late 311 messages are dropped.
                    if(monitorTimeText != null && timerThread != null
                            && timerHashCode == timerThread.hashCode()) {
                        String timeText = (String) msg.obj;
                        monitorTimeText.setText("监测时长：" + timeText);
                    }
                }
            }
        }
    };
    /**
     * First and second comma-separated parts of the string LocationHelper.getLocation returns,
     * saved into each ECGData built in binFileIsAlreadySave.
     */
    String cachedFileName = "";
    String cachedFilePath = "";
    /**
     * Makes sure the mode icon is enabled only the first time the package index reaches 5. Later
     * packets leave the icon alone, so disabling it during a capture still holds.
     */
    private boolean firstPackageReady = false;
    private String remoteMac;

    /**
     * Latest packet index from the monitor. connectedRemoteDevice resets it to 0, and
     * showDeviceErrorDialog returns early once it is above 0.
     */
    private int totalPackageIndex;
    private HolterUserInfoDialog holterInfoDialog;
    private HolterUserInfo holterUserInfo;
    /**
     * Set when a Holter start is sent or confirmed, and cleared when the device reports failure.
     * The disconnect callback reads it to choose between the "Holter started" notice and
     * versionFailedDialog.
     */
    private boolean holterStarted = false;

    /**
     * Receives the results posted by requestServerCount. Its OkHttp callbacks run off the main
     * thread, so they post here instead of touching views. Message 301 stores arg1 in
     * startResultCode and starts the device search; message 302 shows the device error dialog.
     */
    private Handler serverHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 301) {
                String responseStr = (String) msg.obj;
                startResultCode = msg.arg1;
                handleStartSearch(startResultCode);
                Log.i("blb", "receive message");
            } else if (msg.what == 302) {
                showDeviceErrorDialog();
            }
        }
    };
    private BluetoothAdapter bluetoothAdapter;
    private ArrayList<String> deviceMacList;
    /**
     * One result intent for the whole activity. requestServerCount adds ret_code and err_msg to
     * it, and finishAndUpload adds the collected list before calling setResult, so all of these
     * extras reach the caller together.
     */
    private Intent resultIntent = new Intent();
    /**
     * Runs delayed finish calls. It finishes on message 123, which onBackPressed sends, and it
     * also runs the Runnables posted by finishAndUpload, the disconnect path and the Holter
     * notices.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 123) {
                finish();
            }
        }
    };
    private EcgUserInfo ecgUserInfo;
    /**
     * Registered at the end of bindViews and unregistered in onDestroy. It reacts only to changes
     * of the adapter's on/off state.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                //监听蓝牙开关状态
                int blthState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blthState) {
                    // Closes the retry dialog if it is open and shows the Bluetooth-off dialog,
                    // whose button finishes the activity.
                    case BluetoothAdapter.STATE_OFF:
                        if (null != searchFailedDialog && searchFailedDialog.isShowing()) {
                            searchFailedDialog.dismiss();
                        }
                        bluetoothOffDialog.show();
                        break;
                    // initInteractMonitor keeps an existing monitor and only refreshes its target
                    // MACs. The server is then asked again, so serverHandler restarts the search
                    // once the answer arrives.
                    case BluetoothAdapter.STATE_ON:
                        BluetoothAdapter.getDefaultAdapter().enable();
                        BluetoothAdapter.getDefaultAdapter().getState();
                        initInteractMonitor();
                        requestServerCount(new ServerResponseResult() {
                            @Override
                            public boolean responseResult(boolean isSuccess, String responseStr) {
                                Log.i("blb", "response1:");
                                return true;
                            }
                        });
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature above has to run before setContentView below; the platform rejects
        // window features requested after content is set.
        String packageName = getPackageName();
        Log.i("blb", "-------get package name:" + packageName);
        // The layout is found by name in the running package, so a host app can supply its own
        // digest_activity_main.
        int layout = getResources().getIdentifier("digest_activity_main", "layout", getPackageName());
        setContentView(layout);
        // bindViews must come first because the monitor callbacks write to its views.
        // loadIntentExtras must run before initInteractMonitor, which hands deviceMacList to the
        // monitor.
        bindViews();
        loadIntentExtras();

        // Both branches create the monitor and query the server. When enable() returns false, the
        // else branch asks the default adapter to enable once more before going on.
        if (enableBluetooth()) {
            initInteractMonitor();
            requestServerCount(new ServerResponseResult() {
                @Override
                public boolean responseResult(boolean isSuccess, String responseStr) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    return true;
                }
            });
        } else {
            BluetoothAdapter.getDefaultAdapter().enable();
            initInteractMonitor();
            requestServerCount(new ServerResponseResult() {
                @Override
                public boolean responseResult(boolean isSuccess, String responseStr) {
                    Log.i("blb", "response1:");
                    return true;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroyAction is skipped when finishAndUpload or onBackPressed has already destroyed the
        // monitor and set it to null.
        if (null != interactMonitor) {
            interactMonitor.destroyAction();
        }
        // Drops any pending device-error message so showDeviceErrorDialog does not run against a
        // destroyed activity.
        if (serverHandler.hasMessages(302)) {
            serverHandler.removeMessages(302);
        }

        // unregisterReceiver throws when the receiver is not registered, for example when
        // bindViews did not reach registerReceiver; that exception is logged and ignored.
        try {
            unregisterReceiver(bluetoothStateReceiver);
        } catch (Exception e) {
            Log.i("blb", "unregister receiver error");
        }
    }

    /**
     * Reads the target MAC list, the optional upload user info and the optional Holter user info.
     * A null ecgUserInfo later makes finishAndUpload return data to the caller instead of opening
     * the upload screen.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        deviceMacList = intent.getStringArrayListExtra("device_mac_list");
        ecgUserInfo = (EcgUserInfo) intent.getSerializableExtra("ecg_user_info");
        holterUserInfo = (HolterUserInfo) intent.getSerializableExtra("ecg_holter_user_info");
        // Default Holter user with an empty name, sex "1" and an empty birthday. getSex and
        // getBirthday are then non-null for startHolterDialog and refreshUserInfoText. The empty
        // birthday leaves the birth fields unset there and makes the age unavailable.
        if (null == holterUserInfo) {
            holterUserInfo = new HolterUserInfo();
            holterUserInfo.setUserName("");
            holterUserInfo.setSex("1");
            holterUserInfo.setBirthday("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * 绑定界面以及界面的操作
     */
    private void bindViews() {
        heartRateText = (TextView) findViewById(getResources().getIdentifier("heartRate", "id", getPackageName()));
        bluetoothStatusText = (TextView) findViewById(getResources().getIdentifier("bluetoothStatus", "id", getPackageName()));
        leadFallStatusText = (TextView) findViewById(getResources().getIdentifier("leadFallStatus", "id", getPackageName()));
        powerStatusText = (TextView) findViewById(getResources().getIdentifier("powerStatus", "id", getPackageName()));
        digestPictureText = (TextView) findViewById(getResources().getIdentifier("wr_digestPicture", "id", getPackageName()));
        exitButton = (ImageView) findViewById(getResources().getIdentifier("wr_exit", "id", getPackageName()));
        exceptionFileCountText = (TextView) findViewById(getResources().getIdentifier("wr_stopCatchException", "id", getPackageName()));
        exceptionFileCount = (TextView) findViewById(getResources().getIdentifier("wr_exceptionFileCount", "id", getPackageName()));
        monitorTimeText = (TextView) findViewById(getResources().getIdentifier("wr_monitor_time", "id", getPackageName()));

        automaticRemainingTime = (TextView) findViewById(getResources().getIdentifier("wr_automaticRemainingTime", "id", getPackageName()));
        binFileCount = (TextView) findViewById(getResources().getIdentifier("wr_bin_file_count", "id", getPackageName()));

        switchDigestModeText = (TextView) findViewById(getResources().getIdentifier("wr_switchDigestMode", "id", getPackageName()));
        switchDigestModeVG = (ViewGroup) findViewById(getResources().getIdentifier("wr_switchDigestModeVG", "id", getPackageName()));
        automaticModeVG = (ViewGroup) findViewById(getResources().getIdentifier("wr_automaticMode", "id", getPackageName()));
        catchExceptionModeVG = (ViewGroup) findViewById(getResources().getIdentifier("wr_catchExceptionMode", "id", getPackageName()));
        bottomSwitchModeVG = (ViewGroup) findViewById(getResources().getIdentifier("wr_bottomSwitchModeVG", "id", getPackageName()));
        bottomNotifyMsgVG = (ViewGroup) findViewById(getResources().getIdentifier("wr_bottomNotifyMsgVG", "id", getPackageName()));
        bottomNotifyMsg = (TextView) findViewById(getResources().getIdentifier("wr_bottomNotifyMsg", "id", getPackageName()));
        switchHolterRestingIcon = (ImageView) findViewById(getResources().getIdentifier("wr_switchHolter_Resting", "id", getPackageName()));
        restingModeText = (TextView) findViewById(getResources().getIdentifier("wr_restingMode", "id", getPackageName()));
        holterModeText = (TextView) findViewById(getResources().getIdentifier("wr_holterMode", "id", getPackageName()));
        switchHolterRestingVG = (ViewGroup) findViewById(getResources().getIdentifier("wr_switchHolter_RestingVG", "id", getPackageName()));

        collectDataVG = (ViewGroup)findViewById(R.id.wr_collectDataVG);
        ecgCollectingVG = (ViewGroup) findViewById(R.id.wr_ecgCollectingVg);
        ecgHolterVG = (ViewGroup) findViewById(R.id.wr_ecgHolterVG);
        collectDataNoticeVG = (ViewGroup) findViewById(R.id.wr_collect_data_notice_vg);
        collectEcgAction = (Button)findViewById(R.id.wr_collect_ecg_action);
        ecgBinFileCount = (TextView)findViewById(R.id.wr_ecg_bin_file_count);
        // The span runs from index 1 to length − 1, so in "(0)" only the digit is coloured.
        SpannableString ecgBinFileCountSS = new SpannableString("(0)");
        ForegroundColorSpan binFileCountSS = new ForegroundColorSpan(Color.parseColor("#FF7F50"));
        ecgBinFileCountSS.setSpan(binFileCountSS,1,ecgBinFileCountSS.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ecgBinFileCount.setText(ecgBinFileCountSS);
        ecgCollectingNotice = (TextView)findViewById(R.id.wr_ecg_collecting_notice);
        // Indices 7 to 11 cover the placeholder " -- " between the leading words and "S", so only
        // the countdown slot is enlarged and coloured.
        SpannableString ecgNoticeSS = new SpannableString("正在采集，还剩 -- S结束");
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);
        ecgNoticeSS.setSpan(relativeSizeSpan,7,11,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan noticeStringSS = new ForegroundColorSpan(Color.parseColor("#FF7F50"));
        ecgNoticeSS.setSpan(noticeStringSS,7,11,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ecgCollectingNotice.setText(ecgNoticeSS);
        catchExceptionVG = (ViewGroup) findViewById(R.id.wr_catch_exception_vg);
        exceptionVG = (ViewGroup)findViewById(R.id.wr_exception_vg);
        collectExceptionTv = (TextView)findViewById(R.id.collect_exception_tv);
        ecgBinExceptionFileCount = (TextView)findViewById(R.id.wr_ecg_bin_exception_file_count);
        collectEcgExceptionAction = (Button)findViewById(R.id.wr_collect_ecg_exception_action);
        monitorModeText = (TextView)findViewById(R.id.wr_monitor_mode);
        collectDataNoticeTv = (TextView)findViewById(R.id.collect_data_notice_tv);
        factoryModeVG = (ViewGroup)findViewById(R.id.wr_factory_mode_vg);
        countTimerEcgText = (TextView)findViewById(R.id.count_timer_ecg_text);
        factoryModeNotice = (TextView)findViewById(R.id.factory_mode_notice);
        factoryTimerPreCollect = (TextView)findViewById(R.id.factory_timer_pre_collect);

        // Both action buttons end the session the same way, returning or uploading everything
        // collected so far.
        collectEcgAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndUpload();
            }
        });
        collectEcgExceptionAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndUpload();
            }
        });

        //设备连接提示
        final int loadingLayout = getResources().getIdentifier("wr_loading_layout", "layout", getPackageName());

        // The view is inflated without a parent because it becomes the dialog's content below.
        View loadingView = LayoutInflater.from(this).inflate(loadingLayout, null);
        int dialogStyle = getResources().getIdentifier("wr_common_dialog", "style", getPackageName());
        // The overridden onKeyDown consumes the back key and passes every other key to the default
        // handling.
        loadingDialog = new Dialog(this, dialogStyle) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("blb", "-----key event back");
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(loadingView);
        Window window = loadingDialog.getWindow();
        // Removing the decor padding and centring the window lets the inflated layout fill the
        // dialog as designed.
        window.getDecorView().setPadding(0, 0, 0, 0); //消除边距
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        //未能搜索到设备的对话框
        searchFailedDialog = new SelfDialogs(this, true, "#6ece74");
        searchFailedDialog.configureExtras(false, null, false, null, true, getString(R.string.wr_can_not_search_device_content));
        searchFailedDialog.setMessage("未能连接上心电采集仪");
        // The retry button restarts the search on the existing monitor and then closes the dialog.
        // The other button closes it and finishes the activity.
        searchFailedDialog.setYesButton("再试试看", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                interactMonitor.startSearch();
                searchFailedDialog.cancel();
            }
        });
        searchFailedDialog.setNoButton("退出采集", new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                searchFailedDialog.dismiss();
                finish();
            }
        });

        emptyDialog = new SelfDialogs(this, false, "#6ece74");
        emptyDialog.configureExtras(false, null, false, null, false, null);

        //获取设备版本失败
        versionFailedDialog = new SelfDialogs(this, false, "#6ece74");
        versionFailedDialog.configureExtras(false, null, false, null, false, null);
        versionFailedDialog.setMessage("获取版本号失败");
        versionFailedDialog.setYesButton("我知道了", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                versionFailedDialog.dismiss();
                finish();
            }
        });

        //蓝牙关闭提示
        bluetoothOffDialog = new SelfDialogs(this, false, "#6ece74");
        bluetoothOffDialog.configureExtras(false, null, false, null, false, null);
        bluetoothOffDialog.setMessage("蓝牙已经关闭");
        bluetoothOffDialog.setYesButton("我知道了", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                bluetoothOffDialog.dismiss();
                finish();
            }
        });

        // Pressing exit does nothing in states 1, 4, 6 and 8, the states in which a capture is
        // running. In any other state it ends the session through finishAndUpload.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(collectMode != 1 &&
                        collectMode != 4 &&
                        collectMode != 6 &&
                        collectMode != 8) {
                    finishAndUpload();
                }
            }
        });

        // Main state machine of the collect button; each branch updates the views, calls the
        // monitor and then sets the next collectMode. The mode menu is closed first so it cannot
        // stay open over the new view.
        digestPictureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(switchHolterRestingVG.getVisibility() == View.VISIBLE) {
                    switchHolterRestingVG.setVisibility(View.GONE);
                }
                // Starts a normal capture. The countdown text is reset to the placeholder so a
                // leftover number from an earlier capture is not shown. The monitor receives the
                // current time in milliseconds as a string and 15, and the mode icon is disabled
                // until the capture ends or is cancelled.
                if (0 == collectMode) { //静息模式 --> 正在采集
                    showDigestCollectingView();
                    SpannableString ecgNoticeSS = new SpannableString("正在采集，还剩 -- S结束");
                    RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);
                    ecgNoticeSS.setSpan(relativeSizeSpan,7,11,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan noticeStringSS = new ForegroundColorSpan(Color.parseColor("#FF7F50"));
                    ecgNoticeSS.setSpan(noticeStringSS,7,11,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ecgCollectingNotice.setText(ecgNoticeSS);
                    interactMonitor.startDigestECGAction("" + System.currentTimeMillis(), 15);
                    collectMode = 1;
                    switchHolterRestingIcon.setEnabled(false);
                } else if (1 == collectMode) { //取消采集 --> 静息模式
                    showNormalCollectingView();
                    SpannableString ecgNoticeSS = new SpannableString("正在采集，还剩 -- S结束");
                    RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);
                    ecgNoticeSS.setSpan(relativeSizeSpan,7,11,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan noticeStringSS = new ForegroundColorSpan(Color.parseColor("#FF7F50"));
                    ecgNoticeSS.setSpan(noticeStringSS,7,11,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ecgCollectingNotice.setText(ecgNoticeSS);
                    interactMonitor.cancelCurrentCollectAction();
                    collectMode = 0;
                    switchHolterRestingIcon.setEnabled(true);
                } else if(2 == collectMode) { //启动动态心电
                    boolean supportHolter = InteractMonitorData.judgeCurrentDeviceSupportHolter(AppBluetoothMsg.g_remoteDeviceVersionSourceString);
                    if(supportHolter) {
                        if(devicePowerLevel != 4) { //电量不满时先提醒更换电池
                            batteryDialog.show();
                        } else {
                            holterInfoDialog.show();
                        }
                    } else {
                        noHolterDialog.show();
                    }
                } else if(3 == collectMode) { //监测模式 --> 异常捕捉
                    showDigestCollectingView();
                    SpannableString ecgNoticeSS = new SpannableString("正在采集，还剩 -- S结束");
                    RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);
                    ecgNoticeSS.setSpan(relativeSizeSpan,7,11,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan noticeStringSS = new ForegroundColorSpan(Color.parseColor("#FF7F50"));
                    ecgNoticeSS.setSpan(noticeStringSS,7,11,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ecgCollectingNotice.setText(ecgNoticeSS);
                    interactMonitor.catchExceptionAction("" + System.currentTimeMillis(), 15);
                    collectMode = 4;
                    switchHolterRestingIcon.setEnabled(false);
                } else if(4 == collectMode) { //取消异常捕捉 --> 监测模式
                    showAbnormalView();
                    SpannableString ecgNoticeSS = new SpannableString("正在采集，还剩 -- S结束");
                    RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);
                    ecgNoticeSS.setSpan(relativeSizeSpan,7,11,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan noticeStringSS = new ForegroundColorSpan(Color.parseColor("#FF7F50"));
                    ecgNoticeSS.setSpan(noticeStringSS,7,11,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ecgCollectingNotice.setText(ecgNoticeSS);
                    interactMonitor.cancelCurrentCollectAction();
                    collectMode = 3;
                    switchHolterRestingIcon.setEnabled(true);
                }else if(5 == collectMode) { //测试模式-普通模式 --> 测试模式-计时
                    factoryStartTime = interactMonitor.startFactoryModeCatchData("" + System.currentTimeMillis());
                    showFactoryTimer("00:00:00");
                    collectMode = 6;
                    switchHolterRestingIcon.setEnabled(false);
                }else if(6 == collectMode) { //测试模式-普通模式：停止采集
                    interactMonitor.stopFactoryModeCatchData();
                    showFactoryNormalView();
                    collectMode = 5;
                    switchHolterRestingIcon.setEnabled(true);
                }else if(7 == collectMode) { //测试模式-监测模式 --> 测试模式-计时
                    factoryStartTime = interactMonitor.startFactoryModeCatchData("" + System.currentTimeMillis());
                    showFactoryTimer("00:00:00");
                    collectMode = 8;
                    switchHolterRestingIcon.setEnabled(false);
                }else if(8 == collectMode) { //测试模式-监测模式：停止采集
                    interactMonitor.stopFactoryModeCatchData();
                    showFactoryMonitorView();
                    collectMode = 7;
                    switchHolterRestingIcon.setEnabled(true);
                }
            }
        });

        // The yes button switches to preview: it hides the collection panels and the collect
        // button, shows "预览模式" and starts a fresh search. The no button finishes the activity.
        exitCollectDialog = new TitleContentYesNoDialog(this, R.style.Wr_MyDialog);
        exitCollectDialog.setContent(getString(R.string.wr_connect_internet_failed_content));
        exitCollectDialog.setDialogTitle(getString(R.string.wr_can_not_connect_internet_title));
        exitCollectDialog.setYesButton(getString(R.string.wr_browser_mode), new TitleContentYesNoDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                browserMode = true;
                bottomNotifyMsg.setText("预览模式");
                bottomNotifyMsgVG.setVisibility(View.VISIBLE);
                collectDataVG.setVisibility(View.GONE);
                ecgCollectingVG.setVisibility(View.GONE);
                ecgHolterVG.setVisibility(View.GONE);

                exitCollectDialog.cancel();
                interactMonitor.startSearch();
                Drawable lanyasaomi = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyasaomi);
                bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(lanyasaomi, null, null, null);

                digestPictureText.setVisibility(View.GONE); //预览模式：隐藏采集按钮
            }
        });
        exitCollectDialog.setNoButton(getString(R.string.wr_exit_collect), new TitleContentYesNoDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                exitCollectDialog.cancel();
                finish();
            }
        });

        // The yes button only closes the dialog; the no button has an empty handler.
        collectFinishDialog = new SelfDialogs(this, true, "#6ece74");
        collectFinishDialog.setMessage("采集完成");
        finishYesText = getString(R.string.wr_normal_dialog_finish_yes_bt);
        finishNoText = getString(R.string.wr_normal_dialog_finish_no_bt);
        collectFinishDialog.configureExtras(false, null, false, null, true, getString(R.string.wr_collect_finish_message));
        collectFinishDialog.setYesButton(finishYesText, new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                collectFinishDialog.dismiss();
            }
        });
        collectFinishDialog.setNoButton(finishNoText, new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {
            }
        });

        //为RestingIcon设置监听,三种模式的显示
        switchHolterRestingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon toggles the mode menu. When the menu opens, the entry for the current
                // mode is drawn in the highlight colour: resting for states 0 and 5, Holter for 2,
                // monitor for 3 and 7. In any other state the colours stay unchanged.
                if(switchHolterRestingVG.getVisibility() == View.VISIBLE) {
                    switchHolterRestingVG.setVisibility(View.GONE);
                } else if(switchHolterRestingVG.getVisibility() == View.GONE) {

                    switchHolterRestingVG.setVisibility(View.VISIBLE);
                    if (collectMode == 0 ||
                            collectMode == 5) { //修改静息模式的颜色
                        restingModeText.setTextColor(Color.parseColor("#79D47F"));
                        monitorModeText.setTextColor(Color.parseColor("#595959"));
                        holterModeText.setTextColor(Color.parseColor("#595959"));
                    } else if(collectMode == 2) { //修改动态心电模式的颜色
                        restingModeText.setTextColor(Color.parseColor("#595959"));
                        monitorModeText.setTextColor(Color.parseColor("#595959"));
                        holterModeText.setTextColor(Color.parseColor("#79D47F"));
                    } else if(collectMode == 3 ||
                            collectMode == 7) {
                        restingModeText.setTextColor(Color.parseColor("#595959"));
                        monitorModeText.setTextColor(Color.parseColor("#79D47F"));
                        holterModeText.setTextColor(Color.parseColor("#595959"));
                    }

                    // In observer mode "1" the monitor entry is hidden, so only resting and Holter
                    // can be chosen from the menu.
                    if("1".equals(ECGGlobalSettings.getObserverMode())) {
                        monitorModeText.setVisibility(View.GONE);
                    } else {
                        monitorModeText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        restingModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(switchHolterRestingVG.getVisibility() == View.VISIBLE) {
                    switchHolterRestingVG.setVisibility(View.GONE);
                    // Observer mode "1" goes to test state 5 and "0" goes to normal state 0. Any
                    // other value only closes the menu and leaves collectMode unchanged.
                    if("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        collectMode = 5;
                        showFactoryNormalView();
                    } else if("0".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        collectMode = 0;
                        showNormalCollectingView();
                    }
                }
            }
        });

        holterModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Device support is only logged here. Choosing the entry always sets state 2, and
                // support is checked again when the collect button is pressed in that state.
                boolean supportHolter = InteractMonitorData.judgeCurrentDeviceSupportHolter(AppBluetoothMsg.g_remoteDeviceVersionSourceString);
                Log.i("blb", "----version msg:" + supportHolter);
                if(switchHolterRestingVG.getVisibility() == View.VISIBLE) {
                    switchHolterRestingVG.setVisibility(View.GONE);
                    collectMode = 2;
                    showHolterView();
                }
            }
        });

        monitorModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(switchHolterRestingVG.getVisibility() == View.VISIBLE) {
                    switchHolterRestingVG.setVisibility(View.GONE);
                    // Observer mode "1" goes to test monitor state 7 and "0" goes to exception
                    // state 3. Any other value only closes the menu.
                    if("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        collectMode = 7;
                        showFactoryMonitorView();
                    } else if("0".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        collectMode = 3;
                        showAbnormalView();
                    }

                }
            }
        });

        //设备不支持采集动态心电的弹框
        noHolterDialog = new SelfDialogs(this, false, "#6ece74");
        // Shown from state 2 when the connected device's version string does not support Holter
        // recording; its button only closes it.
        noHolterDialog.setMessage("设备不支持采集动态心电");
        noHolterDialog.configureExtras(false, null, false, null, true, "请更换设备，或联系客服 400-000-0000 购买新的设备。");
        noHolterDialog.setYesButton("我知道了", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                noHolterDialog.cancel();
            }
        });

        //动态心电启动的弹框
        startHolterDialog = new SelfDialogs(this, false, "#6ece74");
        startHolterDialog.setMessage("采集动态心电");
        startHolterDialog.configureExtras(false, null, false, null, false, null);
        // Builds the Holter start command from holterUserInfo and sends it. The device's answer
        // comes back through sendHolterCmdResult.
        startHolterDialog.setYesButton("开始采集", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                startHolterDialog.cancel();
                PersonInfoFor24Hours personInfo=new PersonInfoFor24Hours();
                personInfo.setName(holterUserInfo.getUserName());
                // Sex "1", compared ignoring case, becomes 1; every other value becomes 0.
                personInfo.setSex((byte) (holterUserInfo.getSex().equalsIgnoreCase("1") ? 1 : 0));
                // Birthday must be "year-month-day". The default empty birthday splits into a
                // single element, so the birth fields are left unset. A part that is not a number
                // makes valueOf throw.
                String[] s = holterUserInfo.getBirthday().split("-");
                if (null != s && s.length >= 3) {
                    // The birth year is stored as an offset from 1900 in one byte; the month and
                    // day are stored as parsed.
                    personInfo.setBirthYear((byte)(Integer.valueOf(s[0]) - 1900));
                    personInfo.setBirthMonth(Byte.valueOf(s[1]));
                    personInfo.setBirthDay(Byte.valueOf(s[2]));
                }
                Calendar nowCalendar = Calendar.getInstance();
                // The current year is stored as an offset from 1980. One is added to the month
                // because Calendar.MONTH counts from 0, giving 1 to 12.
                personInfo.setYear((byte)(nowCalendar.get(Calendar.YEAR) - 1980));
                personInfo.setMonth((byte)(nowCalendar.get(Calendar.MONTH) + 1));
                personInfo.setDay((byte)(nowCalendar.get(Calendar.DATE)));
                personInfo.setHour((byte)(nowCalendar.get(Calendar.HOUR_OF_DAY)));
                personInfo.setMinute((byte)(nowCalendar.get(Calendar.MINUTE)));
                personInfo.setSecond((byte)(nowCalendar.get(Calendar.SECOND)));
                interactMonitor.send24HoursCmdToDevice(personInfo);
                // The hex form is built from the same object after sending and is used only for
                // the log line.
                String buildHex = buildHolterCmdHex(personInfo);
                Log.i("blb", "generate result info:" + buildHex);
            }
        });

        //Holter的注意事项弹框
        holterNoticeDialog = new Dialog(this, dialogStyle);
        // The dialog reuses the loading dialog's style and loads its layout and child ids by name
        // from the running package.
        int holterNoticeLayout = getResources().getIdentifier("wr_holter_notice", "layout", getPackageName());
        holterNoticeDialog.setContentView(holterNoticeLayout);
        TextView messageTitleView = (TextView)holterNoticeDialog.findViewById(getResources().getIdentifier("wr_message_title", "id", getPackageName()));
        TextView messageContentView = (TextView)holterNoticeDialog.findViewById(getResources().getIdentifier("wr_notice_center_content", "id", getPackageName()));
        Button yesBt = (Button)holterNoticeDialog.findViewById(getResources().getIdentifier("wr_btn_confirm", "id", getPackageName()));
        messageTitleView.setText("动态心电记录仪使用注意事项");
        messageContentView.setText(getResources().getString(R.string.wr_holter_notice_detail));
        yesBt.setText("我知道了");
        // startHolterDialog is shown before refreshUserInfoText. Called on the main thread,
        // runOnUiThread runs at once, and it fills the text only while that dialog is showing.
        yesBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holterNoticeDialog.cancel();
                startHolterDialog.show();
                refreshUserInfoText();
            }
        });

        // The yes button, labelled cancel start, only closes the warning. The no button, labelled
        // continue, opens holterInfoDialog.
        batteryDialog = new TitleContentYesNoDialog(this, R.style.Wr_MyDialog);
        batteryDialog.setButtonColor("#7AD07F");
        batteryDialog.setDialogTitle("电池电量不足");
        batteryDialog.setContent("请更换为全新的7号干性电池，推荐品牌：南孚，超霸，松下，金霸王等。如不更换，可能导致无法采集足够24小时的心电数据。");
        batteryDialog.setYesButton("取消启动", new TitleContentYesNoDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                batteryDialog.cancel();
            }
        });
        batteryDialog.setNoButton("继续启动", new TitleContentYesNoDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                batteryDialog.cancel();
                holterInfoDialog.show();
            }
        });

        //holter用户信息对话框
        holterInfoDialog = new HolterUserInfoDialog(this, R.style.Wr_MyDialog);
        holterInfoDialog.setLeftTvEvent(new HolterUserInfoDialog.LeftTvEvent() {
            @Override
            public void leftTvEvent() {
                holterInfoDialog.cancel();
            }
        });
        holterInfoDialog.setRightTvEvent(new HolterUserInfoDialog.RightTvEvent() {
            // The age must be a decimal integer string, or parseInt throws. The birth date is set
            // to month 1, day 1 of the current year minus the age: at age 30 the birth year is the
            // current year − 30, stored minus 1900. holterStarted is set before the device
            // confirms.
            @Override
            public void rightTvEvent(String name, String choice, String age) {
                holterInfoDialog.cancel();
                PersonInfoFor24Hours personInfo=new PersonInfoFor24Hours();
                personInfo.setName(name);
                personInfo.setSex((byte) (choice.equalsIgnoreCase("1") ? 1 : 0));
                Calendar nowCalendar = Calendar.getInstance();
                personInfo.setYear((byte)(nowCalendar.get(Calendar.YEAR) - 1980));
                personInfo.setMonth((byte)(nowCalendar.get(Calendar.MONTH) + 1));
                personInfo.setDay((byte)(nowCalendar.get(Calendar.DATE)));
                personInfo.setHour((byte)(nowCalendar.get(Calendar.HOUR_OF_DAY)));
                personInfo.setMinute((byte)(nowCalendar.get(Calendar.MINUTE)));
                personInfo.setSecond((byte)(nowCalendar.get(Calendar.SECOND)));
                int yearValue = nowCalendar.get(Calendar.YEAR);
                int ageValue = Integer.parseInt(age);
                int birthYear = yearValue - ageValue;
                personInfo.setBirthYear((byte)(birthYear - 1900));
                personInfo.setBirthMonth((byte)(1));
                personInfo.setBirthDay((byte)(1));
                interactMonitor.send24HoursCmdToDevice(personInfo);
                holterStarted = true;
                Log.i("blb", "holter name sex, age:" + name + ", " + choice + ", " + age);
            }
        });

        //电量不足的弹框
        powerLowDialog = new SelfDialogs(this, true, "#6ece74");
        // Continuing opens holterNoticeDialog. Its window is widened to match the parent after
        // show(), once the window exists.
        powerLowDialog.setMessage("电池电量不足");
        powerLowDialog.configureExtras(false, null, false, null, true, getResources().getString(R.string.wr_power_not_enough));
        powerLowDialog.setYesButton("取消启动", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                powerLowDialog.cancel();
            }
        });
        powerLowDialog.setNoButton("继续启动", new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                powerLowDialog.cancel();
                holterNoticeDialog.show();
                Window window = holterNoticeDialog.getWindow();
                window.getDecorView().setPadding(10, 0, 10, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
            }
        });

        // Initial state while connecting: the bottom notice is shown, and the mode icon and
        // collect button stay disabled until totalPackageIndex reaches 5.
        showBottomNotice("设备连接中...");
        switchHolterRestingIcon.setEnabled(false);
        digestPictureText.setEnabled(false);

        deviceErrorDialog = new SelfDialogs(this, false, "#6ece74");
        deviceErrorDialog.configureExtras(false, null, false, null, false, null);
        // Its button finishes the activity. showDeviceErrorDialog opens it when message 302
        // arrives before any packet.
        deviceErrorDialog.setMessage("心电设备异常，请重新连接！");
        deviceErrorDialog.setYesButton("我知道了", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                //关闭本Activity
                deviceErrorDialog.dismiss();
                finish();
            }
        });

        //监听蓝牙开关状态的广播接收者
        IntentFilter filter = new IntentFilter();
        // Registration happens after every dialog is built, because the receiver shows
        // bluetoothOffDialog and searchFailedDialog.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, filter);
    }

    /**
     * Ends the session. It stops the device link, moves the collected segments into the result,
     * and then either returns them to the caller or opens EcgUploadActivity.
     */
    private void finishAndUpload() {
        // The monitor is destroyed and cleared first, so no more segments arrive while the list is
        // being handed over.
        if (interactMonitor != null) {
            interactMonitor.destroyAction();
            interactMonitor = null;
        }
        ArrayList<ECGData> tempList = new ArrayList<ECGData>();

        // A separate list is built so that clearing collectedEcgList below leaves the copy stored
        // in resultIntent intact.
        for(int i = 0; i< collectedEcgList.size(); i++) {
            ECGData ecgData = collectedEcgList.get(i);
            tempList.add(ecgData);
        }
        resultIntent.putParcelableArrayListExtra("ecg_finish_data_list", tempList);

        collectedEcgList.clear();
        Log.i("blb", "result array size:" + tempList.size() + ", source size:" + collectedEcgList.size());

        // Resets the displayed count to "(0)", colouring only the digit at index 1.
        SpannableString ss = new SpannableString("(0)");
        ForegroundColorSpan orangeSpan = new ForegroundColorSpan(Color.parseColor("#FF7F50"));
        ss.setSpan(orangeSpan, 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ecgBinFileCount.setText(ss);

        // With no ecgUserInfo, or with no segments, the list goes back through setResult and the
        // activity finishes after 200 ms. Otherwise the upload screen gets the user info and the
        // list, and this activity finishes after 100 ms.
        if (ecgUserInfo == null) {
            setResult(ECGGlobalSettings.ECG_COLLECT_RESULT_CODE, resultIntent);
            finishHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        } else {
            if (tempList.size() == 0) {
                setResult(ECGGlobalSettings.ECG_COLLECT_RESULT_CODE, resultIntent);
                finishHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            } else {
                Intent intent = new Intent(this, EcgUploadActivity.class);
                intent.putExtra("ecg_user_info", ecgUserInfo);
                intent.putParcelableArrayListExtra("ecg_finish_data_list", tempList);
                startActivity(intent);
                finishHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100);
            }
        }
    }

    /**
     * Hides every collection panel, including the test-mode panel, and shows only the bottom
     * message with the idle collect icon.
     */
    private void showBottomNotice(String noticeStr) {
            digestPictureText.setBackgroundResource(R.mipmap.icon_caiji_star);
            bottomNotifyMsgVG.setVisibility(View.VISIBLE);
            collectDataVG.setVisibility(View.GONE);
            ecgCollectingVG.setVisibility(View.GONE);
            ecgHolterVG.setVisibility(View.GONE);
            catchExceptionVG.setVisibility(View.GONE);
            bottomNotifyMsg.setText(noticeStr);
            factoryModeVG.setVisibility(View.GONE);
    }

    /**
     * Shows the normal panel. It counts the entries whose file type is "0": with none it shows the
     * empty notice, otherwise it shows the count and the submit button.
     */
    private void showNormalCollectingView() {
        digestPictureText.setBackgroundResource(R.mipmap.icon_caiji_star);

        collectDataVG.setVisibility(View.VISIBLE);
        ecgCollectingVG.setVisibility(View.GONE);
        ecgHolterVG.setVisibility(View.GONE);
        catchExceptionVG.setVisibility(View.GONE);

        bottomNotifyMsgVG.setVisibility(View.GONE);
        factoryModeVG.setVisibility(View.GONE);
        if(collectedEcgList.size() == 0) {
            collectDataNoticeTv.setVisibility(View.VISIBLE);
            collectDataNoticeVG.setVisibility(View.GONE);
            collectEcgAction.setVisibility(View.GONE);
        } else {
            int ecgCount = 0;
            for(int i=0;i<collectedEcgList.size(); i++) {
                ECGData ecgData = collectedEcgList.get(i);
                if(ecgData.getEcgFileType().equalsIgnoreCase("0")) {
                    ecgCount++;
                }
            }
            if(ecgCount == 0) {
                collectDataNoticeTv.setVisibility(View.VISIBLE);
                collectDataNoticeVG.setVisibility(View.GONE);
                collectEcgAction.setVisibility(View.GONE);
            } else {
                collectDataNoticeTv.setVisibility(View.GONE);
                collectDataNoticeVG.setVisibility(View.VISIBLE);
                collectEcgAction.setVisibility(View.VISIBLE);
                // The count is written as "( n )" and spans 1 to length − 1. For 3 the text is "(
                // 3 )", length 5, and indices 1 to 4 cover " 3 ".
                SpannableString ss = new SpannableString("( " + ecgCount + " )");
                ForegroundColorSpan orangeSpan = new ForegroundColorSpan(Color.parseColor("#FFB700"));
                RelativeSizeSpan spSpan = new RelativeSizeSpan(1.25f);
                ss.setSpan(orangeSpan, 1, ss.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(spSpan, 1, ss.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ecgBinFileCount.setText(ss);
            }
        }
    }

    /**
     * Capture-in-progress view: the countdown panel, the stop icon and a closed mode menu.
     */
    private void showDigestCollectingView() {
        digestPictureText.setBackgroundResource(R.mipmap.icon_caiji_unstar);

        collectDataVG.setVisibility(View.GONE);
        ecgCollectingVG.setVisibility(View.VISIBLE);
        ecgHolterVG.setVisibility(View.GONE);
        catchExceptionVG.setVisibility(View.GONE);
        bottomNotifyMsgVG.setVisibility(View.GONE);
        factoryModeVG.setVisibility(View.GONE);

        if(switchHolterRestingVG.getVisibility() == View.VISIBLE) {
            switchHolterRestingVG.setVisibility(View.GONE);
        }
    }

    /**
     * Same as the normal view, but counts type "1" entries and writes them to the exception panel,
     * with its own empty notice and submit button.
     */
    private void showAbnormalView() {
        digestPictureText.setBackgroundResource(R.mipmap.icon_caiji_abnormal);

        collectDataVG.setVisibility(View.GONE);
        ecgCollectingVG.setVisibility(View.GONE);
        ecgHolterVG.setVisibility(View.GONE);
        catchExceptionVG.setVisibility(View.VISIBLE);

        bottomNotifyMsgVG.setVisibility(View.GONE);
        factoryModeVG.setVisibility(View.GONE);

        if(collectedEcgList.size() == 0) {
            collectExceptionTv.setVisibility(View.VISIBLE);
            exceptionVG.setVisibility(View.GONE);
            collectEcgExceptionAction.setVisibility(View.GONE);
        } else {
            int ecgCount = 0;
            for(int i=0; i<collectedEcgList.size(); i++) {
                ECGData ecgData = collectedEcgList.get(i);
                if(ecgData.getEcgFileType().equalsIgnoreCase("1")) {
                    ecgCount++;
                }
            }
            if(ecgCount == 0) {
                collectExceptionTv.setVisibility(View.VISIBLE);
                exceptionVG.setVisibility(View.GONE);
                collectEcgExceptionAction.setVisibility(View.GONE);
            } else {
                collectExceptionTv.setVisibility(View.GONE);
                exceptionVG.setVisibility(View.VISIBLE);
                collectEcgExceptionAction.setVisibility(View.VISIBLE);
                SpannableString ss = new SpannableString("( " + ecgCount + " )");
                ForegroundColorSpan orangeSpan = new ForegroundColorSpan(Color.parseColor("#FFB700"));
                RelativeSizeSpan spSpan = new RelativeSizeSpan(1.25f);
                ss.setSpan(orangeSpan, 1, ss.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(spSpan, 1, ss.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ecgBinExceptionFileCount.setText(ss);
            }
        }
    }

    /**
     * Holter view: the Holter panel and icon. Starting is handled by the collect button in state
     * 2.
     */
    private void showHolterView() {
        digestPictureText.setBackgroundResource(R.mipmap.icon_holter_star);

        collectDataVG.setVisibility(View.GONE);
        ecgCollectingVG.setVisibility(View.GONE);
        ecgHolterVG.setVisibility(View.VISIBLE);
        catchExceptionVG.setVisibility(View.GONE);

        bottomNotifyMsgVG.setVisibility(View.GONE);
        factoryModeVG.setVisibility(View.GONE);
    }

    /**
     * Test normal view: the mode notice is shown and the timer is hidden and reset to 00:00:00,
     * ready for the next timed capture.
     */
    private void showFactoryNormalView() {
        collectDataVG.setVisibility(View.GONE);
        ecgCollectingVG.setVisibility(View.GONE);
        ecgHolterVG.setVisibility(View.GONE);
        catchExceptionVG.setVisibility(View.GONE);

        bottomNotifyMsgVG.setVisibility(View.GONE);
        factoryModeVG.setVisibility(View.VISIBLE);

        factoryTimerPreCollect.setVisibility(View.GONE);
        countTimerEcgText.setText("00:00:00");
        countTimerEcgText.setVisibility(View.GONE);
        factoryModeNotice.setVisibility(View.VISIBLE);
        factoryModeNotice.setText("普通模式");

        digestPictureText.setBackgroundResource(R.mipmap.icon_caiji_star);
    }

    /**
     * Test monitor view: like the test normal view, but with the monitor label and the exception
     * icon.
     */
    private void showFactoryMonitorView() {
        collectDataVG.setVisibility(View.GONE);
        ecgCollectingVG.setVisibility(View.GONE);
        ecgHolterVG.setVisibility(View.GONE);
        catchExceptionVG.setVisibility(View.GONE);

        bottomNotifyMsgVG.setVisibility(View.GONE);
        factoryModeVG.setVisibility(View.VISIBLE);
        factoryModeNotice.setVisibility(View.VISIBLE);
        factoryModeNotice.setText("监测模式");
        factoryTimerPreCollect.setVisibility(View.GONE);

        countTimerEcgText.setText("00:00:00");
        countTimerEcgText.setVisibility(View.GONE);

        digestPictureText.setBackgroundResource(R.mipmap.icon_caiji_abnormal);
    }

    /**
     * Shows the running test timer with the given text and the stop icon, hides the mode notice
     * and closes the mode menu.
     */
    private void showFactoryTimer(String gap) {
        digestPictureText.setBackgroundResource(R.mipmap.icon_caiji_factory_stop);

        collectDataVG.setVisibility(View.GONE);
        ecgCollectingVG.setVisibility(View.GONE);
        ecgHolterVG.setVisibility(View.GONE);
        catchExceptionVG.setVisibility(View.GONE);

        bottomNotifyMsgVG.setVisibility(View.GONE);
        factoryModeVG.setVisibility(View.VISIBLE);

        countTimerEcgText.setText(gap);
        countTimerEcgText.setVisibility(View.VISIBLE);

        factoryTimerPreCollect.setVisibility(View.VISIBLE);
        factoryModeNotice.setVisibility(View.GONE);
        factoryModeNotice.setText("普通模式");

        if(switchHolterRestingVG.getVisibility() == View.VISIBLE) {
            switchHolterRestingVG.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the monitor once with this activity's layout ids, the collect mode setting, one
     * channel and the scanned MAC list. Its overridden callbacks drive the UI state described in
     * the overview.
     */
    private void initInteractMonitor() {
        if (null == interactMonitor) {
            interactMonitor = new InteractMonitorData(xEcgCollectingActivity.this,
                    getResources().getIdentifier("digestMainView", "id", getPackageName()), /*界面*/
                    ECGGlobalSettings.getCollectMode(),
                    getResources().getIdentifier("wr_rootView", "id", getPackageName()),/*提醒框位置*/
                    1, /*心电设备通道数*/
                    "cc1612",/*扩展域校验码*/
                    deviceMacs, /*扫描到的采集设备mac地址*/
                    1) {
                @Override
                public void binFileIsAlreadySave(boolean isBinFileSave, String fileName, String absPath, final int sourceType) {
                    if (isBinFileSave) {
                        /**
                         *  sourceType = 0 是正常采集的数据
                         *  sourceType = 1 是异常捕捉采集的数据
                         */
                        new Runnable() {
                            @Override
                            public void run() {
                                LocationHelper locationHelper = new LocationHelper();
                                String cachedPath = locationHelper.getLocation(xEcgCollectingActivity.this);
                                // With one or more parts, the first becomes cachedFileName and the
                                // second cachedFilePath.
                                String[] localInfos = cachedPath.split(",");
                                if(null == localInfos || localInfos.length == 0) {
                                    cachedFilePath = "";
                                    cachedFileName = "";
                                } else {
                                    cachedFileName = localInfos[0];
                                    cachedFilePath = localInfos[1];
                                }
                            }
                        }.run();

                        String deviceMacAddr = "";
                        String deviceVersion = "";
                        // The device MAC and version are read from the shared receiver only when
                        // the collect-mode setting is true; otherwise both stay empty strings.
                        if(ECGGlobalSettings.getCollectMode()) {
                            deviceMacAddr = AppBluetoothMsg.g_receiveDataFromDevice.getTargetMac();
                            deviceVersion = "" + AppBluetoothMsg.g_receiveDataFromDevice.getRemoteConnectedDeviceVersion();
                        }
                        ECGData ecgData = new ECGData(fileName, absPath, System.currentTimeMillis(),
                                deviceMacAddr,
                                deviceVersion, "" + Build.BRAND, "" + Build.MODEL, "1.5.0", getPackageName(),
                                "" + Build.VERSION.SDK_INT, cachedFilePath, cachedFileName, "" + getVersionCode(xEcgCollectingActivity.this),
                                "" + sourceType);
                        // Observer mode "1" opens playback for each saved file and does not add it
                        // to collectedEcgList, so finishAndUpload returns nothing from these
                        // captures.
                        if("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                            Intent intent = new Intent(xEcgCollectingActivity.this, EcgPlaybackActivity.class);
                            intent.putExtra("ecg_source_obj", ecgData);
                            intent.putExtra("isuploadactivity", true);
                            startActivity(intent);
                        }else if("0".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                            collectedEcgList.add(ecgData);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SpannableString ecgNoticeSS = new SpannableString("正在采集，还剩 -- 秒结束");
                                    RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);
                                    ecgNoticeSS.setSpan(relativeSizeSpan,7,11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                    ForegroundColorSpan noticeStringSS = new ForegroundColorSpan(Color.parseColor("#FF7F50"));
                                    ecgNoticeSS.setSpan(noticeStringSS,7,11,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                    ecgCollectingNotice.setText(ecgNoticeSS);
                                    // A normal segment returns to state 0 and an exception segment
                                    // to state 3. Each view then recounts the list, including the
                                    // entry just added.
                                    if (sourceType == 0) {
                                        collectMode = 0;
                                        showNormalCollectingView();
                                    } else if(sourceType == 1) {
                                        collectMode = 3;
                                        showAbnormalView();
                                    }
                                    Log.i("blb", "file source type:" + collectMode + ", " + sourceType);
                                    switchHolterRestingIcon.setEnabled(true);
                                }
                            });
                        }
                        Log.i("blb", "file name:" + fileName + ", absPath:" + absPath + ", obsermode:" +
                                ECGGlobalSettings.getObserverMode() + ", file source type:" + collectMode + ", " + sourceType);
                    } else {
                        Log.i("blb", "file not exist:");
                    }
                }

                @Override
                public void refreshExtraLeftTime(int time) {
                    if (time >= 0 && ecgCollectingNotice != null) {
                        SpannableString ecgNoticeSS = new SpannableString("正在采集，还剩 " + time + " S结束");
                        if(time >= 10) {
                            ecgNoticeSS.setSpan(new RelativeSizeSpan(1.5f),7,11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            ForegroundColorSpan noticeStringSS = new ForegroundColorSpan(Color.parseColor("#FF7F50"));
                            ecgNoticeSS.setSpan(noticeStringSS,7,11,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else {
                            ecgNoticeSS.setSpan(new RelativeSizeSpan(1.5f),7,10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            ForegroundColorSpan noticeStringSS = new ForegroundColorSpan(Color.parseColor("#FF7F50"));
                            ecgNoticeSS.setSpan(noticeStringSS,7,10,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        ecgCollectingNotice.setText(ecgNoticeSS);
                    }
                }

                @Override
                public void totalPackageIndex(int index) {
                    xEcgCollectingActivity.this.totalPackageIndex = index;

                    if(index >= 5) {
                        digestPictureText.setEnabled(true);
                        if(!firstPackageReady) {
                            switchHolterRestingIcon.setEnabled(true);
                            firstPackageReady = !firstPackageReady;
                        }

                        if(countTimerEcgText.getVisibility() == View.VISIBLE &&
                               (collectMode == 6 || collectMode == 8)) {
                           showFactoryTimer(formatElapsedTime(index - factoryStartTime));
                           // Stops the capture by simulating a press on the collect button once
                           // more than 9600 units have passed; formatElapsedTime shows 9600 as
                           // 00:05:00.
                           if((index - factoryStartTime) > 9600L) { //超过采集时长则自动停止
                               digestPictureText.performClick();
                           }
                        }
                    }
                }

                @Override
                public void heartRateChangeCallBack(int heartRate) {
                    heartRateText.setText(heartRate + "bpm");
                }

                @Override
                public void refreshPower_LeadFall(int powerStatus, int[] leadChannelStatus) {
                    devicePowerLevel = powerStatus;
                    if (powerStatus == 0) {
                        Drawable img_off = getResources().getDrawable(R.mipmap.icon_caijixindian_kumedianliang);
                        powerStatusText.setCompoundDrawablesWithIntrinsicBounds(img_off, null, null, null);
                        powerStatusText.setText("没电");
                    } else if (powerStatus == 1) {
                        Drawable img_off = getResources().getDrawable(R.mipmap.icon_caijixindian_didianliang);
                        powerStatusText.setCompoundDrawablesWithIntrinsicBounds(img_off, null, null, null);
                        powerStatusText.setText("低电量");
                    } else if (powerStatus == 2) {
                        Drawable img_off = getResources().getDrawable(R.mipmap.icon_caijixindian_zhongdianliang);
                        powerStatusText.setCompoundDrawablesWithIntrinsicBounds(img_off, null, null, null);
                        powerStatusText.setText("中电量");
                    } else if (powerStatus == 3) {
                        Drawable img_off = getResources().getDrawable(R.mipmap.icon_caijixindian_gandianliang);
                        powerStatusText.setCompoundDrawablesWithIntrinsicBounds(img_off, null, null, null);
                        powerStatusText.setText("高电量");
                    } else if (powerStatus == 4) {
                        Drawable img_off = getResources().getDrawable(R.mipmap.icon_caijixindian_mandianliang);
                        powerStatusText.setCompoundDrawablesWithIntrinsicBounds(img_off, null, null, null);
                        powerStatusText.setText("满电量");
                    }

                    String leadFallInfo = new String("");
                    // A channel whose status is 1 counts as detached. Channels 0 to 7 are labelled
                    // 1, 2 and V1 to V6, and the built string only decides which branch runs
                    // below.
                    for (int i = 0; i < leadChannelStatus.length; i++) {
                        if (leadChannelStatus[i] == 1) {
                            switch (i) {
                                case 0:
                                    leadFallInfo += "1,";
                                    break;
                                case 1:
                                    leadFallInfo += "2,";
                                    break;
                                case 2:
                                    leadFallInfo += "V1,";
                                    break;
                                case 3:
                                    leadFallInfo += "V2,";
                                    break;
                                case 4:
                                    leadFallInfo += "V3,";
                                    break;
                                case 5:
                                    leadFallInfo += "V4,";
                                    break;
                                case 6:
                                    leadFallInfo += "V5,";
                                    break;
                                case 7:
                                    leadFallInfo += "V6,";
                                    break;
                            }
                        }
                    }
                    Drawable imgStatus;
                    String cardChest = "胸导";
                    String connectType = "";
                    if (null != leadFallInfo && leadFallInfo.length() != 0) {
                        // For status {1,0,1,1,0,0,0,0}, the upper text names the upper-left limb
                        // lead and the lower text lists V1,V2, each followed by the detached
                        // suffix. The loop reads eight entries.
                        for(int i = 0; i < 8; i++) { //逐个判断哪几个导联脱落
                            if(i == 0 && leadChannelStatus[i] == 1) {
                                connectType = "肢导左上";
                            }
                            if(i == 1 && leadChannelStatus[i] == 1) {
                                if(null != connectType && connectType.length() != 0) {
                                    connectType += (",肢导左下");
                                } else {
                                    connectType += "肢导左下";
                                }
                            }
                            if(i == 2 && leadChannelStatus[i] == 1) {
                                cardChest += "V1";
                            }
                            if(i == 3 && leadChannelStatus[i] == 1) {
                                if("胸导".equals(cardChest)) {
                                    cardChest += "V2";
                                } else {
                                    cardChest += ",V2";
                                }
                            }
                            if(i == 4 && leadChannelStatus[i] == 1) {
                                if("胸导".equals(cardChest)) {
                                    cardChest += "V3";
                                } else {
                                    cardChest += ",V3";
                                }
                            }
                            if(i == 5 && leadChannelStatus[i] == 1) {
                                if("胸导".equals(cardChest)) {
                                    cardChest += "V4";
                                } else {
                                    cardChest += ",V4";
                                }
                            }
                            if(i == 6 && leadChannelStatus[i] == 1) {
                                if("胸导".equals(cardChest)) {
                                    cardChest += "V5";
                                } else {
                                    cardChest += ",V5";
                                }
                            }
                            if(i == 7 && leadChannelStatus[i] == 1) {
                                if("胸导".equals(cardChest)) {
                                    cardChest += "V6";
                                } else {
                                    cardChest += ",V6";
                                }
                            }
                        }
                        connectType = connectType + "导联脱落";
                        cardChest = cardChest + "导联脱落";

                        // When no limb lead is detached, only the suffix remains, and the text is
                        // blanked rather than showing the bare suffix. The chest check works the
                        // same way.
                        if (connectType.equals("导联脱落")) {
                            ((TextView) findViewById(R.id.lead_fall_status_up)).setText("");
                        } else {
                            ((TextView) findViewById(R.id.lead_fall_status_up)).setText(connectType);
                        }

                        if (cardChest.equals("胸导导联脱落")) {
                            ((TextView) findViewById(R.id.lead_fall_status)).setText("");
                        } else {
                            ((TextView) findViewById(R.id.lead_fall_status)).setText(cardChest);
                        }

                        // Any detached channel sets the abnormal icon and label and clears leadOk.
                        imgStatus = getResources().getDrawable(R.mipmap.icon_caijixindian_daolyichang);
                        leadOk = false;
                        leadFallInfo = "导联异常";

                    } else {
                        ((TextView) findViewById(R.id.lead_fall_status_up)).setText("");
                        ((TextView) findViewById(R.id.lead_fall_status)).setText("");
                        imgStatus = getResources().getDrawable(R.mipmap.icon_caijixindian_daolzhengc);
                        leadOk = true;
                        leadFallInfo = "导联正常";
                    }
                    leadFallStatusText.setCompoundDrawablesWithIntrinsicBounds(imgStatus, null, null, null);
                    leadFallStatusText.setText(leadFallInfo);
                }

                @Override
                public void connectedRemoteDevice() {
                    remoteMac = getRemoteDeviceMac();
                    Drawable imgStatus = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyalianjizho);
                    bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(imgStatus, null, null, null);
                    bluetoothStatusText.setText("已连接");
                    sendBroadcast(new Intent("ecg.knx.remote.connected.macAddress").putExtra(
                            "ecg_connected_mac", remoteMac).putExtra("ecg_send_broadcast_time", ""+ System.currentTimeMillis()));

                    xEcgCollectingActivity.this.totalPackageIndex = 0;
                    showNormalCollectingView();
                }

                @Override
                public void disconnectedRemoteDevice() {
                    Drawable imgStatus = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyaguanb);
                    bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(imgStatus, null, null, null);
                    bluetoothStatusText.setText("已断开");

                    leadFallStatusText.setText("---");
                    leadFallStatusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                    powerStatusText.setText("---");
                    powerStatusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                    // Waits one second before choosing which dialog to show.
                    finishHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                    // The delayed check stops if the activity was destroyed during the wait, so no
                    // dialog is shown on a finished screen.
                    if(isDestroyed()) {
                        return;
                    }
                    // After a Holter start, the disconnect is expected: a notice is shown for one
                    // second and the activity finishes. Otherwise versionFailedDialog is shown,
                    // and its button finishes.
                    if(holterStarted) {
                        //holter启动成功的提示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final NoticeDialog customNoticeDialog = new NoticeDialog(xEcgCollectingActivity.this);
                                customNoticeDialog.setContent("动态心电Holter已启动");
                                customNoticeDialog.show();

                                finishHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(null != customNoticeDialog && customNoticeDialog.isShowing()) {
                                            customNoticeDialog.cancel();
                                        }

                                        if(isDestroyed()) {
                                            return;
                                        }

                                        finish();
                                    }
                                }, 1000L);
                            }
                        });
                    } else {
                        versionFailedDialog.show();
                    }
                        }
                    }, 1000L);
                }

                @Override
                public void bluetoothOff() {
                }

                @Override
                public void bluetoothOn() {
                }

                @Override
                public void bluetoothOffing() {
                    Drawable imgStatus = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyaguanb);
                    bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(imgStatus, null, null, null);
                    bluetoothStatusText.setText("蓝牙关闭");
                }

                @Override
                public void bluetoothOning() {
                    Drawable imgStatus = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyasaomi);
                    bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(imgStatus, null, null, null);
                    bluetoothStatusText.setText("蓝牙打开");
                }

                @Override
                public void getVersionFailed() {
                }

                @Override
                public void discoveryFinish(int discoveryState) {
                    if (discoveryState == 1) {
                        searchFailedDialog.show();
                    }
                }

                @Override
                public void sendHolterCmdResult(boolean holterCmdCallBack) {
                    Log.i("blb", "holter result:" + holterCmdCallBack);
                    if(holterCmdCallBack) {
                        holterStarted = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final NoticeDialog customNoticeDialog = new NoticeDialog(xEcgCollectingActivity.this);
                                customNoticeDialog.setContent("动态心电Holter已启动");
                                customNoticeDialog.show();
                                finishHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(null != customNoticeDialog && customNoticeDialog.isShowing()) {
                                            customNoticeDialog.cancel();
                                        }

                                        if(isDestroyed()) {
                                            return;
                                        }

                                        finish();
                                    }
                                }, 1000L);
                            }
                        });
                    } else {
                        holterStarted = false;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final NoticeDialog customNoticeDialog = new NoticeDialog(xEcgCollectingActivity.this);
                                customNoticeDialog.setContent("动态心电Holter启动失败");
                                customNoticeDialog.show();
                                finishHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(null != customNoticeDialog && customNoticeDialog.isShowing()) {
                                            customNoticeDialog.cancel();
                                        }

                                        if(isDestroyed()) {
                                            return;
                                        }

                                        finish();
                                    }
                                }, 1000L);
                            }
                        });
                    }
                }

                @Override
                public void connectedSuccess() {
                    onConnectedSuccess();
                }
            };
        }
        // Runs on every call, including when an existing monitor is kept, so a Bluetooth restart
        // passes the current MAC list again.
        interactMonitor.setTargetDeviceMacs(deviceMacList);
    }

    @Override
    public void onBackPressed() {
        Log.i("blb", "-----back pressed");
        // 正在采集时屏蔽返回键
        if(collectMode != 1 &&
                collectMode != 4 &&
                collectMode != 6 &&
                collectMode != 8) {
            super.onBackPressed();
            if(null != interactMonitor) {
                interactMonitor.destroyAction();
                interactMonitor = null;
            }
            finishHandler.sendEmptyMessageDelayed(123, 300L);
        }
    }

    /**
     * The default adapter is cached on first use and its enable() result is returned.
     */
    private boolean enableBluetooth() {
        if (null == bluetoothAdapter) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return bluetoothAdapter.enable();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fills the selected-user line of startHolterDialog with name, sex and age. It does so only
     * when the dialog is showing and that line is visible. When the age cannot be worked out, the
     * line falls back to name and sex.
     */
    private void refreshUserInfoText() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != startHolterDialog && startHolterDialog.isShowing()) {
                    final ViewGroup provideInfoVG = (ViewGroup) startHolterDialog.findViewById(getResources().getIdentifier("wr_selectUserBasicInfo", "id", getPackageName()));
                    if (provideInfoVG.getVisibility() == View.VISIBLE) {
                        TextView selectUserInfoText = (TextView) startHolterDialog.findViewById(getResources().getIdentifier("wr_selectedUserInfoText", "id", getPackageName()));
                        try {
                            selectUserInfoText.setText(holterUserInfo.getUserName() + ", " + (holterUserInfo.getSex().equalsIgnoreCase("1") ? "男" : "女") + ", " + calculateAge(parseBirthday(holterUserInfo.getBirthday())));
                        } catch (Exception e) {
                            e.printStackTrace();
                            selectUserInfoText.setText(holterUserInfo.getUserName() + ", " + (holterUserInfo.getSex().equalsIgnoreCase("1") ? "男" : "女"));
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null for text that does not parse as "yyyy-MM-dd", such as the default empty
     * birthday.
     */
    public Date parseBirthday(String birthdayStr) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = simpleDateFormat.parse(birthdayStr);
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Whole years between birthday and now. One is subtracted when this year's birthday has not
     * yet come. For example, born on day 20 of month 7 with today day 19 of month 7 gives yearNow
     * - yearBirth - 1. A null or future birthday throws, and refreshUserInfoText catches that.
     */
    private int calculateAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        if (now.getTime().before(birthday)) {
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }

        int yearNow = now.get(Calendar.YEAR);
        int monthNow = now.get(Calendar.MONTH);
        int dayOfMonthNow = now.get(Calendar.DAY_OF_MONTH);

        // The same Calendar is reused for the birthday, after the current year, month and day have
        // been saved.
        now.setTime(birthday);
        int yearBirth = now.get(Calendar.YEAR);
        int monthBirth = now.get(Calendar.MONTH);
        int dayOfMonthBirth = now.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;

        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }

    /**
     * Lays out a 27-byte frame and returns its hex string. Bytes 0 to 3 are fixed, byte 4 is the
     * XOR of bytes 2 and 3, bytes 15 to 24 hold the birth date, sex and current time, and byte 26
     * is fixed.
     */
    private String buildHolterCmdHex(PersonInfoFor24Hours msgObj) {
        byte[] result = new byte[27];
        result[0] = (byte) 0xAA;
        result[1] = (byte) 0x55;
        result[2] = (byte) 0x07;
        result[3] = (byte) 0x14;
        result[4] = (byte) (result[2] ^ result[3]);

        // Bytes 5 to 14 hold the GBK-encoded name, padded with zeros. A longer name is cut to its
        // first 10 bytes, because the fields from byte 15 on follow directly.
        byte[] nameValue = null;
        try {
            nameValue = msgObj.getName().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // When getBytes fails and nameValue stays null, the ten name bytes are zero.
        if(null != nameValue) {
            System.arraycopy(nameValue, 0, result, 5, Math.min(nameValue.length, 10));
            if(nameValue.length < 10) {
                for(int i = nameValue.length; i < 10; i++) {
                    result[i + 5] = (byte) 0x00;
                }
            }
        } else {
            for(int i = 0; i < 10; i++) {
                result[i + 5] = (byte) 0x00;
            }
        }

        result[15] = msgObj.getBirthYear();
        result[16] = msgObj.getBirthMonth();
        result[17] = msgObj.getBirthDay();
        result[18] = msgObj.getSex();
        result[19] = msgObj.getYear();
        result[20] = msgObj.getMonth();
        result[21] = msgObj.getDay();
        result[22] = msgObj.getHour();
        result[23] = msgObj.getMinute();
        result[24] = msgObj.getSecond();

        // Byte 25 is the XOR of bytes 5 through 24, starting from byte 5 and folding in 6 to 24.
        result[25] = result[5];
        for(int i = 6; i < 25; i++) {
            result[25] = (byte)(result[25] ^ result[i]);
        }
        result[26] = (byte) 0xCB;

        return ReceiveDataFromDevice.bytesToHexString(result, result.length);
    }

    /**
     * Asks the server whether collection is allowed, and ends by posting message 301 to
     * serverHandler in observer mode, on failure and on parse errors. A reply whose code is not 0
     * only logs and posts nothing.
     */
    private void requestServerCount(final ServerResponseResult responseResult) {

        Log.i("blb", "request server count1");

        // Observer mode "1" skips the network: the callback gets false, and message 301 with arg1
        // 0 starts the search, after which onConnectedSuccess picks test mode.
        if("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
            responseResult.responseResult(false, "");
            Message msg = serverHandler.obtainMessage();
            msg.obj = "";
            msg.arg1 = 0;
            msg.what = 301;
            serverHandler.sendMessage(msg);
            return;
        }
        String url = ServerUrls.getApiUrl();
        // Form POST carrying the app id, the app secret and the method name, all read from
        // ECGGlobalSettings.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_id", ECGGlobalSettings.getAppId())
                .addFormDataPart("app_secret", ECGGlobalSettings.getAppSecret())
                .addFormDataPart("method", "sdk.collect").build();
        Request requestParam = new Request.Builder().url(url).post(requestBody).build();

        // Connecting times out after 10 seconds and writing after 15; reading uses OkHttp's
        // default.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .build();
        final Call call = okHttpClient.newCall(requestParam);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call arg0, IOException arg1) {
                //网络异常
                responseResult.responseResult(false, "");
                resultIntent.putExtra("ret_code", "11601");
                resultIntent.putExtra("err_msg", "");
                Message msg = serverHandler.obtainMessage();
                msg.obj = "";
                msg.arg1 = 0;
                msg.what = 301;
                serverHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                identifyServerResponse(response, responseResult);
            }

            // The body is read as one string. A JSON code of 0 stores allow_ecg_data, sets
            // ret_code 00000 and posts message 301 with arg1 1.
            private void identifyServerResponse(Response response, ServerResponseResult responseResult) throws IOException {
                JSONObject responseJsonObject;
                Message msg;
                String responseStr = response.body().string();
                Log.i("blb", "-------request server count's response string:" + responseStr);
                try {
                    responseJsonObject = new JSONObject(responseStr);
                    if (responseJsonObject.optInt("code") == 0) {
                        Log.i("blb", "----------response successful");
                        JSONObject dataJsonObject = responseJsonObject.optJSONObject("data");
                        allowEcgData = dataJsonObject.optString("allow_ecg_data");
                        resultIntent.putExtra("ret_code", "00000");
                        Log.i("blb", "start interface");
                        msg = serverHandler.obtainMessage();
                        msg.obj = responseStr;
                        msg.arg1 = 1;
                        msg.what = 301;
                        serverHandler.sendMessage(msg);
                    } else {
                        Log.i("blb", "request server count3");
                    }
                } catch (JSONException e) {
                    resultIntent.putExtra("ret_code", "11602");
                    resultIntent.putExtra("err_msg", responseStr);
                    responseResult.responseResult(false, responseStr);
                    msg = serverHandler.obtainMessage();
                    msg.obj = responseStr;
                    msg.arg1 = 0;
                    msg.what = 301;
                    serverHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Returns the running package's versionCode, or 0 if the lookup throws.
     */
    public static synchronized int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private TimerRefreshThread timerThread;
    /**
     * Loops once a second, posting the time elapsed since activity.timerBaseTime to uiHandler as
     * message 311. The activity field has to be set before start(), and interrupting the thread
     * ends the loop.
     */
    class TimerRefreshThread extends Thread {
        xEcgCollectingActivity activity;

        @Override
        public void run() {
            super.run();
            while(true) {
                try {
                    Thread.sleep(1000L);
                    // A fixed constant is added to the elapsed milliseconds before they are
                    // formatted as HH:mm:ss.
                    CharSequence charSequence = DateFormat.format("HH:mm:ss", System.currentTimeMillis() - activity.timerBaseTime + 57600000L);
                    Message msg = activity.uiHandler.obtainMessage();
                    msg.what = 311;
                    msg.obj = charSequence;
                    activity.uiHandler.sendMessage(msg);
                    Log.i("blb", "run refresh timer thread");
                } catch (InterruptedException e) {
                    Log.i("blb", "------timer refresh interrupted");
                    break;
                }
            }
        }
    }

    /**
     * Treats 32 units as one second and builds HH:MM:SS. For 9600 that gives 300 seconds, 5 total
     * minutes, 0 hours, and "00:05:00".
     */
    private String formatElapsedTime(long milliSeconds) {
        long seconds = milliSeconds / 32; /*秒*/
        long totalMins = seconds / 60; /*总分钟*/
        seconds = seconds % 60; /*秒*/
        long hours = totalMins / 60; /*时*/
        long mins = totalMins % 60; /*分*/
        String hourStr = hours < 10 ? ("0" + hours) : ("" + hours);
        return hourStr + ":" + (totalMins < 10 ? ("0" + mins) : ("" + mins)) + ":" + (seconds < 10 ? ("0" + seconds) : ("" + seconds));
    }

    /**
     * The error dialog appears only before the first packet; once totalPackageIndex is above 0 the
     * call does nothing. Any loading dialog is closed first.
     */
    private void showDeviceErrorDialog() {
        if(totalPackageIndex > 0) {
            return;
        }

        if(null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }

        deviceErrorDialog.show();
    }

    /**
     * The server result is already stored in startResultCode by serverHandler, and
     * onConnectedSuccess reads it later. This method starts the normal search whatever that result
     * was.
     */
    private void handleStartSearch(int startResultCode) {
        startNormalMode();
    }

    /**
     * A successful server reply with allow_ecg_data "1" keeps normal state 0. Otherwise observer
     * mode is set to "1" globally and the test normal view opens in state 5, so later mode-menu
     * choices and saved files follow the test paths.
     */
    public void onConnectedSuccess() {
        Log.v("ConnectedSucRefreshView", "mCollectPicFlag--->" + collectMode);
        if (1 == startResultCode) {
            if ("1".equalsIgnoreCase(allowEcgData)) {
                //可以正常采集，使用的是正常模式
                collectMode = 0;
                showNormalCollectingView();

                Drawable imgStatus = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyasaomi);
                bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(imgStatus, null, null, null);
                Log.i("blb", "start normal");

            } else {
                //进入测试模式
                Drawable imgStatus = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyasaomi);
                bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(imgStatus, null, null, null);
                ECGGlobalSettings.setObserverMode("1");
                collectMode = 5;
                showFactoryNormalView();
            }
        }else{
            //进入测试模式
            ECGGlobalSettings.setObserverMode("1");
            collectMode = 5;
            showFactoryNormalView();
        }
    }

    /**
     * Shows the normal view in state 0, starts the device search and shows the scanning Bluetooth
     * icon.
     */
    private void startNormalMode() {
        collectMode = 0;
        showNormalCollectingView();
        interactMonitor.startSearch();
        Drawable imgStatus = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyasaomi);
        bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(imgStatus, null, null, null);
        Log.i("blb", "start normal");
    }
}
