/*
 * Collects one ECG segment from a recorder the caller allows, then hands the saved file to the
 * upload screen. onCreate reads and checks the intent extras and makes sure Bluetooth is on.
 * startSearch then registers a receiver for found devices and starts the library search, and the
 * first device that matches device_sn_list is passed to the shared connection object. Callbacks of
 * the InteractMonitorData subclass update the status and, once the file is saved, start
 * NormalModeUploadActivity for a result. The flags searching, collecting and destroyed are shared
 * by the receiver, these callbacks and stopAll, which both back and onDestroy call.
 */
package com.symetia.ecg.axd.lib.collect.userInterface;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.collect.bean.ECGData;
import com.symetia.ecg.axd.lib.collect.bean.EcgUserInfo;
import com.symetia.ecg.axd.lib.collect.btTools.AppBluetoothMsg;
import com.symetia.ecg.axd.lib.collect.btTools.InteractMonitorData;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.settings.ServerUrls;
import com.symetia.ecg.axd.lib.upload.userInterface.NormalModeUploadActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 心电采集
 * <p>
 * Started by the app with the person to measure ("ecg_user_info", an EcgUserInfo), the serial
 * numbers of the recorders the doctor may use ("device_sn_list"), the collect mode ("ecgMode") and
 * the most segments to collect ("max_upload_num"). The library's InteractMonitorData does the work
 * with the recorder, as in the library's other collecting screens: its ReceiveDataFromDevice
 * searches, connects (BluetoothIBridgeAdapter), asks the recorder's version, status and collect
 * info, reads and checks the recorder's frames, and InteractMonitorData filters them, draws the
 * leads, computes the heart rate (HeartRateDetector) and saves {@link #DIGEST_SECONDS} seconds to a
 * file. This screen picks the recorder: one whose name contains one of the serial numbers, or whose
 * address equals one (the library's own model filter is not used: it gets no model). The saved
 * file goes to NormalModeUploadActivity, which uploads it and broadcasts
 * "com.ecg.collect_upload.result"; this screen ends when that screen returns.
 * <p>
 * Result codes: 11201 when none of the listed recorders is found.
 */
public class EcgCollectingActivity extends Activity {
    private static final String TAG = "EcgCollecting";
    /** Seconds of ECG in one segment, as in InteractMonitorData (mDigestTotalTime). */
    private static final int DIGEST_SECONDS = 15;
    /** Result code the app reads as "no usable recorder found". */
    public static final int RESULT_NO_DEVICE = 11201;
    /**
     * Request codes that onActivityResult uses to tell the Bluetooth enable prompt from the upload
     * screen.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_UPLOAD = 2;

    private EcgUserInfo userInfo;
    private ArrayList<String> deviceSnList;
    private String ecgMode;
    private String maxUploadNum;

    private TextView statusText;
    private TextView heartRateText;
    private Button actionButton;

    private BluetoothAdapter bluetoothAdapter;
    private InteractMonitorData monitor;
    /**
     * Keeps registerReceiver and unregisterReceiver paired: it is set when startSearch registers
     * the receiver and cleared in stopAll.
     */
    private boolean receiverRegistered = false;
    /**
     * Gates searchReceiver. It is cleared on the first matching device, when discovery finishes,
     * on a SecurityException and in stopAll, so any later found broadcasts are ignored.
     */
    private boolean searching = false;
    /**
     * True from connectedSuccess until the segment is saved, a failure is shown, or startSearch or
     * stopAll runs. While it is set the action button stops; otherwise it searches again.
     */
    private boolean collecting = false;
    /**
     * Set in onDestroy so that library callbacks arriving afterwards neither touch the views nor
     * finish again.
     */
    private boolean destroyed = false;
    /**
     * Null until a device matches; discoveryFinish uses it to tell "no recorder found" from
     * "connection failed".
     */
    private BluetoothDevice targetDevice;
    private String targetSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ecg_collecting_activity);
        ServerUrls.setServerHosts(this);

        Intent intent = getIntent();
        userInfo = intent.getParcelableExtra("ecg_user_info");
        deviceSnList = intent.getStringArrayListExtra("device_sn_list");
        ecgMode = intent.getStringExtra("ecgMode");
        // An absent or empty mode falls back to "0".
        if (TextUtils.isEmpty(ecgMode)) {
            ecgMode = "0";
        }
        maxUploadNum = intent.getStringExtra("max_upload_num");
        Log.i(TAG, "ecgMode:" + ecgMode + ", max_upload_num:" + maxUploadNum + ", devices:" + deviceSnList);

        statusText = (TextView) findViewById(R.id.ecgCollectingStatus);
        heartRateText = (TextView) findViewById(R.id.ecgCollectingHeartRate);
        actionButton = (Button) findViewById(R.id.ecgCollectingAction);
        TextView patientText = (TextView) findViewById(R.id.ecgCollectingPatient);
        if (userInfo != null) {
            // Sex code "1" shows 男, "2" shows 女, and anything else shows nothing; a null birthday
            // shows as empty.
            patientText.setText(userInfo.getName() + "  " + ("1".equals(userInfo.getSex()) ? "男" : "2".equals(userInfo.getSex()) ? "女" : "")
                    + "  " + (userInfo.getBirthday() == null ? "" : userInfo.getBirthday()));
        }
        findViewById(R.id.ecgCollectingBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The button only appears after collecting starts (as stop) or after showFailure (as
        // retry), so it either leaves or restarts the search.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collecting) {
                    onBackPressed();
                } else {
                    startSearch();
                }
            }
        });

        // The ECG files and the records of pending uploads live in the app's own directory.
        File workDir = getExternalFilesDir("ecg");
        // getExternalFilesDir returns null when shared storage is unavailable, so the files fall
        // back to internal storage.
        if (workDir == null) {
            workDir = new File(getFilesDir(), "ecg");
        }
        // Stored in a shared static field of AppBluetoothMsg, with a trailing slash, before any
        // search starts.
        AppBluetoothMsg.mEcgWorkDirectory = workDir.getAbsolutePath() + "/";

        // No result is set here, so the caller gets the default RESULT_CANCELED.
        if (userInfo == null) {
            Toast.makeText(this, "缺少采集对象信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // An empty list is reported the same way as a search that found none of the recorders.
        if (deviceSnList == null || deviceSnList.isEmpty()) {
            setResult(RESULT_NO_DEVICE);
            finish();
            return;
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "当前设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // When Bluetooth is off, the system prompt is shown first, and the search starts from
        // onActivityResult once Bluetooth is turned on.
        if (!bluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } else {
            startSearch();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                startSearch();
            } else {
                Toast.makeText(this, "请打开蓝牙后再采集", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == REQUEST_UPLOAD) {
            // The upload screen has sent its result broadcast by now (or the user left it).
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // stopAll runs before finish so that discovery, the receiver and the monitor are released
        // at once. The second call, from onDestroy, then finds nothing left to release, because
        // its flags and null checks make it repeatable.
        stopAll();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Set before stopAll so that callbacks fired during teardown are already ignored.
        destroyed = true;
        stopAll();
        super.onDestroy();
    }

    private final BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!searching) {
                return;
            }
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String serial = device == null ? null : matchSerial(device);
                if (serial != null) {
                    // Cleared before connecting so that a second listed recorder found in the same
                    // discovery is not connected too.
                    searching = false;
                    targetDevice = device;
                    targetSerial = serial;
                    showStatus("正在连接心电仪…");
                    // the library connects and talks to the recorder from here on
                    AppBluetoothMsg.mTargetMac = device.getAddress();
                    AppBluetoothMsg.g_receiveDataFromDevice.connectTargetDevice(device, "EcgCollecting");
                    // Stops the system discovery once a recorder has been chosen.
                    cancelDiscovery();
                }
            }
        }
    };

    /**
     * Serial number from device_sn_list this recorder stands for, or null when it is none of them.
     */
    private String matchSerial(BluetoothDevice device) {
        // Matches when the name contains the serial or the address equals it, both ignoring case,
        // and returns the first serial in list order that fits. For example, list ["A1B2"] and
        // name "ECG-a1b2" return "A1B2". A SecurityException while reading the name or address
        // counts as no match.
        String name;
        String address;
        try {
            name = device.getName();
            address = device.getAddress();
        } catch (SecurityException e) {
            return null;
        }
        for (String sn : deviceSnList) {
            // An empty serial is skipped because every name contains the empty string and would
            // match.
            if (TextUtils.isEmpty(sn)) {
                continue;
            }
            // Locale.ROOT keeps the lower-casing independent of the phone's language.
            if ((name != null && name.toLowerCase(Locale.ROOT).contains(sn.toLowerCase(Locale.ROOT)))
                    || sn.equalsIgnoreCase(address)) {
                return sn;
            }
        }
        return null;
    }

    /**
     * Resets the target and collecting state and reuses the monitor and receiver if they already
     * exist. searching is set before the library search starts so the first found broadcast is
     * accepted. A SecurityException from the search puts the screen into the retry state.
     */
    private void startSearch() {
        targetDevice = null;
        targetSerial = null;
        collecting = false;
        showStatus("正在搜索心电仪…");
        // Hidden while searching so that neither stop nor retry can be pressed.
        actionButton.setVisibility(View.GONE);
        if (monitor == null) {
            monitor = createMonitor();
        }
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            registerReceiver(searchReceiver, filter);
            receiverRegistered = true;
        }
        searching = true;
        try {
            monitor.startSearch();
        } catch (SecurityException e) {
            searching = false;
            showFailure("没有蓝牙权限");
        }
    }

    /** The library's bridge to the recorder, drawing into this screen's monitor area. */
    private InteractMonitorData createMonitor() {
        // The anonymous subclass supplies the callbacks below. The collect mode comes from
        // ECGGlobalSettings, and the view ids are this layout's monitor area, ecgCollectingRoot
        // and ecgCollectingLoading.
        return new InteractMonitorData(this, R.id.ecgCollectingMonitor, ECGGlobalSettings.getCollectMode(),
                R.id.ecgCollectingRoot, 1, null, null, R.id.ecgCollectingLoading) {
            @Override
            public void totalPackageIndex(int i) {
            }

            @Override
            public void heartRateChangeCallBack(int heartRate) {
                heartRateText.setText(heartRate + " bpm");
            }

            @Override
            public void refreshPower_LeadFall(int power, int[] leadFall) {
            }

            @Override
            public void refreshExtraLeftTime(int extraLeftTime) {
                // Updates only while collecting, so a countdown that arrives after a save or
                // failure does not overwrite that status; negative values show as 0.
                if (collecting) {
                    showStatus("正在采集，还剩 " + Math.max(0, extraLeftTime) + " 秒结束");
                }
            }

            @Override
            public void discoveryFinish(int err) {
                // A zero err leaves the screen as it is. Otherwise, with no matched device the
                // activity ends with RESULT_NO_DEVICE; with a matched device it shows the
                // connection failure and a retry button.
                searching = false;
                if (err != 0 && !destroyed) {
                    if (targetDevice == null) {
                        // none of the doctor's recorders answered
                        EcgCollectingActivity.this.setResult(RESULT_NO_DEVICE);
                        finish();
                    } else {
                        showFailure("连接心电仪失败");
                    }
                }
            }

            @Override
            public void bluetoothOff() {
                showFailure("蓝牙已关闭");
            }

            @Override
            public void bluetoothOffing() {
            }

            @Override
            public void bluetoothOn() {
            }

            @Override
            public void bluetoothOning() {
            }

            @Override
            public void connectedSuccess() {
                // the recorder's data flows: collect one segment
                collecting = true;
                actionButton.setText("停止采集");
                actionButton.setVisibility(View.VISIBLE);
                // The file prefix is the user id plus "_", or "ecg_" when there is no id; for
                // example, id "u42" gives "u42_", and the segment length is DIGEST_SECONDS.
                startDigestECGAction((TextUtils.isEmpty(userInfo.getUserId()) ? "ecg" : userInfo.getUserId()) + "_", DIGEST_SECONDS);
                showStatus("正在采集，还剩 " + DIGEST_SECONDS + " 秒结束");
            }

            @Override
            public void connectedRemoteDevice() {
                showStatus("已连接心电仪");
            }

            @Override
            public void disconnectedRemoteDevice() {
                // Ignored after onDestroy, where stopAll tears the monitor down.
                if (!destroyed) {
                    showFailure("心电仪连接已断开");
                }
            }

            @Override
            public void getVersionFailed() {
                showFailure("心电仪版本过低");
            }

            @Override
            public void sendHolterCmdResult(boolean status) {
            }

            @Override
            public void binFileIsAlreadySave(final boolean saved, final String fileName, final String path, int type) {
                // Posted to the UI thread; destroyed is checked there because the activity may end
                // before the Runnable runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            return;
                        }
                        if (saved) {
                            onSegmentCollected(path);
                        } else {
                            showFailure("无法保存心电数据");
                        }
                    }
                });
            }
        };
    }

    /**
     * Does nothing when discovery is not running; a SecurityException is only logged.
     */
    private void cancelDiscovery() {
        try {
            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        } catch (SecurityException e) {
            Log.i(TAG, "cancel discovery:" + e);
        }
    }

    private void onSegmentCollected(String path) {
        // Cleared first so that late countdown callbacks no longer change the status.
        collecting = false;
        File ecgFile = new File(path);
        showStatus("采集完成");
        // Hidden so that neither stop nor retry can interrupt the hand-off to uploading.
        actionButton.setVisibility(View.GONE);
        String address = "";
        try {
            // Empty when no device matched or the address cannot be read.
            address = targetDevice == null ? "" : targetDevice.getAddress();
        } catch (SecurityException e) {
            Log.i(TAG, "device address:" + e);
        }
        // The recorder address is passed in two places. The serial from device_sn_list is empty
        // when none matched, and the app version comes from getAppVersionCode.
        ECGData ecgData = new ECGData(ecgFile.getName(), ecgFile.getAbsolutePath(), System.currentTimeMillis(), address,
                "" + AppBluetoothMsg.g_remoteDeviceVersion, "" + Build.BRAND, "" + Build.MODEL, ECGGlobalSettings.getSDKVersion(),
                getPackageName(), "" + Build.VERSION.SDK_INT, targetSerial == null ? "" : targetSerial, address,
                "" + getAppVersionCode(), "0");
        Intent uploadIntent = new Intent(this, NormalModeUploadActivity.class);
        uploadIntent.putExtra("ecg_user_info", userInfo);
        uploadIntent.putExtra("ecg_finish_data", ecgData);
        // onActivityResult then sets RESULT_OK and finishes, whatever result the upload screen
        // returns.
        startActivityForResult(uploadIntent, REQUEST_UPLOAD);
    }

    private int getAppVersionCode() {
        // Any failure to read the package info gives 0.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private void showStatus(String text) {
        statusText.setText(text);
    }

    private void showFailure(String text) {
        // Clears collecting so the action button, now showing 重新连接, starts a new search.
        collecting = false;
        showStatus(text);
        actionButton.setText("重新连接");
        actionButton.setVisibility(View.VISIBLE);
    }

    private void stopAll() {
        // Flags are cleared first so the receiver and callbacks ignore anything still arriving.
        // Then discovery is cancelled and the receiver unregistered, with an
        // IllegalArgumentException only logged. Finally the monitor is destroyed and dropped so
        // the next startSearch builds a fresh one.
        searching = false;
        collecting = false;
        cancelDiscovery();
        if (receiverRegistered) {
            try {
                unregisterReceiver(searchReceiver);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "unregister:" + e);
            }
            receiverRegistered = false;
        }
        if (monitor != null) {
            monitor.destroyAction();
            monitor = null;
        }
    }
}
