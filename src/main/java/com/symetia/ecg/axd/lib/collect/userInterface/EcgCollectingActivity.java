package com.symetia.ecg.axd.lib.collect.userInterface;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData;
import com.symetia.ecg.axd.lib.collect.bean.ECGData;
import com.symetia.ecg.axd.lib.collect.bean.EcgUserInfo;
import com.symetia.ecg.axd.lib.collect.btTools.AppBluetoothMsg;
import com.symetia.ecg.axd.lib.collect.controls.Cardiograph12View;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.upload.userInterface.NormalModeUploadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 心电采集
 * <p>
 * Started by the app with the person to measure ("ecg_user_info", an EcgUserInfo), the serial
 * numbers of the recorders the doctor may use ("device_sn_list"), the collect mode ("ecgMode") and
 * the most segments to collect ("max_upload_num"). It looks for one of those recorders over
 * Bluetooth (a recorder whose name contains one of the serial numbers, or whose address equals
 * one), connects over the serial port profile, shows the received leads and writes them to an ECG
 * file in the library's 12-lead format (the one the playback screen reads). After one segment of
 * {@link #DIGEST_SECONDS} seconds the file goes to NormalModeUploadActivity, which uploads it and
 * broadcasts "com.ecg.collect_upload.result"; this screen ends when that screen returns.
 * <p>
 * Result codes: 11201 when none of the listed recorders is found.
 */
public class EcgCollectingActivity extends Activity {
    private static final String TAG = "EcgCollecting";
    /** Serial port profile, the channel the recorders stream on. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** Seconds of ECG in one segment, as in InteractMonitorData (mDigestTotalTime). */
    private static final int DIGEST_SECONDS = 15;
    /** Packages a recorder sends per second, as in InteractMonitorData (mPackageCountPerSecond). */
    private static final int PACKAGES_PER_SECOND = 32;
    /** Samples handed to the live view at a time; the view takes at most 9 once it scrolls. */
    private static final int VIEW_BATCH = 8;
    /** Result code the app reads as "no usable recorder found". */
    public static final int RESULT_NO_DEVICE = 11201;
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_UPLOAD = 2;

    private EcgUserInfo userInfo;
    private ArrayList<String> deviceSnList;
    private String ecgMode;
    private String maxUploadNum;

    private TextView statusText;
    private Button actionButton;
    private Cardiograph12View cardiographView;

    private BluetoothAdapter bluetoothAdapter;
    private boolean receiverRegistered = false;
    private boolean searching = false;
    private volatile boolean reading = false;
    private volatile boolean destroyed = false;
    private BluetoothSocket socket;
    private BluetoothDevice targetDevice;
    private String targetSerial;

    private File ecgFile;
    private FileOutputStream ecgOut;
    private int packageCount = 0;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ecg_collecting_activity);

        Intent intent = getIntent();
        userInfo = intent.getParcelableExtra("ecg_user_info");
        deviceSnList = intent.getStringArrayListExtra("device_sn_list");
        ecgMode = intent.getStringExtra("ecgMode");
        if (TextUtils.isEmpty(ecgMode)) {
            ecgMode = "0";
        }
        maxUploadNum = intent.getStringExtra("max_upload_num");
        Log.i(TAG, "ecgMode:" + ecgMode + ", max_upload_num:" + maxUploadNum + ", devices:" + deviceSnList);

        statusText = (TextView) findViewById(R.id.ecgCollectingStatus);
        actionButton = (Button) findViewById(R.id.ecgCollectingAction);
        cardiographView = (Cardiograph12View) findViewById(R.id.ecgCollectingView);
        TextView patientText = (TextView) findViewById(R.id.ecgCollectingPatient);
        if (userInfo != null) {
            patientText.setText(userInfo.getName() + "  " + ("1".equals(userInfo.getSex()) ? "男" : "2".equals(userInfo.getSex()) ? "女" : "")
                    + "  " + (userInfo.getBirthday() == null ? "" : userInfo.getBirthday()));
        }
        findViewById(R.id.ecgCollectingBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reading) {
                    onBackPressed();
                } else {
                    startSearch();
                }
            }
        });

        // The ECG files and the records of pending uploads live in the app's own directory.
        File workDir = getExternalFilesDir("ecg");
        if (workDir == null) {
            workDir = new File(getFilesDir(), "ecg");
        }
        AppBluetoothMsg.mEcgWorkDirectory = workDir.getAbsolutePath() + "/";
        AppBluetoothMsg.g_reviewActivity = this;

        if (userInfo == null) {
            Toast.makeText(this, "缺少采集对象信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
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
        stopAll();
        finish();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        stopAll();
        if (AppBluetoothMsg.g_reviewActivity == this) {
            AppBluetoothMsg.g_reviewActivity = null;
        }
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
                    searching = false;
                    targetDevice = device;
                    targetSerial = serial;
                    cancelDiscovery();
                    connect(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                searching = false;
                if (targetDevice == null) {
                    // none of the doctor's recorders answered
                    EcgCollectingActivity.this.setResult(RESULT_NO_DEVICE);
                    finish();
                }
            }
        }
    };

    /**
     * Serial number from device_sn_list this recorder stands for, or null when it is none of them.
     */
    private String matchSerial(BluetoothDevice device) {
        String name;
        String address;
        try {
            name = device.getName();
            address = device.getAddress();
        } catch (SecurityException e) {
            return null;
        }
        for (String sn : deviceSnList) {
            if (TextUtils.isEmpty(sn)) {
                continue;
            }
            if ((name != null && name.toLowerCase(Locale.ROOT).contains(sn.toLowerCase(Locale.ROOT)))
                    || sn.equalsIgnoreCase(address)) {
                return sn;
            }
        }
        return null;
    }

    private void startSearch() {
        targetDevice = null;
        targetSerial = null;
        showStatus("正在搜索心电仪…");
        actionButton.setVisibility(View.GONE);
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            registerReceiver(searchReceiver, filter);
            receiverRegistered = true;
        }
        // A recorder already paired and in the list is used straight away.
        try {
            for (BluetoothDevice bonded : bluetoothAdapter.getBondedDevices()) {
                String serial = matchSerial(bonded);
                if (serial != null) {
                    targetDevice = bonded;
                    targetSerial = serial;
                    connect(bonded);
                    return;
                }
            }
            searching = true;
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            if (!bluetoothAdapter.startDiscovery()) {
                searching = false;
                showFailure("无法搜索蓝牙设备");
            }
        } catch (SecurityException e) {
            searching = false;
            showFailure("没有蓝牙权限");
        }
    }

    private void cancelDiscovery() {
        try {
            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        } catch (SecurityException e) {
            Log.i(TAG, "cancel discovery:" + e);
        }
    }

    private void connect(final BluetoothDevice device) {
        showStatus("正在连接心电仪…");
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    s.connect();
                } catch (IOException | SecurityException e) {
                    Log.i(TAG, "secure connect failed:" + e);
                    closeQuietly(s);
                    s = null;
                    try {
                        s = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                        s.connect();
                    } catch (IOException | SecurityException e2) {
                        Log.i(TAG, "insecure connect failed:" + e2);
                        closeQuietly(s);
                        s = null;
                    }
                }
                final BluetoothSocket connected = s;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            closeQuietly(connected);
                            return;
                        }
                        if (connected == null) {
                            showFailure("连接心电仪失败");
                        } else {
                            socket = connected;
                            startReading();
                        }
                    }
                });
            }
        }).start();
    }

    private void startReading() {
        packageCount = 0;
        try {
            String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
            File dir = new File(AppBluetoothMsg.mEcgWorkDirectory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            ecgFile = new File(dir, (TextUtils.isEmpty(userInfo.getUserId()) ? "ecg" : userInfo.getUserId()) + "_" + time + ".bin");
            ecgOut = new FileOutputStream(ecgFile);
        } catch (IOException e) {
            showFailure("无法保存心电数据");
            return;
        }
        reading = true;
        actionButton.setText("停止采集");
        actionButton.setVisibility(View.VISIBLE);
        showLeftTime(DIGEST_SECONDS);
        final BluetoothSocket s = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(s);
            }
        }).start();
    }

    /**
     * Reads the stream and cuts it into packages. A package is: 4 leading bytes, a big-endian
     * length L at bytes 4-5, L-2 bytes of samples, then lead-off, power and check bytes (L+7 bytes
     * in all); it is whole when the XOR of all its bytes is 0 (the rule of
     * ReceiveDataFromDevice.checkAndConstructObject1).
     */
    private void readLoop(BluetoothSocket s) {
        byte[] buffer = new byte[16384];
        int filled = 0;
        byte[] chunk = new byte[4096];
        try {
            InputStream in = s.getInputStream();
            while (reading) {
                int n = in.read(chunk);
                if (n < 0) {
                    break;
                }
                if (filled + n > buffer.length) {
                    // nothing recognisable in a full buffer: keep only the newest bytes
                    int keep = Math.max(0, buffer.length - n);
                    System.arraycopy(buffer, filled - keep, buffer, 0, keep);
                    filled = keep;
                }
                System.arraycopy(chunk, 0, buffer, filled, n);
                filled += n;
                int consumed = cutPackages(buffer, filled);
                if (consumed > 0) {
                    System.arraycopy(buffer, consumed, buffer, 0, filled - consumed);
                    filled -= consumed;
                }
            }
        } catch (IOException e) {
            Log.i(TAG, "read ended:" + e);
        }
        if (reading) {
            // the recorder went away before a whole segment was collected
            reading = false;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        closeFile();
                        showFailure("心电仪连接已断开");
                    }
                }
            });
        }
    }

    /**
     * Takes every whole package from the start of the buffer; returns the bytes used.
     */
    private int cutPackages(byte[] data, int length) {
        int i = 0;
        while (reading && i + 6 < length) {
            int l = ((data[i + 4] & 0xff) << 8) + (data[i + 5] & 0xff);
            int total = l + 7;
            if (l < 18 || total > 2048) {
                i++;
                continue;
            }
            if (i + total > length) {
                break;
            }
            int check = 0;
            for (int j = i; j < i + total; j++) {
                check ^= data[j];
            }
            if ((check & 0xff) != 0) {
                i++;
                continue;
            }
            byte[] pkg = new byte[total];
            System.arraycopy(data, i, pkg, 0, total);
            try {
                handlePackage(new CompletePackageData(pkg));
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "bad package:" + e.getMessage());
            }
            i += total;
        }
        return i;
    }

    private void handlePackage(CompletePackageData pkg) {
        final short[][] leads = pkg.getDataFromPackage();
        if (leads[0].length == 0) {
            return;
        }
        try {
            ecgOut.write(pkg.get12LeadDataByteArray(pkg.get12LeadsDataFromSourceArray(leads)));
        } catch (IOException e) {
            Log.i(TAG, "write ecg file:" + e);
        }
        packageCount++;
        final int count = packageCount;
        final boolean done = count >= DIGEST_SECONDS * PACKAGES_PER_SECOND;
        if (done) {
            reading = false;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                showSamples(leads);
                if (count % PACKAGES_PER_SECOND == 0) {
                    showLeftTime(DIGEST_SECONDS - count / PACKAGES_PER_SECOND);
                }
                if (done) {
                    onSegmentCollected();
                }
            }
        });
    }

    private void showSamples(short[][] leads) {
        int total = leads[0].length;
        for (int start = 0; start < total; start += VIEW_BATCH) {
            int size = Math.min(VIEW_BATCH, total - start);
            short[][] batch = new short[leads.length][size];
            for (int r = 0; r < leads.length; r++) {
                System.arraycopy(leads[r], start, batch[r], 0, size);
            }
            cardiographView.addSamples(batch, 0);
        }
    }

    private void onSegmentCollected() {
        closeSocket();
        closeFile();
        showStatus("采集完成");
        actionButton.setVisibility(View.GONE);
        String address = "";
        try {
            address = targetDevice == null ? "" : targetDevice.getAddress();
        } catch (SecurityException e) {
            Log.i(TAG, "device address:" + e);
        }
        ECGData ecgData = new ECGData(ecgFile.getName(), ecgFile.getAbsolutePath(), System.currentTimeMillis(), address,
                "" + AppBluetoothMsg.g_remoteDeviceVersion, "" + Build.BRAND, "" + Build.MODEL, ECGGlobalSettings.getSDKVersion(),
                getPackageName(), "" + Build.VERSION.SDK_INT, targetSerial == null ? "" : targetSerial, address,
                "" + getAppVersionCode(), "0");
        Intent uploadIntent = new Intent(this, NormalModeUploadActivity.class);
        uploadIntent.putExtra("ecg_user_info", userInfo);
        uploadIntent.putExtra("ecg_finish_data", ecgData);
        startActivityForResult(uploadIntent, REQUEST_UPLOAD);
    }

    private int getAppVersionCode() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private void showLeftTime(int leftSecond) {
        showStatus("正在采集，还剩 " + Math.max(0, leftSecond) + " 秒结束");
    }

    private void showStatus(String text) {
        statusText.setText(text);
    }

    private void showFailure(String text) {
        closeSocket();
        showStatus(text);
        actionButton.setText("重新连接");
        actionButton.setVisibility(View.VISIBLE);
    }

    private void stopAll() {
        searching = false;
        reading = false;
        cancelDiscovery();
        if (receiverRegistered) {
            try {
                unregisterReceiver(searchReceiver);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "unregister:" + e);
            }
            receiverRegistered = false;
        }
        closeSocket();
        closeFile();
    }

    private void closeSocket() {
        closeQuietly(socket);
        socket = null;
    }

    private void closeFile() {
        if (ecgOut != null) {
            try {
                ecgOut.close();
            } catch (IOException e) {
                Log.i(TAG, "close ecg file:" + e);
            }
            ecgOut = null;
        }
    }

    private static void closeQuietly(BluetoothSocket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Log.i(TAG, "close socket:" + e);
            }
        }
    }
}
