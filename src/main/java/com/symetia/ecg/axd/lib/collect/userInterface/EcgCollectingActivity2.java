/*
 * Runs one ECG collection session with a Bluetooth recorder and returns or uploads the files it
 * records. onCreate checks the network and location permission. initAfterPermission then binds
 * views and dialogs, reads the intent extras, and either creates the InteractMonitorData or asks
 * the system to turn Bluetooth on. requestServerResponse posts a message to serverHandler, whose
 * checkUserInfoAndSearch validates the user and starts the device search. The anonymous
 * InteractMonitorData subclass reports connection, countdown, packages, heart rate, leads and
 * saved files back into the shared fields and views. Two state fields steer the views: collectMode
 * drives the big picture button and collectModeCode drives the bottom button. finishWithResult,
 * discardAndFinish and the exit dialog destroy the device link, copy collectedEcgList into
 * resultIntent and finish after a short delay.
 */
package com.symetia.ecg.axd.lib.collect.userInterface;

import android.Manifest;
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
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.Html;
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
import android.view.View.OnClickListener;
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
import com.symetia.ecg.axd.lib.collect.btTools.VoiceTools;
import com.symetia.ecg.axd.lib.collect.controls.CommonDialog;
import com.symetia.ecg.axd.lib.collect.controls.HolterUserInfoDialog;
import com.symetia.ecg.axd.lib.collect.controls.NoticeDialog;
import com.symetia.ecg.axd.lib.collect.controls.SelfDialogs;
import com.symetia.ecg.axd.lib.collect.controls.TitleContentYesNoDialog;
import com.symetia.ecg.axd.lib.collect.otherTools.InputValidator;
import com.symetia.ecg.axd.lib.collect.otherTools.LocationHelper;
import com.symetia.ecg.axd.lib.collect.otherTools.ServerResponseResult;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.upload.bean.UploadEcgResponse;
import com.symetia.ecg.axd.lib.upload.otherTools.UploadEcgResult;
import com.symetia.ecg.axd.lib.upload.tools.UploadEcgTools;
import com.symetia.ecg.axd.lib.upload.userInterface.EcgUploadActivity;
import com.symetia.ecg.axd.lib.upload.userInterface.NormalModeUploadActivity;
import com.symetia.ecg.axd.lib.utils.AndroidUtils;
import com.symetia.ecg.axd.lib.utils.CrashHandler;
import com.symetia.ecg.axd.lib.utils.LoactionUtils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EcgCollectingActivity2 extends Activity {
	/**
	 * Request code for the system Bluetooth-enable screen; onActivityResult only reacts to results
	 * that carry this code.
	 */
	private static int requestEnableBtCode = 1023;

	private static final String TAG = "";
	/**
	 * Message code that serverHandler answers by running checkUserInfoAndSearch;
	 * requestServerResponse is the only sender in this class.
	 */
	private static final int CHECK_SERVER_RESPONSE_RESULT = 301;
	/**
	 * Message code that serverHandler answers with showTimeoutDialog; onDestroy removes any
	 * pending copy so the dialog cannot appear after teardown.
	 */
	private static final int CHECK_SERVER_RESPONSE_TIMEOUT = 0x12e;

	/**
	 * Set to true only by the browser-mode button of internetFailedDialog, which also hides the
	 * collection panels and starts a search.
	 */
	private boolean browserModeEnabled;
	/**
	 * The first two comma-separated fields of the LocationHelper result go into longitude and
	 * deviceVersion in binFileIsAlreadySave; both are then passed into each new ECGData.
	 */
	String longitude = "";
	String deviceVersion = "";
	/**
	 * MAC list taken from the "device_mac_list" extra. The first entry supplies the serial shown
	 * on screen, and the whole list is handed to setTargetDeviceMacs.
	 */
	private ArrayList<String> deviceMacList;

	/**
	 * Filled from the "data" object of a successful upload response in uploadWithLocation, or set
	 * to the empty string when that object is absent.
	 */
	private String uploadedId;

	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Created once in createInteractMonitor. finishWithResult, discardAndFinish and the exit
	 * dialog set it back to null, so any later use has to check for null first.
	 */
	private InteractMonitorData interactMonitorData;

	/**
	 * Holders and animator for the heart icon pulse; startPulseAnimation rebuilds all three
	 * whenever the animator is missing or has stopped.
	 */
	private PropertyValuesHolder scaleXHolder;
	private PropertyValuesHolder scaleYHolder;
	private ObjectAnimator pulseAnimator;

	private SelfDialogs collectFinishDialog;
	private String finishYesText;
	private String finishNoText;

	/**
	 * Every ECGData saved in this session, unless uploaded straight away. Views count entries
	 * whose file type is "0" (normal) or "1" (abnormal), and the exit paths copy the list into the
	 * result and then clear it.
	 */
	private ArrayList<ECGData> collectedEcgList = new ArrayList<ECGData>();

	/**
	 * Loading dialog that swallows the back key. uiHandler message 309 shows it and message 310
	 * cancels it; the timeout and error paths cancel it before finishing.
	 */
	private Dialog waitingDialog;
	private SelfDialogs emptyDialog;
	private SelfDialogs deviceDisconnectedDialog;
	private SelfDialogs bluetoothOffDialog;

	private CommonDialog searchFailedDialog;
	private SelfDialogs timeoutDialog;
	private SelfDialogs deviceNotSupportedDialog;
	private SelfDialogs holterInfoDialog;
	private SelfDialogs powerLowDialog;
	private SelfDialogs stopMonitorDialog;
	private SelfDialogs serverErrorDialog;
	private SelfDialogs voiceWarningDialog;
	private TitleContentYesNoDialog internetFailedDialog;

	private TextView bondStatusText;
	private TextView serialNumText;
	private TextView heartRateText;
	private TextView bluetoothStatusText;
	private ImageView heartRateImage;
	private TextView leadFallStatusText;
	private TextView powerStatusText;
	private TextView digestPictureView;

	private ImageView exitImage;

	/**
	 * Keeps arg1 of the last CHECK_SERVER_RESPONSE_RESULT message; requestServerResponse always
	 * sends 0.
	 */
	private int pendingMessageArg;
	/**
	 * Passed by reference into the InteractMonitorData constructor, so the two objects share this
	 * list.
	 */
	private List<String> collectedFiles = new ArrayList<String>();
	private int sourceCount = 0;
	private int sourceIndex = 0;
	/**
	 * Latest package index reported by totalPackageIndex, reset to 0 on each connection.
	 * showTimeoutDialog does nothing once it is above 0, so a timeout cannot interrupt a session
	 * that is already streaming.
	 */
	private int totalPackageCount;

	private EcgUserInfo ecgUserInfo;
	private HolterUserInfo holterUserInfo;
	private int leadWarningCount = 0;
	private boolean autoStartCollect = true;
	private int collectedCount = 0;

	private Dialog holterNoticeDialog;
	private TitleContentYesNoDialog batteryLowDialog;
	private HolterUserInfoDialog holterUserInfoDialog;

	/**
	 * Last battery level received in refreshPower_LeadFall, 0 to 4. checkHolterSupport only starts
	 * a holter recording without the battery warning when this equals 4.
	 */
	private int leadFallPower;

	/**
	 * Seconds left in the pre-collection countdown: 8 for collect type "3" and 6 otherwise. It is
	 * decremented after every tick and reaches -1 once the countdown has ended. The disconnect
	 * handlers use this: 0 or more means a countdown is still running.
	 */
	private int countdownSeconds = 6;
	private boolean leadOk;
	/**
	 * uiHandler updates the monitor time only while this equals refreshThread.hashCode(), so stale
	 * messages from another thread instance are ignored.
	 */
	private int ecgMode;

	private TimerRefreshThread refreshThread;
	private long startTimeMillis;

	/**
	 * Collect type from the intent, accepted only as "0", "2", "3" or "9". It chooses the
	 * countdown length, whether a countdown runs at all, and the voice prompts.
	 */
	private String collectType = "0";
	/**
	 * Intent extra that defaults to "0". When it is "1", each saved file is uploaded immediately
	 * instead of being kept, and checkUserInfoAndSearch also requires a physiological sign.
	 */
	private String observedViewHash = "0";
	private VoiceTools voiceTools;
	/**
	 * Makes sure the "collection finished" voice prompt is spoken once per 15-second digest run.
	 * The restart button sets it back to true.
	 */
	private boolean voiceAnnouncePending = true;

	private ViewGroup collectDataGroup;
	private ViewGroup ecgCollectingGroup;
	private ViewGroup ecgHolterGroup;
	private ViewGroup bottomNotifyMsgGroup;
	private ViewGroup collectDataNoticeGroup;

	private Button collectEcgButton;
	private TextView ecgBinFileCountText;
	private TextView ecgCollectingNoticeText;

	private TextView bottomNotifyMsgText;

	private ViewGroup catchExceptionGroup;
	private ViewGroup exceptionGroup;
	private TextView collectExceptionText;
	private TextView exceptionBinFileCountText;
	private Button collectExceptionButton;

	private TextView switchDigestModeText;
	private ViewGroup bottomSwitchModeGroup;
	private ViewGroup switchDigestModeGroup;

	private TextView holterModeText;
	private TextView restingModeText;
	private TextView monitorModeText;
	private TextView tutelageModeText;
	private TextView collectDataNoticeText;
	private TextView countTimerEcgText;
	private TextView factoryTimerPreCollectText;
	private TextView factoryModeNoticeText;

	private ImageView restingSwitchImage;
	private ViewGroup restingSwitchGroup;
	private TextView monitorTimeText;
	private TextView automaticRemainingTimeText;
	private ViewGroup automaticModeGroup;

	private ViewGroup catchExceptionModeGroup;
	private TextView exceptionFileCountText;
	private TextView stopCatchExceptionText;

	private ViewGroup factoryModeGroup;

	private ImageView loadingImage;

	private TextView countDownTimerText;
	private TextView ecgCollectTimeText;
	private TextView ecgCollectDataText;
	private TextView restartOrEndButton;
	private TextView monitorCompleteText;

	/**
	 * State of the large picture button: 0/1 resting idle or collecting, 2 holter, 3/4 abnormal
	 * idle or capturing, 5/6 factory resting idle or capturing, 7/8 factory abnormal idle or
	 * capturing, 9/10 tutelage off or on. Each click moves to the paired state, and the mode list
	 * entries choose the idle state.
	 */
	private int collectMode = 0;
	/**
	 * State of the bottom restart/end button, starting as collectType. "0" restarts a digest, "3"
	 * and "4" switch abnormal capture on and off, "2" starts a holter, and "9" and "10" switch
	 * tutelage on and off.
	 */
	private String collectModeCode = "0";
	/**
	 * Package index returned when factory capture starts. totalPackageIndex subtracts it to get
	 * the elapsed count at 32 packages per second.
	 */
	private long factoryStartPackage = 0;
	private TextView binFileCountText;

	/**
	 * Set after a holter start command is sent, and cleared again if the device reports failure.
	 * When set, a disconnect shows the holter-started notice instead of the disconnect dialog.
	 */
	private boolean holterStarted = false;
	/**
	 * Becomes true when discoveryFinish reports a value other than 1. Until then, exiting skips
	 * the confirmation dialog.
	 */
	private boolean readyToSearch = false;
	/**
	 * Lets totalPackageIndex enable the mode switch image only the first time the package count
	 * reaches 5.
	 */
	private boolean firstPackageReached = false;

	private String remoteDeviceMac;

	/**
	 * One result intent shared by every finish path, so data put in by an earlier path stays in
	 * it.
	 */
	private Intent resultIntent = new Intent();

	/**
	 * Countdown timer and task created by startCountdownTimer. The task cancels both when
	 * countdownSeconds reaches 0, and onDestroy and the disconnect handlers cancel them while the
	 * countdown is still running.
	 */
	private Timer countdownTimer = null;
	private TimerTask countdownTask = null;

	/**
	 * Created during construction on the main thread, so it handles messages on the UI looper.
	 * Code 308 is ignored, 309 shows and 310 cancels waitingDialog, and 311 carries the formatted
	 * time from TimerRefreshThread.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what != 308) {
				if (msg.what == 309) {
					waitingDialog.show();
				} else if (msg.what == 310) {
					waitingDialog.cancel();
				} else if (msg.what == 311) {
					// The null checks and hash comparison keep message 311 from writing to the
					// view unless the current refresh thread sent it.
					if (monitorTimeText != null && refreshThread != null
							&& ecgMode == refreshThread.hashCode()) {
						String elapsedTime = (String) msg.obj;
						monitorTimeText.setText("" + elapsedTime);
					}
				}
			}
		}
	};

	/**
	 * Runs on the UI looper. The result message goes on to user validation and search; the timeout
	 * message goes to the timeout dialog.
	 */
	private Handler serverHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == CHECK_SERVER_RESPONSE_RESULT) {
				String selfSN = (String) msg.obj;
				// The SN in msg.obj is read but not used further; only arg1 is passed on.
				pendingMessageArg = msg.arg1;

				checkUserInfoAndSearch(pendingMessageArg);
				Log.i("", "receive message");
			} else if (msg.what == CHECK_SERVER_RESPONSE_TIMEOUT) {
				showTimeoutDialog();
			}
		}
	};

	/**
	 * Reacts only to the adapter reaching STATE_OFF. It closes the search-failed dialog first so
	 * the two dialogs do not stack, then shows bluetoothOffDialog, whose button returns the
	 * collected data.
	 */
	private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// bluetooth switched off while collecting
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)
					&& intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
							Integer.MIN_VALUE) == BluetoothAdapter.STATE_OFF) {
				// searchFailedDialog can still be null here if the broadcast arrives before
				// bindViews has finished building it.
				if (searchFailedDialog != null && searchFailedDialog.isShowing()) {
					searchFailedDialog.dismiss();
				}
				bluetoothOffDialog.show();
			}
		}
	};

	/**
	 * Message 123 finishes the activity. Most callers use postDelayed on this handler instead,
	 * which delays finish() by 100 to 1000 ms so a dialog dismissal or toast can complete first.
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

	/**
	 * Installs the crash handler and loads the layout by name. Without a network it shows a toast
	 * and finishes. On Android 6 and later it needs both location permissions before calling
	 * initAfterPermission; otherwise that call waits for onRequestPermissionsResult with code
	 * 1005.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 初始化异常处理类
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);

		Log.i(TAG, "-------get package name:" + getPackageName());
		// The layout is looked up by name with getIdentifier against the host package, so the
		// resource is found in whichever app packages this library.
		setContentView(this.getResources().getIdentifier(
				"digest_activity_main", "layout", getPackageName()));

		if (AndroidUtils.judgeNetWorkStatus(this)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// 检查是否有两个定位的权限
				int result = ContextCompat.checkSelfPermission(
						EcgCollectingActivity2.this,
						Manifest.permission.ACCESS_FINE_LOCATION);
				int coarseLocation = ActivityCompat.checkSelfPermission(
						EcgCollectingActivity2.this,
						Manifest.permission.ACCESS_COARSE_LOCATION);
				// Either permission missing triggers the request. Its outcome arrives in
				// onRequestPermissionsResult under request code 1005, which is the only path to
				// initAfterPermission in that case.
				if (result != PackageManager.PERMISSION_GRANTED
						|| coarseLocation != PackageManager.PERMISSION_GRANTED) {
					// 申请定位权限
					ActivityCompat.requestPermissions(
							EcgCollectingActivity2.this, new String[] { },
							1005);
				} else {
					initAfterPermission();
				}
			} else {
				// Before Android 6, location permissions are granted at install time, so setup
				// continues directly.
				initAfterPermission();
			}
		} else {
			Toast.makeText(EcgCollectingActivity2.this, "", Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}

	/**
	 * Order matters here. bindViews must run before the bond and serial views are touched.
	 * readIntentExtras must run before deviceMacList and ecgUserInfo are read and before
	 * createInteractMonitor passes the MAC list on. initVoice must run before any countdown uses
	 * countdownSeconds.
	 */
	private void initAfterPermission() {
		readyToSearch = false;

		collectType = getIntent().getStringExtra("");
		if (!(collectType.equals("0") || collectType.equals("2")
				|| collectType.equals("3") || collectType.equals("9"))) {
			Toast.makeText(EcgCollectingActivity2.this, "", Toast.LENGTH_SHORT)
					.show();
			finish();
		}

		if (collectType.equals("9") || collectType.equals("2")) {
			if (!"".equals(ECGGlobalSettings.getAppId()) && !"".equals(ECGGlobalSettings.getAppId())) {
				Toast.makeText(EcgCollectingActivity2.this, "", Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		}

		// collectModeCode starts equal to the collect type, and the bottom button then changes it
		// independently of collectType.
		collectModeCode = collectType;
		bindViews();
		readIntentExtras();

		initVoice();

		// Shows the last four characters of the first MAC; for example, "AA:BB:CC:DD:EE:FF" has
		// length 17, so substring(13) gives "E:FF".
		if (deviceMacList != null && deviceMacList.size() > 0) {
			bondStatusText.setVisibility(TextView.VISIBLE);
			bondStatusText.setText("绑定状态：已绑定");
			serialNumText.setVisibility(TextView.VISIBLE);
			serialNumText.setText(""
					+ deviceMacList.get(0).substring(
							deviceMacList.get(0).length() - 4));
		} else {
			bondStatusText.setVisibility(TextView.INVISIBLE);
			serialNumText.setVisibility(TextView.INVISIBLE);
		}

		// Runs after the MAC block, so a non-empty user name replaces the serial text and a
		// missing name hides the view even when a MAC was shown.
		if (ecgUserInfo != null && !TextUtils.isEmpty(ecgUserInfo.getName())) {
			serialNumText.setVisibility(TextView.VISIBLE);
			serialNumText.setText("" + ecgUserInfo.getName());
		} else {
			serialNumText.setVisibility(TextView.INVISIBLE);
		}

		// 跳转到系统打开蓝牙界面
		if (isBluetoothEnabled()) {
			// With Bluetooth on, the monitor is built at once and the server step posts the
			// message that leads to validation and search. Otherwise onActivityResult does the
			// same two steps after the user enables Bluetooth.
			createInteractMonitor();
			this.requestServerResponse(new ServerResponseResult() {

				@Override
				public boolean responseResult(final boolean result,
						String selfSN) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

						}
					});
					return true;
				}
			});

		} else {
			// The system dialog's answer comes back in onActivityResult with requestEnableBtCode;
			// cancelling it finishes the activity.
			Intent bluetoothIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(bluetoothIntent, requestEnableBtCode);
		}

	}

	/**
	 * Creates the speech helper and picks the countdown length from the collect type: 8 seconds
	 * for "3", 6 for every other type. It also re-arms the single completion prompt.
	 */
	private void initVoice() {
		voiceTools = new VoiceTools(this);
		voiceTools.initSpeech();

		if (collectType.equals("3")) {
			countdownSeconds = 8;
		} else {
			countdownSeconds = 6;
		}
		voiceAnnouncePending = true;
	}

	/**
	 * 系统打开蓝牙的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// RESULT_OK repeats the same monitor creation and server request as the
		// Bluetooth-already-on path. RESULT_CANCELED shows a toast and finishes. Any other result
		// code is ignored.
		if (requestCode == requestEnableBtCode) {
			Log.i(TAG, "click result code:" + resultCode);
			if (Activity.RESULT_OK == resultCode) {
				Log.i(TAG, "click ok bt:"
						+ BluetoothAdapter.getDefaultAdapter().isEnabled());
				createInteractMonitor();
				this.requestServerResponse(new ServerResponseResult() {

					@Override
					public boolean responseResult(boolean result, String selfSN) {
						Log.i(TAG, "response1:");
						return true;
					}
				});
			} else if (Activity.RESULT_CANCELED == resultCode) {
				Log.i(TAG, "click cancel bt");
				Toast.makeText(EcgCollectingActivity2.this,
						"权限被拒绝，请您在设置中手动打开", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Tears down in dependency order: end tutelage and destroy the monitor, destroy the shared
	 * receive object, drop the pending timeout message, stop the animation, unregister the
	 * receiver, shut down speech, stop a running countdown and dismiss the search dialog.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 结束采集
		Log.v("onDestroy", "onDestroy()"
				+ (interactMonitorData != null)
				+ (AppBluetoothMsg.g_receiveDataFromDevice != null));
		// The monitor is null here when a finish path already destroyed it, so this teardown is
		// skipped in that case.
		if (interactMonitorData != null) {
			interactMonitorData.endTulageMode();
			interactMonitorData.destroyAction();
		}

		if (AppBluetoothMsg.g_receiveDataFromDevice != null) {
			AppBluetoothMsg.g_receiveDataFromDevice.destroy();
		}

		if (serverHandler.hasMessages(CHECK_SERVER_RESPONSE_TIMEOUT)) {
			serverHandler.removeMessages(CHECK_SERVER_RESPONSE_TIMEOUT);
		}

		if (pulseAnimator != null && pulseAnimator.isRunning()) {
			pulseAnimator.end();
		}
		// unregisterReceiver throws if the receiver was never registered. That happens when the
		// activity finishes before bindViews registers it, for example with no network or a denied
		// permission.
		try {
			unregisterReceiver(bluetoothStateReceiver);
		} catch (Exception e) {
			Log.i(TAG, "unregister receiver error");
		}

		if (voiceTools != null) {
			voiceTools.shutdown();
		}

		// The countdown cancels itself when countdownSeconds reaches 0, so this branch only covers
		// a countdown that is still running.
		if (countdownTimer != null && countdownTask != null
				&& countdownSeconds > 0) {
			countdownTask.cancel();
			countdownTimer.cancel();
			countdownTimer = null;
			countdownTask = null;
		}

		if (searchFailedDialog != null) {
			searchFailedDialog.dismiss();
		}
	}

	/**
	 * Reads the MAC list, user info and holter info from the intent. observedViewHash falls back
	 * to "0" when empty, and a placeholder HolterUserInfo with sex "1" is created when none was
	 * passed, so later holter code can read it without a null check.
	 */
	private void readIntentExtras() {
		Intent intent = this.getIntent();
		deviceMacList = intent.getStringArrayListExtra("device_mac_list");
		ecgUserInfo = (EcgUserInfo) intent
				.getSerializableExtra("ecg_user_info");
		holterUserInfo = (HolterUserInfo) intent
				.getSerializableExtra("ecg_holter_user_info");
		observedViewHash = intent.getStringExtra("");

		if (TextUtils.isEmpty(observedViewHash)) {
			observedViewHash = "0";
		}

		Log.v("tag--ecgmode", "" + observedViewHash);

		if (holterUserInfo == null) {
			holterUserInfo = new HolterUserInfo();
			holterUserInfo.setUserName("");
			holterUserInfo.setSex("1");
			holterUserInfo.setBirthday("");
		}
	}

	/**
	 * This overload is only called for activities declared persistable. It just delegates, so all
	 * setup stays in the single-argument onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState,
			PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}

	/**
	 * Looks up every view, builds every fixed dialog and listener, puts the screen into the
	 * disabled state and registers the Bluetooth receiver. Views from the library layout are found
	 * by name through getIdentifier, and the rest through R.id.
	 */
	private void bindViews() {
		heartRateText = (TextView) findViewById(this.getResources()
				.getIdentifier("heartRate", "", getPackageName()));
		heartRateImage = (ImageView) findViewById(this.getResources()
				.getIdentifier("img_hrartRate", "", getPackageName()));
		bluetoothStatusText = (TextView) findViewById(this.getResources()
				.getIdentifier("bluetoothStatus", "", getPackageName()));
		leadFallStatusText = (TextView) findViewById(this.getResources()
				.getIdentifier("leadFallStatus", "", getPackageName()));
		powerStatusText = (TextView) findViewById(this.getResources()
				.getIdentifier("powerStatus", "", getPackageName()));
		digestPictureView = (TextView) findViewById(this.getResources()
				.getIdentifier("wr_digestPicture", "", getPackageName()));
		exitImage = (ImageView) findViewById(this.getResources().getIdentifier(
				"wr_exit", "", getPackageName()));

		bondStatusText = (TextView) findViewById(this.getResources()
				.getIdentifier("tv_device_bond_status", "", getPackageName()));
		serialNumText = (TextView) findViewById(this.getResources()
				.getIdentifier("tv_device_serial_num", "", getPackageName()));

		stopCatchExceptionText = (TextView) findViewById(this.getResources()
				.getIdentifier("wr_stopCatchException", "", getPackageName()));
		exceptionFileCountText = (TextView) findViewById(this.getResources()
				.getIdentifier("wr_exceptionFileCount", "", getPackageName()));

		monitorTimeText = (TextView) findViewById(this.getResources()
				.getIdentifier("wr_monitor_time", "", getPackageName()));
		automaticRemainingTimeText = (TextView) findViewById(this
				.getResources().getIdentifier("wr_automaticRemainingTime", "",
						getPackageName()));
		binFileCountText = (TextView) findViewById(this.getResources()
				.getIdentifier("wr_bin_file_count", "", getPackageName()));

		switchDigestModeText = (TextView) findViewById(this.getResources()
				.getIdentifier("wr_switchDigestMode", "", getPackageName()));
		switchDigestModeGroup = (ViewGroup) findViewById(this.getResources()
				.getIdentifier("wr_switchDigestModeVG", "", getPackageName()));

		automaticModeGroup = (ViewGroup) findViewById(this.getResources()
				.getIdentifier("wr_automaticMode", "", getPackageName()));
		catchExceptionModeGroup = (ViewGroup) findViewById(this.getResources()
				.getIdentifier("wr_catchExceptionMode", "", getPackageName()));
		bottomSwitchModeGroup = (ViewGroup) findViewById(this.getResources()
				.getIdentifier("wr_bottomSwitchModeVG", "", getPackageName()));
		bottomNotifyMsgGroup = (ViewGroup) findViewById(this.getResources()
				.getIdentifier("wr_bottomNotifyMsgVG", "", getPackageName()));

		bottomNotifyMsgText = (TextView) findViewById(this.getResources()
				.getIdentifier("wr_bottomNotifyMsg", "", getPackageName()));

		restingSwitchImage = (ImageView) findViewById(this.getResources()
				.getIdentifier("wr_switchHolter_Resting", "", getPackageName()));
		restingModeText = (TextView) findViewById(this.getResources()
				.getIdentifier("wr_restingMode", "", getPackageName()));
		holterModeText = (TextView) findViewById(this.getResources()
				.getIdentifier("wr_holterMode", "", getPackageName()));
		tutelageModeText = (TextView) findViewById(this.getResources()
				.getIdentifier("wr_tutelageMode", "", getPackageName()));
		restingSwitchGroup = (ViewGroup) findViewById(this.getResources()
				.getIdentifier("wr_switchHolter_RestingVG", "", getPackageName()));

		countDownTimerText = (TextView) this.findViewById(this.getResources()
				.getIdentifier("knx_tv_countDownTimer", "", getPackageName()));
		ecgCollectTimeText = (TextView) this.findViewById(this.getResources()
				.getIdentifier("knx_tv_ecgcollect_time", "", getPackageName()));
		ecgCollectDataText = (TextView) this.findViewById(this.getResources()
				.getIdentifier("knx_tv_ecgcollect_data", "", getPackageName()));
		restartOrEndButton = (TextView) this.findViewById(this.getResources()
				.getIdentifier("knx_btn_collect_restartorend", "",
						getPackageName()));
		monitorCompleteText = (TextView) this.findViewById(this.getResources()
				.getIdentifier("knx_tv_monitor_complete", "", getPackageName()));

		loadingImage = (ImageView) this.findViewById(this.getResources()
				.getIdentifier("knx_img_loading", "", getPackageName()));

		collectDataGroup = (ViewGroup) this.findViewById(R.id.wr_collectDataVG);
		ecgCollectingGroup = (ViewGroup) this
				.findViewById(R.id.wr_ecgCollectingVg);
		ecgHolterGroup = (ViewGroup) this.findViewById(R.id.wr_ecgHolterVG);
		collectDataNoticeGroup = (ViewGroup) this
				.findViewById(R.id.wr_collect_data_notice_vg);
		collectEcgButton = (Button) this
				.findViewById(R.id.wr_collect_ecg_action);
		ecgBinFileCountText = (TextView) this
				.findViewById(R.id.wr_ecg_bin_file_count);
		// The span from 1 to length - 1 colours only the digit; for "(0)" of length 3 that is the
		// range [1, 2).
		SpannableString ss = new SpannableString("(0)");
		ForegroundColorSpan style = new ForegroundColorSpan(Color
				.parseColor(""));
		ss.setSpan(style, 1, ss.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ecgBinFileCountText.setText(ss);

		ecgCollectingNoticeText = (TextView) this
				.findViewById(R.id.wr_ecg_collecting_notice);
		// Characters 7 to 10 of this text are the space, the two dashes and the following space,
		// so the [7, 11) spans enlarge and colour the placeholder where the seconds will appear.
		ss = new SpannableString("正在采集，还剩 -- 秒结束");
		RelativeSizeSpan rss = new RelativeSizeSpan(1.5f);
		ss.setSpan(rss, 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("")), 7, 11,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		ecgCollectingNoticeText.setText(ss);

		catchExceptionGroup = (ViewGroup) this
				.findViewById(R.id.wr_catch_exception_vg);
		exceptionGroup = (ViewGroup) this.findViewById(R.id.wr_exception_vg);
		collectExceptionText = (TextView) this
				.findViewById(R.id.collect_exception_tv);
		exceptionBinFileCountText = (TextView) this
				.findViewById(R.id.wr_ecg_bin_exception_file_count);
		collectExceptionButton = (Button) this
				.findViewById(R.id.wr_collect_ecg_exception_action);

		monitorModeText = (TextView) this.findViewById(R.id.wr_monitor_mode);

		collectDataNoticeText = (TextView) this
				.findViewById(R.id.collect_data_notice_tv);

		factoryModeGroup = (ViewGroup) this.findViewById(R.id.wr_factory_mode_vg);
		countTimerEcgText = (TextView) this.findViewById(R.id.count_timer_ecg_text);
		factoryModeNoticeText = (TextView) this.findViewById(R.id.factory_mode_notice);
		factoryTimerPreCollectText = (TextView) this.findViewById(R.id.factory_timer_pre_collect);

		// In observer mode "1", collected files are handed back with discardAndFinish. In any
		// other mode, finishWithResult may open the upload screen instead.
		collectEcgButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ECGGlobalSettings.getObserverMode().equals("1")) {
					discardAndFinish();
				} else {
					finishWithResult();
				}
			}
		});

		collectExceptionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ECGGlobalSettings.getObserverMode().equals("1")) {
					discardAndFinish();
				} else {
					finishWithResult();
				}
			}
		});

		View layoutView = LayoutInflater.from(this).inflate(

				this.getResources().getIdentifier("wr_loading_layout",
						"layout", getPackageName()), null);
		// A Dialog subclass that consumes KEYCODE_BACK and ignores touches outside, so the user
		// cannot dismiss the loading view by hand. Only code can close it.
		waitingDialog = new Dialog(this, this.getResources().getIdentifier(
				"wr_common_dialog", "style", getPackageName())) {

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					Log.i(TAG, "-----key event back");
					return true;
				} else {
					return super.onKeyDown(keyCode, event);
				}
			}

		};

		waitingDialog.setCanceledOnTouchOutside(false);
		waitingDialog.setContentView(layoutView);

		Window windowWaiting = waitingDialog.getWindow();
		windowWaiting.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lpw = windowWaiting.getAttributes();
		lpw.gravity = Gravity.CENTER;
		windowWaiting.setAttributes(lpw);

		// search failed dialog
		searchFailedDialog = new CommonDialog(this, true, true, true, true,
				true, true, true, false, true, false, "",
				getString(R.string.wr_can_not_search_device_xcontent), "1", "",
				"");
		// Both the yes and the save-local buttons restart the device search. The no button
		// finishes. The fourth button opens KnxSDKHelpActivity and finishes.
		searchFailedDialog
				.setYesOnclickListener(new CommonDialog.onYesOnclickListener() {
					@Override
					public void onYesClick() {
						interactMonitorData.startSearch();
						searchFailedDialog.cancel();
					}
				});
		searchFailedDialog
				.setNoOnclickListener(new CommonDialog.onNoOnclickListener() {
					@Override
					public void onNoClick() {
						searchFailedDialog.dismiss();
						finish();
					}
				});
		searchFailedDialog
				.setSaveLocalOnclickListener(new CommonDialog.onSaveLocalOnclickListener() {

					@Override
					public void onSaveLocalClick() {
						interactMonitorData.startSearch();
						searchFailedDialog.cancel();
					}
				});
		searchFailedDialog
				.setResetUploudOnclickListener(new CommonDialog.onResetUploudOnclickListener() {
					@Override
					public void onResetUploudClick() {
						Intent intent = new Intent(EcgCollectingActivity2.this,
								KnxSDKHelpActivity.class);
						startActivity(intent);

						finish();
					}
				});

		// empty dialog
		emptyDialog = new SelfDialogs(this, false, "");
		// Built with every content option off; nothing in this class shows it.
		emptyDialog.setContentOptions(false, null, false, null, false, null);

		// device disconnected dialog
		deviceDisconnectedDialog = new SelfDialogs(this, false, "");
		// Both this dialog and bluetoothOffDialog return the collected files through
		// discardAndFinish, so data recorded before the link dropped is not lost.
		deviceDisconnectedDialog.setContentOptions(false, null, false, null, false, null);
		deviceDisconnectedDialog.setTitleText("心电设备已经断开");
		deviceDisconnectedDialog.setYesOnclickListener("",
				new SelfDialogs.onYesOnclickListener() {

					@Override
					public void onYesClick() {
						deviceDisconnectedDialog.dismiss();
						discardAndFinish();
					}
				});

		// bluetooth off dialog
		bluetoothOffDialog = new SelfDialogs(this, false, "");
		bluetoothOffDialog.setContentOptions(false, null, false, null, false, null);
		bluetoothOffDialog.setTitleText("蓝牙已经关闭");
		bluetoothOffDialog.setYesOnclickListener("", new SelfDialogs.onYesOnclickListener() {
			@Override
			public void onYesClick() {
				bluetoothOffDialog.dismiss();
				discardAndFinish();
			}
		});

		// The exit icon and the back key both go through onExitRequested, so they behave the same
		// way.
		exitImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onExitRequested();
			}
		});

		// In observer mode "1", a new confirmation dialog is built on each click, and only its yes
		// button returns the data. Other modes go straight to finishWithResult.
		monitorCompleteText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v3) {
				if (ECGGlobalSettings.getObserverMode().equals("1")) {
					stopMonitorDialog = new SelfDialogs(EcgCollectingActivity2.this,
							true, "");
					stopMonitorDialog
							.setTitleText("");
					stopMonitorDialog.setContentOptions(false, null, false, null, false, null);
					stopMonitorDialog.setButtonStyle(1);

					stopMonitorDialog.setYesOnclickListener("",
							new SelfDialogs.onYesOnclickListener() {

								@Override
								public void onYesClick() {
									stopMonitorDialog.cancel();

									discardAndFinish();
								}

							});
					stopMonitorDialog.setNoOnclickListener("",
							new SelfDialogs.onNoOnclickListener() {

								@Override
								public void onNoClick() {
									stopMonitorDialog.cancel();

								}

							});
					stopMonitorDialog.show();
				} else {
					finishWithResult();
				}
			}
		});

		// Dispatches on collectModeCode, not collectMode. Each branch that toggles a state also
		// swaps the button text and colour, so the code and the label stay in step. Codes outside
		// the listed six do nothing.
		restartOrEndButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A restart cancels the current run before starting a new 15-second digest, and
				// re-arms the completion prompt.
				if (collectModeCode.equals("0")) {
					voiceAnnouncePending = true;
					interactMonitorData.cancelCurrentCollectAction();
					interactMonitorData.startDigestECGAction(""
							+ System.currentTimeMillis(), 15);
				} else if (collectModeCode.equals("3")) {
					// "3" to "4" starts a 15-second abnormal capture and hides the complete button
					// while capturing. The "4" branch reverses this and resets the elapsed text.
					collectModeCode = "4";
					restartOrEndButton.setText(Html
							.fromHtml(""));
					restartOrEndButton.setBackgroundColor(Color
							.parseColor(""));
					monitorCompleteText.setVisibility(View.GONE);
					interactMonitorData.catchExceptionAction(""
							+ System.currentTimeMillis(), 15);
				} else if (collectModeCode.equals("4")) {
					collectModeCode = "3";
					restartOrEndButton.setText(Html
							.fromHtml(""));
					restartOrEndButton.setBackgroundColor(Color
							.parseColor(""));
					monitorCompleteText.setVisibility(View.VISIBLE);
					interactMonitorData.cancelCurrentCollectAction();
					ecgCollectTimeText.setText(buildElapsedText("0", ""));
				} else if (collectModeCode.equals("2")) {
					// The holter path hides the countdown and complete views before the device
					// support and battery checks run.
					countDownTimerText.setVisibility(View.GONE);
					monitorCompleteText.setVisibility(View.GONE);

					checkHolterSupport();

				} else if (collectModeCode.equals("9")) {

					// "9" and "10" switch tutelage mode on and off on the device. The digest
					// picture only changes when tutelage starts.
					collectModeCode = "10";
					restartOrEndButton.setText(Html
							.fromHtml(""));
					Toast.makeText(EcgCollectingActivity2.this, "开始监护模式", Toast.LENGTH_SHORT).show();
					digestPictureView
							.setBackgroundResource(R.mipmap.icon_caiji_factory_stop);

					interactMonitorData.startTuelageMode();

				} else if (collectModeCode.equals("10")) {

					collectModeCode = "9";
					restartOrEndButton.setText(Html
							.fromHtml(""));
					Toast.makeText(EcgCollectingActivity2.this, "", Toast.LENGTH_SHORT).show();

					interactMonitorData.endTulageMode();

				}
			}
		});

		// Closes the mode list first, then moves collectMode to its paired state and starts or
		// cancels the matching device action. The switch image is disabled while a capture runs
		// and enabled again when it stops, so the mode cannot change in the middle of a capture.
		digestPictureView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (restingSwitchGroup.getVisibility() == View.VISIBLE) {
					restingSwitchGroup.setVisibility(View.GONE);
				}

				// Resting idle (0) to collecting (1): show the collecting panel with the
				// placeholder countdown text and start a 15-second digest.
				if (collectMode == 0) {
					showCollectingState();

					SpannableString ss = new SpannableString(
							"正在采集，还剩 -- 秒结束");
					RelativeSizeSpan rss = new RelativeSizeSpan(1.5f);
					ss.setSpan(rss, 7, 11,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(Color
							.parseColor("")), 7, 11,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					ecgCollectingNoticeText.setText(ss);

					interactMonitorData.startDigestECGAction(""
							+ System.currentTimeMillis(), 15);
					collectMode = 1;
					restingSwitchImage
							.setEnabled(false);

				} else if (1 == collectMode) {
					// Collecting (1) back to idle (0): cancel the device action and restore the
					// file count panel.
					showNormalCollectingView();

					SpannableString ss = new SpannableString(
							"正在采集，还剩 -- 秒结束");
					RelativeSizeSpan rss = new RelativeSizeSpan(1.5f);
					ss.setSpan(rss, 7, 11,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(Color
							.parseColor("")), 7, 11,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					ecgCollectingNoticeText.setText(ss);

					interactMonitorData
							.cancelCurrentCollectAction();
					collectMode = 0;
					restingSwitchImage
							.setEnabled(true);
				} else if (2 == collectMode) {
					// Holter mode (2) does not change state on a click; it only runs the support
					// and battery checks.
					checkHolterSupport();

				} else if (3 == collectMode) {
					// Abnormal idle (3) to capturing (4): show the collecting panel and start a
					// 15-second abnormal capture.
					showCollectingState();

					SpannableString ss = new SpannableString(
							"正在采集，还剩 -- 秒结束");
					RelativeSizeSpan rss = new RelativeSizeSpan(1.5f);
					ss.setSpan(rss, 7, 11,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(Color
							.parseColor("")), 7, 11,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					ecgCollectingNoticeText.setText(ss);

					interactMonitorData
							.catchExceptionAction(""
									+ System.currentTimeMillis(), 15);
					collectMode = 4;
					restingSwitchImage
							.setEnabled(false);
				} else if (4 == collectMode) {

					// Capturing (4) back to idle (3): rebuild the abnormal panel and cancel the
					// device action.
					showAbnormalCollectingView();

					SpannableString ss = new SpannableString(
							"正在采集，还剩 -- 秒结束");
					RelativeSizeSpan rss = new RelativeSizeSpan(1.5f);
					ss.setSpan(rss, 7, 11,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(Color
							.parseColor("")), 7, 11,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					ecgCollectingNoticeText.setText(ss);

					interactMonitorData
							.cancelCurrentCollectAction();
					collectMode = 3;
					restingSwitchImage
							.setEnabled(true);

				} else if (5 == collectMode) {// 开始工厂模式
					// The returned start index lets totalPackageIndex show the elapsed factory
					// time and stop the capture by itself after 300 seconds.
					factoryStartPackage = interactMonitorData
							.startFactoryModeCatchData("" + System.currentTimeMillis());

					showFactoryCountdown("");

					collectMode = 6;
					restingSwitchImage.setEnabled(false);
				} else if (6 == collectMode) {// 结束工厂模式
					// Factory stop returns to the idle factory view; states 7 and 8 below do the
					// same with the abnormal factory view.
					interactMonitorData.stopFactoryModeCatchData();

					showFactoryModeView();

					collectMode = 5;
					restingSwitchImage.setEnabled(true);
				} else if (7 == collectMode) {
					factoryStartPackage = interactMonitorData
							.startFactoryModeCatchData("" + System.currentTimeMillis());

					showFactoryCountdown("");

					collectMode = 8;
					restingSwitchImage.setEnabled(false);
				} else if (8 == collectMode) {
					interactMonitorData.stopFactoryModeCatchData();

					showFactoryAbnormalView();

					collectMode = 7;
					restingSwitchImage.setEnabled(true);
				} else if (9 == collectMode) {// 监护模式
					// States 9 and 10 mirror codes "9" and "10" of the bottom button. Both places
					// swap the picture and call start or end tutelage on the device.
					collectMode = 10;
					Toast.makeText(EcgCollectingActivity2.this, "开始监护模式", Toast.LENGTH_SHORT).show();
					digestPictureView
							.setBackgroundResource(R.mipmap.icon_caiji_factory_stop);

					interactMonitorData.startTuelageMode();

				} else if (10 == collectMode) {// 结束监护模式
					collectMode = 9;
					Toast.makeText(EcgCollectingActivity2.this, "", Toast.LENGTH_SHORT).show();
					digestPictureView
							.setBackgroundResource(R.mipmap.icon_holter_star);

					interactMonitorData.endTulageMode();
				}
			}
		});

		// internet failed dialog

		internetFailedDialog = new TitleContentYesNoDialog(this,
				R.style.Wr_MyDialog);
		// Its two buttons either enter browser mode, which hides every collection panel and starts
		// a search, or finish without a result.
		internetFailedDialog
				.setContentText(getString(R.string.wr_connect_internet_failed_content));
		internetFailedDialog.setTitleText(getString(R.string.wr_can_not_connect_internet_title));
		internetFailedDialog.setYesOnclickListener(
				getString(R.string.wr_browser_mode),
				new TitleContentYesNoDialog.onYesOnclickListener() {
					@Override
					public void onYesClick() {
						browserModeEnabled = true;

						bottomNotifyMsgText.setText("");
						bottomNotifyMsgGroup.setVisibility(ViewGroup.VISIBLE);
						collectDataGroup.setVisibility(ViewGroup.GONE);
						ecgCollectingGroup.setVisibility(ViewGroup.GONE);
						ecgHolterGroup.setVisibility(ViewGroup.GONE);
						internetFailedDialog.cancel();
						interactMonitorData.startSearch();
						Drawable drawable = getResources().getDrawable(
								R.mipmap.icon_caijixindian_lanyasaomi);
						bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(
								drawable, null, null, null);
						digestPictureView.setVisibility(View.GONE);
					}
				});
		internetFailedDialog.setNoOnclickListener(
				getString(R.string.wr_exit_collect),
				new TitleContentYesNoDialog.onNoOnclickListener() {
					@Override
					public void onNoClick() {
						internetFailedDialog.cancel();

						finish();
					}
				});

		// normal dialog

		collectFinishDialog = new SelfDialogs(this, true, "");
		// Both its texts are read from string resources. Yes only dismisses the dialog, and no has
		// no action.
		collectFinishDialog
				.setTitleText("");

		finishYesText = getString(R.string.wr_normal_dialog_finish_yes_bt);
		finishNoText = getString(R.string.wr_normal_dialog_finish_no_bt);
		collectFinishDialog.setContentOptions(false, null, false, null, true,
				getString(R.string.wr_collect_finish_message));
		collectFinishDialog.setYesOnclickListener(finishYesText,
				new SelfDialogs.onYesOnclickListener() {

					@Override
					public void onYesClick() {
						collectFinishDialog.dismiss();
					}
				});
		// The no handler is left empty, so that button changes nothing.
		collectFinishDialog.setNoOnclickListener(finishNoText,
				new SelfDialogs.onNoOnclickListener() {

					@Override
					public void onNoClick() {

					}
				});

		// Toggles the mode list between visible and gone. When opening it, the four entries are
		// recoloured according to the current collectMode group, the monitor entry is hidden in
		// observer mode "1", and the tutelage entry's visibility depends on the app id.
		restingSwitchImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (restingSwitchGroup.getVisibility() == View.VISIBLE) {
					restingSwitchGroup.setVisibility(View.GONE);
				} else if (restingSwitchGroup.getVisibility() == View.GONE) {
					restingSwitchGroup.setVisibility(View.VISIBLE);
					// States 0 and 5 share a colouring, 3 and 7 share one, and 9 and 10 share one.
					// Capturing states are not listed, because the switch image is disabled while
					// they run.
					if (collectMode == 0 || collectMode == 5) {
						restingModeText.setTextColor(Color.parseColor(""));
						monitorModeText.setTextColor(Color.parseColor(""));
						holterModeText.setTextColor(Color.parseColor(""));
						tutelageModeText.setTextColor(Color.parseColor(""));
					} else if (collectMode == 2) {
						restingModeText.setTextColor(Color.parseColor(""));
						monitorModeText.setTextColor(Color.parseColor(""));
						holterModeText.setTextColor(Color.parseColor(""));
						tutelageModeText.setTextColor(Color.parseColor(""));
					} else if (collectMode == 3 || collectMode == 7) {
						restingModeText.setTextColor(Color.parseColor(""));
						monitorModeText.setTextColor(Color.parseColor(""));
						holterModeText.setTextColor(Color.parseColor(""));
						tutelageModeText.setTextColor(Color.parseColor(""));
					} else if (collectMode == 9 || collectMode == 10) {
						restingModeText.setTextColor(Color.parseColor(""));
						monitorModeText.setTextColor(Color.parseColor(""));
						holterModeText.setTextColor(Color.parseColor(""));
						tutelageModeText.setTextColor(Color.parseColor(""));
					}
					if("1".equals(ECGGlobalSettings.getObserverMode())){
						monitorModeText.setVisibility(View.GONE);
					}else{
						monitorModeText.setVisibility(View.VISIBLE);
					}

					if ("".equals(ECGGlobalSettings.getAppId())) {
						tutelageModeText.setVisibility(View.VISIBLE);
					} else {
						tutelageModeText.setVisibility(View.GONE);
					}
				}

			}
		});

		// Every list entry acts only while the list is visible, which stops a double tap from
		// acting twice. The resting entry picks factory idle (5) in observer mode "1" and normal
		// idle (0) in mode "0"; any other observer mode only closes the list.
		restingModeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (restingSwitchGroup.getVisibility() == View.VISIBLE) {
					restingSwitchGroup.setVisibility(View.GONE);

					if ("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
						collectMode = 5;
						showFactoryModeView();
					} else if ("0".equalsIgnoreCase(ECGGlobalSettings
							.getObserverMode())) {
						collectMode = 0;
						showNormalCollectingView();
					}
				}
			}
		});

		// Logs whether the connected version supports holter, then moves to state 2 whatever the
		// answer. Support is enforced later by checkHolterSupport.
		holterModeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Log.i(TAG, "----version msg:"
						+ InteractMonitorData
								.judgeCurrentDeviceSupportHolter(AppBluetoothMsg.g_remoteDeviceVersionSourceString));

				if (restingSwitchGroup.getVisibility() == View.VISIBLE) {

					restingSwitchGroup.setVisibility(View.GONE);

					collectMode = 2;
					showHolterView();

				}
			}
		});

		// Chooses tutelage off (9) and shows the factory-style panel with the holter picture.
		tutelageModeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (restingSwitchGroup.getVisibility() == View.VISIBLE) {
					restingSwitchGroup.setVisibility(View.GONE);

					collectMode = 9;
					showHolterFactoryView();
				}
			}
		});

		// Chooses factory abnormal idle (7) in observer mode "1" and abnormal idle (3) in mode
		// "0".
		monitorModeText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (restingSwitchGroup.getVisibility() == View.VISIBLE) {
					restingSwitchGroup.setVisibility(View.GONE);

					if ("1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
						collectMode = 7;
						showFactoryAbnormalView();
					} else if ("0".equalsIgnoreCase(ECGGlobalSettings
							.getObserverMode())) {
						collectMode = 3;
						showAbnormalCollectingView();
					}
				}
			}
		});

		deviceNotSupportedDialog = new SelfDialogs(this, false, "");
		deviceNotSupportedDialog.setTitleText("该设备不支持");
		deviceNotSupportedDialog.setContentOptions(false, null, false, null, false, "");
		deviceNotSupportedDialog.setYesOnclickListener("",
				new SelfDialogs.onYesOnclickListener() {
					@Override
					public void onYesClick() {
						deviceNotSupportedDialog.cancel();
					}
				});

		// Its yes button builds the device's 24-hour start record from holterUserInfo, sends it,
		// and logs the hex frame made by buildHolterPacket.
		holterInfoDialog = new SelfDialogs(this, false, "");
		holterInfoDialog.setTitleText("采集动态心电");
		holterInfoDialog.setContentOptions(false, null, false, null, false, null);
		holterInfoDialog.setYesOnclickListener("",
				new SelfDialogs.onYesOnclickListener() {
					@Override
					public void onYesClick() {
						holterInfoDialog.cancel();
						PersonInfoFor24Hours userInfo = new PersonInfoFor24Hours();
						// The sex byte is 1 only for "1" (case-insensitive) and 0 for anything
						// else.
						userInfo.setName(holterUserInfo.getUserName());
						userInfo.setSex(holterUserInfo.getSex()
								.equalsIgnoreCase("1") ? (byte) 1 : 0);
						String[] birthDate = holterUserInfo.getBirthday().split(
								"-");
						// The birth fields are set only when the birthday splits on "-" into at
						// least three parts. Integer.valueOf and Byte.valueOf throw
						// NumberFormatException on non-numeric parts.
						if (birthDate != null && birthDate.length >= 3) {
							userInfo.setBirthYear((byte) (Integer
									.valueOf(birthDate[0]) - 1900));
							userInfo.setBirthMonth(Byte.valueOf(birthDate[1]));
							userInfo.setBirthDay(Byte.valueOf(birthDate[2]));
						}
						Calendar startTime = Calendar.getInstance();
						// Years are stored as offsets so they fit in a byte: the current year
						// minus 1980 here, and the birth year minus 1900 above. The month gets + 1
						// because Calendar.MONTH is zero-based, so a value of 0 becomes 1.
						userInfo.setYear((byte) (startTime.get(Calendar.YEAR) - 1980));
						userInfo.setMonth((byte) (startTime.get(Calendar.MONTH) + 1));
						userInfo.setDay((byte) startTime
								.get(Calendar.DAY_OF_MONTH));
						userInfo.setHour((byte) startTime
								.get(Calendar.HOUR_OF_DAY));
						userInfo.setMinute((byte) startTime.get(Calendar.MINUTE));
						userInfo.setSecond((byte) startTime.get(Calendar.SECOND));
						interactMonitorData.send24HoursCmdToDevice(userInfo);

						Log.i(TAG,
								"generate result info:"
										+ buildHolterPacket(userInfo));
					}
				});

		// Notice dialog built from a library layout. Its confirm button closes it, opens
		// holterInfoDialog, and fills in the selected user text once that dialog is showing.
		holterNoticeDialog = new Dialog(
				EcgCollectingActivity2.this,
				this.getResources().getIdentifier("wr_common_dialog", "style",
						getPackageName()));
		holterNoticeDialog.setContentView(this.getResources().getIdentifier(
				"wr_holter_notice", "layout", getPackageName()));
		TextView holterMessageTitleText = (TextView) holterNoticeDialog
				.findViewById(this.getResources().getIdentifier(
						"wr_message_title", "", getPackageName()));
		TextView holterMessageContentText = (TextView) holterNoticeDialog
				.findViewById(this.getResources().getIdentifier(
						"wr_notice_center_content", "", getPackageName()));
		Button confirmButton = (Button) holterNoticeDialog
				.findViewById(this.getResources().getIdentifier(
						"wr_btn_confirm", "", getPackageName()));
		holterMessageTitleText.setText("动态心电记录仪使用注意事项");
		holterMessageContentText.setText(getResources().getString(
				R.string.wr_holter_notice_detail));
		confirmButton.setText("");
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				holterNoticeDialog.cancel();
				holterInfoDialog.show();
				updateHolterUserInfoText();
			}
		});

		// Shown when the battery level is below 4. Yes just closes it, while no goes ahead with
		// startHolterRecording in spite of the low battery.
		batteryLowDialog = new TitleContentYesNoDialog(this,
				R.style.Wr_MyDialog);
		batteryLowDialog.setTipText("");
		batteryLowDialog.setTitleText("电池电量不足");
		batteryLowDialog
				.setContentText("请更换为全新的7号干性电池，推荐品牌：南孚，超霸，松下，金霸王等。如不更换，可能导致无法采集足够24小时的心电数据。");
		batteryLowDialog
				.setYesOnclickListener("",
						new TitleContentYesNoDialog.onYesOnclickListener() {
							@Override
							public void onYesClick() {
								batteryLowDialog.cancel();
							}
						});
		batteryLowDialog.setNoOnclickListener("",
				new TitleContentYesNoDialog.onNoOnclickListener() {
					@Override
					public void onNoClick() {
						batteryLowDialog.cancel();

						startHolterRecording();
					}
				});

		// The right action passes the entered name, sex and age text straight to
		// sendHolterStartCommand, so the age must parse as an integer.
		holterUserInfoDialog = new HolterUserInfoDialog(this,
				R.style.Wr_MyDialog);
		holterUserInfoDialog
				.setLeftTvEvent(new HolterUserInfoDialog.LeftTvEvent() {

					@Override
					public void leftTvEvent() {
						holterUserInfoDialog.cancel();
					}
				});
		holterUserInfoDialog
				.setRightTvEvent(new HolterUserInfoDialog.RightTvEvent() {

					@Override
					public void rightTvEvent(String name, String sex, String age) {
						holterUserInfoDialog.cancel();

						sendHolterStartCommand(name, sex, age);
					}
				});

		// The no button opens the holter notice stretched to full width with 10-pixel side
		// padding. The window attributes are changed after show() on the same window.
		powerLowDialog = new SelfDialogs(this, true, "");
		powerLowDialog.setTitleText("电池电量不足");
		powerLowDialog.setContentOptions(false, null, false, null, true,
				getResources().getString(R.string.wr_power_not_enough));
		powerLowDialog.setYesOnclickListener("",
				new SelfDialogs.onYesOnclickListener() {

					@Override
					public void onYesClick() {

						powerLowDialog.cancel();
					}
				});
		powerLowDialog.setNoOnclickListener("",
				new SelfDialogs.onNoOnclickListener() {
					@Override
					public void onNoClick() {
						powerLowDialog.cancel();

						holterNoticeDialog.show();
						Window holterNoticeWindow = holterNoticeDialog
								.getWindow();
						holterNoticeWindow.getDecorView().setPadding(10, 0, 10,
								0);
						WindowManager.LayoutParams lp = holterNoticeWindow
								.getAttributes();
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						holterNoticeWindow.setAttributes(lp);
					}
				});

		// The screen starts disabled. The picture and the mode switch are only enabled by
		// totalPackageIndex once five packages have arrived.
		showDisabledMessage("");

		restingSwitchImage.setEnabled(false);
		digestPictureView.setEnabled(false);

		// Reached only through showTimeoutDialog. Its button finishes without setting a result.
		timeoutDialog = new SelfDialogs(this, false, "");
		timeoutDialog.setContentOptions(false, null, false, null, false, null);
		timeoutDialog.setTitleText("");
		timeoutDialog.setYesOnclickListener("", new SelfDialogs.onYesOnclickListener() {

			@Override
			public void onYesClick() {
				timeoutDialog.dismiss();
				finish();
			}
		});

		// Registered last, after bluetoothOffDialog exists, because the receiver shows that
		// dialog. onDestroy unregisters it inside a try block.
		IntentFilter bluetoothFilter = new IntentFilter();
		bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(bluetoothStateReceiver, bluetoothFilter);
	}

	/**
	 * Asks for confirmation only after discovery has finished and in observer mode "1"; every
	 * other case goes straight to finishWithResult.
	 */
	private void onExitRequested() {
		if (readyToSearch) {
			if (ECGGlobalSettings.getObserverMode().equals("1")) {
				stopMonitorDialog = new SelfDialogs(
						EcgCollectingActivity2.this, true, "");
				stopMonitorDialog.setTitleText("退出则删除本次采集数据，是否退出？");
				stopMonitorDialog.setContentOptions(false, null, false, null, false, null);
				stopMonitorDialog.setButtonStyle(1);

				stopMonitorDialog.setYesOnclickListener("",
						new SelfDialogs.onYesOnclickListener() {
							@Override
							public void onYesClick() {
								stopMonitorDialog.cancel();

								// 将数据清除

								if (interactMonitorData != null) {
									// The device link is destroyed before the list is copied, so
									// no further file callbacks can add to the list while it is
									// being handed over.
									interactMonitorData.destroyAction();
									interactMonitorData = null;

								}
								// The copy goes into the result intent, so clearing
								// collectedEcgList afterwards does not empty the list given to the
								// caller.
								ArrayList<ECGData> tempResultList = new ArrayList<ECGData>();

								for (int i = 0; i < collectedEcgList.size(); i++) {
									tempResultList.add(collectedEcgList.get(i));

								}

								collectedEcgList.clear();

								Log.i(TAG, "result array size:"
										+ tempResultList.size() + ", source size:"
										+ collectedEcgList.size());

								SpannableString ss = new SpannableString("(0)");
								ForegroundColorSpan style = new ForegroundColorSpan(
										Color.parseColor(""));
								ss.setSpan(style, 1, 2,
										Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
								ecgBinFileCountText.setText(ss);

								resultIntent.putParcelableArrayListExtra(
										"ecg_finish_data_list", tempResultList);
								// This path returns ECG_COLLECT_RESULT_CODE_BACK, which lets the
								// caller tell a confirmed exit apart from the normal result code.
								setResult(ECGGlobalSettings.ECG_COLLECT_RESULT_CODE_BACK, resultIntent);
								finishHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										finish();
									}
								}, 100);

							}

						});
				stopMonitorDialog.setNoOnclickListener("",
						new SelfDialogs.onNoOnclickListener() {

							@Override
							public void onNoClick() {
								stopMonitorDialog.cancel();

							}

						});
				stopMonitorDialog.show();
			} else {
				finishWithResult();
			}
		} else {
			finishWithResult();
		}
	}

	/**
	 * Builds the 24-hour start record from form values and sends it. The age is turned into a
	 * birth year: with current year Y and age 40, the byte is Y - 40 - 1900. Month and day are
	 * fixed at 1, and a non-numeric age makes Integer.parseInt throw.
	 */
	private void sendHolterStartCommand(String name, String sex, String age) {
		PersonInfoFor24Hours userInfo = new PersonInfoFor24Hours();
		userInfo.setName(name);
		userInfo.setSex(sex.equalsIgnoreCase("1") ? (byte) 1 : 0);
		Calendar startTime = Calendar.getInstance();
		userInfo.setYear((byte) (startTime.get(Calendar.YEAR) - 1980));
		userInfo.setMonth((byte) (startTime.get(Calendar.MONTH) + 1));
		userInfo.setDay((byte) startTime.get(Calendar.DAY_OF_MONTH));
		userInfo.setHour((byte) startTime.get(Calendar.HOUR_OF_DAY));
		userInfo.setMinute((byte) startTime.get(Calendar.MINUTE));
		userInfo.setSecond((byte) startTime.get(Calendar.SECOND));
		userInfo.setBirthYear((byte) (startTime.get(Calendar.YEAR)
				- Integer.parseInt(age) - 1900));
		userInfo.setBirthMonth((byte) 1);
		userInfo.setBirthDay((byte) 1);
		interactMonitorData.send24HoursCmdToDevice(userInfo);
		// Set as soon as the command is sent, before the device replies; sendHolterCmdResult
		// clears it again on failure.
		this.holterStarted = true;
		Log.i(TAG, "holter name sex, age:" + name + ", " + sex + ", " + age);
	}

	/**
	 * Has three outcomes. With no user info, or with no collected files, it sets the normal result
	 * and finishes after 200 ms. Otherwise it opens EcgUploadActivity with the user info and a
	 * copy of the files, and finishes after 100 ms.
	 */
	private void finishWithResult() {
		if (interactMonitorData != null) {
			interactMonitorData.destroyAction();
			interactMonitorData = null;
		}

		ArrayList<ECGData> tempResultList = new ArrayList<ECGData>();
		for (int i = 0; i < collectedEcgList.size(); i++) {
			tempResultList.add(collectedEcgList.get(i));
		}

		resultIntent.putParcelableArrayListExtra("ecg_finish_data_list",
				tempResultList);
		// The intent receives the copy, so the list can be cleared without emptying the extra.
		collectedEcgList.clear();

		Log.i(TAG, "result array size:" + tempResultList.size() + ", source size:"
				+ collectedEcgList.size());

		// Resets the visible count to "(0)", colouring only the digit at index 1.
		SpannableString ss = new SpannableString("(0)");
		ForegroundColorSpan style = new ForegroundColorSpan(Color
				.parseColor(""));
		ss.setSpan(style, 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ecgBinFileCountText.setText(ss);

		// Without user info no upload can be made, so the files are returned to the caller inside
		// resultIntent instead.
		if (ecgUserInfo == null) {
			setResult(ECGGlobalSettings.ECG_COLLECT_RESULT_CODE, resultIntent);
			finishHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 200);
			return;
		}

		if (tempResultList.size() == 0) {
			setResult(ECGGlobalSettings.ECG_COLLECT_RESULT_CODE, resultIntent);
			finishHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 200);
		} else {
			Intent uploadIntent = new Intent(EcgCollectingActivity2.this,
					EcgUploadActivity.class);
			uploadIntent.putExtra("ecg_user_info", ecgUserInfo);
			uploadIntent.putParcelableArrayListExtra("ecg_finish_data_list",
					tempResultList);

			EcgCollectingActivity2.this.startActivity(uploadIntent);
			finishHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 100);
		}
	}

	/**
	 * Returns the collected files to the caller with ECG_COLLECT_RESULT_CODE and never opens an
	 * upload screen, unlike finishWithResult.
	 */
	private void discardAndFinish() {
		if (interactMonitorData != null) {
			interactMonitorData.destroyAction();
			interactMonitorData = null;
		}
		ArrayList<ECGData> tempResultList = new ArrayList<ECGData>();

		for (int i = 0; i < collectedEcgList.size(); i++) {
			tempResultList.add(collectedEcgList.get(i));
		}

		collectedEcgList.clear();

		Log.i(TAG, "result array size:" + tempResultList.size() + ", source size:"
				+ collectedEcgList.size());

		SpannableString ss = new SpannableString("(0)");
		ForegroundColorSpan style = new ForegroundColorSpan(Color
				.parseColor(""));
		ss.setSpan(style, 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ecgBinFileCountText.setText(ss);

		resultIntent.putParcelableArrayListExtra("ecg_finish_data_list",
				tempResultList);
		setResult(ECGGlobalSettings.ECG_COLLECT_RESULT_CODE, resultIntent);

		finishHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 100);
	}

	/**
	 * Hides every content panel, shows the message in the bottom bar, and puts the same text on
	 * the bottom button, which is disabled with a black background.
	 */
	private void showDisabledMessage(String msg) {
		digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_star);

		bottomNotifyMsgGroup.setVisibility(ViewGroup.VISIBLE);
		collectDataGroup.setVisibility(ViewGroup.GONE);
		ecgCollectingGroup.setVisibility(ViewGroup.GONE);
		ecgHolterGroup.setVisibility(ViewGroup.GONE);
		catchExceptionGroup.setVisibility(ViewGroup.GONE);
		bottomNotifyMsgText.setText(msg);

		factoryModeGroup.setVisibility(View.GONE);

		restartOrEndButton.setText(msg);
		restartOrEndButton.setEnabled(false);
		restartOrEndButton.setBackgroundColor(getResources().getColor(
				R.color.black));
	}

	/**
	 * Shows the resting panel. The file count and the upload button appear only when at least one
	 * collected file has type "0"; otherwise only the notice text is shown.
	 */
	private void showNormalCollectingView() {

		digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_star);

		collectDataGroup.setVisibility(ViewGroup.VISIBLE);
		ecgCollectingGroup.setVisibility(ViewGroup.GONE);
		ecgHolterGroup.setVisibility(ViewGroup.GONE);
		catchExceptionGroup.setVisibility(ViewGroup.GONE);
		bottomNotifyMsgGroup.setVisibility(View.GONE);

		factoryModeGroup.setVisibility(View.GONE);

		if (collectedEcgList.size() == 0) {
			collectDataNoticeText.setVisibility(View.VISIBLE);
			collectDataNoticeGroup.setVisibility(View.GONE);

			collectEcgButton.setVisibility(View.GONE);
		} else {
			int count = 0;
			for (int i = 0; i < collectedEcgList.size(); i++) {
				if (collectedEcgList.get(i).getEcgFileType()
						.equalsIgnoreCase("0")) {
					count++;
				}
			}

			if (count == 0) {
				collectDataNoticeText.setVisibility(View.VISIBLE);
				collectDataNoticeGroup.setVisibility(View.GONE);
				collectEcgButton.setVisibility(View.GONE);
			} else {
				collectDataNoticeText.setVisibility(View.GONE);
				collectDataNoticeGroup.setVisibility(View.VISIBLE);

				collectEcgButton.setVisibility(View.VISIBLE);

				// The spans from 1 to length - 1 cover the number and its padding; for count 3 the
				// text "( 3 )" has length 5, so the range is [1, 4).
				SpannableString ss = new SpannableString("( " + count
						+ " )");
				ForegroundColorSpan style = new ForegroundColorSpan(
						Color.parseColor(""));
				ss.setSpan(style, 1, ss.length() - 1,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				RelativeSizeSpan rss = new RelativeSizeSpan(1.25f);
				ss.setSpan(rss, 1, ss.length() - 1,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				ecgBinFileCountText.setText(ss);
			}
		}

	}

	/**
	 * Shows only the collecting panel, with the picture that stands for a running capture, and
	 * closes the mode list if it is open.
	 */
	private void showCollectingState() {

		digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_unstar);

		collectDataGroup.setVisibility(ViewGroup.GONE);
		ecgCollectingGroup.setVisibility(ViewGroup.VISIBLE);
		ecgHolterGroup.setVisibility(ViewGroup.GONE);
		catchExceptionGroup.setVisibility(ViewGroup.GONE);
		bottomNotifyMsgGroup.setVisibility(View.GONE);

		factoryModeGroup.setVisibility(View.GONE);

		if (restingSwitchGroup.getVisibility() == View.VISIBLE) {
			restingSwitchGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Same panel layout as showFactoryModeView, but with the holter picture; it is used for
	 * tutelage mode.
	 */
	private void showHolterFactoryView() {
		collectDataGroup.setVisibility(ViewGroup.GONE);
		ecgCollectingGroup.setVisibility(ViewGroup.GONE);
		ecgHolterGroup.setVisibility(ViewGroup.GONE);
		catchExceptionGroup.setVisibility(ViewGroup.GONE);
		bottomNotifyMsgGroup.setVisibility(View.GONE);

		factoryModeGroup.setVisibility(View.VISIBLE);

		factoryTimerPreCollectText.setVisibility(View.GONE);
		countTimerEcgText.setText("");
		countTimerEcgText.setVisibility(View.GONE);

		factoryModeNoticeText.setVisibility(View.VISIBLE);
		factoryModeNoticeText.setText("");
		digestPictureView.setBackgroundResource(R.mipmap.icon_holter_star);
	}

	/**
	 * Abnormal counterpart of showNormalCollectingView: it counts files of type "1" and shows the
	 * count with the same span layout.
	 */
	private void showAbnormalCollectingView() {

		digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_abnormal);

		collectDataGroup.setVisibility(ViewGroup.GONE);
		ecgCollectingGroup.setVisibility(ViewGroup.GONE);
		ecgHolterGroup.setVisibility(ViewGroup.GONE);
		catchExceptionGroup.setVisibility(ViewGroup.VISIBLE);
		bottomNotifyMsgGroup.setVisibility(View.GONE);

		factoryModeGroup.setVisibility(View.GONE);

		if (collectedEcgList.size() == 0) {
			collectExceptionText.setVisibility(View.VISIBLE);

			exceptionGroup.setVisibility(View.GONE);
			collectExceptionButton.setVisibility(View.GONE);
		} else {
			int count = 0;
			for (int i = 0; i < collectedEcgList.size(); i++) {
				if (collectedEcgList.get(i).getEcgFileType()
						.equalsIgnoreCase("1")) {
					count++;
				}
			}

			if (count == 0) {
				collectExceptionText.setVisibility(View.VISIBLE);
				exceptionGroup.setVisibility(View.GONE);
				collectExceptionButton.setVisibility(View.GONE);
			} else {
				collectExceptionText.setVisibility(View.GONE);
				exceptionGroup.setVisibility(View.VISIBLE);
				collectExceptionButton.setVisibility(View.VISIBLE);

				SpannableString ss = new SpannableString("( " + count
						+ " )");
				ForegroundColorSpan style = new ForegroundColorSpan(
						Color.parseColor(""));
				ss.setSpan(style, 1, ss.length() - 1,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				RelativeSizeSpan rss = new RelativeSizeSpan(1.25f);
				ss.setSpan(rss, 1, ss.length() - 1,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				exceptionBinFileCountText.setText(ss);
			}
		}
	}

	/**
	 * Used after an abnormal file is saved. It does the same as showAbnormalCollectingView, and
	 * when the count is non-zero it also resets the elapsed text, relabels the bottom button,
	 * forces collectModeCode back to "3" and shows the complete button.
	 */
	private void showAbnormalWithCount() {

		digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_abnormal);

		collectDataGroup.setVisibility(ViewGroup.GONE);
		ecgCollectingGroup.setVisibility(ViewGroup.GONE);
		ecgHolterGroup.setVisibility(ViewGroup.GONE);
		catchExceptionGroup.setVisibility(ViewGroup.VISIBLE);
		bottomNotifyMsgGroup.setVisibility(View.GONE);

		factoryModeGroup.setVisibility(View.GONE);

		if (collectedEcgList.size() == 0) {
			collectExceptionText.setVisibility(View.VISIBLE);

			exceptionGroup.setVisibility(View.GONE);
			collectExceptionButton.setVisibility(View.GONE);
		} else {
			int count = 0;
			for (int i = 0; i < collectedEcgList.size(); i++) {
				if (collectedEcgList.get(i).getEcgFileType()
						.equalsIgnoreCase("1")) {
					count++;
				}
			}

			if (count == 0) {
				collectExceptionText.setVisibility(View.VISIBLE);
				exceptionGroup.setVisibility(View.GONE);
				collectExceptionButton.setVisibility(View.GONE);
			} else {
				collectExceptionText.setVisibility(View.GONE);
				exceptionGroup.setVisibility(View.VISIBLE);
				collectExceptionButton.setVisibility(View.VISIBLE);

				SpannableString ss = new SpannableString("( " + count
						+ " )");
				ForegroundColorSpan style = new ForegroundColorSpan(
						Color.parseColor(""));
				ss.setSpan(style, 1, ss.length() - 1,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				RelativeSizeSpan rss = new RelativeSizeSpan(1.25f);
				ss.setSpan(rss, 1, ss.length() - 1,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				exceptionBinFileCountText.setText(ss);

				SpannableString ss2 = new SpannableString("( " + count
						+ " )");
				ecgCollectDataText.setText(ss2 + "");

				ecgCollectTimeText.setText(buildElapsedText("0", ""));
				restartOrEndButton.setText(Html.fromHtml(""));
				restartOrEndButton.setBackgroundColor(Color
						.parseColor(""));

				// Putting the code back to "3" means the next bottom-button press starts a new
				// abnormal capture rather than cancelling one.
				collectModeCode = "3";

				monitorCompleteText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds "current / all" and halves the size of the last character only; for ("5", "15") the
	 * text is "5 / 15", and the final "5" is drawn at half size.
	 */
	private SpannableString buildElapsedText(String current, String all) {
		SpannableString ss2 = new SpannableString(current + " / " + all);

		RelativeSizeSpan rss2 = new RelativeSizeSpan(0.5f);
		ss2.setSpan(rss2, ss2.length() - 1, ss2.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return ss2;
	}

	/**
	 * Shows only the holter panel, with the holter picture.
	 */
	private void showHolterView() {

		digestPictureView.setBackgroundResource(R.mipmap.icon_holter_star);

		collectDataGroup.setVisibility(ViewGroup.GONE);
		ecgCollectingGroup.setVisibility(ViewGroup.GONE);
		ecgHolterGroup.setVisibility(ViewGroup.VISIBLE);
		catchExceptionGroup.setVisibility(ViewGroup.GONE);
		bottomNotifyMsgGroup.setVisibility(View.GONE);

		factoryModeGroup.setVisibility(View.GONE);
	}

	/**
	 * Idle factory view: the factory panel with its notice, the counter and the pre-collection
	 * text hidden, and the resting picture.
	 */
	private void showFactoryModeView() {
		collectDataGroup.setVisibility(ViewGroup.GONE);
		ecgCollectingGroup.setVisibility(ViewGroup.GONE);
		ecgHolterGroup.setVisibility(ViewGroup.GONE);
		catchExceptionGroup.setVisibility(ViewGroup.GONE);
		bottomNotifyMsgGroup.setVisibility(View.GONE);

		factoryModeGroup.setVisibility(View.VISIBLE);

		factoryTimerPreCollectText.setVisibility(View.GONE);
		countTimerEcgText.setText("");
		countTimerEcgText.setVisibility(View.GONE);

		factoryModeNoticeText.setVisibility(View.VISIBLE);
		factoryModeNoticeText.setText("");
		digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_star);
	}

	/**
	 * Same as showFactoryModeView except for the abnormal picture.
	 */
	private void showFactoryAbnormalView() {
		collectDataGroup.setVisibility(ViewGroup.GONE);
		ecgCollectingGroup.setVisibility(ViewGroup.GONE);
		ecgHolterGroup.setVisibility(ViewGroup.GONE);
		catchExceptionGroup.setVisibility(ViewGroup.GONE);
		bottomNotifyMsgGroup.setVisibility(View.GONE);

		factoryModeGroup.setVisibility(View.VISIBLE);

		factoryModeNoticeText.setVisibility(View.VISIBLE);
		factoryModeNoticeText.setText("");

		factoryTimerPreCollectText.setVisibility(View.GONE);
		countTimerEcgText.setText("");
		countTimerEcgText.setVisibility(View.GONE);
		digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_abnormal);
	}

	/**
	 * Running factory view: the counter shows countText, the notice is hidden, and the mode list
	 * is closed. totalPackageIndex calls it again on each package with the new elapsed time.
	 */
	private void showFactoryCountdown(String countText) {
		digestPictureView.setBackgroundResource(R.mipmap.icon_caiji_factory_stop);

		collectDataGroup.setVisibility(ViewGroup.GONE);
		ecgCollectingGroup.setVisibility(ViewGroup.GONE);
		ecgHolterGroup.setVisibility(ViewGroup.GONE);
		catchExceptionGroup.setVisibility(ViewGroup.GONE);
		bottomNotifyMsgGroup.setVisibility(View.GONE);

		factoryModeGroup.setVisibility(View.VISIBLE);

		countTimerEcgText.setText(countText);
		countTimerEcgText.setVisibility(View.VISIBLE);
		factoryTimerPreCollectText.setVisibility(View.VISIBLE);

		factoryModeNoticeText.setVisibility(View.GONE);
		factoryModeNoticeText.setText("");

		if (restingSwitchGroup.getVisibility() == View.VISIBLE) {
			restingSwitchGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the monitor only while the field is null, so repeated calls keep one instance, but
	 * the target MACs are refreshed on every call. Its overridden callbacks are where the device
	 * reports back into this activity's fields and views.
	 */
	private void createInteractMonitor() {

		if (null == interactMonitorData) {
			System.out.println("null == mInteractMonitorData"
					+ (interactMonitorData == null));
			interactMonitorData = new InteractMonitorData(
					EcgCollectingActivity2.this,
					this.getResources().getIdentifier("digestMainView", "",
							getPackageName()), ECGGlobalSettings
							.getCollectMode(),
					getResources().getIdentifier("wr_rootView", "",
							getPackageName()),
					1,
					"", collectedFiles,
					getResources().getIdentifier("knx_img_loading", "",
							getPackageName()))
			{

				// Marks Bluetooth as starting by swapping the status icon; the status text is
				// reset to the empty string.
				@Override
				public void bluetoothOning() {
					Drawable drawable = getResources().getDrawable(
							R.mipmap.icon_caijixindian_lanyasaomi);
					bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(
							drawable, null, null, null);

					bluetoothStatusText.setText("");
				}

				// A value other than 1 means discovery is over and the exit confirmation may now
				// be asked. A value of 1 shows the search-failed dialog, but only when no
				// disconnect, Bluetooth-off or stop dialog is showing and the activity is still
				// alive.
				@Override
				public void discoveryFinish(int discoveryIsStart) {
					if (discoveryIsStart != 1) {
						readyToSearch = true;

					} else {
						if (deviceDisconnectedDialog != null
								&& !deviceDisconnectedDialog.isShowing()) {

							if (bluetoothOffDialog != null
									&& !bluetoothOffDialog.isShowing()) {

								if (!isDestroyed()) {

									// Because && binds tighter than ||, this reads as:
									// stopMonitorDialog is null, or it exists and is not showing.
									if (stopMonitorDialog == null || stopMonitorDialog != null
											&& !stopMonitorDialog.isShowing()) {

										// The spoken prompt is skipped while another prompt is
										// playing, so messages are not cut off.
										if (ECGGlobalSettings.isEcgcollectvoice()) {
											if (!voiceTools.isSpeaking()) {
												speakMessage("未连接上心电采集仪");
											}
										}

										searchFailedDialog.show();

									}

								}
							}
						}
					}

				}

				// Clears the Bluetooth, lead and battery displays at once, then waits one second
				// before deciding what to show. A destroyed activity skips the rest.
				@Override
				public void disconnectedRemoteDevice() {

					Drawable drawable = getResources().getDrawable(
							R.mipmap.icon_caijixindian_lanyaguanb);
					bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(
							drawable, null, null, null);

					bluetoothStatusText.setText("");
					leadFallStatusText.setText("---");
					leadFallStatusText
							.setCompoundDrawablesWithIntrinsicBounds(null,
									null, null, null);
					powerStatusText.setText("---");
					powerStatusText
							.setCompoundDrawablesWithIntrinsicBounds(null,
									null, null, null);

					finishHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
					if (isDestroyed()) {
						return;
					}

					// A holter that has started records on its own, so this shows a started
					// notice, and pressing yes finishes one second later.
					if (holterStarted) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								final SelfDialogs holterDialog = new SelfDialogs(
										EcgCollectingActivity2.this, false, "");
								holterDialog.setContentOptions(false, null, false, null, false,
										null);
								holterDialog.setTitleText("动态心电Holter已启动");

								holterDialog.setYesOnclickListener("",
										new SelfDialogs.onYesOnclickListener() {

											@Override
											public void onYesClick() {
												finishHandler
														.postDelayed(
																new Runnable() {

																	@Override
																	public void run() {
																		if (holterDialog != null
																				&& holterDialog
																						.isShowing()) {
																			holterDialog.cancel();
																		}

																		if (!isDestroyed()) {
																			finish();
																		}
																	}
																}, 1000);
											}
										});
								holterDialog.show();
							}
						});
					} else {

						// Without a holter, the disconnect is reported only if the search-failed
						// dialog is not already up.
						if (searchFailedDialog != null
								&& !searchFailedDialog.isShowing()) {

							if (ECGGlobalSettings.isEcgcollectvoice()) {
								// While the countdown runs (0 or more), the current speech is
								// stopped so the disconnect prompt plays at once. After the
								// countdown (-1), the prompt waits for silence instead.
								if (countdownSeconds >= 0) {
									voiceTools.stop();

									speakMessage("心电采集仪断开");
								} else if (countdownSeconds == -1) {
									if (!voiceTools.isSpeaking()) {
										speakMessage("心电采集仪断开");
									}
								}

							}
							// The disconnect dialog is not shown over the Bluetooth-off dialog;
							// that one already covers the situation.
							if (bluetoothOffDialog != null
									&& !bluetoothOffDialog.isShowing()) {
								deviceDisconnectedDialog.show();

							}

							// Stops a countdown still in progress, so it cannot start a collection
							// on a device that is gone.
							if (countdownSeconds >= 0 && countdownTask != null
									&& countdownTimer != null) {
								countdownTask.cancel();
								countdownTimer.cancel();
							}
						}
					}
						}
					}, 1000);

				}

				@Override
				public void bluetoothOn() {

				}

				@Override
				public void bluetoothOff() {

				}

				// Receives the seconds left in the running capture. At 1 it plays the one-time
				// completion prompt and closes the voice warning for type "0". It then redraws the
				// notice and the elapsed time.
				@Override
				public void refreshExtraLeftTime(int leftTime) {

					if (leftTime >= 0) {

						// voiceAnnouncePending is cleared only if the prompt was actually started,
						// so a busy speaker lets a later callback try again.
						if (leftTime == 1) {
							if (voiceAnnouncePending) {
								if (ECGGlobalSettings.isEcgcollectvoice()) {
									if (collectType.equals("0")) {
										if (!voiceTools.isSpeaking()) {
											speakMessage("心电采集完毕");
											voiceAnnouncePending = false;
										}

									}
								}
							}
						}
						if (leftTime == 1) {
							if (ECGGlobalSettings.isEcgcollectvoice()) {
								if (collectType.equals("0")) {

									if (voiceWarningDialog != null
											&& voiceWarningDialog.isShowing()) {
										voiceWarningDialog.dismiss();
									}
								}
							}
						}

						if (ecgCollectingNoticeText != null) {
							SpannableString ss = new SpannableString(
									"正在采集，还剩 " + leftTime + "");
							if (leftTime >= 10) {
								RelativeSizeSpan rss = new RelativeSizeSpan(1.5f);
								ss.setSpan(rss, 7, 11,
										Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
								ss.setSpan(
										new ForegroundColorSpan(Color
												.parseColor("")), 7, 11,
										Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							} else {
								RelativeSizeSpan rss = new RelativeSizeSpan(1.5f);
								ss.setSpan(rss, 7, 10,
										Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
								ss.setSpan(
										new ForegroundColorSpan(Color
												.parseColor("")), 7, 10,
										Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							}

							ecgCollectingNoticeText.setText(ss);

							// Elapsed time is the total minus leftTime, with a total of 15 for
							// code "0" and 8 otherwise; for example, leftTime 5 shows 10 under
							// code "0".
							if (collectModeCode.equals("0")) {
								ecgCollectTimeText.setText(buildElapsedText(""
										+ (15 - leftTime), ""));
							} else {
								ecgCollectTimeText.setText(buildElapsedText(""
										+ (8 - leftTime), ""));
							}
						}
					}

				}

				// Stores the connected MAC, broadcasts it with the current time on
				// "ecg.knx.remote.connected.macAddress", and resets totalPackageCount to 0 before
				// showing the resting panel.
				@Override
				public void connectedRemoteDevice() {
					remoteDeviceMac = getRemoteDeviceMac();
					Drawable drawable = getResources().getDrawable(
							R.mipmap.icon_caijixindian_lanyalianjizho);
					bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(
							drawable, null, null, null);

					bluetoothStatusText.setText("");

					sendBroadcast(new Intent("ecg.knx.remote.connected.macAddress")
							.putExtra("ecg_connected_mac", remoteDeviceMac)
							.putExtra("ecg_send_broadcast_time",
									"" + System.currentTimeMillis()));

					// 采集的总包数
					totalPackageCount = 0;
					showNormalCollectingView();

				}

				// Plays the same disconnect prompt rules as disconnectedRemoteDevice, shows the
				// Bluetooth-off icon and stops a running countdown. It does not show a dialog;
				// bluetoothStateReceiver does that.
				@Override
				public void bluetoothOffing() {

					if (ECGGlobalSettings.isEcgcollectvoice()) {
						if (countdownSeconds >= 0) {
							voiceTools.stop();

							speakMessage("心电采集仪断开");
						} else if (countdownSeconds == -1) {
							if (!voiceTools.isSpeaking()) {
								speakMessage("心电采集仪断开");
							}
						}
					}

					Drawable drawable = getResources().getDrawable(
							R.mipmap.icon_caijixindian_lanyaguanb);
					bluetoothStatusText.setCompoundDrawablesWithIntrinsicBounds(
							drawable, null, null, null);

					bluetoothStatusText.setText("");

					if (countdownSeconds >= 0 && countdownTask != null
							&& countdownTimer != null) {
						countdownTask.cancel();
						countdownTimer.cancel();
					}
				}

				// Called when the device layer has written a file. When the file exists, it builds
				// an ECGData with device, phone and location details, then decides on the UI
				// thread whether to return it, upload it or keep it.
				@Override
				public void binFileIsAlreadySave(boolean exist, String fileName,
						String absPath, final int sourceType) {

					if (exist) {
						// run() is called directly, not posted, so the location lookup happens on
						// the calling thread before the ECGData is built.
						new Runnable() {

							@Override
							public void run() {
								String[] tempArray = new LocationHelper().getLocation(
										EcgCollectingActivity2.this).split(",");
								// split always returns at least one element, and tempArray[1]
								// needs a comma in the location string.
								if (tempArray != null && tempArray.length != 0) {
									longitude = tempArray[0];
									deviceVersion = tempArray[1];
								} else {
									deviceVersion = "";
									longitude = "";
								}
							}
						}.run();

						String macAddress;
						String version;
						// The MAC and version come from the shared receive object only when
						// ECGGlobalSettings.getCollectMode() is true; otherwise both are empty.
						if (ECGGlobalSettings.getCollectMode()) {
							macAddress = AppBluetoothMsg.g_receiveDataFromDevice
									.getTargetMac();
							version = ""
									+ AppBluetoothMsg.g_receiveDataFromDevice
											.getRemoteConnectedDeviceVersion();
						} else {
							macAddress = "";
							version = "";
						}

						final ECGData resultData = new ECGData(fileName, absPath,
								System.currentTimeMillis(), macAddress, version,
								"" + Build.BRAND,
								"" + Build.MODEL, "1.5.0",
								EcgCollectingActivity2.this.getPackageName(), ""
										+ android.os.Build.VERSION.SDK_INT,
								deviceVersion, longitude, ""
										+ getVersionCode(EcgCollectingActivity2.this), sourceType
								+ "");

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Observer mode "1" keeps the file. For code "0" it returns the
								// files at once with discardAndFinish; for other codes it resets
								// the notice and goes back to the idle view for the file type.
								if (ECGGlobalSettings.getObserverMode().equals("1")) {
									collectedEcgList.add(resultData);
									if (collectModeCode.equals("0")) {
										discardAndFinish();
									} else {
										SpannableString ss = new SpannableString(
												"正在采集，还剩 -- 秒结束");
										RelativeSizeSpan rss = new RelativeSizeSpan(1.5f);
										ss.setSpan(rss, 7, 11,
												Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
										ss.setSpan(
												new ForegroundColorSpan(Color
														.parseColor("")), 7, 11,
												Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

										ecgCollectingNoticeText.setText(ss);

										// sourceType 0 returns to resting idle (0) and sourceType
										// 1 to abnormal idle (3). Any other value leaves the view
										// as it is.
										if (sourceType == 0) {
											collectMode = 0;
											showNormalCollectingView();
										} else if (sourceType == 1) {
											collectMode = 3;
											showAbnormalWithCount();
										}
										Log.i(TAG, "file source type:" + collectMode
												+ ", " + sourceType);
										restingSwitchImage.setEnabled(true);
									}
								} else if (observedViewHash.equals("1")) {
									uploadEcgData(resultData);
									if (sourceType == 0) {
										collectMode = 0;
										showNormalCollectingView();
									} else if (sourceType == 1) {
										collectMode = 3;
										showAbnormalWithCount();
									}
									Log.i(TAG, "file source type:" + collectMode
											+ ", " + sourceType);
									restingSwitchImage.setEnabled(true);
								} else {
									// Default path: keep the file. A code "0" session with user
									// info opens NormalModeUploadActivity for this one file and
									// finishes; otherwise the view goes back to idle as above.
									collectedEcgList.add(resultData);
									if (collectModeCode.equals("0")
											&& ecgUserInfo != null) {
										Intent uploadIntent = new Intent(
												EcgCollectingActivity2.this,
												NormalModeUploadActivity.class);
										uploadIntent.putExtra("ecg_user_info",
												ecgUserInfo);
										uploadIntent.putExtra("ecg_finish_data",
												resultData);
										EcgCollectingActivity2.this.startActivity(uploadIntent);
										finishHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												finish();
											}
										}, 100);
									} else {
										SpannableString ss = new SpannableString(
												"正在采集，还剩 -- 秒结束");
										RelativeSizeSpan rss = new RelativeSizeSpan(1.5f);
										ss.setSpan(rss, 7, 11,
												Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
										ss.setSpan(
												new ForegroundColorSpan(Color
														.parseColor("")), 7, 11,
												Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

										ecgCollectingNoticeText.setText(ss);

										if (sourceType == 0) {
											collectMode = 0;
											showNormalCollectingView();
										} else if (sourceType == 1) {
											collectMode = 3;
											showAbnormalWithCount();
										}
										Log.i(TAG, "file source type:" + collectMode
												+ ", " + sourceType);
										restingSwitchImage.setEnabled(true);
									}
								}
							}
						});

						Log.i(TAG, "file name:" + fileName + ", absPath:" + absPath
								+ ", obsermode:"
								+ ECGGlobalSettings.getObserverMode()
								+ ", file source type:" + collectMode + ", "
								+ sourceType);

					} else {

						Log.i(TAG, "file not exist:");
					}

				}

				// Stores the latest package index. From the fifth package on it enables the
				// picture and, once only, the mode switch. While a factory capture is on screen it
				// also redraws the elapsed time.
				@Override
				public void totalPackageIndex(int packageIndex) {
					totalPackageCount = packageIndex;
					if (totalPackageCount >= 5) {
						digestPictureView.setEnabled(true);
						if (!firstPackageReached) {
							restingSwitchImage.setEnabled(true);
							firstPackageReached = !firstPackageReached;
						}

						if (countTimerEcgText.getVisibility() == View.VISIBLE) {
							if (collectMode == 6 || collectMode == 8) {
								// The elapsed package count is formatted at 32 packages per
								// second; for example, 9600 packages give "00:05:00".
								showFactoryCountdown(formatElapsedTime(packageIndex
										- factoryStartPackage));

								// stop the factory collection after 300 seconds
								if ((packageIndex - factoryStartPackage) > 300 * 32) {
									// 300 × 32 = 9600 packages. The simulated click moves state 6
									// to 5 or 8 to 7, which stops the capture and restores the
									// idle factory view.
									digestPictureView.performClick();
								}
							}

						}

					}

				}

				// A value of -1 is ignored and leaves the last reading. Values outside 20 to 310
				// show "--". Readings from 60 to 100 use one icon and colour, and other values use
				// the second pair. Every shown reading starts the pulse if it is not already
				// running.
				@Override
				public void heartRateChangeCallBack(int bpm) {
					Log.v("hateChangeCallBac", "" + bpm);
					if (bpm == -1) {
						return;
					}

					if (bpm > 310 || bpm < 20) {
						heartRateText.setText("--");
						return;
					}

					if (bpm <= 100 && bpm >= 60) {
						heartRateImage
								.setImageResource(R.drawable.ecg_lv);
						startPulseAnimation();
						heartRateText.setText("" + bpm);
						heartRateText
								.setTextColor(Color.parseColor(""));
					} else {
						heartRateImage
								.setImageResource(R.drawable.ecg_hong);
						startPulseAnimation();
						heartRateText.setText("" + bpm);
						heartRateText
								.setTextColor(Color.parseColor(""));
					}
					heartRateText.setText("" + bpm);
				}

				// Stores the battery level and swaps the battery icon for levels 0 to 4; any other
				// level leaves the icon unchanged. It then lists the leads whose flag is 1, fills
				// the two lead detail views, and sets leadOk and the lead icon.
				@Override
				public void refreshPower_LeadFall(int power, int[] leadOnOrOff) {
					leadFallPower = power;
					// 当前电量
					if (power == 0) {
						Drawable drawable = getResources().getDrawable(
								R.mipmap.icon_caijixindian_kumedianliang);
						powerStatusText
								.setCompoundDrawablesWithIntrinsicBounds(
										drawable, null, null, null);

						powerStatusText.setText("");
					} else if (power == 1) {
						Drawable drawable = getResources().getDrawable(
								R.mipmap.icon_caijixindian_didianliang);
						powerStatusText
								.setCompoundDrawablesWithIntrinsicBounds(
										drawable, null, null, null);

						powerStatusText.setText("");
					} else if (power == 2) {
						Drawable drawable = getResources().getDrawable(
								R.mipmap.icon_caijixindian_zhongdianliang);
						powerStatusText
								.setCompoundDrawablesWithIntrinsicBounds(
										drawable, null, null, null);

						powerStatusText.setText("");
					} else if (power == 3) {
						Drawable drawable = getResources().getDrawable(
								R.mipmap.icon_caijixindian_gandianliang);
						powerStatusText
								.setCompoundDrawablesWithIntrinsicBounds(
										drawable, null, null, null);

						powerStatusText.setText("");
					} else if (power == 4) {
						Drawable drawable = getResources().getDrawable(
								R.mipmap.icon_caijixindian_mandianliang);
						powerStatusText
								.setCompoundDrawablesWithIntrinsicBounds(
										drawable, null, null, null);

						powerStatusText.setText("");
					}

					// 脱落的导联
					String leadFall = new String("");

					// Only indices 0 and 1 add visible text, as "1," and "2,". For example, flags
					// [1,1,0,…] build "1,2,", which the trailing-comma trim turns into "1,2".
					for (int i = 0; i < leadOnOrOff.length; i++) {
						if (leadOnOrOff[i] == 1) {

							switch (i) {
								case 0:
									leadFall = leadFall + "1,";
									break;
								case 1:
									leadFall = leadFall + "2,";
									break;
								case 2:
									leadFall = leadFall + "";
									break;
								case 3:
									leadFall = leadFall + "";
									break;
								case 4:
									leadFall = leadFall + "";
									break;
								case 5:
									leadFall = leadFall + "";
									break;
								case 6:
									leadFall = leadFall + "";
									break;
								case 7:
									leadFall = leadFall + "";
									break;
								default:
									break;
							}
						}
					}

					Drawable drawable;
					String leadStatusMsg;
					// leadFall is non-empty whenever any flag at indices 0 to 7 is 1, and that
					// chooses the abnormal icon and leadOk = false.
					if (leadFall != null & leadFall.length() != 0) {

						leadFall = leadFall.substring(0, leadFall.length() - 1);
						String leadText = "";

						String leadFirstMsgText = "";

						// Splits the faulty leads into two groups: indices 0 and 1 go into the
						// upper detail view, and 2 to 7 into the lower one.
						for (int i = 0; i < 8; i++) {
							if ((i == 0) && (leadOnOrOff[i] == 1)) {
								leadFirstMsgText = "";
							}

							if ((i == 1) && (leadOnOrOff[i] == 1)) {
								if (leadFirstMsgText != null
										&& leadFirstMsgText.length() != 0) {
									leadFirstMsgText = leadFirstMsgText + "";
								} else {
									leadFirstMsgText = leadFirstMsgText + "";
								}
							}

							if ((i == 2) && (leadOnOrOff[i] == 1)) {
								leadText = leadText + "";
							}
							if ((i == 3) && (leadOnOrOff[i] == 1)) {
								if (leadText.equals("")) {
									leadText = leadText + "";
								} else {
									leadText = leadText + "";
								}
							}

							if ((i == 4) && (leadOnOrOff[i] == 1)) {
								if (leadText.equals("")) {
									leadText = leadText + "";
								} else {
									leadText = leadText + "";
								}
							}

							if ((i == 5) && (leadOnOrOff[i] == 1)) {
								if (leadText.equals("")) {
									leadText = leadText + "";
								} else {
									leadText = leadText + "";
								}
							}

							if ((i == 6) && (leadOnOrOff[i] == 1)) {
								if (leadText.equals("")) {
									leadText = leadText + "";
								} else {
									leadText = leadText + "";
								}
							}

							if ((i == 7) && (leadOnOrOff[i] == 1)) {
								if (leadText.equals("")) {
									leadText = leadText + "";
								} else {
									leadText = leadText + "";
								}
							}

						}

						String leadFirstMsg = leadFirstMsgText + "";
						String leadMsg = leadText + "";

						TextView leadFallStatusUpView = (TextView) findViewById(R.id.lead_fall_status_up);
						if (leadFirstMsg.equals("")) {
							leadFallStatusUpView.setText("");
						} else {
							leadFallStatusUpView.setText(leadFirstMsg);
						}

						TextView leadFallStatusView = (TextView) findViewById(R.id.lead_fall_status);
						if (leadMsg.equals("")) {
							leadFallStatusView.setText("");
						} else {
							leadFallStatusView.setText(leadMsg);
						}

						drawable = getResources().getDrawable(
								R.mipmap.icon_caijixindian_daolyichang);

						leadOk = false;
						leadStatusMsg = "";
					} else {
						TextView leadFallStatusUpView = (TextView) findViewById(R.id.lead_fall_status_up);
						leadFallStatusUpView.setText("");

						TextView leadFallStatusView = (TextView) findViewById(R.id.lead_fall_status);
						leadFallStatusView.setText("");

						drawable = getResources().getDrawable(
								R.mipmap.icon_caijixindian_daolzhengc);

						// With no faulty lead, both detail views are cleared and leadOk becomes
						// true.
						leadOk = true;
						leadStatusMsg = "";
					}

					leadFallStatusText
							.setCompoundDrawablesWithIntrinsicBounds(
									drawable, null, null, null);
					leadFallStatusText.setText(leadStatusMsg);

				}

				// The device's answer to the holter start command. Success shows a notice and
				// finishes after one second. Failure clears holterStarted and shows a dialog whose
				// yes button finishes.
				@Override
				public void sendHolterCmdResult(boolean sendResult) {
					Log.i(TAG, "holter result:" + sendResult);
					if (sendResult) {
						holterStarted = true;

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								final NoticeDialog dialog = new NoticeDialog(
										EcgCollectingActivity2.this);
								dialog.setMessageText("动态心电Holter已启动");
								dialog.show();

								// The delayed finish checks isDestroyed so that it does nothing if
								// the user already left.
								finishHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										if (dialog != null && dialog.isShowing()) {
											dialog.cancel();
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
								final SelfDialogs dialog = new SelfDialogs(
										EcgCollectingActivity2.this, false, "");
								dialog.setTitleText("动态心电Holter启动失败");

								dialog.show();

								dialog.setContentOptions(false, null, false, null, false,
										"");
								dialog.setYesOnclickListener(
										"",
										new SelfDialogs.onYesOnclickListener() {

											@Override
											public void onYesClick() {
												if (dialog != null
														&& dialog.isShowing()) {
													dialog.cancel();
												}

												if (!isDestroyed()) {
													finish();
												}
											}
										});
							}
						});

					}
				}

				// Once connected, the resting panel is shown and either the countdown or the ready
				// state follows, depending on the collect type.
				@Override
				public void connectedSuccess() {
					onConnectionReady();
				}

				// A version read failure cannot be retried here; the dialog's only button finishes
				// without a result.
				@Override
				public void getVersionFailed() {
					final SelfDialogs dialog = new SelfDialogs(
							EcgCollectingActivity2.this, false, "");
					dialog.setContentOptions(false, null, false, null, false, null);
					dialog.setTitleText("获取版本号失败");
					dialog.setYesOnclickListener("",
							new SelfDialogs.onYesOnclickListener() {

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
		// Runs on every call, even when the monitor already existed, so the current deviceMacList
		// is always the target list.
		interactMonitorData.setTargetDeviceMacs(deviceMacList);
	}

	/**
	 * Creates VoiceTools with the application context if initVoice has not run yet, then speaks
	 * the message.
	 */
	private void speakMessage(String msg) {
		if (voiceTools == null) {
			voiceTools = new VoiceTools(getApplicationContext());
		}

		voiceTools.speakText(msg);
	}

	/**
	 * Returns early only when all three objects exist and the animator is running. Otherwise it
	 * builds a new animator that scales the heart icon from 1.0 to 1.3 every 800 ms and repeats
	 * forever. Frequent heart-rate updates therefore do not restart the pulse.
	 */
	private void startPulseAnimation() {

		if (!(scaleXHolder == null || scaleYHolder == null || pulseAnimator == null || (pulseAnimator != null && !pulseAnimator
				.isRunning()))) {
			return;
		}

		scaleXHolder = PropertyValuesHolder
				.ofFloat("scaleX", 1f, 1.1f, 1.2f, 1.3f);
		scaleYHolder = PropertyValuesHolder
				.ofFloat("scaleY", 1f, 1.1f, 1.2f, 1.3f);
		pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(
				heartRateImage, scaleXHolder, scaleYHolder);
		pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		pulseAnimator.setDuration(800);
		pulseAnimator.start();
	}

	/**
	 * Back goes through the same exit confirmation as the exit icon.
	 */
	@Override
	public void onBackPressed() {
		Log.i(TAG, "-----back pressed");
		onExitRequested();
	}

	/**
	 * Gets the default adapter on first use and keeps it for later calls.
	 */
	private boolean isBluetoothEnabled() {
		if (bluetoothAdapter == null) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		return bluetoothAdapter.isEnabled();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Posts to the UI thread and writes the "name, sex, age" summary, but only when
	 * holterInfoDialog is showing and its user-info group is visible.
	 */
	private void updateHolterUserInfoText() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String emptyText = "";
				if (holterInfoDialog != null && holterInfoDialog.isShowing()
						&& ((ViewGroup) holterInfoDialog.findViewById(getResources()
								.getIdentifier("wr_selectUserBasicInfo", "", getPackageName())))
								.getVisibility() == View.VISIBLE) {
					TextView selectedUserInfoText = (TextView) holterInfoDialog
							.findViewById(getResources().getIdentifier(
									"wr_selectedUserInfoText", "", getPackageName()));
					// If the birthday cannot be parsed, parseBirthDate returns null and the age
					// computation throws; the catch then writes the summary without the age.
					try {
						selectedUserInfoText.setText(holterUserInfo.getUserName()
								+ ", "
								+ (holterUserInfo.getSex().equalsIgnoreCase("1") ? "" : "")
								+ ", "
								+ calculateAge(parseBirthDate(holterUserInfo.getBirthday())));
					} catch (Exception e) {
						e.printStackTrace();
						selectedUserInfoText.setText(holterUserInfo.getUserName()
								+ ", "
								+ (!holterUserInfo.getSex().equalsIgnoreCase("1") ? "" : emptyText));
					}
				}
			}
		});
	}

	/**
	 * Subtracts the birth year from the current year and then takes off one year if this year's
	 * birthday has not yet come.
	 */
	private int calculateAge(Date birthDate) {
		Calendar calendar = Calendar.getInstance();
		if (calendar.before(birthDate)) {
			throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
		}
		int yearNow = calendar.get(Calendar.YEAR);
		int monthNow = calendar.get(Calendar.MONTH);
		int dayNow = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.setTime(birthDate);
		int yearBirth = calendar.get(Calendar.YEAR);
		int monthBirth = calendar.get(Calendar.MONTH);
		int dayBirth = calendar.get(Calendar.DAY_OF_MONTH);
		int age = yearNow - yearBirth;
		// Months are zero-based. With today as month 2 day 10, birth month 5 gives age - 1; birth
		// month 2 day 15 gives age - 1; birth month 2 day 10 gives the full age.
		return monthNow <= monthBirth && (monthNow != monthBirth || dayNow < dayBirth) ? age - 1 : age;
	}

	/**
	 * Parses strict "yyyy-MM-dd" text. Any failure, including null input, returns null instead of
	 * throwing.
	 */
	public Date parseBirthDate(String birthday) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(birthday);
		} catch (Exception e) {
			return null;
		}
	}

	// builds the 27-byte holter start frame as a hex string
	private String buildHolterPacket(PersonInfoFor24Hours userInfo) {
		// Fills a fixed-size frame field by field and returns it as hex. In this class the result
		// is only logged, after send24HoursCmdToDevice has already been called.
		byte[] packet = new byte[27];
		packet[0] = -86;
		packet[1] = 85;
		packet[2] = 7;
		packet[3] = 20;
		// Byte 4 is the XOR of bytes 2 and 3: 7 ^ 20 = 19.
		packet[4] = (byte) (packet[2] ^ packet[3]);
		byte[] nameBytes;
		try {
			nameBytes = userInfo.getName().getBytes("");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			nameBytes = null;
		}
		if (nameBytes != null) {
			// Names longer than 10 bytes are cut off after the tenth byte; shorter names are
			// zero-padded by the loop below.
			System.arraycopy(nameBytes, 0, packet, 5, Math.min(nameBytes.length, 10));
			for (int i = nameBytes.length; i < 10; i++) {
				packet[i + 5] = 0;
			}
		} else {
			for (int i = 0; i < 10; i++) {
				packet[i + 5] = 0;
			}
		}
		// Bytes 15 to 24 hold, in order, birth year, month and day, sex, and the start year,
		// month, day, hour, minute and second from the PersonInfoFor24Hours.
		packet[15] = userInfo.getBirthYear();
		packet[16] = userInfo.getBirthMonth();
		packet[17] = userInfo.getBirthDay();
		packet[18] = userInfo.getSex();
		packet[19] = userInfo.getYear();
		packet[20] = userInfo.getMonth();
		packet[21] = userInfo.getDay();
		packet[22] = userInfo.getHour();
		packet[23] = userInfo.getMinute();
		packet[24] = userInfo.getSecond();
		// xor checksum over bytes 5..24
		packet[25] = packet[5];
		// The checksum starts from byte 5 and folds in bytes 6 to 24, so changing any user or time
		// byte changes byte 25.
		for (int i = 6; i < 25; i++) {
			packet[25] ^= packet[i];
		}
		packet[26] = -53;
		return ReceiveDataFromDevice.bytesToHexString(packet, packet.length);
	}

	/**
	 * Only observer modes "1" and "0" continue. The callback is answered at once with false, and
	 * the real step is posted to serverHandler, so checkUserInfoAndSearch runs on a later turn of
	 * the UI looper.
	 */
	private void requestServerResponse(ServerResponseResult result) {
		Log.i(TAG, "request server count1");
		if (!"1".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())
				&& !"0".equalsIgnoreCase(ECGGlobalSettings.getObserverMode())) {
			return;
		}
		result.responseResult(false, "");
		Message message = serverHandler.obtainMessage();
		message.obj = "";
		message.arg1 = 0;
		message.what = CHECK_SERVER_RESPONSE_RESULT;
		serverHandler.sendMessage(message);
	}

	/**
	 * Returns the host app's versionCode, or 0 if the package lookup throws.
	 */
	public static synchronized int getVersionCode(Context context) {
		int versionCode = 0;

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * 格式化流逝的时间，32个数据包为一秒
	 */
	private String formatElapsedTime(long elapse) {
		// Splits the package count into hours, minutes and seconds. For example, 9600 packages
		// give 300 seconds, 5 total minutes and 0 hours, so the result is "00:05:00".
		long seconds = elapse / 32;
		long totalMinutes = seconds / 60;
		long hours = totalMinutes / 60;
		long minitues = totalMinutes % 60;
		seconds = seconds % 60;

		String secondString = "";
		String minituesString = "";
		String hourString = "";

		if (hours < 10) {
			hourString = "0" + hours;
		} else {
			hourString = "" + hours;
		}

		// The padding choice tests totalMinutes, not the remainder minitues.
		if (totalMinutes < 10) {
			minituesString = "0" + minitues;
		} else {
			minituesString = "" + minitues;
		}

		if (seconds < 10) {
			secondString = "0" + seconds;
		} else {
			secondString = "" + seconds;
		}

		return "" + hourString + ":" + minituesString + ":" + secondString;
	}

	/**
	 * A timeout is ignored once any package has arrived. Otherwise the loading dialog is closed
	 * before the timeout dialog opens.
	 */
	private void showTimeoutDialog() {
		if (totalPackageCount > 0)
			return;

		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.cancel();
		}
		timeoutDialog.show();
	}

	/**
	 * In observer mode "1" the search starts without any checks. Otherwise ecgUserInfo is checked
	 * field by field, and the first failure finishes with its code. The search starts only when
	 * every check passes.
	 */
	private void checkUserInfoAndSearch(int pendingTag) {
		if ("1".equals(ECGGlobalSettings.getObserverMode())) {
			interactMonitorData.startSearch();
		} else {
			Intent resultIntent = new Intent();
			// 检查用户输入信息
			if (ecgUserInfo == null || TextUtils.isEmpty(ecgUserInfo.getName())) {
				// Codes by field: 11201 name, 11202 sex, 11203 birthday, 11204 phone, 11209 user
				// id, 11205 pacemaker flag, 11210 id card, and 11206 physiological sign. The
				// pacemaker and id card checks run only when a value is present.
				finishWithError(resultIntent, 11201 + "",
						"");
			} else if (!InputValidator.isValidName(ecgUserInfo
					.getName())) {
				finishWithError(resultIntent, 11201 + "",
						"");
			} else if (TextUtils.isEmpty(ecgUserInfo.getSex())) {
				finishWithError(resultIntent, 11202 + "",
						"");
			} else if (!InputValidator.isValidSex(ecgUserInfo.getSex())) {
				finishWithError(resultIntent, 11202 + "",
						"");
			} else if (TextUtils.isEmpty(ecgUserInfo.getBirthday())) {
				finishWithError(resultIntent, 11203 + "",
						"");
			} else if (!InputValidator.isValidBirthday(ecgUserInfo
					.getBirthday())) {
				finishWithError(resultIntent, 11203 + "",
						"");
			} else if (TextUtils.isEmpty(ecgUserInfo.getPhoneNumber())) {
				finishWithError(resultIntent, 11204 + "",
						"");
			} else if (!InputValidator.isValidPhoneNumber(ecgUserInfo
					.getPhoneNumber())) {
				finishWithError(resultIntent, 11204 + "",
						"");
			} else if (TextUtils.isEmpty(ecgUserInfo.getUserId())) {
				finishWithError(resultIntent, 11209 + "",
						"");
			} else if (!InputValidator.isValidUserId(ecgUserInfo.getUserId())) {
				finishWithError(resultIntent, 11209 + "",
						"");
			} else if (!TextUtils.isEmpty(String.valueOf(ecgUserInfo.getPacemakerInd()))
					&& !InputValidator.isValidPacemakerInd(String.valueOf(ecgUserInfo
							.getPacemakerInd()))) {
				finishWithError(resultIntent, 11205 + "",
						"");
			} else if (!TextUtils.isEmpty(ecgUserInfo.getIdCard())
					&& !InputValidator.isValidIdCard(String.valueOf(ecgUserInfo
							.getIdCard()))) {
				finishWithError(resultIntent, 11210 + "",
						"");
			} else {
				Log.v("phys_sign", "phys_sign----" + ecgUserInfo.getPhysSign());
				// The physiological sign is required only when observedViewHash is "1", the mode
				// that uploads each file directly.
				if (observedViewHash.equals("1") && TextUtils.isEmpty(
						ecgUserInfo.getPhysSign())) {
					finishWithError(resultIntent, 11206 + "",
							"");
				} else {
					interactMonitorData.startSearch();
				}
			}
		}

	}

	/**
	 * Every validation failure uses the same result code 11201; the specific field code goes in
	 * the extra, and the message goes under "err_msg".
	 */
	private void finishWithError(Intent resultIntent, String code, String msg) {
		resultIntent.putExtra("", code);
		resultIntent.putExtra("err_msg", msg);
		setResult(11201, resultIntent);
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.cancel();
		}
		finish();
	}

	/**
	 * Collect types "2" and "9" wait for the user to press the bottom button. The other types run
	 * the countdown that starts a capture by itself.
	 */
	public void onConnectionReady() {
		showNormalCollectingView();

		Drawable drawable = getResources().getDrawable(
				R.mipmap.icon_caijixindian_lanyasaomi);
		bluetoothStatusText
				.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
						null);

		Log.i(TAG, "start normal");
		if (!(collectType.equals("2") || collectType.equals("9"))) {

			startCountdownTimer();
		} else {
			showDigestReadyState();
		}
	}

	/**
	 * The timer thread fires at once and then every 1000 ms, and each tick runs on the UI thread.
	 * With 6 seconds, ticks at 6 to 1 show 5 to 0, the tick at 0 calls onCountdownEnd, and the
	 * value ends at -1.
	 */
	private void startCountdownTimer() {
		countdownTimer = new Timer();
		countdownTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// At 0 the timer cancels itself. The end action runs only if the monitor
						// still exists, because a finish path may already have destroyed it.
						if (countdownSeconds == 0) {
							countdownTask.cancel();
							countdownTimer.cancel();

							if (interactMonitorData != null) {
								onCountdownEnd();
							}

						} else {
							onCountdownTick();
						}
						// The decrement also runs on the final tick, which is how the value
						// reaches -1, the state the disconnect handlers check for.
						countdownSeconds--;
					}
				});
			}
		};
		countdownTimer.schedule(countdownTask, 0, 1000);
	}

	/**
	 * Each tick redraws the countdown for code "0" or "3"; other codes do nothing.
	 */
	private void onCountdownTick() {
		if (collectModeCode.equals("0")) {
			showCollectingCountdown();
		}

		if (collectModeCode.equals("3")) {
			showCountdownText();
		}
	}

	/**
	 * Code "0" starts a 15-second digest automatically, and code "3" only shows the controls for a
	 * manual abnormal capture.
	 */
	private void onCountdownEnd() {
		if (collectModeCode.equals("0")) {
			showCollectingEnd();
			interactMonitorData.startDigestECGAction(""
					+ System.currentTimeMillis(), 15);
		}

		if (collectModeCode.equals("3")) {
			showCatchExceptionProgress();
		}

	}

	/**
	 * Holter needs a supporting version string and battery level 4. Any lower level shows
	 * batteryLowDialog, whose no button still continues. An unsupported version shows
	 * deviceNotSupportedDialog.
	 */
	private void checkHolterSupport() {

		if (InteractMonitorData
				.judgeCurrentDeviceSupportHolter(AppBluetoothMsg.g_remoteDeviceVersionSourceString)) {
			if (leadFallPower != 4) {
				batteryLowDialog.show();
			} else {
				startHolterRecording();
			}
		} else {
			deviceNotSupportedDialog.show();
		}
	}

	/**
	 * Requires ecgUserInfo with a name, a sex and a birthday, and shows a toast and stops at the
	 * first one missing. A birthday that is not "yyyy-MM-dd" also stops here. The computed age
	 * goes into sendHolterStartCommand as text.
	 */
	private void startHolterRecording() {
		if (ecgUserInfo == null) {
			Toast.makeText(EcgCollectingActivity2.this, "", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (TextUtils.isEmpty(ecgUserInfo.getName())) {
			Toast.makeText(EcgCollectingActivity2.this, "用户名不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(ecgUserInfo.getSex())) {
			Toast.makeText(EcgCollectingActivity2.this, "用户性别不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(ecgUserInfo.getBirthday())) {
			Toast.makeText(EcgCollectingActivity2.this, "用户生日不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}

		String name = ecgUserInfo.getName();
		String sex = ecgUserInfo.getSex();
		String bir = ecgUserInfo.getBirthday();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(bir);
		} catch (ParseException e) {
			e.printStackTrace();
			Toast.makeText(EcgCollectingActivity2.this, "用户生日格式不正确",
					Toast.LENGTH_SHORT).show();
			return;
		}
		sendHolterStartCommand(name, sex, calculateAge(date) + "");
	}

	/**
	 * Ready state for types "2" and "9": hides the countdown and complete views and enables the
	 * bottom button with the main colour.
	 */
	private void showDigestReadyState() {
		countDownTimerText.setVisibility(View.GONE);
		ecgCollectDataText.setVisibility(View.GONE);
		monitorCompleteText.setVisibility(View.GONE);

		String buttonMsg = "";
		if (collectModeCode.equals("9")) {
			buttonMsg = "";
		} else {
			buttonMsg = "";
		}
		restartOrEndButton.setText(Html.fromHtml(buttonMsg));
		restartOrEndButton.setBackgroundColor(getResources().getColor(
				R.color.knx_sdk_main_clolr));
		restartOrEndButton.setEnabled(true);

		ecgCollectDataText.setVisibility(View.INVISIBLE);

	}

	/**
	 * Shown when an abnormal countdown ends: the complete and bottom buttons are enabled, and the
	 * elapsed time is reset to zero.
	 */
	private void showCatchExceptionProgress() {
		countDownTimerText.setVisibility(View.GONE);
		ecgCollectDataText.setVisibility(View.GONE);
		monitorCompleteText.setVisibility(View.VISIBLE);

		monitorCompleteText.setEnabled(true);
		restartOrEndButton.setEnabled(true);

		restartOrEndButton.setText(Html.fromHtml(""));
		restartOrEndButton.setBackgroundColor(getResources().getColor(
				R.color.knx_sdk_main_clolr));

		ecgCollectDataText.setVisibility(View.VISIBLE);
		ecgCollectDataText.setText("");
		ecgCollectTimeText.setVisibility(View.VISIBLE);
		ecgCollectTimeText.setText(buildElapsedText("0", ""));
	}

	/**
	 * Shows countdownSeconds - 1, so 8 shows 7. At 1 the text grows to size 30 and the final label
	 * is shown. Both buttons stay disabled until the countdown ends.
	 */
	private void showCountdownText() {

		countDownTimerText.setVisibility(View.VISIBLE);
		monitorCompleteText.setVisibility(View.VISIBLE);
		ecgCollectDataText.setVisibility(View.GONE);

		monitorCompleteText.setEnabled(false);

		if (countdownSeconds == 1) {
			countDownTimerText.setTextSize(30);
			countDownTimerText.setText("");
		} else {
			countDownTimerText.setText("" + (countdownSeconds - 1));
		}

		restartOrEndButton.setEnabled(false);
		restartOrEndButton.setBackgroundColor(Color.parseColor(""));
		restartOrEndButton.setText(Html.fromHtml(""));

		ecgCollectDataText.setVisibility(View.VISIBLE);
		ecgCollectDataText.setText("");
		ecgCollectTimeText.setVisibility(View.VISIBLE);
		ecgCollectTimeText.setText(buildElapsedText("0", ""));

	}

	/**
	 * Speaks the same number that is displayed, or the final label at 1, when voice is enabled;
	 * the bottom button is disabled during the count.
	 */
	private void showCollectingCountdown() {
		if (ECGGlobalSettings.isEcgcollectvoice() && countdownSeconds > 1) {
			voiceTools.speakText("" + (countdownSeconds - 1));
		}

		if (ECGGlobalSettings.isEcgcollectvoice() && countdownSeconds == 1) {
			voiceTools.speakText("");
		}

		countDownTimerText.setVisibility(View.VISIBLE);
		ecgCollectDataText.setVisibility(View.GONE);
		monitorCompleteText.setVisibility(View.GONE);

		if (countdownSeconds == 1) {
			countDownTimerText.setTextSize(30);
			countDownTimerText.setText("");
		} else {
			countDownTimerText.setText("" + (countdownSeconds - 1));
		}

		restartOrEndButton.setEnabled(false);
		restartOrEndButton.setBackgroundColor(Color.parseColor(""));
		restartOrEndButton.setText(Html.fromHtml(""));

		ecgCollectDataText.setVisibility(View.INVISIBLE);
		ecgCollectTimeText.setVisibility(View.VISIBLE);
	}

	/**
	 * Once the automatic digest starts, the bottom button is enabled, so the user can restart the
	 * run.
	 */
	private void showCollectingEnd() {

		countDownTimerText.setVisibility(View.GONE);
		ecgCollectDataText.setVisibility(View.GONE);
		monitorCompleteText.setVisibility(View.GONE);

		restartOrEndButton.setEnabled(true);
		restartOrEndButton.setText(Html.fromHtml(""));
		restartOrEndButton.setBackgroundColor(getResources().getColor(
				R.color.knx_sdk_main_clolr));

		ecgCollectDataText.setVisibility(View.INVISIBLE);
		ecgCollectTimeText.setVisibility(View.VISIBLE);

	}

	/**
	 * Setup continues only when both location results are granted. If the user denied and the
	 * system no longer shows a rationale, as after "don't ask again", a settings dialog opens;
	 * otherwise the activity finishes.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		switch (requestCode) {
			case 1005:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED
							&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
						String toastMessage = "开启权限成功";
						Toast.makeText(EcgCollectingActivity2.this, toastMessage,
								Toast.LENGTH_SHORT).show();

						initAfterPermission();
					} else {
						if (!shouldShowRequestPermissionRationale(permissions[0])) {
							showStoragePermissionDenied();
						} else {
							finish();
						}
					}
				}

				break;
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user must choose between opening settings and
	 * finishing.
	 */
	private void showStoragePermissionDenied() {

		new AlertDialog.Builder(EcgCollectingActivity2.this)
				.setTitle("存储权限不可用")
				.setMessage(
						"请在-应用设置-权限-中，允许示例应用使用定位权限来获取地理位置")
				.setPositiveButton("",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								openAppSettings();
							}
						}).setNegativeButton("",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								finish();
							}
						}).setCancelable(false).show();
	}

	/**
	 * Opens the system app-details screen for this package and finishes right away.
	 */
	private void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", getPackageName(), null));
		startActivityForResult(intent, 123);
		finish();
	}

	/**
	 * Uploads even when no location is known, passing null on to uploadWithLocation.
	 */
	private void uploadEcgData(ECGData ecgData) {
		Location location = LoactionUtils.getInstance(this).getLngAndLat();
		if (location != null) {
			Log.v("location:--->", location.getLongitude() + "---"
					+ location.getLatitude());
		}
		uploadWithLocation(location, ecgData);
	}

	/**
	 * Reads err_msg as JSON. Code 0 stores the returned id, broadcasts the response and finishes.
	 * Any other code shows a retry dialog and broadcasts that code and message. Text that is not
	 * JSON shows the same dialog with the default code 11216.
	 */
	protected void uploadWithLocation(Location location, final ECGData ecgData) {

		UploadEcgTools ectools = new UploadEcgTools();
		ectools.uploadEcg(location, ecgData, ecgUserInfo,
				new UploadEcgResult() {
					@Override
					public void uploadResult(boolean uploadSuccess,
											 final String err_msg, final UploadEcgResponse uploadEcgResponse) {
						Log.i("", "server response:" + "result:"
								+ uploadSuccess + ", " + err_msg);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								String errorCode = "11216";
								String errorMessage = "";
								try {
									JSONObject obj = new JSONObject(
											err_msg);
									// optJSONObject returns null when "data" is missing, so
									// uploadedId falls back to the empty string rather than
									// throwing.
									if (obj.optInt("code") == 0) {
										JSONObject dataObj = obj.optJSONObject("data");
										uploadedId = dataObj == null ? "" : dataObj.optString("");
										Toast.makeText(EcgCollectingActivity2.this, "",
												Toast.LENGTH_SHORT).show();

										Intent broadIntent = new Intent(
												"com.ecg.collect_upload.result");

										broadIntent
												.putExtra(
														"ecg_upload_one_finish_notice",
														uploadEcgResponse);
										sendBroadcast(broadIntent);
										finish();
									} else {
										errorCode = obj.getString("code");
										errorMessage = obj.getString("msg");

										showUploadFailedDialog(errorMessage,
												ecgData);
										broadcastUploadResult(errorCode, errorMessage);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									showUploadFailedDialog(EcgCollectingActivity2.this
													.getString(R.string.wr_ecg_failed_upload_notice_content),
											ecgData);
									broadcastUploadResult(errorCode, errorMessage);
								}

							}
						});
					}

				});
	}

	/**
	 * Sends the failure on "com.ecg.collect_upload.result" under the same extra as a success, so a
	 * receiver sees both through one action.
	 */
	private void broadcastUploadResult(String errorCode, String err_msg) {
		Intent broadIntent = new Intent("com.ecg.collect_upload.result");
		UploadEcgResponse uploadEcgResponse = new UploadEcgResponse();
		uploadEcgResponse.setRet_code(errorCode);
		uploadEcgResponse.setErr_msg(err_msg);

		broadIntent.putExtra("ecg_upload_one_finish_notice",
				uploadEcgResponse);
		sendBroadcast(broadIntent);
	}

	/**
	 * A new dialog is built on each failure. Retry cancels it and uploads the same ECGData again,
	 * and the other button finishes.
	 */
	public void showUploadFailedDialog(String errorMessage,
									   final ECGData ecgData) {
		serverErrorDialog = new SelfDialogs(EcgCollectingActivity2.this, true,
				"");
		serverErrorDialog.setTitleText("");
		serverErrorDialog.setContentOptions(false, null, false, null, true, errorMessage);
		serverErrorDialog.setButtonStyle(1);

		serverErrorDialog.setYesOnclickListener("",
				new SelfDialogs.onYesOnclickListener() {

					@Override
					public void onYesClick() {
						serverErrorDialog.cancel();
						uploadEcgData(ecgData);
					}

				});
		serverErrorDialog.setNoOnclickListener("",
				new SelfDialogs.onNoOnclickListener() {

					@Override
					public void onNoClick() {
						serverErrorDialog.cancel();

						finish();
					}

				});
		serverErrorDialog.show();
	}

	/**
	 * Once a second, posts message 311 with the time elapsed since activity.startTimeMillis.
	 * Before formatting, 16 hours (57,600,000 ms) are added to that value. The activity field must
	 * be set before start().
	 */
	class TimerRefreshThread extends Thread {
		EcgCollectingActivity2 activity;

		@Override
		public void run() {
			super.run();

			try {
				// The loop has no exit condition; it ends only when the thread is interrupted
				// during sleep.
				while (true) {
					Thread.sleep(1000);
					CharSequence charTime = DateFormat
							.format("",
									(System.currentTimeMillis() - activity.startTimeMillis)
											+ 16 * 3600 * 1000);
					Message msg = activity.uiHandler.obtainMessage();
					msg.what = 311;
					msg.obj = charTime;
					activity.uiHandler.sendMessage(msg);

					Log.i(TAG, "run refresh timer thread");
				}
			} catch (InterruptedException e) {
				Log.i(TAG, "------timer refresh interrupted");
				return;
			}
		}
	}
}
