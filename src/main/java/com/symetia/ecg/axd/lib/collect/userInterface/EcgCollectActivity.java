/*
 * Runs an Android screen that links to an ECG collection device over Bluetooth and shows its live
 * state: heart rate, battery, lead-off and link status. From that screen the user starts short
 * recordings, exception captures, factory captures, a Holter start or a tutelage mode. Startup
 * runs onCreate, then network and location-permission checks, then initCollectFlow, which builds
 * views and dialogs, creates the InteractMonitorData subclass and posts a message whose handler
 * validates the user and starts the device search. Monitor callbacks drive the views, and the
 * collectState field decides what the main button does and which panel shows. Saved recordings are
 * opened for playback, uploaded at once, or gathered for an upload screen on exit.
 */
package com.symetia.ecg.axd.lib.collect.userInterface;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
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
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.symetia.ecg.axd.lib.collect.controls.HolterUserInfoDialog;
import com.symetia.ecg.axd.lib.collect.controls.NoticeDialog;
import com.symetia.ecg.axd.lib.collect.controls.SelfDialogs;
import com.symetia.ecg.axd.lib.collect.controls.TitleContentYesNoDialog;
import com.symetia.ecg.axd.lib.collect.otherTools.InputValidator;
import com.symetia.ecg.axd.lib.collect.otherTools.LocationHelper;
import com.symetia.ecg.axd.lib.collect.otherTools.ServerResponseResult;
import com.symetia.ecg.axd.lib.playback.userInterface.EcgPlaybackActivity;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.upload.bean.UploadEcgResponse;
import com.symetia.ecg.axd.lib.upload.otherTools.UploadEcgResult;
import com.symetia.ecg.axd.lib.upload.tools.UploadEcgTools;
import com.symetia.ecg.axd.lib.upload.userInterface.EcgUploadActivity;
import com.symetia.ecg.axd.lib.upload.userInterface.NormalModeUploadActivity;
import com.symetia.ecg.axd.lib.utils.AndroidUtils;
import com.symetia.ecg.axd.lib.utils.LoactionUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity reads the launch extras device_mac_list, ecg_user_info and ecg_holter_user_info. On
 * its collect and validation exits it sets a result, either ECG_COLLECT_RESULT_CODE with the
 * recordings or 11201 with an error id, before finishing.
 */
