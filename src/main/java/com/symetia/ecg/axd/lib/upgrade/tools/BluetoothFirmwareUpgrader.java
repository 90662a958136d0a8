/*
 * Runs a firmware upgrade of a Bluetooth ECG recorder over an RFCOMM-style socket, driven by a
 * fixed sequence of exchanges with the device. startUpgrade registers an ACL receiver and
 * connects. When the chosen device reports connected, a version query starts a polling
 * CaptureThread, whose dispatch depends on the shared stage field: version reply (6), then status
 * reply (4), then a server version check, then either the close/switch path (7) or a firmware
 * download followed by block-by-block transfer (5). Delayed steps go through the Handler's message
 * codes or one-shot Timers. All socket, stream and dialog state lives in fields that the reader
 * thread, the UI thread and the network threads share.
 */
package com.symetia.ecg.axd.lib.upgrade.tools;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.collect.btTools.BluetoothConnector;
import com.symetia.ecg.axd.lib.settings.ServerUrls;
import com.symetia.ecg.axd.lib.upgrade.views.CustomDownLoadDialog;
import com.symetia.ecg.axd.lib.upgrade.views.SelfDialogMix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class BluetoothFirmwareUpgrader {
    /**
     * Static, so every instance of this class shares one connection; closeStreams or
     * releaseResources on any instance clears it for all.
     */
    public static BluetoothConnector.BluetoothSocketWrapper socket;
    public BluetoothAdapter bluetoothAdapter;
    private InputStream inputStream;
    private OutputStream outputStream;
    private CaptureThread captureThread;
    /**
     * Loop condition of CaptureThread; releaseResources clears it to stop the read loop after the
     * current pass.
     */
    private boolean capturing;
    public BroadcastReceiver bluetoothReceiver;
    private String deviceAddress = null;
    /**
     * Selects which response parser CaptureThread uses: 4 status, 5 upgrade transfer, 6 version, 7
     * close. Each send method sets it before writing, so the next bytes read go to the matching
     * parser.
     */
    private int stage;
    private Activity activity;
    private String logTag = "UpgradeDeviceVersion";
    /**
     * Index of the next 128-byte firmware block to send; sendUpgradeStart resets it to 0 and
     * sendFirmwareBlock advances it after each write.
     */
    private int blockIndex = 0;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this object. Message codes: 0xa5 sends block arg1, 0xa7 sends the end byte, 0xa8 sends the
     * switch frame and shows the reboot dialog, 0xa9 sends the switch frame only.
     */
    private Handler handler = new Handler() {//定义Handler对象
        @Override
        public void handleMessage(Message msg) {//当有消息发送回来时就会回调此方法
            super.handleMessage(msg);
            if (msg.what == 0xa5) {
                int currPack = msg.arg1;
                sendFirmwareBlock(currPack);
            } else if (msg.what == 0xa7) {
                sendUpgradeEnd();
            } else if (msg.what == 0xa8) {
                sendSwitchAndShowReboot();
            } else if (msg.what == 0xa9) {
                sendSwitchCommand();
            }
        }
    };
    private ProgressBar progressBar;

    /**
     * Background reader that polls the socket input stream and hands each available chunk to the
     * parser chosen by stage; the stored timeout is passed in as 50 by every caller.
     */
    class CaptureThread extends Thread {
        private int timeout = 50;

        public CaptureThread(int timeout) {
            this.timeout = timeout;
        }

        public void run() {//线程体，循环读模块返回字节
            Log.w("loop", "enter capture thread");
            try {
                InputStream input = BluetoothFirmwareUpgrader.this.inputStream;
                if (input == null) {
                    return;
                }
                // Polls available() rather than blocking in read, so a cleared capturing flag is
                // noticed within one 10 ms sleep when no data arrives.
                while (capturing) {
                    try {
                        int avail = input.available();
                        if (avail > 0) {
                            if (stage == 5) {//data, ack or nak
                                handleUpgradeResponse(input);
                            } else if (stage == 6) {//version response
                                handleVersionResponse(input);
                            } else if (stage == 4) {//device status response
                                handleStatusResponse(input);
                            } else if (stage == 7) {//close status response
                                handleCloseResponse(input);
                            }
                        } else {
                            sleep(10L);
                        }
                    } catch (Exception e) {
                        Log.e("", "-----exception read:" + e.getMessage());
                        e.printStackTrace();
                        // Any read or parse exception ends this thread; the send methods that
                        // check isAlive() start a new one on their next call.
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Ensures only the first 0x43 reply of an upgrade starts block 0; later 0x43 bytes fall
     * through to the other checks. Reset by sendUpgradeStart.
     */
    private boolean startSent;

    /**
     * Parses one chunk read during the transfer stage and decides the next step: close, switch and
     * reboot, start block 0, resend the start command, ignore, or send the next block. Block sends
     * are queued on the handler, not written from this reader thread.
     */
    private void handleUpgradeResponse(InputStream input) {//starting to send upgrade
        int len = 0;
        try {
            byte[] buf = new byte[200];
            // Reads at most 180 bytes into a fresh zeroed buffer, so the fixed-offset checks below
            // that look past len see zeros rather than stale data.
            len = input.read(buf, 0, buf.length - 20);
            String msg = toHexString(buf, len);
            Log.i("", "----upgrade bytes result:" + msg);
            Log.i("", "upgrade bytes data6");
            if (len >= 8 && msg.contains("")) {
                closeStreams();
            } else if (len >= 8 && hasRepeatedMarker(buf, len)) {
                handler.sendEmptyMessageDelayed(0xa8, 1500);
            } else if (buf[0] == (byte) 0x43 && (startSent == false)) {
                sendBlockMessage(blockIndex, 400);
                startSent = true;
            } else {
                // A chunk holding three consecutive 0x25 bytes anywhere is dropped without sending
                // anything.
                for (int i = 0; i < len - 3; i++) {
                    if (buf[i] == (byte) 0x25 && buf[i + 1] == (byte) 0x25 && buf[i + 2] == (byte) 0x25) {
                        return;
                    }
                }
                // Looks for 0x8b 0x01 0x8a 0x00 starting at any of offsets 0 to 9; the buffer is
                // 200 bytes, so reading up to offset 12 stays in range even when len is smaller.
                for (int i = 0; i < 10; i++) {
                    if (buf[i] == (byte) 0x8b && buf[i + 1] == (byte) 0x01 && buf[i + 2] == (byte) 0x8a && buf[i + 3] == (byte) 0) {
                        matchCount++;
                        // The first match resends the prepared startCommand after 800 ms if
                        // resendEnabled; the second match only resets the counter, so matches
                        // alternate between resend and skip.
                        if (matchCount == 1) {
                            if (resendEnabled) {
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            BluetoothFirmwareUpgrader.this.outputStream.write(startCommand);
                                            Log.i("", "upgrade bytes data12");
                                        } catch (Exception e) {
                                            Log.i(BluetoothFirmwareUpgrader.this.logTag, "write upgrade cmd to device error");
                                            Log.i("", "upgrade bytes data11");
                                        }
                                    }
                                }, 800);
                            }
                            Log.i("", "upgrade bytes data5");
                            return;
                        } else if (matchCount == 2) {
                            matchCount = 0;
                            return;
                        }
                    }
                }
                // A leading 0x06 sends the block at blockIndex after 50 ms; blockIndex has already
                // moved past the last block written.
                if (buf[0] == (byte) 0x06) {
                    sendBlockMessage(blockIndex, 50);
                }
            }
        } catch (IOException e) {
            Log.i("exception:", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Closes input, output and the shared socket, each in its own try so a failure in one still
     * lets the others close; fields are nulled so repeated calls do nothing. Unlike
     * releaseResources it keeps the receiver registered and the capture loop flag set.
     */
    public void closeStreams() {
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (Exception e) {
            Log.i(logTag, "close socket exception");
        }
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (Exception e) {
            Log.i(logTag, "close socket exception");
        }
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            Log.i(logTag, "close socket exception");
        }
    }

    /**
     * Stage 7 parser, reached after beginCapture. On a matching reply it closes the streams and
     * dismisses the "opening Bluetooth" dialog on the UI thread, since dialogs must not be touched
     * from this reader thread.
     */
    private void handleCloseResponse(InputStream input) {
        byte[] bytes = new byte[150];

        try {
            int len = input.read(bytes);
            String result = toHexString(bytes, len);
            Log.i("", "----result msg:" + result);

            if (result.contains("")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeStreams();
                        if (bluetoothOpenDialog != null) {
                            if (bluetoothOpenDialog.isShowing()) {
                                bluetoothOpenDialog.cancel();
                            }
                        }
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stage 4 parser for the reply to queryDeviceStatus. Each branch sets resendEnabled, which
     * later decides whether handleUpgradeResponse resends the start command, and then runs the
     * server version check.
     */
    private void handleStatusResponse(InputStream input) {
        byte[] bytes = new byte[300];

        try {
            int len = input.read(bytes);
            String result = toHexString(bytes, len);
            if (result.contains("")) {
                resendEnabled = true;
                // The version check does network I/O, so it gets its own thread instead of
                // blocking CaptureThread's read loop.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        checkLatestVersion(deviceVersion);
                    }
                }.start();
            } else if (result.contains("")) {
                resendEnabled = false;
                // This branch replaces the version read from the version reply with a fixed 2.11
                // before the server comparison.
                deviceVersion = 2.11f;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        checkLatestVersion(deviceVersion);
                    }
                }.start();
            }
        } catch (Exception e) {
            Log.i("blb_BTReadThread", "exception in read device status");
        }
    }

    /**
     * Stage 6 parser. Scans the chunk for a three-byte header to tell the protocol: 0xaa 0x55 0x86
     * means protocol 2 and continues to the status query; 0xaa 0x55 0xaa means protocol 1, for
     * which only an "upgrade not supported" dialog is shown. Only the first header found is used.
     */
    private void handleVersionResponse(InputStream input) {
        Log.i("", "----read versionData:");
        byte[] bytes = new byte[300];

        try {
            int len = input.read(bytes);
            String version = toHexString(bytes, len);
            Log.i("", "----version msg:" + version);

            for (int i = 0; i < len - 3; i++) {
                if (bytes[i] == (byte) 0xaa && bytes[i + 1] == (byte) 0x55 && bytes[i + 2] == (byte) 0x86) {
                    Log.i("", "---2.0 remote device is connected");
                    deviceProtocol = 2;
                    // Joins two signed bytes as decimal text: bytes 2 and 11 give "2.11", which
                    // parses to 2.11f; bytes 2 and 1 give 2.1f.
                    deviceVersion = Float.parseFloat(bytes[i + 9] + "." + bytes[i + 10]);
                    // Moves on to stage 4 from the reader thread itself; the status reply is then
                    // read by this same loop.
                    queryDeviceStatus();
                    break;
                } else if (bytes[i] == (byte) 0xaa && bytes[i + 1] == (byte) 0x55 && bytes[i + 2] == (byte) 0xaa) {
                    Log.i("", "---1.0 remote device is connected");
                    deviceProtocol = 1;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            unsupportedDialog = new CustomDownLoadDialog(activity, true, false, false);
                            unsupportedDialog.setMessage("心电记录仪不支持固件升级");
                            unsupportedDialog.setYesButton("", new CustomDownLoadDialog.onYesOnclickListener() {
                                @Override
                                public void onYesClick() {
                                    unsupportedDialog.cancel();
                                    closeStreams();
                                }
                            });
                            unsupportedDialog.show();
                            // Hides a divider line in the dialog layout; this must run after
                            // show(), when the dialog's views exist.
                            View line3 = unsupportedDialog.findViewById(R.id.wr_extra_split_download_line_3);
                            line3.setVisibility(View.GONE);

                        }
                    });
                    break;
                }
            }

        } catch (Exception e) {
            Log.i("", "----read version msg error:" + e.getMessage());
        }
    }

    private Context appContext;

    /**
     * Keeps only the application context, for toasts and the connector; the Activity used for
     * dialogs and the receiver arrives later through startUpgrade, which must be called before any
     * step that touches activity.
     */
    public BluetoothFirmwareUpgrader(Activity act) {
        this.appContext = act.getApplicationContext();
        // Bluetooth setup errors are logged and swallowed, so the object is built even with no
        // adapter; bluetoothAdapter may then be null.
        initBluetoothSafely();
    }

    private void initBluetoothSafely() {
        try {
            setupBluetooth();
        } catch (Exception e) {
            Log.e("", e.toString());
        }

    }

    /**
     * Allows the 800 ms start-command resend in handleUpgradeResponse; set by handleStatusResponse
     * before the upgrade begins.
     */
    private boolean resendEnabled = true;

    /**
     * Gets the default adapter, reports a missing one with a toast, and builds the ACL receiver.
     * Registering the receiver is left to startUpgrade.
     */
    private void setupBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(appContext, " No devices supporting Bluetooth! ", Toast.LENGTH_SHORT)
                    .show();
        }
        boolean isOpen = (bluetoothAdapter != null) && (bluetoothAdapter.isEnabled());
        if (!isOpen) {
            Log.i("", "----------bluetooth open error");
        } else {
            Log.i("", "-----------bluetooth open success");
        }
        // Reacts to ACL connect and disconnect broadcasts. Connection of the target device starts
        // the version query; disconnection of the target tears down every dialog and all
        // resources.
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context content, Intent intent) {
                String action = intent.getAction();
                if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.i("", "name:" + device.getName() + ", mac:" + device.getAddress() + ", disconnected");
                    // Only the recorder being upgraded, as on connect.
                    if ((device.getAddress() == null) || !device.getAddress().equalsIgnoreCase(deviceAddress)) {
                        return;
                    }
                    if ((device.getAddress() != null)) {
                        if (rebootDialog != null) {
                            if (rebootDialog.isShowing()) {
                                rebootDialog.cancel();
                            }
                        }
                    }
                    if (downloadDialog != null) {
                        if (downloadDialog.isShowing()) {
                            downloadDialog.cancel();
                        }
                    }
                    if (upgradeProgressDialog != null) {
                        if (upgradeProgressDialog.isShowing()) {
                            upgradeProgressDialog.cancel();
                        }
                    }
                    if (unsupportedDialog != null) {
                        if (unsupportedDialog.isShowing()) {
                            unsupportedDialog.cancel();
                        }
                    }
                    if (latestVersionDialog != null) {
                        if (latestVersionDialog.isShowing()) {
                            latestVersionDialog.cancel();
                        }
                    }
                    if (noUpgradeDialog != null) {
                        if (noUpgradeDialog.isShowing()) {
                            noUpgradeDialog.cancel();
                        }
                    }
                    if (bluetoothOpenDialog != null) {
                        if (bluetoothOpenDialog.isShowing()) {
                            bluetoothOpenDialog.cancel();
                        }
                    }
                    if (errorDialog != null) {
                        if (errorDialog.isShowing()) {
                            errorDialog.cancel();
                        }
                    }
                    if (upgradeConfirmDialog != null) {
                        if (upgradeConfirmDialog.isShowing()) {
                            upgradeConfirmDialog.cancel();
                        }
                    }
                    if (startConfirmDialog != null) {
                        if (startConfirmDialog.isShowing()) {
                            startConfirmDialog.cancel();
                        }
                    }
                    // Unregisters this receiver, closes the socket and stops the capture loop, so
                    // a new upgrade needs another startUpgrade call.
                    releaseResources();
                }
                if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.i("", "name:" + device.getName() + ", mac:" + device.getAddress() + ", connected");
                    // The version query is sent only once the ACL link to the chosen address is
                    // reported, not directly after connectSocket returns.
                    if ((device.getAddress() != null) && (device.getAddress().equalsIgnoreCase(deviceAddress))) {
                        sendVersionQuery();

                    }
                }
            }
        };
    }

    /**
     * Connects to deviceAddress through BluetoothConnector and stores the result in the shared
     * static socket; a failed connect leaves it null. The return value is whether the static
     * socket is set.
     */
    public boolean connectSocket() {
        //Connect bluetooth
        if (this.deviceAddress != null) {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(this.deviceAddress);
            BluetoothConnector bluetoothConnector = new BluetoothConnector(this.appContext, device, true, bluetoothAdapter, null);
            Log.i("", "-----connect before");
            try {
                BluetoothFirmwareUpgrader.socket = bluetoothConnector.connect();
                Log.i("", "------------connect");
            } catch (Exception exception) {
                BluetoothFirmwareUpgrader.socket = null;
                Log.i("", "-------get failed");
            }
        }
        return (BluetoothFirmwareUpgrader.socket != null);
    }

    /**
     * Entry point. Registers the ACL receiver on the given Activity, stops any discovery, connects
     * to address and opens the streams. Returns true only when a socket was obtained; the rest of
     * the sequence is then driven by the ACL_CONNECTED broadcast.
     */
    public boolean startUpgrade(Activity activity, String address) {
        this.activity = activity;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Registered before connecting, so the ACL_CONNECTED broadcast for this connection is not
        // missed.
        this.activity.registerReceiver(bluetoothReceiver, intentFilter);


        // Android recommends cancelling discovery before connecting, since an active scan slows or
        // disrupts the connection.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        boolean connectResult = false;
        try {
            this.deviceAddress = address;
            Log.i("", "-------connect try");
            connectSocket();
            if (BluetoothFirmwareUpgrader.socket != null) {
                openStreams();
                connectResult = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return connectResult;
    }

    /**
     * Caches the socket's streams in fields that CaptureThread and all send methods use; on
     * failure they keep their previous values.
     */
    public void openStreams() {
        try {
            inputStream = BluetoothFirmwareUpgrader.socket.getInputStream();
            outputStream = BluetoothFirmwareUpgrader.socket.getOutputStream();
            Log.i("", "----get socket successful:");
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.i("", "" + exception.toString());
        }
    }

    /**
     * Full teardown used on disconnect of the target device: unregisters the receiver, closes
     * streams and socket, and stops the read loop. The thread reference is dropped, so the next
     * send method creates a new reader.
     */
    private void releaseResources() {
        try {
            activity.unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
            Log.i(logTag, "unregister receiver error");
        }
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (Exception e) {
            Log.i(logTag, "close socket exception");
        }
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (Exception e) {
            Log.i(logTag, "close socket exception");
        }
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            Log.i(logTag, "close socket exception");
        }

        // Only clears the flag; a CaptureThread still in a read ends on its next loop check or on
        // the exception from the closed stream.
        capturing = false;
        if (captureThread != null) {
            captureThread = null;
        }
    }

    /**
     * Enters stage 7 (close reply) and makes sure a reader is running; for protocol 2 the switch
     * frame is sent 500 ms later through handler code 0xa9.
     */
    private void beginCapture() {
        stage = 7;
        if (captureThread == null || !captureThread.isAlive()) {
            captureThread = new CaptureThread(50);
            capturing = true;
            captureThread.start();
        }

        // The delay gives the new reader thread time to start before the device answers the switch
        // frame.
        if (deviceProtocol == 2) {
            handler.sendEmptyMessageDelayed(0xa9, 500);
        }
    }

    /**
     * Enters stage 6, starts a reader if none exists yet, then writes a query at once and a second
     * one 200 ms later from a Timer thread, so both protocol generations get a chance to answer.
     */
    public void sendVersionQuery() {


        stage = 6;
        // Unlike the other send methods, this only checks for a null thread, not a dead one.
        if (captureThread == null) {
            captureThread = new CaptureThread(50);
            if (!captureThread.isAlive()) {
                captureThread.start();
            }
            capturing = true;
        }
        try {
            byte[] output = {};
            outputStream.write(output);
            Log.i("", "----write 2.0 cmd");
        } catch (Exception exception) {
            Log.i("", "----write 2.0 version cmd error");
        }

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    byte[] output = {};
                    outputStream.write(output);
                    Log.i("", "---write 1.0 version cmd");
                } catch (Exception ee) {
                    Log.i("", "----write 1.0 version cmd error");
                }
            }
        }, 200);

    }


    /**
     * Guarantees the end-of-transfer byte 4 is written at most once per upgrade, even if several
     * 0xa7 messages arrive; sendUpgradeStart clears it.
     */
    private boolean endSent = false;
    private void sendUpgradeEnd() {
        if (endSent == false) {
            Log.i("", "---write upgrade end cmd to device");
            try {
                outputStream.write(new byte[]{(byte) 4});
            } catch (IOException e) {
                e.printStackTrace();
            }
            endSent = true;
        }

    }

    /**
     * Device firmware version as a float, set from the version reply or fixed by the status reply,
     * and compared against server entries in checkLatestVersion.
     */
    private float deviceVersion;

    /**
     * Whole firmware file loaded by sendUpgradeStart; sendFirmwareBlock slices it into 128-byte
     * blocks and uses its length for the progress bar.
     */
    private byte[] firmwareData;
    private int firmwareSize;
    private CustomDownLoadDialog downloadDialog;
    private CustomDownLoadDialog upgradeProgressDialog;
    private String binFileName;
    private SelfDialogMix upgradeConfirmDialog;
    private SelfDialogMix startConfirmDialog;
    private SelfDialogMix errorDialog;
    private CustomDownLoadDialog rebootDialog;
    private CustomDownLoadDialog unsupportedDialog;
    private CustomDownLoadDialog latestVersionDialog;
    private CustomDownLoadDialog noUpgradeDialog;

    /**
     * Shows a cancellable download dialog, prepares the non-cancellable progress dialog, then
     * downloads binUrl on a worker thread into external storage under /doctor/. On success it
     * switches to the progress dialog and calls sendUpgradeStart on the UI thread; on an I/O error
     * it shows the shared error dialog.
     */
    private void downloadFirmware(String binUrl) {
        //进度条
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadDialog = new CustomDownLoadDialog(activity, true, false, true);
                downloadDialog.setMessage("下载升级文件中......");
                downloadDialog.setYesButton("", new CustomDownLoadDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        downloadDialog.cancel();
                        closeStreams();
                    }

                });
                downloadDialog.show();
            }
        });

        // Created here, on the calling thread, rather than inside the UI runnable, so it already
        // exists when the download thread finishes and when sendFirmwareBlock updates progress.
        upgradeProgressDialog = new CustomDownLoadDialog(activity, false, false, true);
        upgradeProgressDialog.setMessage("升级文件准备完毕，升级中，请勿关闭心电记录仪电源！请勿执行其他操作！");

        final String url = binUrl;
        new Thread() {
            @Override
            public void run() {
                super.run();
                byte[] buffer = new byte[1024 * 4];
                try {
                    URL myurl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    InputStream in = conn.getInputStream();

                    File saveFileFolder = new File(Environment.getExternalStorageDirectory() + "/doctor/");
                    if (!saveFileFolder.exists()) {
                        saveFileFolder.mkdirs();
                    }
                    // Timestamped name such as 1700000000000_launch.bin; sendUpgradeStart opens
                    // the file by this field, so it must be set before the upgrade starts.
                    binFileName = System.currentTimeMillis() + "_launch.bin";
                    File saveFile = new File(saveFileFolder, binFileName);
                    if (!saveFile.exists()) {
                        saveFile.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(saveFile);

                    int ch = 0;//通过字节流进行判断当前长度==-1，则传输完毕
                    while ((ch = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, ch);
                    }
                    in.close();//关闭连接
                    fos.close();//关闭连接
                    // sendUpgradeStart runs on the UI thread only after the whole file is written
                    // and closed, so it always reads a complete file.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            downloadDialog.cancel();
                            upgradeProgressDialog.show();
                            sendUpgradeStart();
                        }
                    });
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i("", "exception message" + e.getMessage());
                    // The error dialog is built once and reused; later failures only show it
                    // again.
                    if (errorDialog == null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                errorDialog = new SelfDialogMix(activity, false);
                                errorDialog.setMessage("");
                                errorDialog.setOptions(false, null, false, null, true, "升级发生了异常，请重新升级");
                                errorDialog.setYesButton("", new SelfDialogMix.onYesOnclickListener() {
                                    @Override
                                    public void onYesClick() {
                                        closeStreams();
                                        errorDialog.cancel();
                                        if (downloadDialog != null) {
                                            if (downloadDialog.isShowing()) {
                                                downloadDialog.cancel();
                                            }
                                        }
                                    }

                                });
                            }
                        });
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            errorDialog.show();
                        }
                    });
                }

            }
        }.start();
    }

    /**
     * Turns the server comparison into a dialog on the UI thread. Result 0: already up to date,
     * and confirming sends the Bluetooth switch through beginCapture. Result 1: optional upgrade
     * with yes and no. Result 2: forced upgrade with only yes. Both upgrade choices lead to
     * downloadFirmware(binUrl).
     */
    private void showVersionResult(int result, String binUrl, String memo) {
        if (result == 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bluetoothOpenDialog == null) {
                        bluetoothOpenDialog = new CustomDownLoadDialog(activity, false, false, false);
                        bluetoothOpenDialog.setMessage("心电记录仪正在打开蓝牙资源!");
                    }
                    latestVersionDialog = new CustomDownLoadDialog(activity, true, false, false);
                    latestVersionDialog.setMessage("心电记录仪的固件已经是最新版本，需要发送开启设备蓝牙指令。");
                    latestVersionDialog.setYesButton("", new CustomDownLoadDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            latestVersionDialog.cancel();
                            // This dialog stays up until handleCloseResponse or the disconnect
                            // receiver cancels it.
                            bluetoothOpenDialog.show();
                            beginCapture();

                        }
                    });
                    latestVersionDialog.show();
                    View line3 = latestVersionDialog.findViewById(R.id.wr_extra_split_download_line_3);
                    line3.setVisibility(View.GONE);
                }
            });
        } else if (result == 1) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The server memo text is shown as the dialog's option text; choosing no
                    // closes the connection without upgrading.
                    upgradeConfirmDialog = new SelfDialogMix(activity, true);
                    upgradeConfirmDialog.setOptions(false, null, false, null, true, ("" + memo));
                    upgradeConfirmDialog.setMessage("");
                    upgradeConfirmDialog.setYesButton("", new SelfDialogMix.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            upgradeConfirmDialog.cancel();
                            downloadFirmware(binUrl);
                        }

                    });
                    upgradeConfirmDialog.setNoButton("", new SelfDialogMix.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            upgradeConfirmDialog.cancel();
                            closeStreams();
                        }
                    });

                    upgradeConfirmDialog.show();
                }
            });
        } else if (result == 2) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Forced upgrade: no "no" button is set, so the only way forward is the
                    // download.
                    startConfirmDialog = new SelfDialogMix(activity, false);
                    startConfirmDialog.setMessage("");
                    startConfirmDialog.setOptions(false, null, false, null, true, ("" + memo));
                    startConfirmDialog.setYesButton("", new SelfDialogMix.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            startConfirmDialog.cancel();
                            downloadFirmware(binUrl);
                        }

                    });
                    startConfirmDialog.show();
                }
            });
        }
    }

    /**
     * Fetches the version list from the server on its own thread and reads it as JSON with a
     * "code" and a "datas" array. Only code 0 is handled. Versions from 2.0 up to but not
     * including 3.0 are compared with the first 2.x server entry; versions from 3.0 up to but not
     * including 4.0 get "no upgrade needed"; other versions show nothing. Any network or parse
     * exception shows the shared error dialog.
     */
    private void checkLatestVersion(float pcbVersion) {
        String serverAddress = ServerUrls.getDeviceVersionUrl();

        try {
            final URL url = new URL(serverAddress);
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Log.i("", "into access server thread");
                    try {
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        InputStream in = conn.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        StringBuilder builder = new StringBuilder();
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        in.close();
                        Log.i("", "result string:" + builder + ", current version:" + pcbVersion);
                        JSONObject jsonObject = new JSONObject(builder.toString());
                        int code = jsonObject.optInt("code");
                        // A non-zero code ends the check silently with no dialog.
                        if (code == 0) {
                            JSONArray jsonArray = jsonObject.getJSONArray("datas");
                            if (!(pcbVersion < 2.0f)) {
                                if (pcbVersion < 3.0f) {
                                    int result = 0;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jobject = jsonArray.getJSONObject(i);
                                        float version_name = Float.parseFloat(jobject.optString("version_name"));

                                        int deviceType = Integer.parseInt(jobject.optString(""));
                                        String binUrl = jobject.optString("url");
                                        String memo = jobject.optString("memo");
                                        // first 2.x entry decides the result
                                        if (version_name >= 2.0f && version_name < 3.0f) {
                                            // Example: device 2.11, entry "2.2" with type 1 gives
                                            // 2.11 < 2.2 and result 2, a forced upgrade. An entry
                                            // at or below the device version leaves result 0; a
                                            // type other than 0 or 1 also leaves 0.
                                            if (pcbVersion < version_name) {
                                                if (deviceType == 0) {
                                                    Log.i("", "not upgrade data");
                                                    result = 1;
                                                } else if (deviceType == 1) {
                                                    Log.i("", "force upgrade data");
                                                    result = 2;
                                                }
                                            }
                                            Log.i("", "version result:" + result + ", binUrl:" + binUrl);
                                            showVersionResult(result, binUrl, memo);
                                            // Returns after the first entry in the 2.x range even
                                            // when it is not newer, so later entries are never
                                            // looked at.
                                            return;
                                        }
                                    }
                                } else if (pcbVersion < 4.0f) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            noUpgradeDialog = new CustomDownLoadDialog(activity, true, false, false);
                                            noUpgradeDialog.setMessage("心电记录仪的固件已经是最新版本，不需要升级。");
                                            noUpgradeDialog.setYesButton("", new CustomDownLoadDialog.onYesOnclickListener() {
                                                @Override
                                                public void onYesClick() {
                                                    noUpgradeDialog.cancel();
                                                    closeStreams();
                                                }
                                            });
                                            noUpgradeDialog.show();
                                            View line3 = noUpgradeDialog.findViewById(R.id.wr_extra_split_download_line_3);
                                            line3.setVisibility(View.GONE);
                                        }
                                    });

                                }
                            }
                            Log.i("", "effective data length:" + jsonArray.length());
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        Log.i("", "exception message:" + exception.getMessage());
                        // Shares the one error dialog instance with downloadFirmware; whichever
                        // fails first builds it.
                        if (errorDialog == null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    errorDialog = new SelfDialogMix(activity, false);
                                    errorDialog.setMessage("");
                                    errorDialog.setOptions(false, null, false, null, true, "升级发生了异常，请重新升级");
                                    errorDialog.setYesButton("", new SelfDialogMix.onYesOnclickListener() {
                                        @Override
                                        public void onYesClick() {
                                            closeStreams();
                                            errorDialog.cancel();
                                            if (downloadDialog != null) {
                                                if (downloadDialog.isShowing()) {
                                                    downloadDialog.cancel();
                                                }
                                            }
                                        }

                                    });
                                }
                            });
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                errorDialog.show();
                            }
                        });
                    } finally {
                        Log.i("", "finally after catch exception");
                    }
                }
            }.start();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Enters stage 4 and makes sure a reader is running before writing, so the reply is parsed as
     * a status response. Only protocol 2 devices get the query.
     */
    public void queryDeviceStatus() {
        stage = 4;
        if (captureThread == null || !captureThread.isAlive()) {
            captureThread = new CaptureThread(50);
            capturing = true;
            captureThread.start();
        }

        if (deviceProtocol == 2) {
            // Six-byte frame in the layout every protocol 2 command here uses: 0xaa 0x55 header,
            // command byte, payload length, XOR of command and length, payload and its XOR (none
            // here), 0xcb trailer.
            byte[] extIDQuery = new byte[6];
            extIDQuery[0] = (byte) 0xaa;
            extIDQuery[1] = 0x55;
            extIDQuery[2] = 0x0c;
            extIDQuery[3] = 0;
            // 0x0c XOR 0 gives 0x0c.
            extIDQuery[4] = (byte) (extIDQuery[2] ^ extIDQuery[3]);
            extIDQuery[5] = (byte) 0xcb;

            try {
                outputStream.write(extIDQuery);
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(logTag, "write device status error");
            }
        }
    }

    /**
     * 0 until a version reply is parsed, then 1 or 2; only protocol 2 gets the status query, the
     * start command and the switch frames.
     */
    private int deviceProtocol = 0;

    /**
     * Enters stage 5, resets the per-upgrade state, loads the downloaded file and writes the
     * 15-byte start command. From here the device's replies, parsed by handleUpgradeResponse,
     * drive the block transfer; nothing further is sent from this method.
     */
    public void sendUpgradeStart() {
        stage = 5;
        if (captureThread == null || !captureThread.isAlive()) {
            captureThread = new CaptureThread(50);
            capturing = true;
            captureThread.start();
        }
        // Clears all transfer state so a second upgrade in the same session starts from block 0
        // with a fresh end byte and start check.
        matchCount = 0;
        blockIndex = 0;
        endSent = false;
        startSent = false;
        if (deviceProtocol == 2) {
            // Frame with command 0x0b and an 8-byte payload: bytes 5–6 a checksum, 7–10 the size,
            // 11–12 two fixed bytes, then the payload XOR at 13 and 0xcb at 14.
            startCommand[0] = (byte) 0xaa;
            startCommand[1] = 0x55;
            startCommand[2] = 0x0b;
            startCommand[3] = (byte) 0x08;
            // 0x0b XOR 0x08 gives 0x03.
            startCommand[4] = (byte) (startCommand[2] ^ startCommand[3]);
            InputStream fileIspt = null;

            try {
                fileIspt = new FileInputStream(Environment.getExternalStorageDirectory() + "/doctor/" + binFileName);
                Log.i("", "binFilePath:" + binFileName + ", length:" + fileIspt.available());
            } catch (Exception e) {
                Log.i(logTag, "assert bin file not found exception");
            }

            try {
                // Sizes the array from available(), which for a local file is its remaining
                // length. firmwareSize keeps the count read() actually returned; on failure the
                // upgrade is abandoned with a toast and the connection closed.
                firmwareData = new byte[fileIspt.available()];
                Log.i("", "-------bin file size:" + firmwareData.length);
                firmwareSize = fileIspt.read(firmwareData);
                fileIspt.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(logTag, "read assert file error");
                if (upgradeProgressDialog != null) upgradeProgressDialog.cancel();
                Toast.makeText(activity, "升级发生了异常，请重新升级", Toast.LENGTH_SHORT).show();
                closeStreams();
                return;
            }

            int crc16 = crc16(firmwareData, 0, firmwareData.length);
            byte[] test = new byte[]{};
            Log.i("", "--all file crc result:" + toHexString(test, 2));
            startCommand[5] = test[1];

            startCommand[6] = test[0];
            // ByteBuffer is big-endian by default, so a 70000-byte file (0x00011170) goes out as
            // 00 01 11 70.
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.putInt(firmwareSize);
            byte[] b = buffer.array();
            startCommand[7] = b[0];
            startCommand[8] = b[1];
            startCommand[9] = b[2];
            startCommand[10] = b[3];
            startCommand[11] = 0x02;
            startCommand[12] = 0x0c;
            startCommand[13] = startCommand[5];
            // Byte 13 starts as byte 5 and XORs in bytes 6 to 12, covering all eight payload
            // bytes.
            for (int i = 6; i < 13; i++) {
                startCommand[13] ^= startCommand[i];
            }
            startCommand[14] = (byte) 0xcb;

            try {
                outputStream.write(startCommand);
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(logTag, "write start upgrade cmd first");
            }
            Log.i(logTag, "upgrade action call, str:" + toHexString(startCommand, startCommand.length));
        }
    }

    /**
     * Kept as a field because handleUpgradeResponse may write the same prepared frame again after
     * 800 ms.
     */
    private byte[] startCommand = new byte[15];

    /**
     * True when at least 8 of the first len bytes equal 0x53, wherever they sit.
     */
    private boolean hasRepeatedMarker(byte[] bytes, int len) {
        int count = 0;
        for (int i = 0; i < len; i++) {
            if (bytes[i] == (byte) 0x53) {
                count++;
            }
        }
        return count < 8 ? false : true;
    }

    private int matchCount = 0;

    /**
     * Builds and writes one 133-byte packet: 0x01, sequence, its complement, 128 data bytes and a
     * big-endian CRC16 of the data. Example with a 300-byte file: blocks 0 and 1 are full, block 2
     * carries bytes 256–299 padded with 0x1a, and a request for block 3 queues the end byte
     * instead of sending data.
     */
    private int sendFirmwareBlock(int currPack) {
        byte[] bs = new byte[133];
        int pos = 0;
        bs[pos++] = 0x01;//xmodem start flag
        // Sequence numbers start at 1 for block 0 and wrap through the byte cast: block 255 goes
        // out as 0.
        bs[pos++] = (byte) (currPack + 1);//sequence
        // Complement of the sequence, e.g. sequence 0x01 gives 0xfe.
        bs[pos++] = (byte) (~bs[1]);
        Log.i("", "upgrade bytes data8");
        // Partial last block: it starts inside the file but ends past it. A file that is an exact
        // multiple of 128 has no partial block; e.g. 256 bytes sends blocks 0 and 1 in full and
        // block 2 hits the end case.
        if (((currPack + 1) * 128) > firmwareData.length && (currPack * 128) < firmwareData.length) {//last one
            System.arraycopy(firmwareData, currPack * 128, bs, pos, firmwareData.length - (currPack * 128));
            pos += firmwareData.length - (currPack * 128);
            // pad the rest of the last block
            for (int j = pos; j < 131; j++) {
                bs[j] = 0x1a;
            }
            Log.i("", "upgrade bytes data1");
        } else {
            // Past the data, so nothing is written; the end byte goes out 50 ms later through
            // 0xa7, and blockIndex is not advanced.
            if ((currPack * 128) >= firmwareData.length) {
                handler.sendEmptyMessageDelayed(0xa7, 50);
                Log.i("", "upgrade bytes data2");
                return bs[1] + 1;
            } else if (((currPack + 1) * 128) <= firmwareData.length) {
                System.arraycopy(firmwareData, currPack * 128, bs, pos, 128);
                Log.i("", "upgrade bytes data3");
            }
        }
        // The CRC covers only the 128 data bytes at offsets 3 to 130, padding included, not the
        // three header bytes.
        int crc = crc16(bs, 3, 128);
        // High byte first: a CRC of 0x1021 is sent as 0x10 then 0x21.
        bs[131] = (byte) ((crc & 0xff00) >> 8);
        bs[132] = (byte) ((crc & 0xff));
        //Send data
        try {
            outputStream.write(bs);
            Log.i("", "upgrade bytes data10" + "write bin data to device successful");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("", "upgrade bytes data9" + "write bin data to device error");
        }

        if (upgradeProgressDialog != null) {
            if (upgradeProgressDialog.isShowing()) {
                progressBar = (ProgressBar) upgradeProgressDialog.findViewById(R.id.wr_download_processBar);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fraction of the file sent so far scaled to the bar's maximum: blockIndex
                        // 3 of a 1000-byte file with max 100 gives 38.4, set as 38.
                        progressBar.setProgress((int) (blockIndex * 128.0 / firmwareData.length * progressBar.getMax()));
                        Log.i("", "progress value:" + blockIndex * 128.0 / firmwareData.length * progressBar.getMax());
                    }

                });
            }
        }
        Log.i("", "---------upgrade bytes data4:" + toHexString(bs, bs.length));
        // Advanced only after a data packet is built, so the next 0x06 reply requests the
        // following block.
        blockIndex++;
        return bs[1] + 1;
    }

    /**
     * Queues block currPack on the handler after delay milliseconds, so the write happens on the
     * handler's thread rather than the reader thread.
     */
    private void sendBlockMessage(int currPack, int delay) {
        Message message = handler.obtainMessage();
        message.what = 0xa5;
        message.arg1 = currPack;
        handler.sendMessageDelayed(message, delay);
        Log.i("", "upgrade bytes data7");
    }

    /**
     * Wraps the text command plus a carriage return in the protocol 2 frame and writes it, with no
     * dialog change; used on the already-up-to-date path.
     */
    private void sendSwitchCommand() {
        byte[] cmd = "AT+RANDOMADDR=1".getBytes();
        byte[] cmdBytes = new byte[cmd.length + 1];
        System.arraycopy(cmd, 0, cmdBytes, 0, cmd.length);
        cmdBytes[cmd.length] = (byte) 0x0d;
        // The 15 text bytes plus CR make a 16-byte payload, so the frame is 23 bytes: 5 header
        // bytes, 16 payload bytes, checksum and trailer; byte 3 is 16 and byte 4 is 0x0d XOR 0x10
        // = 0x1d.
        byte[] bs = new byte[cmdBytes.length + 5 + 2];
        bs[0] = (byte) 0xaa;
        bs[1] = (byte) 0x55;
        bs[2] = (byte) 0x0d;
        bs[3] = (byte) cmdBytes.length;
        bs[4] = (byte) (bs[2] ^ bs[3]);
        System.arraycopy(cmdBytes, 0, bs, 5, cmdBytes.length);
        // Checksum at offset 21 starts from the first payload byte and XORs in offsets 6 to 20.
        bs[cmdBytes.length + 5] = bs[5];
        for (int i = 6; i < cmdBytes.length + 5; i++) {
            bs[cmdBytes.length + 5] ^= bs[i];
        }
        bs[cmdBytes.length + 5 + 1] = (byte) 0xcb;

        try {
            outputStream.write(bs);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(logTag, "write bluetooth 2.0 cmd switch failed");
            Log.i("", "upgrade bytes data 15");
        }
    }

    private CustomDownLoadDialog bluetoothOpenDialog;

    /**
     * Writes the same 23-byte switch frame as sendSwitchCommand, then replaces the progress dialog
     * with the reboot dialog. That dialog is closed by the ACL disconnect receiver when the device
     * drops the link.
     */
    private void sendSwitchAndShowReboot() {
        byte[] cmd = "AT+RANDOMADDR=1".getBytes();
        byte[] cmdBytes = new byte[cmd.length + 1];
        System.arraycopy(cmd, 0, cmdBytes, 0, cmd.length);
        cmdBytes[cmd.length] = (byte) 0x0d;
        byte[] bs = new byte[cmdBytes.length + 5 + 2];
        bs[0] = (byte) 0xaa;
        bs[1] = (byte) 0x55;
        bs[2] = (byte) 0x0d;
        bs[3] = (byte) cmdBytes.length;
        bs[4] = (byte) (bs[2] ^ bs[3]);
        System.arraycopy(cmdBytes, 0, bs, 5, cmdBytes.length);
        bs[cmdBytes.length + 5] = bs[5];
        for (int i = 6; i < cmdBytes.length + 5; i++) {
            bs[cmdBytes.length + 5] ^= bs[i];
        }
        bs[cmdBytes.length + 5 + 1] = (byte) 0xcb;
        try {
            outputStream.write(bs);
            if (upgradeProgressDialog != null) {
                upgradeProgressDialog.cancel();
            }
            // The dialog object is built here on the handler's thread and only shown on the UI
            // thread; a failed write skips both.
            rebootDialog = new CustomDownLoadDialog(activity, false, false, false);
            rebootDialog.setMessage("升级完毕，需要重新连接设备，正在断开!");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rebootDialog.show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(logTag, "write bluetooth 2.0 cmd switch failed");
            Log.i("", "upgrade bytes data 15");
        }
    }

    /**
     * Renders the first length bytes as two lowercase hex digits each, e.g. {0x0A, 0xFF} gives
     * "0aff". A null or empty array gives null; a length of zero or less gives an empty string.
     */
    public static String toHexString(byte[] data, int length) {
        StringBuilder sbBuilder = new StringBuilder();
        if (data != null && data.length > 0) {
            for (int i = 0; i < length; i++) {
                // Masking with 0xFF turns a negative byte into 0–255, so 0xFF prints as "ff"
                // rather than a sign-extended value.
                String hex = Integer.toHexString((int) data[i] & 0xFF);
                if (hex.length() < 2) {
                    sbBuilder.append(0);
                }
                sbBuilder.append(hex);
            }
            return sbBuilder.toString();
        } else {
            return null;
        }
    }

    /****
     * CRC 16校验算法
     * *****/
    private static int crc16(byte[] bytes, int index, int len) {
        // Byte-at-a-time CRC16 over bytes[index, index+len), starting from 0: each step swaps the
        // register's two bytes, XORs in the data byte, then folds the low byte back with shifts of
        // 4, 12 and 5, masking to 16 bits. A single 0x01 byte gives 0x1021; an empty range gives
        // 0.
        int crc = 0;
        for (int i = index; i < index + len; i++) {
            // Swap of the high and low bytes; the mask drops any bits above 16.
            crc = ((crc & 0x000000ff) << 8 | (crc & 0x0000ff00) >>> 8) & 0x0000ffff;
            crc ^= bytes[i] & 0x000000ff;      // byte to int, trunc sign
            crc ^= ((crc & 0x000000ff) >> 4);
            crc = crc & 0x0000ffff;
            crc ^= (crc & 0x000000ff) << 12;
            crc = crc & 0x0000ffff;
            crc ^= ((crc & 0x000000ff) << 5);
            crc = crc & 0x0000ffff;
        }

        return crc;
    }


}