public class EcgCollectActivity extends Activity {
    /**
     * Holds the latest package index reported through totalPackageIndex. connectedRemoteDevice
     * resets it to 0 on each connection, and showCollectTimeoutDialog acts only while it is still
     * 0 or below.
     */
    private int packageIndex;
    /**
     * Screen state read by the main action button, the back key and the exit icon. Pairs toggle on
     * each press: 0/1 digest recording, 3/4 exception capture, 5/6 and 7/8 factory capture, 9/10
     * tutelage, and 2 is the Holter view. States 1, 4, 6 and 8 mean a capture is running, and they
     * block leaving the screen.
     */
    private int collectState = 0;
    /**
     * Base time for TimerRefreshThread: once a second it is subtracted from the current wall-clock
     * time to get the elapsed milliseconds.
     */
    private long startTime;
    /**
     * statusHandler shows timer text only while this equals timerThread.hashCode(), so it has to
     * be set together with timerThread.
     */
    private int timerThreadId;
    private Button collectAction, exceptionAction;
    private ViewGroup collectDataNoticeGroup, ecgCollectingGroup, collectDataGroup, holterGroup, catchExceptionGroup,
            exceptionGroup, factoryModeGroup;
    private HolterUserInfo holterUserInfo;
    private TextView heartRateView, bluetoothStatusView, leadFallStatusView, powerStatusView, digestPictureView,
            stopCatchExceptionView, exceptionFileCountView, automaticRemainingTimeView,
            binFileCountView, binExceptionFileCountView, monitorTimeView;
    private TextView bottomNotifyMsgView, collectingNoticeView, collectExceptionView, monitorModeView,
            collectDataNoticeView, countTimerView, factoryModeNoticeView, factoryPreCollectView;
    private ImageView exitView, switchHolterRestingView, heartRateImage;
    private ViewGroup bottomSwitchModeGroup, switchDigestModeGroup, bottomNotifyGroup, catchExceptionModeGroup,
            automaticModeGroup, switchHolterRestingGroup;
    private BluetoothAdapter bluetoothAdapter;
    private ObjectAnimator heartAnimator;
    private PropertyValuesHolder scaleXHolder, scaleYHolder;
    private SelfDialogs exitConfirmDialog, noSearchDialog, bluetoothOffDialog, collectFinishDialog, disconnectDialog, idleDialog;
    /**
     * Flipped once, on the first totalPackageIndex call with index 5 or more, so the mode switch
     * is enabled a single time rather than on every package.
     */
    private boolean firstPackageReady;
    private ArrayList<String> deviceMacList;
    private EcgUserInfo userInfo;
    /**
     * Request code that onActivityResult matches for the system prompt asking to turn Bluetooth
     * on.
     */
    private final static int requestEnableBluetooth = 1023;
    private Dialog loadingDialog, holterNoticeDialog;
    private BroadcastReceiver bluetoothStateReceiver;
    private SelfDialogs lowPowerDialog, holterStartDialog;
    private InteractMonitorData monitor;
    private TitleContentYesNoDialog connectInternetFailedDialog, lowBatteryDialog;
    private HolterUserInfoDialog holterUserInfoDialog;
    private int mSourceNumM = 0;
    /**
     * Passed to the InteractMonitorData constructor in initMonitor.
     */
    private List<String> foundDeviceMacs = new ArrayList<String>();
    private boolean browserModeSelected;
    /**
     * Result intent kept for the whole screen; finishCollect puts the collected recordings into it
     * before setResult.
     */
    private Intent resultIntent = new Intent();
    private String yesText, noText;
    private int selectedIndex = 0, lastState =0, lastSavedMode =0;
    private boolean leadFallNormal, firstEntry = true;
    private String remoteMac;
    /**
     * Copied from arg1 of message 301 and read later by onConnectedSuccess: 1 leads to the normal
     * state 0, and 0 leads to the resting state 5. Until message 301 is handled it holds the int
     * default 0.
     */
    private int connectResultCode;
    private TimerRefreshThread timerThread;
    private String uploadResultId;
    /**
     * Last level reported by refreshPower_LeadFall. In state 2 the action button shows
     * lowBatteryDialog first unless the level equals 4.
     */
    private int powerLevel;
    /**
     * Holds recordings saved when ecgMode is not "1". The show*State methods count its entries by
     * file type, and finishCollect drains it into the result or the upload screen.
     */
    private ArrayList<ECGData> collectedEcgList = new ArrayList<ECGData>();
    /**
     * readIntentExtras defaults this to "0". The value "1" uploads each saved recording at once
     * and makes checkUserInfoAndSearch also require a physical sign.
     */
    private String ecgMode = "0";
    private SelfDialogs uploadFailDialog, deviceNotSupportDialog;
    @SuppressLint("HandlerLeak")
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 308) {
            } else if (msg.what == 309) {
                loadingDialog.show();
            } else if (msg.what == 310) {
                loadingDialog.cancel();
            } else if (msg.what == 311) {

                // The hashCode check ties the update to the thread currently stored in
                // timerThread. With no thread stored, or a different one, the text is left
                // unchanged.
                if (monitorTimeView != null && timerThread != null && timerThreadId == timerThread.hashCode()) {
                    String sb = (String) msg.obj;
                    monitorTimeView.setText(sb + "");
                }
            } else if (msg.what == 312) {

            }
        }
    };

    /**
     * Background ticker that, once a second, formats the time since activity.startTime and sends
     * it as message 311 to statusHandler. The activity field must be set before start(), because
     * the first tick reads it. Interrupting the thread ends the loop through the
     * InterruptedException thrown by sleep.
     */
    class TimerRefreshThread extends Thread {
        EcgCollectActivity activity;

        @Override
        public void run() {
            super.run();

            try {
                while (true) {
                    Thread.sleep(1000);
                    // Adds a fixed 16 hours (57,600,000 ms) to the elapsed milliseconds before
                    // formatting. For example, 90 s after startTime the value passed on is
                    // 57,690,000.
                    long elapsed = System.currentTimeMillis() - activity.startTime + 16 * 60 * 60 * 1000;
                    CharSequence sb = DateFormat.format("", elapsed);
                    // obtainMessage takes a Message from the handler's pool. The view update
                    // itself happens later on the handler's thread, not on this one.
                    Message message = activity.statusHandler.obtainMessage();
                    message.what = 311;
                    message.obj = sb;
                    activity.statusHandler.sendMessage(message);

                    Log.i("", "run refresh timer thread");
                }

            } catch (InterruptedException ex) {
                Log.i("", "------timer refresh interrupted");
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler bluetoothMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 301) {
                String responseString = (String) msg.obj;
                connectResultCode = msg.arg1;
                checkUserInfoAndSearch(connectResultCode);
                Log.i("", "receive message");
            }  else if (msg.what == 302) {
                showCollectTimeoutDialog();
            }
        }
    };

    private long factoryStartTime = 0;
    private boolean holterStarted = false;

    /**
     * Entry point. Without network the screen shows a toast and closes at once. From Android M on,
     * fine and coarse location must both already be granted to go on here; otherwise the flow
     * resumes in onRequestPermissionsResult under request code 1005.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.i("", "-------get package name:" + this.getPackageName());
        // The layout is found by name at runtime through getIdentifier rather than R.layout.
        // getIdentifier returns 0 when no such layout exists, and setContentView then throws.
        setContentView(this.getResources().getIdentifier("digest_activity_main", "layout", this.getPackageName()));
        if (AndroidUtils.judgeNetWorkStatus(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(EcgCollectActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission((Context) EcgCollectActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    initCollectFlow();
                    return;
                } else {
                    // This call is asynchronous. The user's answer arrives in
                    // onRequestPermissionsResult, which calls initCollectFlow when both grants
                    // come back.
                    ActivityCompat.requestPermissions(this, new String[]{
                    }, 1005);
                }
            } else {
                // Below Android M, location permissions are granted at install time, so the flow
                // starts directly.
                initCollectFlow();
            }
        } else {
            Toast.makeText(this,"当前网络发生异常!",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * initViews must run first, because it binds bondStatusView, builds every dialog and registers
     * bluetoothStateReceiver, all used by the later steps. If Bluetooth is off, the system enable
     * prompt is shown, and onActivityResult or the receiver's STATE_ON branch continues with
     * initMonitor and requestServerCount.
     */
    private void initCollectFlow() {
        initViews();
        readIntentExtras();
        // A non-empty MAC list from the intent is shown as bound. initMonitor later hands the same
        // list to the monitor as its target devices.
        if (this.deviceMacList != null && this.deviceMacList.size() > 0) {
            this.bondStatusView.setVisibility(View.VISIBLE);
            this.bondStatusView.setText("绑定状态：已绑定");
        } else {
            this.bondStatusView.setVisibility(View.INVISIBLE);
        }

        if (isBluetoothEnabled()) {
            initMonitor();
            // requestServerCount calls this callback before it posts message 301. The validation
            // and search work runs in bluetoothMessageHandler, not in this callback.
            requestServerCount(new ServerResponseResult() {
                @Override
                public boolean responseResult(boolean successed, String results) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    return true;
                }
            });
        } else {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, requestEnableBluetooth);
        }
    }

    /**
     * Handles only the Bluetooth-enable request. Accepting starts the monitor and posts the
     * validation/search message; declining shows a toast and closes the screen. Other result codes
     * for this request lead to no action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestEnableBluetooth) {
            Log.i("", "click result code:" + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                Log.i("", "click ok bt:" + BluetoothAdapter.getDefaultAdapter().isEnabled());
                initMonitor();
                requestServerCount(new ServerResponseResult() {
                    @Override
                    public boolean responseResult(boolean successed, String results) {
                        Log.i("", "response1:");

                        return true;
                    }
                });
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i("", "click cancel bt");
                Toast.makeText(this,"权限被拒绝，请您在设置中手动打开",Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Tears down in this order: tutelage end and monitor destroy, the pending timeout message, the
     * heart animation, then the Bluetooth receiver. monitor is already null here after
     * finishCollect or onBackPressed, which destroy it themselves.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("onDestroy", "onDestroy()" + (this.monitor != null));
        if (this.monitor != null) {
            this.monitor.endTulageMode();
            this.monitor.destroyAction();
        }

        // Dropping a pending 302 keeps showCollectTimeoutDialog from showing a dialog on a
        // destroyed activity.
        if (bluetoothMessageHandler.hasMessages(302)) {
            bluetoothMessageHandler.removeMessages(302);
        }
        if (this.heartAnimator != null && this.heartAnimator.isRunning()) {
            this.heartAnimator.end();
        }
        // The receiver is registered only at the end of initViews. When onCreate stopped early (no
        // network, permission pending or denied), unregisterReceiver throws, and this catch
        // absorbs it.
        try {
            unregisterReceiver(bluetoothStateReceiver);
        } catch (Exception e) {
            Log.i("", "unregister receiver error");
        }

    }

    /**
     * Reads the launch extras, any of which may be absent. The device list and user info stay null
     * when missing; the Holter user and the mode get defaults below.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        this.deviceMacList = intent.getStringArrayListExtra("device_mac_list");
        this.userInfo = (EcgUserInfo) intent.getSerializableExtra("ecg_user_info");
        this.holterUserInfo = (HolterUserInfo) intent.getSerializableExtra("ecg_holter_user_info");

        ecgMode = intent.getStringExtra("");

        // A missing or empty mode falls back to "0", the mode that keeps recordings in
        // collectedEcgList.
        if (TextUtils.isEmpty(ecgMode)) {
            ecgMode = "0";
        }

        Log.v("tag--ecgmode", ecgMode);

        // Without Holter user extras, a default object with sex "1" is created, so the Holter
        // dialogs that read holterUserInfo have an object to read.
        if (this.holterUserInfo == null) {
            this.holterUserInfo = new HolterUserInfo();
            this.holterUserInfo.setUserName("");
            this.holterUserInfo.setSex("1");
            this.holterUserInfo.setBirthday("");
        }
    }

    /**
     * The framework calls this overload only for activities declared persistable. It adds nothing
     * beyond the call to super.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Binds views, partly by runtime name lookup and partly by R.id, then builds every dialog and
     * click listener and registers bluetoothStateReceiver. Listeners read fields when clicked, so
     * dialogs built further down, such as lowBatteryDialog and holterUserInfoDialog, are ready by
     * the time any listener uses them. It ends with the action and mode buttons disabled, and
     * totalPackageIndex enables them once data arrives.
     */
    private void initViews() {
        this.heartRateView = (TextView) findViewById(this.getResources().getIdentifier("heartRate", "", this.getPackageName()));
        this.heartRateImage = (ImageView) findViewById(this.getResources().getIdentifier("img_hrartRate", "", this.getPackageName()));
        this.bluetoothStatusView = (TextView) findViewById(this.getResources().getIdentifier("bluetoothStatus", "", this.getPackageName()));
        this.leadFallStatusView = (TextView) findViewById(this.getResources().getIdentifier("leadFallStatus", "", this.getPackageName()));
        this.powerStatusView = (TextView) findViewById(this.getResources().getIdentifier("powerStatus", "", this.getPackageName()));
        this.digestPictureView = (TextView) findViewById(this.getResources().getIdentifier("wr_digestPicture", "", this.getPackageName()));
        this.exitView = (ImageView) findViewById(this.getResources().getIdentifier("wr_exit", "", this.getPackageName()));
        this.bondStatusView = (TextView) findViewById(this.getResources().getIdentifier("tv_device_bond_status", "", this.getPackageName()));
        this.serialNumView = (TextView) findViewById(this.getResources().getIdentifier("tv_device_serial_num", "", this.getPackageName()));
        this.stopCatchExceptionView = (TextView) findViewById(this.getResources().getIdentifier("wr_stopCatchException", "", this.getPackageName()));
        this.exceptionFileCountView = (TextView) findViewById(this.getResources().getIdentifier("wr_exceptionFileCount", "", this.getPackageName()));
        this.monitorTimeView = (TextView) findViewById(this.getResources().getIdentifier("wr_monitor_time", "", this.getPackageName()));
        this.automaticRemainingTimeView = (TextView) findViewById(this.getResources().getIdentifier("wr_automaticRemainingTime", "", this.getPackageName()));
        this.binFileCountView = (TextView) findViewById(this.getResources().getIdentifier("wr_bin_file_count", "", this.getPackageName()));
        this.switchDigestModeView = (TextView) findViewById(this.getResources().getIdentifier("wr_switchDigestMode", "", this.getPackageName()));
        this.switchDigestModeGroup = (ViewGroup) findViewById(this.getResources().getIdentifier("wr_switchDigestModeVG", "", this.getPackageName()));
        this.automaticModeGroup = (ViewGroup) findViewById(this.getResources().getIdentifier("wr_automaticMode", "", this.getPackageName()));
        this.catchExceptionModeGroup = (ViewGroup) findViewById(this.getResources().getIdentifier("wr_catchExceptionMode", "", this.getPackageName()));
        this.bottomSwitchModeGroup = (ViewGroup) findViewById(this.getResources().getIdentifier("wr_bottomSwitchModeVG", "", this.getPackageName()));
        this.bottomNotifyGroup = (ViewGroup) findViewById(this.getResources().getIdentifier("wr_bottomNotifyMsgVG", "", this.getPackageName()));
        this.bottomNotifyMsgView = (TextView) findViewById(this.getResources().getIdentifier("wr_bottomNotifyMsg", "", this.getPackageName()));
        this.switchHolterRestingView = (ImageView) findViewById(this.getResources().getIdentifier("wr_switchHolter_Resting", "", this.getPackageName()));
        this.restingModeView = (TextView) findViewById(this.getResources().getIdentifier("wr_restingMode", "", this.getPackageName()));
        this.holterModeView = (TextView) findViewById(this.getResources().getIdentifier("wr_holterMode", "", this.getPackageName()));
        this.tutelageModeView = (TextView) findViewById(this.getResources().getIdentifier("wr_tutelageMode", "", this.getPackageName()));
        this.switchHolterRestingGroup = (ViewGroup) findViewById(this.getResources().getIdentifier("wr_switchHolter_RestingVG", "", this.getPackageName()));
        this.collectDataGroup = (ViewGroup) findViewById(R.id.wr_collectDataVG);
        this.ecgCollectingGroup = (ViewGroup) findViewById(R.id.wr_ecgCollectingVg);
        this.holterGroup = (ViewGroup) findViewById(R.id.wr_ecgHolterVG);
        this.collectDataNoticeGroup = (ViewGroup) findViewById(R.id.wr_collect_data_notice_vg);
        this.collectAction = (Button) findViewById(R.id.wr_collect_ecg_action);
        this.ecgBinFileCountView = (TextView) findViewById(R.id.wr_ecg_bin_file_count);
        // The span from 1 to length-1 styles the text between the parentheses. For "(0)" that is
        // only the 0 at index 1.
        SpannableString countSS = new SpannableString("(0)");
        countSS.setSpan(new ForegroundColorSpan(Color.parseColor("")), 1, countSS.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        this.ecgBinFileCountView.setText(countSS);
        this.collectingNoticeView = (TextView) findViewById(R.id.wr_ecg_collecting_notice);
        // In this prompt, index 7 is the space before the dashes. The span 7..11 therefore
        // enlarges (1.5×) and colours " -- ", the placeholder that later holds the remaining
        // count.
        SpannableString ss = new SpannableString("正在采集，还剩 -- 秒结束");
        ss.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("")), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        this.collectingNoticeView.setText(ss);
        this.catchExceptionGroup = (ViewGroup) findViewById(R.id.wr_catch_exception_vg);
        this.exceptionGroup = (ViewGroup) findViewById(R.id.wr_exception_vg);
        this.collectExceptionView = (TextView) findViewById(R.id.collect_exception_tv);
        this.binExceptionFileCountView = (TextView) findViewById(R.id.wr_ecg_bin_exception_file_count);
        this.exceptionAction = (Button) findViewById(R.id.wr_collect_ecg_exception_action);
        this.monitorModeView = (TextView) findViewById(R.id.wr_monitor_mode);
        this.collectDataNoticeView = (TextView) findViewById(R.id.collect_data_notice_tv);
        this.factoryModeGroup = (ViewGroup) findViewById(R.id.wr_factory_mode_vg);
        this.countTimerView = (TextView) findViewById(R.id.count_timer_ecg_text);
        this.factoryModeNoticeView = (TextView) findViewById(R.id.factory_mode_notice);
        this.factoryPreCollectView = (TextView) findViewById(R.id.factory_timer_pre_collect);

        // Both finish buttons take the same path. finishCollect destroys the monitor and then
        // either returns the data or opens the upload screen.
        this.collectAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCollect();
            }
        });

        this.exceptionAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCollect();
            }
        });

        // The loading dialog ignores the back key and outside touches. It stays up until message
        // 310, finishWithError or showCollectTimeoutDialog cancels it.
        View loadingView = LayoutInflater.from(this).inflate(this.getResources().getIdentifier("wr_loading_layout", "layout", getPackageName()), null);
        loadingDialog = new Dialog(this, this.getResources().getIdentifier("wr_common_dialog", "style", getPackageName())) {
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
        Window loadingDialogWindow = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = loadingDialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        loadingDialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        loadingDialogWindow.setAttributes(lp);

        // Shown by discoveryFinish. Retry restarts the search on the existing monitor, and the
        // other button closes the screen.
        this.noSearchDialog = new SelfDialogs(this, true, "");
        noSearchDialog.configureExtras(false, null, false, null, true, getString(R.string.wr_can_not_search_device_content));
        this.noSearchDialog.setMessage("未能连接上心电采集仪");
        this.noSearchDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                monitor.startSearch();
                noSearchDialog.cancel();
            }
        });
        this.noSearchDialog.setNoButton("", new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                noSearchDialog.dismiss();
                finish();
            }
        });

        this.idleDialog = new SelfDialogs(this, false, "");

        this.idleDialog.configureExtras(false, null, false, null, false, null);
        // Shown one second after a disconnect when no Holter start is recorded and noSearchDialog
        // is not showing. Confirming closes the screen.
        this.disconnectDialog = new SelfDialogs(this, false, "");
        this.disconnectDialog.configureExtras(false, null, false, null, false, null);
        this.disconnectDialog.setMessage("心电设备已经断开");
        this.disconnectDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                disconnectDialog.dismiss();
                finish();
            }
        });

        // Shown by bluetoothStateReceiver when the adapter reports STATE_OFF. Confirming closes
        // the screen.
        this.bluetoothOffDialog = new SelfDialogs(this, false, "");
        this.bluetoothOffDialog.configureExtras(false, null, false, null, false, null);
        this.bluetoothOffDialog.setMessage("蓝牙已经关闭");
        this.bluetoothOffDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                bluetoothOffDialog.dismiss();
                finish();
            }
        });

            // Reacts to system adapter state changes. On STATE_ON it repeats the startup steps;
            // initMonitor reuses an existing monitor, so only the targets and the validation
            // message are redone. On STATE_OFF it swaps any search-failed dialog for
            // bluetoothOffDialog. Other states are ignored.
            bluetoothStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                                BluetoothAdapter.ERROR);
                        switch (blueState) {
                            case BluetoothAdapter.STATE_ON:
                                BluetoothAdapter ad = BluetoothAdapter.getDefaultAdapter();
                                ad.enable();
                                ad.getState();

                                initMonitor();
                                requestServerCount(new ServerResponseResult() {
                                    @Override
                                    public boolean responseResult(boolean successed, String results) {
                                        Log.i("", "response1:");

                                        return true;
                                    }
                                });


                                break;
                            case BluetoothAdapter.STATE_OFF:
                                if (noSearchDialog != null && noSearchDialog.isShowing()) {
                                    noSearchDialog.dismiss();
                                }
                                bluetoothOffDialog.show();
                                break;
                            default:
                                break;
                        }
                    }
                }
            };

        // Ignored while a capture runs (states 1, 4, 6, 8), matching onBackPressed. Otherwise
        // tutelage is ended first, and then finishCollect destroys the monitor and decides the
        // result.
        this.exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (collectState == 1 || collectState == 4 || collectState == 6 || collectState == 8) {
                    return;
                }

                if (monitor != null) {
                    monitor.endTulageMode();
                }
                finishCollect();
            }
        });

        // Main action button, a state machine on collectState. Each press either starts an action
        // and moves to its busy state, or stops it and moves back; for example, 0 starts a digest
        // recording and moves to 1, and 1 cancels and returns to 0. While busy, the mode switch is
        // disabled so the mode cannot change mid-capture. State 2 instead walks through the Holter
        // start dialogs. A finished recording does not come back through here;
        // binFileIsAlreadySave resets the state.
        this.digestPictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any press first closes the mode menu so it does not stay open over the new
                // panel.
                if (switchHolterRestingGroup.getVisibility() == View.VISIBLE) {
                    switchHolterRestingGroup.setVisibility(View.GONE);
                }
                if (collectState == 0) {
                    showCollectingState();
                    // The placeholder prompt is reset before starting, so an old countdown stays
                    // hidden until refreshExtraLeftTime sends the first value.
                    SpannableString ss2 = new SpannableString("正在采集，还剩 -- 秒结束");
                    ss2.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new ForegroundColorSpan(Color.parseColor("")), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    collectingNoticeView.setText(ss2);

                    // Starts the digest recording with the current time in milliseconds, as a
                    // string, and the value 15.
                    monitor.startDigestECGAction("" + System.currentTimeMillis(), 15);
                    collectState = 1;
                    switchHolterRestingView.setEnabled(false);
                } else if (1 == collectState) {
                    showCollectDataState();

                    SpannableString ss2 = new SpannableString("正在采集，还剩 -- 秒结束");
                    ss2.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new ForegroundColorSpan(Color.parseColor("")), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    collectingNoticeView.setText(ss2);

                    monitor.cancelCurrentCollectAction();
                    collectState = 0;
                    switchHolterRestingView.setEnabled(true);
                } else if (2 == collectState) {
                    // Holter support is judged from the version string the device reported;
                    // unsupported devices only get deviceNotSupportDialog. Below level 4, the
                    // low-battery dialog comes first, and its second button leads on to the
                    // user-info dialog.
                    if (InteractMonitorData.judgeCurrentDeviceSupportHolter(AppBluetoothMsg.g_remoteDeviceVersionSourceString)) {
                        if (powerLevel != 4) {

                            lowBatteryDialog.show();
                        } else {
                            holterUserInfoDialog.show();
                        }
                    } else {
                        deviceNotSupportDialog.show();
                    }
                } else if (3 == collectState) {
                    showCollectingState();
                    SpannableString ss2 = new SpannableString("正在采集，还剩 -- 秒结束");
                    ss2.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new ForegroundColorSpan(Color.parseColor("")), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    collectingNoticeView.setText(ss2);
                    monitor.catchExceptionAction("" + System.currentTimeMillis(), 15);
                    collectState = 4;
                    switchHolterRestingView.setEnabled(false);
                } else if (4 == collectState) {
                    showExceptionState();
                    SpannableString ss2 = new SpannableString("正在采集，还剩 -- 秒结束");
                    ss2.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ss2.setSpan(new ForegroundColorSpan(Color.parseColor("")), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    collectingNoticeView.setText(ss2);

                    monitor.cancelCurrentCollectAction();
                    collectState = 3;
                    switchHolterRestingView.setEnabled(true);
                } else if (5 == collectState) {
                    // startFactoryModeCatchData returns a start value that is kept in
                    // factoryStartTime. totalPackageIndex subtracts it from each new package index
                    // to show the elapsed time.
                    factoryStartTime = monitor.startFactoryModeCatchData("" + System.currentTimeMillis());
                    showFactoryCollectingState("");
                    collectState = 6;
                    switchHolterRestingView.setEnabled(false);
                } else if (6 == collectState) {
                    // Stopping from 6 returns to the resting panel and state 5. Stopping from 8,
                    // below, returns to the abnormal panel and state 7 instead.
                    monitor.stopFactoryModeCatchData();
                    showRestingState();
                    collectState = 5;
                    switchHolterRestingView.setEnabled(true);
                } else if (7 == collectState) {
                    factoryStartTime = monitor.startFactoryModeCatchData("" + System.currentTimeMillis());
                    showFactoryCollectingState("");
                    collectState = 8;
                    switchHolterRestingView.setEnabled(false);
                } else if (8 == collectState) {
                    monitor.stopFactoryModeCatchData();
                    showFactoryAbnormalState();
                    collectState = 7;
                    switchHolterRestingView.setEnabled(true);
                }else if (9 == collectState) { //监护模式
                    collectState = 10;
                    Toast.makeText(EcgCollectActivity.this,"开始监护模式",Toast.LENGTH_SHORT).show();
                    digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_factory_stop);
                    monitor.startTuelageMode();
                } else if (10 == collectState) {
                    collectState = 9;
                    Toast.makeText(EcgCollectActivity.this,"",Toast.LENGTH_SHORT).show();
                    digestPictureView.setBackgroundResource(R.mipmap.icon_holter_star);
                    monitor.endTulageMode();
                }
            }
        });

        // Choosing browser mode hides the collection panels and the action button but still starts
        // the device search. The other choice closes the screen.
        this.connectInternetFailedDialog = new TitleContentYesNoDialog(this, R.style.Wr_MyDialog);
        this.connectInternetFailedDialog.setContent(getString(R.string.wr_connect_internet_failed_content));
        this.connectInternetFailedDialog.setDialogTitle(getString(R.string.wr_can_not_connect_internet_title));
        this.connectInternetFailedDialog.setYesButton(getString(R.string.wr_browser_mode), new TitleContentYesNoDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                browserModeSelected = true;
                bottomNotifyMsgView.setText("");
                bottomNotifyGroup.setVisibility(View.VISIBLE);
                collectDataGroup.setVisibility(View.GONE);
                ecgCollectingGroup.setVisibility(View.GONE);
                holterGroup.setVisibility(View.GONE);
                connectInternetFailedDialog.cancel();
                monitor.startSearch();
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyasaomi);
                bluetoothStatusView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                digestPictureView.setVisibility(View.GONE);
            }
        });
        this.connectInternetFailedDialog.setNoButton(getString(R.string.wr_exit_collect), new TitleContentYesNoDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                connectInternetFailedDialog.cancel();
                finish();
            }
        });

        this.collectFinishDialog = new SelfDialogs(this, true, "");
        this.collectFinishDialog.setMessage("");
        yesText = getString(R.string.wr_normal_dialog_finish_yes_bt);
        noText = getString(R.string.wr_normal_dialog_finish_no_bt);
        this.collectFinishDialog.configureExtras(false, null, false, null, true, getString(R.string.wr_collect_finish_message));
        this.collectFinishDialog.setYesButton(yesText, new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {

                collectFinishDialog.dismiss();

            }
        });

        this.collectFinishDialog.setNoButton(noText, new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {

            }
        });

        // Toggles the mode menu. On opening, it colours each option by the current collectState,
        // hides the monitor option in observer mode "1", and shows or hides the tutelage option
        // depending on the app id from the global settings.
        this.switchHolterRestingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchHolterRestingGroup.getVisibility() == View.VISIBLE) {
                    switchHolterRestingGroup.setVisibility(View.GONE);
                } else if (switchHolterRestingGroup.getVisibility() == View.GONE) {
                    switchHolterRestingGroup.setVisibility(View.VISIBLE);

                    if (collectState == 0 || collectState == 5) {
                        restingModeView.setTextColor(Color.parseColor(""));
                        monitorModeView.setTextColor(Color.parseColor(""));
                        holterModeView.setTextColor(Color.parseColor(""));
                        tutelageModeView.setTextColor(Color.parseColor(""));
                    } else if (collectState == 2) {
                        restingModeView.setTextColor(Color.parseColor(""));
                        monitorModeView.setTextColor(Color.parseColor(""));
                        holterModeView.setTextColor(Color.parseColor(""));
                        tutelageModeView.setTextColor(Color.parseColor(""));
                    } else if (collectState == 3 || collectState == 7) {
                        restingModeView.setTextColor(Color.parseColor(""));
                        monitorModeView.setTextColor(Color.parseColor(""));
                        holterModeView.setTextColor(Color.parseColor(""));
                        tutelageModeView.setTextColor(Color.parseColor(""));
                    } else if (collectState == 9 || collectState == 10) {
                        restingModeView.setTextColor(Color.parseColor(""));
                        monitorModeView.setTextColor(Color.parseColor(""));
                        holterModeView.setTextColor(Color.parseColor(""));
                        tutelageModeView.setTextColor(Color.parseColor(""));
                    }

                    if ("1".equals(ECGGlobalSettings.getObserverMode())) {
                        monitorModeView.setVisibility(View.GONE);
                    } else {
                        monitorModeView.setVisibility(View.VISIBLE);
                    }

                    if ("".equals(ECGGlobalSettings.getAppId())) {
                        tutelageModeView.setVisibility(View.VISIBLE);
                    } else {
                        tutelageModeView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Each mode option acts only while the menu is open; it closes the menu and then sets
        // collectState. Here, observer mode "1" picks the resting factory panel (state 5) and "0"
        // the normal collect panel (state 0). Any other mode value only closes the menu.
        this.restingModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchHolterRestingGroup.getVisibility() == View.VISIBLE) {
                    switchHolterRestingGroup.setVisibility(View.GONE);

                    if ("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        collectState = 5;
                        showRestingState();
                    } else if ("0".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        collectState = 0;
                        showCollectDataState();
                    }
                }
            }
        });

        // The support result here is only logged. The action button checks support again when
        // pressed in state 2.
        this.holterModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isSupport = InteractMonitorData.judgeCurrentDeviceSupportHolter(AppBluetoothMsg.g_remoteDeviceVersionSourceString);
                Log.i("", "----version msg:" + isSupport);

                if (switchHolterRestingGroup.getVisibility() == View.VISIBLE) {
                    switchHolterRestingGroup.setVisibility(View.GONE);
                    collectState = 2;
                    showHolterState();
                }
            }
        });

        // Moves to state 9 and shows the factory panel with the Holter icon. The action button
        // then toggles tutelage on and off.
        this.tutelageModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (switchHolterRestingGroup.getVisibility() == View.VISIBLE) {
                    switchHolterRestingGroup.setVisibility(View.GONE);
                    collectState = 9;
                    showHolterStartState();
                }
            }
        });

        // Observer mode "1" picks the factory abnormal panel (state 7), and "0" picks exception
        // capture (state 3).
        this.monitorModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchHolterRestingGroup.getVisibility() == View.VISIBLE) {
                    switchHolterRestingGroup.setVisibility(View.GONE);

                    if ("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        collectState = 7;
                        showFactoryAbnormalState();
                    } else if ("0".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        collectState = 3;
                        showExceptionState();
                    }


                }
            }
        });

        deviceNotSupportDialog = new SelfDialogs(this, false, "");
        deviceNotSupportDialog.setMessage("设备不支持采集动态心电");
        deviceNotSupportDialog.configureExtras(false, null, false, null, true, "");
        deviceNotSupportDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                deviceNotSupportDialog.cancel();
            }
        });

        // Confirming builds the 24-hour record from holterUserInfo and sends it to the device. The
        // birthday is split on '-': fewer than three parts leave the birth fields unset, and
        // non-numeric parts make valueOf throw.
        holterStartDialog = new SelfDialogs(this, false, "");
        holterStartDialog.setMessage("采集动态心电");
        holterStartDialog.configureExtras(false, null, false, null, false, null);

        this.holterStartDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                holterStartDialog.cancel();
                PersonInfoFor24Hours hourInfo = new PersonInfoFor24Hours();
                hourInfo.setName(holterUserInfo.getUserName());
                // Only "1", in any case, becomes 1; every other sex value becomes 0.
                byte sex = holterUserInfo.getSex().equalsIgnoreCase("1") ? (byte) 1 : 0;

                hourInfo.setSex(sex);

                String[] items = holterUserInfo.getBirthday().split("-");

                if (items != null && items.length >= 3) {
                    // The birth year is sent as a byte offset from 1900, so a year 85 past 1900
                    // goes out as 85.
                    hourInfo.setBirthYear((byte) (Integer.valueOf(items[0]) - 1900));
                    hourInfo.setBirthMonth(Byte.valueOf(items[1]));
                    hourInfo.setBirthDay(Byte.valueOf(items[2]));
                }

                Calendar calendar = Calendar.getInstance();
                // The current year is sent as an offset from 1980. The month is shifted by one
                // because Calendar.MONTH counts from 0, so January goes out as 1.
                hourInfo.setYear((byte) (calendar.get(Calendar.YEAR) - 1980));
                hourInfo.setMonth((byte) (calendar.get(Calendar.MONTH) + 1));
                hourInfo.setDay((byte) (calendar.get(Calendar.DAY_OF_MONTH)));

                hourInfo.setHour((byte) calendar.get(Calendar.HOUR_OF_DAY));
                hourInfo.setMinute((byte) calendar.get(Calendar.MINUTE));
                hourInfo.setSecond((byte) calendar.get(Calendar.SECOND));
                monitor.send24HoursCmdToDevice(hourInfo);
                String resultString = buildHolterCommandHex(hourInfo);
                Log.i("", "generate result info:" + resultString);

            }
        });

        // Its confirm button leads on to holterStartDialog. refreshSelectedUserInfoText is called
        // after show() because it fills the text only while that dialog is showing.
        holterNoticeDialog = new Dialog(this, this.getResources().getIdentifier("wr_common_dialog",
                "style", this.getPackageName()));
        holterNoticeDialog.setContentView(getResources().getIdentifier("wr_holter_notice",
                "layout", this.getPackageName()));
        TextView msgTitleTV = (TextView) holterNoticeDialog.findViewById(this.getResources().getIdentifier("wr_message_title",
                "", this.getPackageName()));
        TextView holterNoticeTV = (TextView) holterNoticeDialog.findViewById(this.getResources().getIdentifier("wr_notice_center_content",
                "", this.getPackageName()));
        Button selectDialogButton = (Button) holterNoticeDialog.findViewById(this.getResources().getIdentifier("wr_btn_confirm",
                "", this.getPackageName()));
        msgTitleTV.setText("动态心电记录仪使用注意事项");
        holterNoticeTV.setText(getResources().getString(R.string.wr_holter_notice_detail));
        selectDialogButton.setText("");
        selectDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holterNoticeDialog.cancel();

                holterStartDialog.show();
                refreshSelectedUserInfoText();
            }
        });

        // The first button drops the Holter start. The second continues to holterUserInfoDialog
        // despite the low level.
        this.lowBatteryDialog = new TitleContentYesNoDialog(this, R.style.Wr_MyDialog);
        this.lowBatteryDialog.setButtonColor("");
        this.lowBatteryDialog.setDialogTitle("电池电量不足");
        this.lowBatteryDialog.setContent("请更换为全新的7号干性电池，推荐品牌：南孚，超霸，松下，金霸王等。如不更换，可能导致无法采集足够24小时的心电数据。");
        this.lowBatteryDialog.setYesButton("", new TitleContentYesNoDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                lowBatteryDialog.cancel();
            }
        });
        this.lowBatteryDialog.setNoButton("", new TitleContentYesNoDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                lowBatteryDialog.cancel();
                holterUserInfoDialog.show();
            }
        });

        // The right-side confirm builds the record from the entered name, sex and age rather than
        // from holterUserInfo. It marks holterStarted before the device answers;
        // sendHolterCmdResult later sets the flag from the real outcome.
        this.holterUserInfoDialog = new HolterUserInfoDialog(this, R.style.Wr_MyDialog);
        holterUserInfoDialog.setLeftTvEvent(new HolterUserInfoDialog.LeftTvEvent() {
            @Override
            public void leftTvEvent() {
                holterUserInfoDialog.cancel();
            }
        });
        holterUserInfoDialog.setRightTvEvent(new HolterUserInfoDialog.RightTvEvent() {
            @Override
            public void rightTvEvent(String name, String sex, String age) {
                holterUserInfoDialog.cancel();

                PersonInfoFor24Hours hourInfo = new PersonInfoFor24Hours();
                hourInfo.setName(name);
                byte sexByte = sex.equalsIgnoreCase("1") ? (byte) 1 : 0;

                hourInfo.setSex(sexByte);

                Calendar calendar = Calendar.getInstance();
                hourInfo.setYear((byte) (calendar.get(Calendar.YEAR) - 1980));
                hourInfo.setMonth((byte) (calendar.get(Calendar.MONTH) + 1));
                hourInfo.setDay((byte) (calendar.get(Calendar.DAY_OF_MONTH)));

                hourInfo.setHour((byte) calendar.get(Calendar.HOUR_OF_DAY));
                hourInfo.setMinute((byte) calendar.get(Calendar.MINUTE));
                hourInfo.setSecond((byte) calendar.get(Calendar.SECOND));

                // age must be a decimal integer string for parseInt. The birth year is the current
                // year minus age minus 1900, with month and day fixed at 1. For example, age 40 in
                // a year 124 past 1900 gives 84.
                Integer ageA = Integer.parseInt(age);
                hourInfo.setBirthYear((byte) (calendar.get(Calendar.YEAR) - ageA - 1900));

                hourInfo.setBirthMonth((byte) (1));
                hourInfo.setBirthDay((byte) (1));
                monitor.send24HoursCmdToDevice(hourInfo);
                // holterStarted switches disconnectedRemoteDevice from the disconnect dialog to
                // the Holter-started notice followed by finish.
                holterStarted = true;
                Log.i("", "holter name sex, age:" + name + ", " + sex + ", " + age);
            }
        });

        // The second button opens holterNoticeDialog and then, after show(), sets its window to
        // match the parent width with 10 px side padding.
        this.lowPowerDialog = new SelfDialogs(this, true, "");
        lowPowerDialog.setMessage("电池电量不足");
        lowPowerDialog.configureExtras(false, null, false, null, true, getResources().getString(R.string.wr_power_not_enough));
        lowPowerDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                lowPowerDialog.cancel();
            }
        });

        this.lowPowerDialog.setNoButton("", new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                lowPowerDialog.cancel();
                holterNoticeDialog.show();
                Window noticeWindow = holterNoticeDialog.getWindow();
                noticeWindow.getDecorView().setPadding(10, 0, 10, 0);
                WindowManager.LayoutParams noticeLp = noticeWindow.getAttributes();
                noticeLp.width = WindowManager.LayoutParams.MATCH_PARENT;
                noticeWindow.setAttributes(noticeLp);
            }
        });

        // The screen starts in the notify panel with both action buttons disabled.
        // totalPackageIndex enables them once the package index reaches 5.
        this.showBottomNotify("");
        this.switchHolterRestingView.setEnabled(false);
        this.digestPictureView.setEnabled(false);

        // Shown by showCollectTimeoutDialog. Confirming closes the screen.
        exitConfirmDialog = new SelfDialogs(this, false, "");
        exitConfirmDialog.configureExtras(false, null, false, null, false, null);
        exitConfirmDialog.setMessage("");
        exitConfirmDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                exitConfirmDialog.dismiss();
                finish();
            }
        });

        // Registered last, after bluetoothStateReceiver has been created above. onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.registerReceiver(bluetoothStateReceiver, filter);
    }

    /**
     * Destroys the monitor first and nulls it, so onBackPressed and onDestroy skip it later.
     * Without a user, or with nothing collected, the recordings go back to the caller as the
     * result. With a user and data, EcgUploadActivity is opened with them. In every branch,
     * finish() is delayed through delayFinishHandler.
     */
    private void finishCollect() {

        if (monitor != null) {
            monitor.destroyAction();
            monitor = null;

        }

        // A separate list is filled so that the clear below does not affect the list placed in the
        // extras.
        ArrayList<ECGData> resultArr = new ArrayList<ECGData>();
        for (int i = 0; i < collectedEcgList.size(); i++) {
            resultArr.add(collectedEcgList.get(i));
        }
        resultIntent.putParcelableArrayListExtra("ecg_finish_data_list", resultArr);
        collectedEcgList.clear();
        Log.i("", "result array size:" + resultArr.size() + ", source size:" + collectedEcgList.size());
        SpannableString countSS = new SpannableString("(0)");
        countSS.setSpan(new ForegroundColorSpan(Color.parseColor("")), 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        this.ecgBinFileCountView.setText(countSS);
        // With no user info, the recordings, possibly none, are returned to the caller under
        // ECG_COLLECT_RESULT_CODE and the screen finishes 200 ms later.
        if (userInfo == null) {
            setResult(ECGGlobalSettings.ECG_COLLECT_RESULT_CODE, resultIntent);
            delayFinishHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        } else {
            if (resultArr.size() == 0) {
                setResult(ECGGlobalSettings.ECG_COLLECT_RESULT_CODE, resultIntent);
                delayFinishHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
                return;
            }
            // With user info and at least one recording, the upload screen receives both, and this
            // activity finishes 100 ms after starting it.
            Intent uploadIntent = new Intent(this, EcgUploadActivity.class);
            uploadIntent.putExtra("ecg_user_info", this.userInfo);
            uploadIntent.putParcelableArrayListExtra("ecg_finish_data_list", resultArr);
            startActivity(uploadIntent);
            delayFinishHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
        }
    }

    /**
     * Carries delayed finish() calls: message 123 from onBackPressed, and the Runnables posted by
     * finishCollect, the upload path and the notice dialogs.
     */
    private Handler delayFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 123) {
                finish();
            }
        }
    };

    /**
     * Each show*State method makes one panel visible, hides the others and sets the action
     * button's background. This one shows the bottom message panel with the given text.
     */
    private void showBottomNotify(String someMsg) {
        digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_star);
        this.bottomNotifyGroup.setVisibility(View.VISIBLE);
        this.collectDataGroup.setVisibility(View.GONE);
        this.ecgCollectingGroup.setVisibility(View.GONE);
        this.holterGroup.setVisibility(View.GONE);
        this.catchExceptionGroup.setVisibility(View.GONE);
        bottomNotifyMsgView.setText(someMsg);
        factoryModeGroup.setVisibility(View.GONE);
    }

    /**
     * Normal collect panel. Only recordings of file type "0" count toward the finish button and
     * its counter.
     */
    private void showCollectDataState() {
        digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_star);
        this.collectDataGroup.setVisibility(View.VISIBLE);
        this.ecgCollectingGroup.setVisibility(View.GONE);
        this.holterGroup.setVisibility(View.GONE);
        this.catchExceptionGroup.setVisibility(View.GONE);
        this.bottomNotifyGroup.setVisibility(View.GONE);
        this.factoryModeGroup.setVisibility(View.GONE);

        // An empty list and a list with no type-"0" entries both show the no-data notice and hide
        // the finish button.
        if (collectedEcgList.size() == 0) {
            this.collectDataNoticeView.setVisibility(View.VISIBLE);
            this.collectDataNoticeGroup.setVisibility(View.GONE);
            this.collectAction.setVisibility(View.GONE);

        } else {
            int fileCount = 0;
            for (int i = 0; i < collectedEcgList.size(); i++) {
                if (collectedEcgList.get(i).getEcgFileType().equalsIgnoreCase("0")) {
                    fileCount++;
                }
            }

            if (fileCount == 0) {
                this.collectDataNoticeView.setVisibility(View.VISIBLE);
                this.collectDataNoticeGroup.setVisibility(View.GONE);
                this.collectAction.setVisibility(View.GONE);
            } else {
                this.collectDataNoticeView.setVisibility(View.GONE);
                this.collectDataNoticeGroup.setVisibility(View.VISIBLE);
                this.collectAction.setVisibility(View.VISIBLE);
                // For example, three type-"0" recordings give "( 3 )". The spans 1..4 then cover "
                // 3 ", coloured and enlarged 1.25×.
                SpannableString countSS = new SpannableString("( " + fileCount + " )");
                countSS.setSpan(new ForegroundColorSpan(Color.parseColor("")), 1, countSS.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                countSS.setSpan(new RelativeSizeSpan(1.25f), 1, countSS.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                this.ecgBinFileCountView.setText(countSS);
            }
        }
    }

    /**
     * Shown while a digest or exception capture runs, and closes the mode menu if it is open.
     */
    private void showCollectingState() {
        digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_unstar);
        this.collectDataGroup.setVisibility(View.GONE);
        this.ecgCollectingGroup.setVisibility(View.VISIBLE);
        this.holterGroup.setVisibility(View.GONE);
        this.catchExceptionGroup.setVisibility(View.GONE);
        this.bottomNotifyGroup.setVisibility(View.GONE);
        this.factoryModeGroup.setVisibility(View.GONE);
        if (this.switchHolterRestingGroup.getVisibility() == View.VISIBLE) {
            this.switchHolterRestingGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The tutelage panel reuses the factory group, with the countdown and pre-collect views
     * hidden.
     */
    private void showHolterStartState() {
        this.collectDataGroup.setVisibility(View.GONE);
        this.ecgCollectingGroup.setVisibility(View.GONE);
        this.holterGroup.setVisibility(View.GONE);
        this.catchExceptionGroup.setVisibility(View.GONE);
        this.bottomNotifyGroup.setVisibility(View.GONE);
        this.factoryModeGroup.setVisibility(View.VISIBLE);
        this.factoryPreCollectView.setVisibility(View.GONE);
        countTimerView.setText("");
        countTimerView.setVisibility(View.GONE);
        factoryModeNoticeView.setVisibility(View.VISIBLE);
        factoryModeNoticeView.setText("");
        digestPictureView.setBackgroundResource(R.mipmap.icon_holter_star);
    }

    /**
     * Same counting as showCollectDataState, but for file type "1". The count goes to
     * binExceptionFileCountView, and exceptionAction is the finish button.
     */
    private void showExceptionState() {
        digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_abnormal);
        this.collectDataGroup.setVisibility(View.GONE);
        this.ecgCollectingGroup.setVisibility(View.GONE);
        this.holterGroup.setVisibility(View.GONE);
        this.catchExceptionGroup.setVisibility(View.VISIBLE);
        this.bottomNotifyGroup.setVisibility(View.GONE);
        this.factoryModeGroup.setVisibility(View.GONE);
        if (collectedEcgList.size() == 0) {
            this.collectExceptionView.setVisibility(View.VISIBLE);
            this.exceptionGroup.setVisibility(View.GONE);
            this.exceptionAction.setVisibility(View.GONE);
        } else {
            int fileCount = 0;
            for (int i = 0; i < collectedEcgList.size(); i++) {
                if (collectedEcgList.get(i).getEcgFileType().equalsIgnoreCase("1")) {
                    fileCount++;
                }
            }

            if (fileCount == 0) {
                this.collectExceptionView.setVisibility(View.VISIBLE);
                this.exceptionGroup.setVisibility(View.GONE);
                this.exceptionAction.setVisibility(View.GONE);
            } else {
                this.collectExceptionView.setVisibility(View.GONE);
                this.exceptionGroup.setVisibility(View.VISIBLE);
                this.exceptionAction.setVisibility(View.VISIBLE);
                SpannableString countSS = new SpannableString("( " + fileCount + " )");
                countSS.setSpan(new ForegroundColorSpan(Color.parseColor("")), 1, countSS.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                countSS.setSpan(new RelativeSizeSpan(1.25f), 1, countSS.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                this.binExceptionFileCountView.setText(countSS);
            }
        }
    }

    /**
     * The Holter panel, shown for state 2, where the action button starts the Holter dialogs.
     */
    private void showHolterState() {
        digestPictureView.setBackgroundResource(R.mipmap.icon_holter_star);
        this.collectDataGroup.setVisibility(View.GONE);
        this.ecgCollectingGroup.setVisibility(View.GONE);
        this.holterGroup.setVisibility(View.VISIBLE);
        this.catchExceptionGroup.setVisibility(View.GONE);
        this.bottomNotifyGroup.setVisibility(View.GONE);
        this.factoryModeGroup.setVisibility(View.GONE);
    }

    /**
     * Factory panel for state 5. It differs from showFactoryAbnormalState only in the action
     * button's background.
     */
    private void showRestingState() {
        this.collectDataGroup.setVisibility(View.GONE);
        this.ecgCollectingGroup.setVisibility(View.GONE);
        this.holterGroup.setVisibility(View.GONE);
        this.catchExceptionGroup.setVisibility(View.GONE);
        this.bottomNotifyGroup.setVisibility(View.GONE);
        this.factoryModeGroup.setVisibility(View.VISIBLE);
        this.factoryPreCollectView.setVisibility(View.GONE);
        countTimerView.setText("");
        countTimerView.setVisibility(View.GONE);
        factoryModeNoticeView.setVisibility(View.VISIBLE);
        factoryModeNoticeView.setText("");
        digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_star);
    }

    /**
     * Factory panel for state 7, with the abnormal background on the action button.
     */
    private void showFactoryAbnormalState() {
        this.collectDataGroup.setVisibility(View.GONE);
        this.ecgCollectingGroup.setVisibility(View.GONE);
        this.holterGroup.setVisibility(View.GONE);
        this.catchExceptionGroup.setVisibility(View.GONE);
        this.bottomNotifyGroup.setVisibility(View.GONE);
        this.factoryModeGroup.setVisibility(View.VISIBLE);
        factoryModeNoticeView.setVisibility(View.VISIBLE);
        factoryModeNoticeView.setText("");
        this.factoryPreCollectView.setVisibility(View.GONE);
        countTimerView.setText("");
        countTimerView.setVisibility(View.GONE);
        digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_abnormal);
    }

    /**
     * Turns a package-index difference into HH:MM:SS, treating 32 units as one second. For
     * example, 9600 becomes 300 s, then 5 min 0 s, then "00:05:00", which is where
     * totalPackageIndex stops a factory capture.
     */
    private String formatDuration(long duration) {
        long millSecond = duration;
        long seconds = millSecond / 32;
        long totalMinute = seconds / 60;
        long second = seconds % 60;
        long totalHours = totalMinute / 60;
        long minute = totalMinute % 60;

        String hourStr = totalHours < 10 ? "0" + totalHours : totalHours + "";
        String minuteStr = totalMinute < 10 ? "0" + minute : minute + "";
        String secondStr = second < 10 ? "0" + second : second + "";

        return hourStr + ":" + minuteStr + ":" + secondStr;
    }

    /**
     * The only show method that makes countTimerView visible. totalPackageIndex checks that
     * visibility before refreshing the elapsed time.
     */
    private void showFactoryCollectingState(String timerContent) {
        digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_factory_stop);
        this.collectDataGroup.setVisibility(View.GONE);
        this.ecgCollectingGroup.setVisibility(View.GONE);
        this.holterGroup.setVisibility(View.GONE);
        this.catchExceptionGroup.setVisibility(View.GONE);
        this.bottomNotifyGroup.setVisibility(View.GONE);
        this.factoryModeGroup.setVisibility(View.VISIBLE);
        countTimerView.setText(timerContent);
        countTimerView.setVisibility(View.VISIBLE);
        factoryPreCollectView.setVisibility(View.VISIBLE);
        factoryModeNoticeView.setVisibility(View.GONE);
        factoryModeNoticeView.setText("");
        if (this.switchHolterRestingGroup.getVisibility() == View.VISIBLE) {
            this.switchHolterRestingGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the monitor once; later calls only re-apply the target MACs. The anonymous subclass
     * supplies every device callback. Most callbacks update views directly, while
     * binFileIsAlreadySave moves its view work onto the UI thread with runOnUiThread.
     */
    private void initMonitor() {
        if (this.monitor == null) {
            this.monitor = new InteractMonitorData(this, this.getResources().getIdentifier("digestMainView", "", this.getPackageName()), ECGGlobalSettings.getCollectMode(),
                    getResources().getIdentifier("wr_rootView", "", this.getPackageName()), 1, "", this.foundDeviceMacs, 1) {
                @Override
                public void binFileIsAlreadySave(boolean result, String fileName, String filePath, int sourceType) {

                    // A failed save is only logged, and collectState keeps its current value.
                    if (!result) {
                        Log.i("", "file not exist:");
                        return;
                    }

                    // The Runnable is invoked with run(), not posted, so the location lookup runs
                    // synchronously and sets both fields before ecgData is built. The location
                    // text is split on commas: the first part goes to ecg_facility_id and the
                    // second to ecg_facility_serial_num.
                    new Runnable() {
                        @Override
                        public void run() {
                            LocationHelper locationHelper = new LocationHelper();
                            String location = locationHelper.getLocation(EcgCollectActivity.this);
                            String[] locationArr = location.split(",");
                            if (locationArr == null || locationArr.length == 0) {
                                ecg_facility_serial_num = "";
                                ecg_facility_id = "";
                            } else {
                                ecg_facility_id = locationArr[0];
                                ecg_facility_serial_num = locationArr[1];
                            }

                        }
                    }.run();
                    String facilityId = "";
                    String sourceModel = "";
                    // Device MAC and version are filled only in collect mode; otherwise both keep
                    // their initial values.
                    if (ECGGlobalSettings.getCollectMode()) {
                        facilityId = AppBluetoothMsg.g_receiveDataFromDevice.getTargetMac();
                        sourceModel = "" + AppBluetoothMsg.g_receiveDataFromDevice.getRemoteConnectedDeviceVersion();
                    }

                    ECGData ecgData = new ECGData(fileName, filePath, System.currentTimeMillis(), facilityId, sourceModel,
                            "" + android.os.Build.BRAND, "" + Build.MODEL, "1.5.0", EcgCollectActivity.this.getPackageName(),
                            "" + Build.VERSION.SDK_INT, ecg_facility_serial_num, ecg_facility_id, "" + getAppVersionCode(EcgCollectActivity.this),
                            "" + sourceType);
                    // Observer mode "1" opens playback for each recording. Mode "0" runs the
                    // normal flow on the UI thread. Any other mode only logs.
                    if ("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        Intent previewIntent = new Intent(EcgCollectActivity.this, EcgPlaybackActivity.class);
                        previewIntent.putExtra("ecg_source_obj", ecgData);
                        previewIntent.putExtra("isuploadactivity", true);

                        startActivity(previewIntent);
                    } else if ("0".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // ecgMode "1" uploads each recording at once, without keeping it
                                // in collectedEcgList. It then returns to the idle state that
                                // matches sourceType: 0 leads to state 0 and 1 to state 3.
                                if (ecgMode.equals("1")) {
                                    uploadEcgWithLocation(ecgData);
                                    if (sourceType == 0) {
                                        collectState = 0;
                                        showCollectDataState();
                                    } else if (sourceType == 1) {
                                        collectState = 3;
                                        showExceptionState();
                                    }
                                    Log.i("", "file source type:" + collectState + ", " + sourceType);
                                    switchHolterRestingView.setEnabled(true);
                                } else {
                                    collectedEcgList.add(ecgData);

                                    // In state 0 with a user, the recording goes straight to
                                    // NormalModeUploadActivity and this screen finishes 100 ms
                                    // later. Otherwise the recording stays in the list, the idle
                                    // panel for its sourceType is shown, and the mode switch is
                                    // enabled again.
                                    if (collectState == 0 && userInfo != null) {
                                        Intent uploadIntent = new Intent(EcgCollectActivity.this, NormalModeUploadActivity.class);
                                        uploadIntent.putExtra("ecg_user_info", EcgCollectActivity.this.userInfo);
                                        uploadIntent.putExtra("ecg_finish_data", ecgData);

                                        startActivity(uploadIntent);
                                        delayFinishHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 100);
                                    } else {
                                        SpannableString ss2 = new SpannableString("正在采集，还剩 -- 秒结束");
                                        ss2.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                        ss2.setSpan(new ForegroundColorSpan(Color.parseColor("")), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                        collectingNoticeView.setText(ss2);

                                        if (sourceType == 0) {
                                            collectState = 0;
                                            showCollectDataState();
                                        } else if (sourceType == 1) {
                                            collectState = 3;
                                            showExceptionState();
                                        }
                                        Log.i("", "file source type:" + collectState + ", " + sourceType);

                                        switchHolterRestingView.setEnabled(true);

                                    }
                                }

                            }
                        });
                    }

                    Log.i("", "file name:" + fileName + ", absPath:" + filePath + ", obsermode:" + ECGGlobalSettings.getObserverMode() + ", file source type:" + collectState + ", " + sourceType);
                }

                @Override
                public void refreshExtraLeftTime(int leftSecond) {
                    if (leftSecond >= 0 && collectingNoticeView != null) {
                        SpannableString ss2 = new SpannableString("正在采集，还剩 " + leftSecond + "");
                        if (leftSecond >= 10) {
                            ss2.setSpan(new RelativeSizeSpan(1.5f), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            ss2.setSpan(new ForegroundColorSpan(Color.parseColor("")), 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else {
                            ss2.setSpan(new RelativeSizeSpan(1.5f), 7, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            ss2.setSpan(new ForegroundColorSpan(Color.parseColor("")), 7, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        collectingNoticeView.setText(ss2);
                    }
                }

                @Override
                public void totalPackageIndex(int index) {
                    EcgCollectActivity.this.packageIndex = index;
                    if (index >= 5) {
                        digestPictureView.setEnabled(true);
                        if (!firstPackageReady) {
                            switchHolterRestingView.setEnabled(true);
                            firstPackageReady = !firstPackageReady;
                        }

                        // countTimerView is visible only after showFactoryCollectingState, so the
                        // timer is not refreshed in any other panel.
                        if (countTimerView.getVisibility() == View.VISIBLE) {
                            if ((collectState == 6 || collectState == 8)) {
                                showFactoryCollectingState(formatDuration(index - factoryStartTime));

                                if ((index - factoryStartTime) > 300 * 32) {
                                    digestPictureView.performClick();
                                }
                            }
                        }
                    }
                }

                @Override
                public void heartRateChangeCallBack(int heartRate) {
                    Log.v("hateChangeCallBac", heartRate + "");
                    if(heartRate == -1)
                        return;
                    // Values above 310 or below 20 show "--" and leave the image and animation as
                    // they are.
                    if (heartRate > 310 || heartRate < 20) {
                        heartRateView.setText("--");
                        return;
                    }
                    if(heartRate<=100&&heartRate>=60){
                        heartRateImage.setImageResource(R.drawable.ecg_lv);
                        startHeartAnimation();
                        heartRateView.setText(heartRate+"");
                        heartRateView.setTextColor(Color.parseColor(""));
                    } else {
                        heartRateImage.setImageResource(R.drawable.ecg_hong);
                        startHeartAnimation();
                        heartRateView.setText(heartRate+"");
                        heartRateView.setTextColor(Color.parseColor(""));
                    }
                    heartRateView.setText(heartRate + "");
                }

                @Override
                public void refreshPower_LeadFall(int powerLevel, int[] leadFall) {
                    EcgCollectActivity.this.powerLevel = powerLevel;
                    if (powerLevel == 0) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_kumedianliang);
                        powerStatusView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                        powerStatusView.setText("");
                    } else if(powerLevel == 1) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_didianliang);
                        powerStatusView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                        powerStatusView.setText("");
                    } else if(powerLevel == 2) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_zhongdianliang);
                        powerStatusView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                        powerStatusView.setText("");
                    } else if(powerLevel == 3) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_gandianliang);
                        powerStatusView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                        powerStatusView.setText("");
                    } else if(powerLevel == 4) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_mandianliang);
                        powerStatusView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                        powerStatusView.setText("");
                    }

                    String levelsString = new String("");
                    // For example, flags 1,1,0,… build "1,2,". The trailing comma is cut below,
                    // giving "1,2".
                    for (int i = 0; i < leadFall.length; i++) {
                        if (leadFall[i] == 1) {
                            switch (i) {
                                case 0:
                                    levelsString = levelsString + "1,";
                                    break;
                                case 1:
                                    levelsString = levelsString + "2,";
                                    break;
                                case 2:
                                    levelsString = levelsString + "";
                                    break;
                                case 3:
                                    levelsString = levelsString + "";
                                    break;
                                case 4:
                                    levelsString = levelsString + "";
                                    break;
                                case 5:
                                    levelsString = levelsString + "";
                                    break;
                                case 6:
                                    levelsString = levelsString + "";
                                    break;
                                case 7:
                                    levelsString = levelsString + "";
                                    break;
                            }

                        }
                    }


                    // A non-empty string means at least one flagged index added text, and its last
                    // character, a comma, is dropped.
                    if ((levelsString != null) & (levelsString.length() != 0)) {
                        levelsString = levelsString.substring(0, levelsString.length() - 1);
                        String levelsString2 = "";
                        String levelsString3 = "";
                        // This loop reads leadFall[0] to leadFall[7], so on this path the array
                        // must hold at least eight entries.
                        for (int i = 0; i < 8; i++) {
                            if (i == 0) {
                                if (leadFall[i] == 1) {
                                    levelsString2 = levelsString2 + "";
                                }else
                                    levelsString2 ="";
                            }
                            if (i == 1) {
                                if (leadFall[i] == 1) {
                                    if (levelsString2 != null && levelsString2.length() != 0) {
                                        levelsString2 = levelsString2 + "";
                                    } else {
                                        levelsString2 = levelsString2 + "";
                                    }
                                }
                            }
                            if (i == 2) {
                                if (leadFall[i] == 1) {
                                    levelsString3 = levelsString3 + "";
                                }
                            }
                            if (i == 3) {
                                if (leadFall[i] == 1) {
                                    if (levelsString3.equals("")) {
                                        levelsString3 = levelsString3 + "";
                                    } else {
                                        levelsString3 = levelsString3 + "";
                                    }
                                }
                            }

                            if (i == 4) {
                                if (leadFall[i] == 1) {
                                    if (levelsString3.equals("")) {
                                        levelsString3 = levelsString3 + "";
                                    } else {
                                        levelsString3 = levelsString3 + "";
                                    }
                                }
                            }

                            if (i == 5) {
                                if (leadFall[i] == 1) {
                                    if (levelsString3.equals("")) {
                                        levelsString3 = levelsString3 + "";
                                    } else {
                                        levelsString3 = levelsString3 + "";
                                    }
                                }
                            }

                            if (i == 6) {
                                if (leadFall[i] == 1) {
                                    if (levelsString3.equals("")) {
                                        levelsString3 = levelsString3 + "";
                                    } else {
                                        levelsString3 = levelsString3 + "";
                                    }
                                }
                            }

                            if (i == 7) {
                                if (leadFall[i] == 1) {
                                    if (levelsString3.equals("")) {
                                        levelsString3 = levelsString3 + "";
                                    } else {
                                        levelsString3 = levelsString3 + "";
                                    }
                                }
                            }
                        }

                        levelsString2 = levelsString2 + "";
                        levelsString3 = levelsString3 + "";
                        if (levelsString2.equals("")) {
                            ((TextView) findViewById(R.id.lead_fall_status_up)).setText("");
                        } else {
                            ((TextView) findViewById(R.id.lead_fall_status_up)).setText(levelsString2);
                        }
                        if (levelsString3.equals("")) {
                            ((TextView) findViewById(R.id.lead_fall_status)).setText("");
                        } else {
                            ((TextView) findViewById(R.id.lead_fall_status)).setText(levelsString3);
                        }

                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_daolyichang);
                        leadFallStatusView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                        leadFallStatusView.setText("");
                        // leadFallNormal records whether the last report had no flagged lead.
                        leadFallNormal = false;
                    } else {
                        ((TextView) findViewById(R.id.lead_fall_status_up)).setText("");
                        ((TextView) findViewById(R.id.lead_fall_status)).setText("");
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_daolzhengc);
                        leadFallStatusView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                        leadFallStatusView.setText("");
                        leadFallNormal = true;
                    }

                }

                @Override
                public void connectedRemoteDevice() {
                    remoteMac = this.getRemoteDeviceMac();
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyalianjizho);
                    bluetoothStatusView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                    bluetoothStatusView.setText("");

                    // Other components can pick up the connected MAC from extra ecg_connected_mac;
                    // the send time is attached as a string.
                    sendBroadcast(new Intent("ecg.knx.remote.connected.macAddress").putExtra("ecg_connected_mac", remoteMac).putExtra("ecg_send_broadcast_time", "" + System.currentTimeMillis()));

                    EcgCollectActivity.this.packageIndex = 0;
                    showCollectDataState();
                }

                @Override
                public void disconnectedRemoteDevice() {

                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyaguanb);
                    bluetoothStatusView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                    bluetoothStatusView.setText("");
                    leadFallStatusView.setText("---");
                    leadFallStatusView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                    powerStatusView.setText("---");
                    powerStatusView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);


                    delayFinishHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                    // The delayed work can run after the activity is gone, so it stops here in
                    // that case.
                    if (isDestroyed()) {
                        return;
                    }
                    if (holterStarted) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final NoticeDialog noticeDialog = new NoticeDialog(EcgCollectActivity.this);
                                noticeDialog.setContent("动态心电Holter已启动");
                                noticeDialog.show();
                                delayFinishHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != noticeDialog && noticeDialog.isShowing()) {
                                            noticeDialog.cancel();
                                        }
                                        if (!isDestroyed()) {
                                            finish();
                                        }
                                    }
                                }, 1000);
                            }
                        });
                    } else {
                        if (noSearchDialog != null && !noSearchDialog.isShowing()) {
                            disconnectDialog.show();
                        }
                    }
                        }
                    }, 1000);
                }

                @Override
                public void bluetoothOffing() {

                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyaguanb);
                    bluetoothStatusView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                    bluetoothStatusView.setText("");
                }

                @Override
                public void bluetoothOning() {

                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyasaomi);
                    bluetoothStatusView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                    bluetoothStatusView.setText("");
                }

                @Override
                public void discoveryFinish(int foundDevice) {
                    if (foundDevice == 1) {
                        if (disconnectDialog != null && !disconnectDialog.isShowing()) {
                            noSearchDialog.show();
                        }
                    }
                }

                @Override
                public void sendHolterCmdResult(boolean result) {
                    Log.i("", "holter result:" + result);

                    if (result) {
                        holterStarted = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final NoticeDialog noticeDialog = new NoticeDialog(EcgCollectActivity.this);
                                noticeDialog.setContent("动态心电Holter已启动");
                                noticeDialog.show();
                                delayFinishHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != noticeDialog && noticeDialog.isShowing()) {
                                            noticeDialog.cancel();
                                        }
                                        if (!isDestroyed()) {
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
                                final NoticeDialog noticeDialog = new NoticeDialog(EcgCollectActivity.this);
                                noticeDialog.setContent("动态心电Holter启动失败");
                                noticeDialog.show();
                                delayFinishHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != noticeDialog && noticeDialog.isShowing()) {
                                            noticeDialog.cancel();
                                        }
                                        if (!isDestroyed()) {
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

                @Override
                public void connectedSuccess() {
                    onConnectedSuccess();
                }

                @Override
                public void getVersionFailed() {
                    final SelfDialogs dialog = new SelfDialogs(EcgCollectActivity.this,false,"");
                    dialog.configureExtras(false,null,false,null,false,null);
                    dialog.setMessage("获取版本号失败");
                    dialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    dialog.show();
                }

            };
        }

        // Runs on every call, including when the monitor already existed, so a repeated
        // initMonitor only re-applies deviceMacList.
        monitor.setTargetDeviceMacs(this.deviceMacList);
    }

    /**
     * Builds a new animator only when none is running, so repeated heart-rate callbacks keep one
     * pulse going instead of restarting it. The image scales from 1.0 to 1.3 over 800 ms and
     * repeats until onDestroy ends it.
     */
    private void startHeartAnimation() {
        if (scaleXHolder == null || scaleYHolder == null || heartAnimator == null || !heartAnimator.isRunning()) {
            scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.1f, 1.2f, 1.3f);
            scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.1f, 1.2f, 1.3f);
            heartAnimator = ObjectAnimator.ofPropertyValuesHolder(heartRateImage, scaleXHolder, scaleYHolder);
            heartAnimator.setRepeatCount(ValueAnimator.INFINITE);
            heartAnimator.setDuration(800);
            heartAnimator.start();
        }
    }

    @Override
    public void onBackPressed() {
        Log.i("", "-----back pressed");

        if (collectState == 1 || collectState == 4 || collectState == 6 || collectState == 8) {
            return;
        }
        super.onBackPressed();

        // The monitor is destroyed and nulled right away, so onDestroy skips its own monitor
        // teardown.
        if (monitor != null) {
            Log.i("", "---1111--back pressed");
            monitor.destroyAction();
            monitor.endTulageMode();
            monitor = null;
        }
        delayFinishHandler.sendEmptyMessageDelayed(123, 300);


    }

    /**
     * Caches the default adapter on first use, then reports whether it is enabled.
     */
    private boolean isBluetoothEnabled() {
        if (this.bluetoothAdapter == null) {
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return bluetoothAdapter.isEnabled();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts to the UI thread and fills the user line only while holterStartDialog is showing and
     * its user block is visible. A birthday that fails to parse gives null; Date.before(null)
     * inside calculateAge then throws, and the catch writes name and sex without age. A future
     * birthday takes the same path.
     */
    private void refreshSelectedUserInfoText() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (holterStartDialog != null && holterStartDialog.isShowing()) {
                    ViewGroup viewGroup = (ViewGroup) holterStartDialog.findViewById(EcgCollectActivity.this.getResources().getIdentifier("wr_selectUserBasicInfo",
                            "", EcgCollectActivity.this.getPackageName()));
                    if (viewGroup.getVisibility() == View.VISIBLE) {
                        TextView userInfo = (TextView) holterStartDialog.findViewById(EcgCollectActivity.this.getResources().getIdentifier("wr_selectedUserInfoText",
                                "", EcgCollectActivity.this.getPackageName()));

                        try {
                            userInfo.setText(EcgCollectActivity.this.holterUserInfo.getUserName() + ", "
                                    + (EcgCollectActivity.this.holterUserInfo.getSex().equalsIgnoreCase("1") ? "" : "") + ", "
                                    + calculateAge(parseBirthday(EcgCollectActivity.this.holterUserInfo.getBirthday())));
                        } catch (Exception e) {
                            e.printStackTrace();
                            userInfo.setText(EcgCollectActivity.this.holterUserInfo.getUserName() + ", "
                                    + (EcgCollectActivity.this.holterUserInfo.getSex().equalsIgnoreCase("1") ? "" : ""));
                        }

                    }
                }
            }
        });

    }

    /**
     * Returns whole years between birthDay and now, and throws IllegalArgumentException for a date
     * later than now.
     */
    private int calculateAge(Date birthDay) {
        Calendar cal = Calendar.getInstance();
        if (cal.getTime().before(birthDay)) {
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        }
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        // The age is reduced by one when this year's birthday has not arrived yet. For example,
        // birth in May (month 4) and now in March (month 2), 30 years on, gives 30 − 1 = 29. In
        // the same month, an earlier day of month also subtracts one.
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
     * Returns null instead of throwing when the text does not match yyyy-MM-dd, or when dateString
     * is null.
     */
    public Date parseBirthday(String dateString) {
        try {
            String dateformat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
            return sdf.parse(dateString);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Packs the 24-hour record into 27 bytes and returns them as hex text. Bytes 0 to 3 are a
     * fixed header, and byte 4 is the XOR of bytes 2 and 3 (0x07 ^ 0x14 = 0x13). The name sits in
     * 5..14, birth, sex and current-time fields in 15..24, a checksum in 25 and a fixed last byte
     * in 26.
     */
    private String buildHolterCommandHex(PersonInfoFor24Hours holterInfo) {
        byte[] resultBytes = new byte[27];
        resultBytes[0] = (byte) 0xAA;
        resultBytes[1] = (byte) 0x55;
        resultBytes[2] = (byte) 0x07;
        resultBytes[3] = (byte) 0x14;
        resultBytes[4] = (byte) (resultBytes[2] ^ resultBytes[3]);
        byte[] nameResultBytes = null;
        try {
            nameResultBytes = holterInfo.getName().getBytes("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // name occupies bytes 5..14, zero padded
        if (nameResultBytes != null) {
            // Names longer than 10 bytes are cut to 10. For example, a 4-byte name fills bytes
            // 5..8, and the loop zeroes 9..14.
            System.arraycopy(nameResultBytes, 0, resultBytes, 5, Math.min(nameResultBytes.length, 10));
            for (int nameIndex = nameResultBytes.length; nameIndex < 10; nameIndex++) {
                resultBytes[nameIndex + 5] = (byte) 0x00;
            }
        } else {
            // If getBytes throws, the whole name field stays zero.
            for (int nameIndex = 0; nameIndex < 10; nameIndex++) {
                resultBytes[nameIndex + 5] = (byte) 0x00;
            }
        }

        resultBytes[15] = holterInfo.getBirthYear();
        resultBytes[16] = holterInfo.getBirthMonth();
        resultBytes[17] = holterInfo.getBirthDay();
        resultBytes[18] = holterInfo.getSex();
        resultBytes[19] = holterInfo.getYear();
        resultBytes[20] = holterInfo.getMonth();
        resultBytes[21] = holterInfo.getDay();
        resultBytes[22] = holterInfo.getHour();
        resultBytes[23] = holterInfo.getMinute();
        resultBytes[24] = holterInfo.getSecond();

        // checksum: XOR of bytes 5..24
        resultBytes[25] = resultBytes[5];
        // Folding bytes 6..24 into byte 5 covers 20 bytes, leaving the header and the trailer out
        // of the checksum.
        for (int i = 6; i < 25; i++) {
            resultBytes[25] ^= resultBytes[i];
        }

        resultBytes[26] = (byte) 0xcb;
        return ReceiveDataFromDevice.bytesToHexString(resultBytes, resultBytes.length);
    }

    /**
     * No network call is made here. The callback is answered at once with false, then message 301
     * is posted with arg1 1 for observer mode "0" and 0 for mode "1". Any other mode posts
     * nothing, so no search starts.
     */
    private void requestServerCount(ServerResponseResult action) {

        Log.i("", "request server count1");
        if ("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
            action.responseResult(false, "");
            Message message = bluetoothMessageHandler.obtainMessage();
            message.obj = "";
            message.arg1 = 0;
            message.what = 301;
            bluetoothMessageHandler.sendMessage(message);
        } else if ("0".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
            action.responseResult(false, "");
            Message message = bluetoothMessageHandler.obtainMessage();
            message.obj = "";
            message.arg1 = 1;
            message.what = 301;
            bluetoothMessageHandler.sendMessage(message);
        }
    }

    /**
     * Returns 0 if the package lookup throws.
     */
    public static synchronized int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Acts only while no package index has arrived since the last connection. It replaces the
     * loading dialog with exitConfirmDialog.
     */
    private void showCollectTimeoutDialog() {
        if (packageIndex > 0) {
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        exitConfirmDialog.show();
    }

    /**
     * Observer mode "1" skips validation and starts the search. Otherwise user fields are checked
     * in a fixed order, and the first failure closes the screen with its own id: name 11201, sex
     * 11202, birthday 11203, phone 11204, user id 11209, pacemaker flag 11205, ID card 11210. A
     * missing userInfo fails at the first check.
     */
    private void checkUserInfoAndSearch(int resultCode) {
        if ("1".equals(ECGGlobalSettings.getObserverMode())) {
            monitor.startSearch();
            return;
        }

        Intent resultParamIntent = new Intent();

        if (userInfo == null || TextUtils.isEmpty(userInfo.getName()) || !InputValidator.isPresentUpTo20(userInfo.getName())) {
            finishWithError(resultParamIntent, "11201", "");
        } else if (TextUtils.isEmpty(userInfo.getSex()) || !InputValidator.isValidGender(userInfo.getSex())) {
            finishWithError(resultParamIntent, "11202", "");
        } else if (TextUtils.isEmpty(userInfo.getBirthday()) || !InputValidator.isValidDate(userInfo.getBirthday())) {
            finishWithError(resultParamIntent, "11203", "");
        } else if (TextUtils.isEmpty(userInfo.getPhoneNumber()) || !InputValidator.isWithin11Chars(userInfo.getPhoneNumber())) {
            finishWithError(resultParamIntent, "11204", "");
        } else if (TextUtils.isEmpty(userInfo.getUserId()) || !InputValidator.isNonEmptyUpTo20(userInfo.getUserId())) {
            finishWithError(resultParamIntent, "11209", "");
        } else if (!TextUtils.isEmpty(String.valueOf(userInfo.getPacemakerInd())) && !InputValidator.isValidFlag(String.valueOf(userInfo.getPacemakerInd()))) {
            finishWithError(resultParamIntent, "11205", "");
        } else if (!TextUtils.isEmpty(userInfo.getIdCard()) && !InputValidator.isValidIdCard(String.valueOf(userInfo.getIdCard()))) {
            finishWithError(resultParamIntent, "11210", "");
        } else {
            Log.v("phys_sign", "phys_sign----" + userInfo.getPhysSign());
            // In ecgMode "1", each recording is uploaded straight away, so a physical sign is
            // required here (11206) before searching.
            if (ecgMode.equals("1")) {
                if (TextUtils.isEmpty(userInfo.getPhysSign())) {
                    finishWithError(resultParamIntent, "11206", "");
                } else {
                    monitor.startSearch();
                }
            } else {
                monitor.startSearch();
            }
        }
    }

    /**
     * Every validation failure uses result code 11201 and carries the specific id and message in
     * the extras. The loading dialog is cancelled before finish.
     */
    private void finishWithError(Intent resultParamIntent, String errID, String errMsg) {
        resultParamIntent.putExtra("", errID);
        resultParamIntent.putExtra("err_msg", errMsg);
        setResult(11201, resultParamIntent);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        finish();
    }

    private TextView serialNumView, tutelageModeView, bondStatusView, ecgBinFileCountView, restingModeView, holterModeView,
            switchDigestModeView;
    /**
     * Both fields are filled from the location text in binFileIsAlreadySave just before each
     * ECGData is built.
     */
    String ecg_facility_serial_num = "";
    String ecg_facility_id = "";

    /**
     * Refreshes the collect view after the device connected, depending on the connect result code.
     */
    public void onConnectedSuccess() {
        Log.v("ConnectedSucRefreshView", "mCollectPicFlag--->" + collectState + "---resultCode" + connectResultCode);
        int resultCode = connectResultCode;
        // Code 1 starts in the normal collect panel. Code 0 switches the global observer mode to
        // "1" and starts in the resting factory panel. Any other code leaves the state and panel
        // unchanged.
        if (1 == resultCode) {
            collectState = 0;
            showCollectDataState();
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_caijixindian_lanyasaomi);
            bluetoothStatusView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
            Log.i("", "start normal");

        } else if (resultCode == 0) {
            // This sets the global mode that every later observer-mode check reads, including the
            // mode options and binFileIsAlreadySave.
            ECGGlobalSettings.setObserverMode("1");
            collectState = 5;
            showRestingState();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1005) {  //请求码
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "开启权限成功", Toast.LENGTH_SHORT).show();
                    initCollectFlow();
                } else {
                    // shouldShowRequestPermissionRationale returns false after the user has chosen
                    // not to be asked again; in that case access can only be granted from the app
                    // settings screen.
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        showStoragePermissionDialog();
                    } else {
                        finish();
                    }
                }
            }
        }
    }
    /**
     * 提示用户在设置中开启相关权限
     */
    private void showStoragePermissionDialog() {
        // Not cancelable, so the user has to choose between opening settings and closing the
        // screen.
        new AlertDialog.Builder(this)
                .setTitle("存储权限不可用")
                .setMessage("请在-应用设置-权限-中，允许示例应用使用定位权限来获取地理位置")
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                }).setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setCancelable(false).show();
    }
    /**
     * 打开 APP 的详情设置
     */
    private void openAppSettings() {
        // Opens this app's system details page and finishes right away. Request code 123 is not
        // handled in onActivityResult, which checks only requestEnableBluetooth.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent,123);
        finish();
    }

    /**
     * The location may be null; it is passed on to the upload unchanged.
     */
    private void uploadEcgWithLocation(final ECGData ecgData) {
        Location location = LoactionUtils.getInstance(EcgCollectActivity.this).getLngAndLat();
        if (location != null) {
            Log.v("location:--->", location.getLongitude() + "---" + location.getLatitude());
        }
        uploadEcg2(location, ecgData);
    }

    /**
     * The reply is handled through runOnUiThread because it shows toasts and dialogs. The server
     * text is parsed as JSON. Code 0 stores the data id, broadcasts the success response and
     * closes the screen. Any other code shows the failure dialog and broadcasts that code and msg.
     */
    protected void uploadEcg2(Location location, final ECGData data) {
        UploadEcgTools uploadEcgTools = new UploadEcgTools();
        uploadEcgTools.uploadEcg(location, data, userInfo, new UploadEcgResult() {
            @Override
            public void uploadResult(boolean result, final String message, UploadEcgResponse finalResponse) {
                Log.i("", "server response:result:" + result + ", " + message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Default code sent when the reply cannot be read as JSON.
                        String errorCode = "11216";
                        String errorMsg = "";

                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            // optInt reads "code" as a number.
                            if (jsonObject.optInt("code") == 0) {
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                uploadResultId = dataObj == null ? "" : dataObj.optString("");
                                Toast.makeText(EcgCollectActivity.this, "", Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent("com.ecg.collect_upload.result");
                                intent.putExtra("ecg_upload_one_finish_notice",finalResponse);
                                sendBroadcast(intent);
                                finish();
                            } else {
                                // getString throws JSONException when "code" or "msg" is absent,
                                // which sends control to the catch and its generic failure notice.
                                errorCode = jsonObject.getString("code");
                                errorMsg = jsonObject.getString("msg");

                                //popup dialog, upload failed
                                showUploadFailDialog(errorMsg, data);
                                sendUploadResultBroadcast(errorCode, errorMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showUploadFailDialog(getString(R.string.wr_ecg_failed_upload_notice_content), data);
                            sendUploadResultBroadcast(errorCode, errorMsg);
                        }
                    }
                });

            }
        });
    }

    /**
     * Builds a failure response that carries only the code and message, sent under the same action
     * as a success.
     */
    private void sendUploadResultBroadcast(String code, String errorMsg) {
        Intent intent = new Intent("com.ecg.collect_upload.result");
        UploadEcgResponse failFinalResponse = new UploadEcgResponse();
        failFinalResponse.setRet_code(code);
        failFinalResponse.setErr_msg(errorMsg);
        intent.putExtra("ecg_upload_one_finish_notice", failFinalResponse);
        sendBroadcast(intent);
    }

    /**
     * Creates a new dialog for each failure. Retry reads the location again and uploads the same
     * ECGData; the other button closes the screen.
     */
    public void showUploadFailDialog(String err_msg, final ECGData ecgData) {
        this.uploadFailDialog = new SelfDialogs(this, true, "");
        uploadFailDialog.setMessage("");
        uploadFailDialog.configureExtras(false, null, false, null, true, err_msg);
        uploadFailDialog.setNoticeAlignment(1);
        uploadFailDialog.setYesButton("", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                uploadFailDialog.cancel();
                // Each retry goes through uploadEcg2 again, so a repeated failure opens another
                // dialog like this one.
                uploadEcgWithLocation(ecgData);
            }
        });

        uploadFailDialog.setNoButton("", new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                uploadFailDialog.cancel();
                finish();
            }
        });
        uploadFailDialog.show();
    }
}
