/*
 * Finds a Bluetooth device by name and address, opens a byte stream to it, and then handles what
 * the device sends according to a read-mode flag. In data mode it reassembles frames from a ring
 * buffer and posts them to InteractMonitorData's handler; other modes drive a 24-hour patient-info
 * command, a status query, a server version check and a block-by-block firmware upgrade. A
 * broadcast receiver picks the first matching device and connects it through the bridge adapter,
 * reporting through ConnectedResultListener. One CaptureThread polls the input stream and routes
 * each read by DATA_READ_TYPE_FLAG, so every command method sets that flag before writing.
 * java.util.Timer tasks, the reader thread and mHandlerEvent all share the stream fields,
 * ring-buffer indices and lost-packet list.
 */
package com.symetia.ecg.axd.lib.collect.autocheck;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData;
import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData2;
import com.symetia.ecg.axd.lib.collect.bean.PersonInfoFor24Hours;
import com.symetia.ecg.axd.lib.collect.btConnectBridge.BluetoothIBridgeAdapter;
import com.symetia.ecg.axd.lib.collect.btConnectBridge.BluetoothIBridgeDevice;
import com.symetia.ecg.axd.lib.collect.btConnectBridge.DeviceRegistry;
import com.symetia.ecg.axd.lib.collect.btTools.AppBluetoothMsg;
import com.symetia.ecg.axd.lib.collect.btTools.BluetoothConnector;
import com.symetia.ecg.axd.lib.collect.otherTools.ActionFlagHolder;
import com.symetia.ecg.axd.lib.collect.userInterface.EcgCollectActivity;
import com.symetia.ecg.axd.lib.settings.ServerUrls;
import com.symetia.ecg.axd.lib.upgrade.views.CustomDownLoadDialog;
import com.symetia.ecg.axd.lib.upgrade.views.SelfDialogMix;
import com.symetia.ecg.axd.lib.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply write24HoursCmdStatus, which receives the outcome of the 24-hour command.
 * Everything else is state shared between the public search, start, send and upgrade methods, the
 * reader thread and the timers they create.
 */
public abstract class ReceiveDataFromDevice {
    private static final String TAG = "ReceiveDataFromDevice";
    /**
     * Message codes for mHandlerEvent. SEND_START_CMD_TO_DEVICE and SEND_START_CMD_TO_DEVICE_AGAIN
     * both run sendStartCmdToDevice2, while the AVOID_EMPTY_DATA code writes again only when no
     * byte has been stored since the reset.
     */
    private static final int SEND_START_CMD_TO_DEVICE = 456;
    private static final int SEND_START_CMD_TO_DEVICE_AVOID_EMPTY_DATA = 457;
    private static final int SEND_START_CMD_TO_DEVICE_AGAIN = 458;
    private static final int SEND_BIN_DATA_TO_DEVICE = 165;
    private static final int SEND_END_TO_DEVICE = 167;
    private static final int SEND_OPEN_BLUE2_CMD = 168;//重连蓝牙
    private static final int SEND_RESULT_VERSION_FAIL = 666;//获取版本信息失败
    /**
     * Minimum gap in milliseconds before the lost-package timer repeats a request for the same
     * sequence. With the timer firing every 200 ms, an unanswered request is repeated at most once
     * per tick.
     */
    private static final long TIME_STAMP_D_VALUE = 200;
    /**
     * Values of mDeviceVersionFlag. The start, end, release and reset methods skip their
     * version-specific work for any other value, including the initial 0.
     */
    public static final int REMOTE_DEVICE_VERSION_1 = 1;// 版本信息
    public static final int REMOTE_DEVICE_VERSION_2 = 2;// 版本信息
    public BluetoothAdapter mBTAdapter;

    private EcgCollectActivity activity;
    BluetoothIBridgeAdapter bluetoothIBridgeAdapter;
    BluetoothIBridgeDevice bluetoothIBridgeDevice;
    BluetoothSocket bluetoothSocket;
    private ConnectedResultListener connectedResultListener;
    /**
     * Ticks counted by cutdownHandler since the current discovery began. It is reset whenever a
     * device is picked or discovery ends.
     */
    private int countdown = 0;
    /**
     * Once-per-second tick armed by startBTSearch. Each run checks the timeout, increments
     * countdown and posts itself again after 1000 ms, so it keeps running until some
     * removeMessages(1) call. Runs happen at 1 s, 2 s and so on with countdown 0, 1 and so on, so
     * countdown is 14 on the run about 15 s in. If discovery is still active then and no bridge
     * device exists, that run cancels discovery and reports discoverFinished(false).
     */
    private Handler cutdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("","--------discoverFinished----false");
            if (countdown==14&&connectedResultListener!=null&&bluetoothIBridgeAdapter==null&&bluetoothIBridgeDevice==null&&mBTAdapter!=null&&mBTAdapter.isDiscovering()){
                mBTAdapter.cancelDiscovery();
                countdown = 0;
                cutdownHandler.removeMessages(1);
                connectedResultListener.discoverFinished(false);
            }
            countdown++;
            cutdownHandler.sendEmptyMessageDelayed(1,1000);
        }
    };

    /**
     * File name, not a full path, set by the download thread from the current millisecond time
     * plus a fixed suffix. sendUpgradeDeviceVersionCmdToDevice appends it to
     * AppBluetoothMsg.mEcgWorkDirectory to reopen the file.
     */
    private String mBinFileAbsolutePath;

    /*
     * 上一条校验结果的序号
    * */
    private int mLastCheckSequenceNum = -1;

    /**
     * Sequences that were reported missing. notifyLostPackageStatusToDevice and the lost-package
     * timer task both synchronize on this list, and releaseReadWriteRelevantProperty clears it.
     */
    private List<LostPackageInfo> mLostPackageArrays;

    /**
     * Timer and task that re-request missing version 2 packets every 200 ms. Both are created once
     * per session and nulled again when the session stalls or is released.
     */
    private Timer mWriteLostCmdTimer;
    private TimerTask mTimerTaskSendLostCmd;
    /**
     * Gates every run of the lost-package task. While it is false, no re-request is written even
     * if entries are pending.
     */
    private boolean mWriteLostCmdFlag = true;

    /**
     * Header bytes that the version 1 parser compares with the first three bytes of each candidate
     * frame. The fields that follow hold version 1 keep-alive state: the free timer writes
     * mFreeCmd1, and mFreeErrorCount1 counts failed writes toward mFreeErrorMaxCount1.
     */
    private  final  byte[] mHead1 = {};
    private  int mFreeErrorCount1;
    private  int mFreeErrorMaxCount1 = 30;
    private  byte[] mFreeCmd1 = {};
    /**
     * Two-byte header that checkAndConstructObject2 looks for before it validates a version 2
     * frame's check byte.
     */
    private  final  byte[] mHead2 = {-86, 88};
    private  int mFreeErrorCount2;
    private  int mFreeErrorMaxCount2 = 30;
    private  byte[] mFreeCmd2 = {};
    /**
     * mFreeSignalN lets the free timer task write, and mReadFlagN lets the checker task parse.
     * Both are cleared whenever their timers are torn down.
     */
    private  boolean mFreeSignal1;
    private  boolean mFreeSignal2;
    private  boolean mReadFlag1;
    private  boolean mReadFlag2;
    /**
     * Per-version checker timers. Each one parses the ring buffer every 16 ms, starting 1 s after
     * it is scheduled.
     */
    private  Timer mCheckResultTimer1;
    private  Timer mCheckResultTimer2;
    private  boolean mEnRead;
    private  TimerTask mCheckResultTimerTask1;
    private  TimerTask mCheckResultTimerTask2;
    /**
     * Stall detection for the checker tasks. mLastReadN and mLastTotalN remember the indices seen
     * on the previous tick, and mBlockCountN counts consecutive ticks in which neither index
     * moved. At mBlockMaxCountN (800 ticks of 16 ms, about 12.8 s) the checker stops.
     */
    private  int mBlockCount1;
    private  int mLastRead1;
    private  int mLastTotal1;
    private  int mBlockCount2;
    private  int mLastRead2;
    private  int mLastTotal2;
    private  int mBlockMaxCount1 = 800;
    private  int mBlockMaxCount2 = 800;

    /**
     * Stays 0 until a version is known. judgeRemoteDeviceVersionUpgradeOrNot and
     * sendStartCmdToDeviceAfterReadVersion set it and copy it into
     * AppBluetoothMsg.g_remoteDeviceVersion.
     */
    private  int mDeviceVersionFlag = 0;
    /**
     * Firmware version as a float, for example 2.5. requestServerToGetData compares it with 2.0,
     * 3.0 and the server's version_name.
     */
    private  float mCurrentVersionDetails;


    /**
     * Counts matching four-byte replies during an upgrade. The first match resends
     * mUpgradeStartCmdBytes after a delay, and the second resets the count to 0 so the cycle can
     * repeat.
     */
    private  int mReceiveUpgradeCmdCount = 0;
    /**
     * Set by startBTSearch and cleared once a matching device is picked, so the receiver starts at
     * most one connection per search.
     */
    private  boolean mReceiveRemoteDeviceFlag;
    /**
     * Index of the next 128-byte block of mTempAppUpgradeBytes to write. It advances after each
     * block write and also drives the progress bar.
     */
    private  int mSequenceNum = 0;
    /**
     * Limits writeUpgradeEndToDevice to one write per upgrade. sendUpgradeDeviceVersionCmdToDevice
     * resets it.
     */
    private  boolean mWriteUpgradeEndCmdFlag = false;
    /**
     * Set when the first block is launched, so a later reply starting with 0x43 does not restart
     * the transfer.
     */
    private  boolean mLaunchBinFileToDeviceFlag;
    /**
     * 15-byte upgrade start frame. sendUpgradeDeviceVersionCmdToDevice builds it, and the upgrade
     * reply handler may resend it.
     */
    private  byte[] mUpgradeStartCmdBytes = new byte[15];
    /**
     * Records which branch readDeviceStatusInReadThread took. It is true after the reply that
     * leads to the server version check and false after the one that shows the blocking dialog.
     * Only while it is true does the first four-byte upgrade reply resend the start frame.
     */
    private  boolean mDeviceStatusBootOrApp = true;
    private  SelfDialogMix mDeviceInBootDialog;
    private  CustomDownLoadDialog mDownLoadFile;
    private  SelfDialogMix mUpgradeExceptionDialog;
    private  SelfDialogMix mSelectUpgradeDialog;
    private  SelfDialogMix mForceUpgradeDialog;
    private  SelfDialogMix mNotUpgradeVersionKnows;//已经是最新版本不升级
    private  CustomDownLoadDialog mWriteBinFileToDeviceDialog;
    private  CustomDownLoadDialog mNoticeUpgradeFinishDialog;//升级完成准备去重连接的提示
    private  ProgressBar mProgressBarWrite;
    /**
     * Selects how CaptureThread handles available input: 0 for streamed data, 4 for the status
     * reply, 5 for upgrade replies, 6 for the version reply and 11 for the 24-hour reply. Other
     * values, such as the 20 set by judgeRemoteDeviceVersionUpgradeOrNot, match no branch. Each
     * command method sets it before writing so that the reply reaches the matching reader.
     */
    private  int DATA_READ_TYPE_FLAG;
    /**
     * Single reader thread. Command methods start one only when this is null, and
     * releaseReadWriteRelevantProperty drops the reference so the next command starts a fresh
     * reader.
     */
    private  CaptureThread mReadThread;

    /**
     * These streams come either from the bridge socket in onDeviceConnected or from mBTSocket in
     * getRemoteStream. The reader thread copies mBTInputStream once, when it starts.
     */
    private InputStream mBTInputStream;
    private OutputStream mBTOutputStream;
    private Context mContext;
    /**
     * bluetoothInit registers this receiver on the application context for ACTION_FOUND and
     * ACTION_DISCOVERY_FINISHED.
     */
    public BroadcastReceiver mBTReceiver;

    /**
     * Address used by the socket-based connect path. getRemoteDeviceSocket builds a new socket
     * only while this is non-null.
     */
    private String mCurBTDevAddr = null;
    /**
     * Static, so the socket outlives this instance and is shared by every ReceiveDataFromDevice.
     * getRemoteDeviceSocket reports success whenever it is non-null, even if it came from an
     * earlier connect.
     */
    public static BluetoothConnector.BluetoothSocketWrapper mBTSocket;
    // used while the app need to judge whether the target device's MAC address in the range of the target list or not
    private String mTargetMac;
    /**
     * Allow-list of addresses. When it is null or empty, the receiver accepts any device that
     * passes the name filter; otherwise it accepts only these addresses, compared ignoring case.
     */
    private List<String> mTargetMacs = new ArrayList<String>();
    /**
     * Substring looked for in the advertised device name. The receiver lower-cases the name but
     * not this value, so it matches only if it is already lower case. While it is null, discovery
     * results are ignored.
     */
    private String mTargetModel;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs this object. Timers, the reader thread and the network thread post here so
     * that command writes and session starts happen on that one thread in order.
     */
    private Handler mHandlerEvent = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEND_START_CMD_TO_DEVICE
                    || msg.what == SEND_START_CMD_TO_DEVICE_AGAIN) {
                Log.e(TAG, "handleMessage: " );
                sendStartCmdToDevice2();
            } else if (msg.what == SEND_START_CMD_TO_DEVICE_AVOID_EMPTY_DATA) {
                // Runs 800 ms after a version 2 start and writes again only when mIndexTotal is
                // still 0, which means dealReceiveData has stored nothing since
                // initRelevantProperty.
                if (mIndexTotal == 0) {
                    byte[] endBytes = {};
                    try {
                        if (mBTOutputStream != null)
                            mBTOutputStream.write(endBytes);
                    } catch (IOException e) {
                        Log.i("", "------send start cmd twice exception");
                    }
                }
            }
            else if (msg.what == SEND_OPEN_BLUE2_CMD){
                writeOpenBt2CmdToDeviceAfterUpgradeSuccessful();
            }
            else if (msg.what == SEND_BIN_DATA_TO_DEVICE) {
                // arg1 carries the block index chosen by notifyHandlerSendData, normally
                // mSequenceNum.
                int nextSequenceNum= msg.arg1;
                mWriteBinFileContentToDevice(nextSequenceNum);
            } else if (msg.what == SEND_END_TO_DEVICE) {
                writeUpgradeEndToDevice();
            }else if (msg.what == SEND_RESULT_VERSION_FAIL) {
                // Posted by requestServerToGetData when the firmware is below 2.0.
                // connectedResultListener must be set by then.
                connectedResultListener.getVersionFail();
            }
        }
    };

    /**
     * 800 bytes per read buffer. readData asks for at most 780 bytes per read, which keeps every
     * ring-buffer write inside the 2000 spare bytes past MAX_EFFECTIVE_LENGTH.
     */
    int BUFFER_LENGTH = 256 * 3 + 32;
    byte[] mBuffer1 = new byte[BUFFER_LENGTH];
    byte[] mBuffer2 = new byte[BUFFER_LENGTH];
    /**
     * Byte counts of the last read into each buffer. They are set back to 0 once dealReceiveData
     * has copied the bytes.
     */
    int mBuffer1Pointer = 0;
    int mBuffer2Pointer = 0;

    /**
     * Chooses which of the two buffers the next read fills. It flips only after a read returns
     * data.
     */
    boolean mFlagWrite;

    /**
     * Keeps only the application context, so the receiver that init registers is not tied to an
     * activity. The instance is then published as the static
     * AppBluetoothMsg.g_receiveDataFromDevice1.
     */
    public ReceiveDataFromDevice(Context context) {
        mLostPackageArrays = new ArrayList<>();
        mContext = context.getApplicationContext();
        init();
        AppBluetoothMsg.g_receiveDataFromDevice1 = this;
    }

    private void setTargetMac(String mTargetMac) {
        this.mTargetMac = mTargetMac;
    }

    public String getTargetMac() {
        return this.mTargetMac;
    }

    public void setTargetMacs(List<String> targetMacs) {
        this.mTargetMacs = targetMacs;
    }

    /**
     * Any exception from bluetoothInit is logged and swallowed, so construction completes even if
     * receiver registration failed.
     */
    private void init() {
        try {
            bluetoothInit();
        } catch (Exception e) {
            Log.e("", e.toString());
        }
    }

    public void setModel(String model) {
        this.mTargetModel = model;
    }



    /**
     * remote bluetooth device initialization
     */
    public void bluetoothInit() {
        // A null adapter only produces a toast. startBTSearch, cancelSearch and the socket path
        // dereference mBTAdapter, so on such devices they throw.
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        // if device doesn't support Bluetooth
        if (mBTAdapter == null) {
            Toast.makeText(mContext, " No devices supporting Bluetooth! ",
                    Toast.LENGTH_SHORT).show();
        }

        boolean isOpen = false;
        // whether Bluetooth is open
        if (null != mBTAdapter) {
            if (mBTAdapter.isEnabled()) {
                isOpen = true;
            }
        }
        if (!isOpen) {
            Log.i("", "----------bluetooth is not in open status");

        } else {
            Log.i("", "-----------bluetooth is open");
        }

        // register Broadcast Receiver
        mBTReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Drops every broadcast while ActionFlagHolder's current flag differs from the one
                // that startBTSearch stored. Otherwise several searchers sharing these broadcasts
                // would all react.
                if (mReceiveActionIntFlag != ActionFlagHolder.getInstance().getCurrentFlag()) {
                    return;
                }
                // 1.found remote target paired devices
                if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                    BluetoothDevice scannedBTDevice = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String name = scannedBTDevice.getName();
                    Log.i("", "------------found device" + name);
                    // A found device is connected only when four conditions all hold: a name
                    // filter is set, this search has not already picked a device, the name
                    // contains the filter, and the address starts with "00:". For example, filter
                    // "abc" accepts a device named "ABC-7" at 00:11:22:33:44:55.
                    if (mTargetModel != null) {

                        if (mReceiveRemoteDeviceFlag) {
                            if (name != null
                                    && name.toLowerCase().contains(mTargetModel)) {
                                if (scannedBTDevice.getAddress().startsWith("00:")) {
                                    Log.i("",
                                            "-------------name:"
                                                    + scannedBTDevice.getName()
                                                    + ", address:"
                                                    + scannedBTDevice
                                                    .getAddress());
                                    // Without an allow-list the first qualifying device wins.
                                    // Removing message 1 stops the discovery tick before the
                                    // connection starts.
                                    if (mTargetMacs == null || mTargetMacs.size() == 0) {
                                        Log.v("DEVIDE","device---3--->"+scannedBTDevice);
                                        countdown = 0;
                                        cutdownHandler.removeMessages(1);
                                        mReceiveRemoteDeviceFlag = false;
                                        mTargetMac = scannedBTDevice.getAddress();
                                        connectTargetDevice(scannedBTDevice,"onDeviceConnected--1-");
                                    } else {
                                        // With an allow-list, the first entry equal to the address
                                        // (ignoring case) is taken, and mTargetMac keeps that
                                        // entry's own spelling.
                                        for (int i = 0; i < mTargetMacs.size(); i++) {
                                            if (mTargetMacs.get(i).equalsIgnoreCase(
                                                    scannedBTDevice.getAddress())) {
                                                mReceiveRemoteDeviceFlag = false;
                                                mTargetMac = mTargetMacs.get(i);
                                                Log.v("DEVIDE","device---3--->"+scannedBTDevice);
                                                countdown = 0;
                                                cutdownHandler.removeMessages(1);
                                                connectTargetDevice(scannedBTDevice,"onDeviceConnected---");
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
                // all bluetooth devices have been scanned
                if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    Log.i("", "--------finished");
                    countdown = 0;
                    cutdownHandler.removeMessages(1);
                    countdown = 0;
                    cutdownHandler.removeMessages(1);
                    // Reports true only when connectTargetDevice has already created both bridge
                    // objects. The else branch calls the listener without a check, so it must be
                    // set before discovery.
                    if (connectedResultListener!=null&&bluetoothIBridgeAdapter!=null&&bluetoothIBridgeDevice!=null){
                        connectedResultListener.discoverFinished(true);
                        Log.i("", "--------discoverFinished----true");
                    }else {
                        connectedResultListener.discoverFinished(false);
                        Log.i("", "--------discoverFinished----false");
                    }
                }
                if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                    Log.i("", "--------started");
                }
                //已经断开
                if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    Log.i("", "--------ACTION_ACL_DISCONNECTED");
                }

                //已经连接
                if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    Log.i("", "--------ACTION_ACL_CONNECTED");
                }
            }

        };

        // register Broadcast Receiver in case of search bluetooth devices
        IntentFilter BTIntentFilter = new IntentFilter();
        // The receiver subscribes only to discovery results and to the end of discovery.
        BTIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        /**
         * the searching is finished
         */
        BTIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mContext.registerReceiver(mBTReceiver, BTIntentFilter);

    }

    // 连接指定设备
    public void connectTargetDevice(final BluetoothDevice scannedBTDevice,final String prefix){
        // Hands the platform device to the bridge layer. The registry wraps it, the singleton
        // adapter is prepared, and an event receiver is registered before connectDevice is called.
        // Both callbacks call connectedResultListener, which therefore must be set first.
        bluetoothIBridgeDevice = DeviceRegistry.getInstance().obtainDevice(scannedBTDevice,
                BluetoothIBridgeDevice.DEFAULT_DEVICE_TYPE);
        bluetoothIBridgeAdapter = BluetoothIBridgeAdapter.getInstance(mContext);
        bluetoothIBridgeAdapter.prepare();
        bluetoothIBridgeAdapter.registerEventReceiver(new BluetoothIBridgeAdapter.EventReceiver() {
            @Override
            public void onDeviceConnected(BluetoothIBridgeDevice device) {
                Log.v("ReceiveDataFromDevice",prefix+device.toString());
                // On success the bridge socket's streams replace mBTInputStream and
                // mBTOutputStream. If the socket is null the old streams stay, yet conncetSuc is
                // still reported.
                bluetoothSocket = bluetoothIBridgeAdapter.getSocket(device);
                try {
                    if (bluetoothSocket != null) {
                        mBTInputStream = bluetoothSocket.getInputStream();
                        mBTOutputStream = bluetoothSocket.getOutputStream();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                connectedResultListener.conncetSuc();
            }

            @Override
            public void onDeviceConnectFailed(BluetoothIBridgeDevice device, String errMsg) {
                connectedResultListener.connectFail();
            }
        });
        bluetoothIBridgeAdapter.connectDevice(bluetoothIBridgeDevice);
    }
    /**
     * Flag passed to startBTSearch. onReceive compares it with ActionFlagHolder's current flag.
     */
    private int mReceiveActionIntFlag;

    /**
     * start a Bluetooth device search
     *
     * @param actionFlag
     * @return
     */
    public boolean startBTSearch(int actionFlag) {
        // The flag and mReceiveRemoteDeviceFlag are set before discovery starts, so the first
        // ACTION_FOUND is already accepted; the timeout tick is armed afterwards. The method
        // returns startDiscovery's result, but the tick is armed even when that result is false.
        mReceiveActionIntFlag = actionFlag;
        // 是否接收目标设备信息
        mReceiveRemoteDeviceFlag = true;
        boolean isOpen = mBTAdapter.isEnabled();
        boolean b = mBTAdapter.startDiscovery();
        Log.i("", "discovery result:" + b + ", isOpen:" + isOpen);
        countdown = 0;
        cutdownHandler.sendEmptyMessageDelayed(1,1000);
        return b;
    }

    /**
     * cancel Bluetooth scan
     *
     * @return
     */
    public boolean cancelSearch() {
        return mBTAdapter.cancelDiscovery();
    }

    /**
     * Builds a BluetoothConnector for mCurBTDevAddr and stores its socket in the static mBTSocket,
     * or null if connect throws. The result is true whenever mBTSocket is non-null afterwards;
     * with a null address that is whatever socket was left from before.
     */
    public boolean getRemoteDeviceSocket() {
        if (mCurBTDevAddr != null) {
            final BluetoothDevice BTDevice = mBTAdapter.getRemoteDevice(mCurBTDevAddr);
            BluetoothConnector mBluetoothConnector = new BluetoothConnector(
                    mContext, BTDevice, true, mBTAdapter, null);
            try {
                Log.i("", "-----connect before");
                mBTSocket = mBluetoothConnector.connect();
                Log.i("", "------------connect");
            } catch (Exception e) {
                mBTSocket = null;
                Log.i("", "-------get failed");
            }
        }
        if (mBTSocket != null)
            return true;
        else
            return false;
    }

    /**
     * connect the specified MAC address
     *
     * @param mac
     * @return
     */
    private boolean connectTargetDevice(String mac) {
        // Discovery is stopped before connecting, because an ongoing discovery slows connection
        // attempts.
        if (mBTAdapter.isDiscovering()) {
            mBTAdapter.cancelDiscovery();
        }
        try {
            this.mCurBTDevAddr = mac;
            Log.i("", "-------connect try");
            // Streams are fetched only after a socket exists. The method returns false when no
            // socket was obtained or when any step threw.
            boolean rf = getRemoteDeviceSocket();
            if (rf) {
                getRemoteStream();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //封装回调
    public interface ConnectedResultListener {
        void conncetSuc();
        void connectFail();
        void discoverFinished(boolean hadDevice);

        void getVersionFail();
    }

    /**
     * read 24 hours holter response
     * @param in
     */
    private void read24HoursResponse(InputStream in) {

        // A single read of up to 300 bytes is treated as the whole reply. Its result goes to the
        // subclass hook write24HoursCmdStatus on the reader thread.
        byte[] buffer = new byte[300];
        int bytes = 0;
        try {
            bytes = in.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("", "holter read exception:" + e.getMessage());
        }
        String response = bytesToHexString(buffer, bytes);
        Log.i("", "--------holter bytes response string:" + bytesToHexString(buffer, bytes));
        if (response.contains("")) {
            write24HoursCmdStatus(true);
            Log.i("", "holter response str:" + response);
        } else {
            write24HoursCmdStatus(false);
        }
    }

    /**
     * send 24 hours cmd to device
     */
    public void send24HourCmdToDevice(PersonInfoFor24Hours personInfo) {
        // Mode 11 routes the reply to read24HoursResponse. Both free timers and both checker
        // timers are stopped first, so no keep-alive write or parsing interferes with the
        // exchange. Each cancel has its own try because the timer field may be null.
        DATA_READ_TYPE_FLAG = 11;
        mFreeSignal1 = false;
        try {
            mTimerFree1.cancel();
        } catch (Exception e) {
            Log.i("", "cancel timer exception");
        }
        mTaskFree1 = null;
        mTimerFree1 = null;

        mReadFlag1 = false;
        try {
            mCheckResultTimer1.cancel();
        } catch (Exception e) {
            Log.i(TAG, "cancel check result timer error");
        }
        mCheckResultTimerTask1 = null;
        mCheckResultTimer1 = null;

        mFreeSignal2 = false;
        try {
            mTimerFree2.cancel();
        } catch (Exception e) {
            Log.i("", "cancel timer exception");
        }
        mTaskFree2 = null;
        mTimerFree2 = null;

        mReadFlag2 = false;
        try {
            mCheckResultTimer2.cancel();
        } catch (Exception e) {
            Log.i(TAG, "cancel check result timer error");
        }
        mCheckResultTimerTask2 = null;
        mCheckResultTimer2 = null;

        // 27-byte frame. Bytes 0-3 are fixed, byte 4 is the XOR of bytes 2 and 3, and bytes 5-14
        // hold the name. Bytes 15-24 hold birth date, sex and current date and time, byte 25 is
        // the XOR of bytes 5-24, and byte 26 is a fixed trailer.
        byte[] holter = new byte[27];
        holter[0] = (byte) -86;
        holter[1] = (byte) 85;
        holter[2] = (byte) 7;
        holter[3] = (byte) 20;//userinfo
        holter[4] = (byte) (holter[2] ^ holter[3]);
        byte[] nameBytes = null;
        try {
            nameBytes = personInfo.getName().getBytes("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (nameBytes != null) {
            // Names longer than 10 bytes are cut to 10, and shorter ones are zero-filled to 10.
            // For example, a 4-byte name fills bytes 5-8 and bytes 9-14 become 0. If encoding
            // throws, the whole field stays zero.
            System.arraycopy(nameBytes, 0, holter, 5, Math.min(nameBytes.length, 10));
            for (int i = nameBytes.length; i < 10; i++) {
                holter[i + 5] = (byte) 0x00;
            }
        } else {
            for (int i = 0; i < 10; i++) {
                holter[i + 5] = (byte) 0x00;
            }
        }


        holter[15] = personInfo.getBirthYear();
        holter[16] = personInfo.getBirthMonth();
        holter[17] = personInfo.getBirthDay();
        holter[18] = personInfo.getSex();
        holter[19] = personInfo.getYear();
        holter[20] = personInfo.getMonth();
        holter[21] = personInfo.getDay();
        holter[22] = personInfo.getHour();
        holter[23] = personInfo.getMinute();
        holter[24] = personInfo.getSecond();
        // Starts from byte 5 and XORs bytes 6 to 24 into it, giving the XOR of the whole payload.
        holter[25] = holter[5];
        for (int i = 6; i < 25; i++) {
            holter[25] = (byte) (holter[25] ^ holter[i]);
        }
        holter[26] = (byte) 0xcb;
        try {
            if (mBTOutputStream != null)
                mBTOutputStream.write(holter);
            Log.i("", "holter start to write holter cmd");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("", "----write user info bytes error");
        }
    }

    /**
     * Writes the stop command for the known protocol version. With version 0 nothing is written,
     * and write errors are only logged.
     */
    public void sendEndCmdToDevice() {
        LogUtils.e("sendEndCmdToDevice");
        if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_1) {
            try {
                if (mBTOutputStream != null)
                    mBTOutputStream.write(new byte[]{});
            } catch (Exception e) {
                Log.i("", "write end cmd to device error");
                e.printStackTrace();
            }
        } else if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2) {
            try {
                if (mBTOutputStream != null)
                    mBTOutputStream.write(new byte[]{});
            } catch (IOException e) {
                Log.i("", "write end cmd to device error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs mBTSocket from getRemoteDeviceSocket. With a null socket the call throws inside the
     * try, which only logs it and leaves the streams unchanged.
     */
    public void getRemoteStream() {
        try {
            mBTInputStream = mBTSocket.getInputStream();
            mBTOutputStream = mBTSocket.getOutputStream();
            Log.i("", "----get socket successful:");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("", "" + e.toString());
        }

    }

    /**
     * release the related properties about reading from or writing to the remote
     * device via bluetooth
     */
    public void releaseReadWriteRelevantProperty() {
        // Tears down only the state of the current version; with version 0 it does nothing.
        // Dropping mReadThread lets the next command start a new reader, and nulling the streams
        // makes the null-checked writers skip.
        if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_1) {
            mReadThread = null;
            if (mBTSocket != null) {
                try {
                    mBTSocket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mBTSocket = null;
            }
            mBTInputStream = null;
            mBTOutputStream = null;
            mFreeSignal1 = false;
            try {
                mTimerFree1.cancel();
            } catch (Exception e) {
                Log.i("", "cancel timer exception");
            }
            mTaskFree1 = null;
            mTimerFree1 = null;

            mReadFlag1 = false;
            try {
                mCheckResultTimer1.cancel();
            } catch (Exception e) {
                Log.i(TAG, "cancel check result timer error");
            }
            mCheckResultTimerTask1 = null;
            mCheckResultTimer1 = null;
        } else if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2) {
            mReadThread = null;
            if (mBTSocket != null) {
                try {
                    mBTSocket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mBTSocket = null;
            }
            mBTInputStream = null;
            mBTOutputStream = null;

            mFreeSignal2 = false;
            try {
                mTimerFree2.cancel();
            } catch (Exception e) {
                Log.i("", "cancel timer exception");
            }
            mTaskFree2 = null;
            mTimerFree2 = null;

            mReadFlag2 = false;
            try {
                mCheckResultTimer2.cancel();
            } catch (Exception e) {
                Log.i(TAG, "cancel check result timer error");
            }
            mCheckResultTimerTask2 = null;
            mCheckResultTimer2 = null;

            // Version 2 also stops the lost-package timer. The finally block clears the pending
            // list and nulls both fields even when a cancel throws on a null field, so the next
            // start recreates them.
            try {
                mWriteLostCmdTimer.cancel();
                mTimerTaskSendLostCmd.cancel();
            } catch (Exception e) {

            } finally {
                mLostPackageArrays.clear();
                mWriteLostCmdTimer = null;
                mTimerTaskSendLostCmd = null;
            }

        }
    }


    /**
     * init the properties relative to reading from the remote
     * device
     */
    private void initRelevantProperty() {
        // Runs at the start of each data session. It resets both read buffers and the ring-buffer
        // write and read indices, plus the last check sequence for version 2. The byte counters
        // are reset for every version, so the checker's backlog test starts from zero.
        if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_1) {
            mFlagWrite = false;
            mBuffer1Pointer = 0;
            mBuffer2Pointer = 0;

            mIndexTotal = 0;
            mIndexTotalRead = 0;

            mFreeErrorCount1 = 0;
        } else if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2) {
            mFlagWrite = false;
            mBuffer1Pointer = 0;
            mBuffer2Pointer = 0;

            mIndexTotal = 0;
            mIndexTotalRead = 0;

            mFreeErrorCount2 = 0;

            mLastCheckSequenceNum = -1;
        }

        mIndexTotalReadBytes = 0;
        mIndexTotalWriteBytes = 0;
        mWriteFreeCmdCount = 0;
    }

    /**
     *  send start cmd
     */
    private boolean isSendstartcmdagain  = false;
    /**
     * Starts streaming. Mode 0 routes input to readData, the ring buffer is reset, a reader is
     * started if none exists, and timers are set up for keep-alive writes and for parsing the ring
     * every 16 ms. Version 2 also arms an 800 ms empty-data retry and the lost-package timer. Call
     * it only after the version flag is set and a stream exists; with version 0 it only switches
     * the mode.
     */
    private void sendStartCmdToDevice2() {

        DATA_READ_TYPE_FLAG = 0;
        if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_1) {
            try {
                initRelevantProperty();
                if (mReadThread == null) {
                    mReadThread = new CaptureThread(50);
                    mReadThread.start();
                }
                mEnRead = true;

                // Timers are created only when both fields are null, so repeated start commands
                // keep the running keep-alive instead of stacking another one.
                if (mTimerFree1 == null && mTaskFree1 == null) {
                    mTimerFree1 = new Timer();
                    mTaskFree1 = new TimerTask() {
                        @Override
                        public void run() {
                            if (mFreeSignal1) {
                                if (mBTOutputStream != null) {
                                    try {
                                        mBTOutputStream.write(mFreeCmd1,
                                                0, mFreeCmd1.length);
                                        ++mWriteFreeCmdCount;
                                        Log.i("",
                                                "-----------result write cmd acme receive"
                                                        + mWriteFreeCmdCount);
                                    } catch (IOException e) {
                                        // Any failed write cancels this timer and clears both
                                        // fields, so a later start creates a new one. mFreeSignal1
                                        // is cleared only once 30 failures have accumulated since
                                        // initRelevantProperty last reset the count.
                                        ++mFreeErrorCount1;
                                        Log.i("",
                                                "-----------result free error acme receive");
                                        e.printStackTrace();
                                        if (mFreeErrorCount1 >= mFreeErrorMaxCount1) {
                                            mFreeSignal1 = false;
                                        }
                                        try {
                                            mTimerFree1.cancel();
                                        } catch (Exception e1) {
                                            Log.i("",
                                                    "----cancel timer free 1 exception");
                                        } finally {
                                            mTimerFree1 = null;
                                            mTaskFree1 = null;
                                        }
                                    }
                                }
                            }
                        }
                    };
                    // First keep-alive after 1 s, then one per second.
                    mTimerFree1.schedule(mTaskFree1, 1000, 1000);
                }
                mFreeSignal1 = true;
                // The checker is created, and the start command written, only when no checker
                // exists yet. A repeated call while one is running therefore writes nothing.
                if (mCheckResultTimer1 == null
                        && mCheckResultTimerTask1 == null) {
                    mCheckResultTimer1 = new Timer();
                    mCheckResultTimerTask1 = new TimerTask() {
                        @Override
                        public void run() {
                            if (mReadFlag1) {

                                // Parses only when more than two frame lengths (530 bytes) of
                                // unread data are buffered, so a frame found anywhere in the
                                // scanned window lies entirely within written bytes. Example: 600
                                // written and 0 read gives 0 < 70, so one pass runs.
                                if (mIndexTotalReadBytes < mIndexTotalWriteBytes
                                        - ATotalPackageLength * 2) {

                                    int next = checkAndConstructObject1(mDataReceiveTotal, mIndexTotalRead,
                                            mIndexTotalRead + ATotalPackageLength * 2);

                                    mIndexTotalReadBytes += next - mIndexTotalRead;
                                    // The parser can return a position past MAX_EFFECTIVE_LENGTH
                                    // because the writer also fills the spare tail. Wrapping it
                                    // here keeps the read index inside the ring; for example,
                                    // 154100 becomes 100.
                                    if (next >= MAX_EFFECTIVE_LENGTH) {
                                        mIndexTotalRead = next % MAX_EFFECTIVE_LENGTH;
                                    } else {
                                        mIndexTotalRead = next;
                                    }
                                    Log.i("",
                                            "------------mIndexTotalRead1:"
                                                    + mIndexTotalRead
                                                    + ", indextotal:"
                                                    + mIndexTotal);
                                }

                                // A tick counts as stalled when neither index moved since the
                                // previous tick; any movement resets the count.
                                if (mLastRead1 == mIndexTotalRead
                                        && mLastTotal1 == mIndexTotal) {
                                    ++mBlockCount1;
                                } else {
                                    mBlockCount1 = 0;
                                }
                                mLastRead1 = mIndexTotalRead;
                                mLastTotal1 = mIndexTotal;
                                Log.i("", "blockCount1:" + mBlockCount1);
                                // After 800 stalled ticks of 16 ms, about 12.8 s without new data,
                                // parsing stops and the task cancels its own timer.
                                if (mBlockCount1 >= mBlockMaxCount1) {
                                    Log.i("",
                                            "arrange block max, stop check data from bluetooth device");
                                    mReadFlag1 = false;
                                    try {
                                        mCheckResultTimer1.cancel();
                                    } catch (Exception e) {
                                        Log.i("", "--cancel check timer exception");
                                    } finally {
                                        mCheckResultTimer1 = null;
                                        mCheckResultTimerTask1 = null;
                                    }
                                } else {
                                    Log.i("",
                                            "------------------read and total's index:"
                                                    + mIndexTotalRead + ", "
                                                    + mIndexTotal + ", blockCount:"
                                                    + mBlockCount1);
                                }
                            }
                        }
                    };
                    mReadFlag1 = true;
                    // Runs at a fixed rate of every 16 ms, starting after 1 s. The start command
                    // is written after scheduling, so parsing is armed before the device begins
                    // sending.
                    mCheckResultTimer1.scheduleAtFixedRate(
                            mCheckResultTimerTask1, 1000, 16);
                    byte[] endBytes = {};
                    mBTOutputStream.write(endBytes);
                }
            } catch (Exception e) {
                Log.i("", "write start cmd to device error");
            }
        } else if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2) {
            try {
                initRelevantProperty();
                if (mReadThread == null) {
                    mReadThread = new CaptureThread(50);
                    mReadThread.start();
                }

                mEnRead = true;
                // The version 2 keep-alive runs every 4 s after a 1 s delay. Like version 1, it
                // discards its timer on the first failed write.
                if (mTimerFree2 == null && mTaskFree2 == null) {
                    mTimerFree2 = new Timer();
                    mTaskFree2 = new TimerTask() {
                        @Override
                        public void run() {
                            if (mFreeSignal2) {
                                if (mBTOutputStream != null) {
                                    try {
                                        mBTOutputStream.write(mFreeCmd2,
                                                0, mFreeCmd2.length);
                                        ++mWriteFreeCmdCount;
                                        Log.i("",
                                                "-----------result write free cmd acme receive"
                                                        + mWriteFreeCmdCount);
                                    } catch (IOException e) {
                                        ++mFreeErrorCount2;
                                        Log.i("",
                                                "-----------result free error acme receive");
                                        e.printStackTrace();
                                        if (mFreeErrorCount2 >= mFreeErrorMaxCount2) {
                                            mFreeSignal2 = false;
                                        }
                                        try {
                                            mTimerFree2.cancel();
                                        } catch (Exception e1) {
                                            Log.i("",
                                                    "cancel free timer 2 exception");
                                        } finally {
                                            mTimerFree2 = null;
                                            mTaskFree2 = null;
                                        }
                                    }
                                }

                            }
                        }
                    };
                    mTimerFree2.schedule(mTaskFree2, 1000, 4000);
                }
                mFreeSignal2 = true;
                // Unlike the version 1 branch, a new checker timer and task are created on every
                // call and replace the references held in the fields.
                mCheckResultTimer2 = new Timer();
                mCheckResultTimerTask2 = new TimerTask() {
                    @Override
                    public void run() {
                        if (mReadFlag2) {

                            // Same backlog test with the version 2 stride, so more than 534 unread
                            // bytes are required.
                            if (mIndexTotalReadBytes
                                    < mIndexTotalWriteBytes
                                    - ATotalPackageLength2 * 2) {
                                isSendstartcmdagain  = false;
                                int next = checkAndConstructObject2(mDataReceiveTotal, mIndexTotalRead,
                                        mIndexTotalRead + ATotalPackageLength2 * 2);

                                mIndexTotalReadBytes += next
                                        - mIndexTotalRead;
                                if (next >= MAX_EFFECTIVE_LENGTH) {
                                    mIndexTotalRead = next % MAX_EFFECTIVE_LENGTH;
                                } else {
                                    mIndexTotalRead = next;
                                }

                                Log.i("",
                                        "------------mIndexTotalRead1:"
                                                + mIndexTotalRead
                                                + ", indextotal:"
                                                + mIndexTotal);

                            }

                            if (mLastRead2 == mIndexTotalRead
                                    && mLastTotal2 == mIndexTotal) {
                                ++mBlockCount2;
                            } else {
                                mBlockCount2 = 0;
                            }
                            mLastRead2 = mIndexTotalRead;
                            mLastTotal2 = mIndexTotal;
                            Log.i("", "blockCount2:" + mBlockCount2);
                            // A version 2 stall also stops the lost-package timer and nulls it, so
                            // the next start recreates it.
                            if (mBlockCount2 >= mBlockMaxCount2) {
                                Log.i(TAG,
                                        "arrange block max, stop check data from bluetooth device");
                                mReadFlag2 = false;
                                try {
                                    mCheckResultTimer2.cancel();
                                    mWriteLostCmdTimer.cancel();
                                    mTimerTaskSendLostCmd.cancel();
                                } catch (Exception e) {
                                    Log.i("",
                                            "----cancel check timer 2 exception");
                                } finally {
                                    mCheckResultTimer2 = null;
                                    mCheckResultTimerTask2 = null;
                                    mWriteLostCmdTimer = null;
                                    mTimerTaskSendLostCmd = null;
                                }
                            } else {
                                Log.i("",
                                        "------------------read and total's index:"
                                                + mIndexTotalRead
                                                + ", "
                                                + mIndexTotal
                                                + ", blockCount:"
                                                + mBlockCount2);
                            }
                        }
                    }
                };
                mReadFlag2 = true;
                mCheckResultTimer2.scheduleAtFixedRate(
                        mCheckResultTimerTask2, 1000, 16);
                byte[] endBytes = {};
                if (mBTOutputStream != null)
                    mBTOutputStream.write(endBytes);

                // If no byte has arrived 800 ms after the start command, the handler writes the
                // command once more.
                mHandlerEvent.sendEmptyMessageDelayed(
                        SEND_START_CMD_TO_DEVICE_AVOID_EMPTY_DATA, 800);
            } catch (IOException e) {
                e.printStackTrace();
            }

            /**
             *  the part of handling the guarantee the data integrative
             * (request lost package,etc.)
             */
            if (mWriteLostCmdTimer == null && mTimerTaskSendLostCmd == null) {
                // Created once per session. It runs every 200 ms after a 500 ms delay and walks
                // the pending list in insertion order.
                mWriteLostCmdTimer = new Timer();
                mTimerTaskSendLostCmd = new TimerTask() {
                    @Override
                    public void run() {
                        // Holds the list's monitor during the whole walk, so
                        // notifyLostPackageStatusToDevice cannot add or remove entries partway
                        // through.
                        synchronized (mLostPackageArrays) {
                            Log.v(TAG, "mLostPackageArrays.size()" + mLostPackageArrays.size());
                            if (mLostPackageArrays.size() != 0
                                    && mWriteLostCmdFlag) {
                                for (int i = 0; i < mLostPackageArrays.size(); i++) {
                                    LostPackageInfo info = mLostPackageArrays
                                            .get(i);
                                    // An entry not yet requested is requested at once. One already
                                    // requested is repeated only after TIME_STAMP_D_VALUE has
                                    // passed since its last write; otherwise the walk moves on to
                                    // the next entry.
                                    if (!info.getReceiveStatus()) {
                                        if (!info.getWriteCmdFlag()) {
                                            byte sequence = info.getSequence();
                                            // Six-byte request: two fixed bytes, the missing
                                            // sequence, the value 1, the XOR of those two, and a
                                            // fixed trailer. Example: sequence 5 gives bytes 2-4
                                            // as 05 01 04.
                                            byte[] lostCmd = new byte[6];
                                            lostCmd[0] = (byte) 0xaa;
                                            lostCmd[1] = (byte) 0x58;
                                            lostCmd[2] = sequence;
                                            lostCmd[3] = (byte) 1;
                                            lostCmd[4] = (byte) (lostCmd[2] ^ lostCmd[3]);
                                            lostCmd[5] = (byte) 0xcb;

                                            // only one lost package request is written per run
                                            try {
                                                mBTOutputStream
                                                        .write(lostCmd);
                                                // The flag and timestamps change only after a
                                                // successful write. A failed write leaves the entry
                                                // unrequested, so the next run tries it again.
                                                info.setWriteCmdFlag(true);
                                                Long currentTime_3 = System
                                                        .currentTimeMillis();
                                                info.setTimeStamp(currentTime_3);
                                                info.recordTimeStamp(currentTime_3);
                                                Log.i("",
                                                        "lost information: write lost cmd to device, info:"
                                                                + info);
                                            } catch (IOException e) {
                                                Log.i("",
                                                        "lost information: write lost package exception");
                                                e.printStackTrace();
                                            } finally {
                                                Log.i("",
                                                        "lost information: have written lost cmd to device, info:"
                                                                + info);
                                                return;
                                            }

                                        } else {
                                            // Example: last write at 1000 ms and now 1150 ms gives
                                            // 150 < 200, so this entry waits and the next one is
                                            // examined.
                                            Long currentTime_4 = System
                                                    .currentTimeMillis();
                                            if (currentTime_4
                                                    - info.getTimeStamp() >= TIME_STAMP_D_VALUE) {

                                                byte sequence = info.getSequence();
                                                byte[] lostCmd = new byte[6];
                                                lostCmd[0] = (byte) 0xaa;
                                                lostCmd[1] = (byte) 0x58;
                                                lostCmd[2] = sequence;
                                                lostCmd[3] = (byte) 1;
                                                lostCmd[4] = (byte) (lostCmd[2] ^ lostCmd[3]);
                                                lostCmd[5] = (byte) 0xcb;

                                                try {
                                                    mBTOutputStream
                                                            .write(lostCmd);
                                                    info.setWriteCmdFlag(true);
                                                    Long currentTime_5 = System
                                                            .currentTimeMillis();
                                                    info.setTimeStamp(currentTime_5);
                                                    info.recordTimeStamp(currentTime_5);
                                                    Log.i("",
                                                            "lost information: write lost cmd to device, info:"
                                                                    + info);
                                                } catch (IOException e) {
                                                    Log.i("",
                                                            "lost information: write lost package exception");
                                                    e.printStackTrace();
                                                } finally {
                                                    Log.i("",
                                                            "lost information: have written lost cmd to device, info:"
                                                                    + info);
                                                    return;
                                                }

                                            } else {
                                                Log.i("",
                                                        "lost information: time is not delayed:"
                                                                + info + ", size:"
                                                                + mLostPackageArrays
                                                                .size());
                                            }
                                        }
                                    } else {
                                        Log.i("",
                                                "lost information: have receive lost package in timer task, info:"
                                                        + info);
                                    }
                                }
                            }
                        }
                    }
                };
                // First run after 500 ms, then every 200 ms.
                mWriteLostCmdTimer.schedule(mTimerTaskSendLostCmd, 500,
                        200);
            }
        }
    }

    /**
     * Scan strides. The parsers advance this far past a valid frame and skip this far when none is
     * found, and the backlog test needs two strides buffered before it parses.
     */
    private int ATotalPackageLength = 265;
    private int ATotalPackageLength2 = 267;

    /**
     * Ring size. The array is 2000 bytes longer, so a frame that straddles the end can still be
     * read as one contiguous run.
     */
    private int MAX_EFFECTIVE_LENGTH = 154000;

    private byte[] mDataReceiveTotal = new byte[156000];

    /**
     * mIndexTotal is the next write position and mIndexTotalRead the next parse position; both
     * wrap back below MAX_EFFECTIVE_LENGTH. The long counters further down track absolute totals.
     */
    private int mIndexTotal;
    private int mIndexTotalRead;
    private TimerTask mTaskFree1;
    private TimerTask mTaskFree2;
    private Timer mTimerFree1;
    private Timer mTimerFree2;
    /**
     * Last frames parsed for each version. Each one is also posted to
     * InteractMonitorData.mHandlerDigestRealTime when that handler exists.
     */
    private CompletePackageData mCompletePackageData1;
    private CompletePackageData2 mCompletePackageData2;

    private byte[] mDataToConstructObject1;
    private byte[] mDataToConstructObject2;

    /**
     * Scans positions start to index - 268 for the mHead2 header. A candidate is valid when
     * XOR-ing its check byte at offset 264 with offsets 6-263 gives 0. A valid frame's 266 bytes
     * become a CompletePackageData2 posted with what 613, and the method returns i + 267. With no
     * valid frame it returns index - 267, which for the checker's window is start + 267, skipping
     * that stretch.
     */
    private int checkAndConstructObject2(byte[] data, int start, int index) {

        for (int i = start; i < index - ATotalPackageLength2; i++) {

            if (data[i] == mHead2[0] && data[i + 1] == mHead2[1]) {
                int checkIndex = i + 264;
                byte checkBit = data[checkIndex];


                for (int index2 = i + 5 + 1; index2 < checkIndex; index2++) {
                    checkBit = (byte) (checkBit ^ data[index2]);
                }
                // The sequence byte is read unsigned, so -1 becomes 255. The running count of 255
                // sequences is only logged.
                int sequenceNum = ((int) data[i + 2]) & 0x00ff;
                Log.i(TAG, "---------checkBit:" + (int) checkBit + ", sequence num:" + sequenceNum);
                mDataToConstructObject2 = new byte[266];
                System.arraycopy(data, i, mDataToConstructObject2, 0,
                        mDataToConstructObject2.length);
                Log.i("", "bytes to hex str head:"
                        + CompletePackageData.bytesToHexString(mDataToConstructObject2));

                // A zero result means the check byte equals the XOR of offsets 6-263. Any other
                // result is logged and the scan moves to the next position.
                if (checkBit == 0x00) {
                    if ( sequenceNum == 255) {
                        ++ mCountOf255;
                    }
                    mDataToConstructObject2 = new byte[266];
                    System.arraycopy(data, i, mDataToConstructObject2, 0, mDataToConstructObject2.length);
                    String dataStr = CompletePackageData.bytesToHexString(mDataToConstructObject2);
                    mCompletePackageData2 = new CompletePackageData2(
                            mDataToConstructObject2);
                    Log.i("", "----------total package data in hex form:"
                            + dataStr + ", sequenceNum:"
                            + mCompletePackageData2.getFrameSequence() + ", mCount255:" + mCountOf255);
                    if (InteractMonitorData.mHandlerDigestRealTime != null) {
                        Message message = InteractMonitorData.mHandlerDigestRealTime
                                .obtainMessage();
                        message.what = 613;
                        message.obj = mCompletePackageData2;
                        InteractMonitorData.mHandlerDigestRealTime
                                .sendMessage(message);
                    }
                    // Example: a header at 1000 gives checkIndex 1264 and a next read position of
                    // 1267.
                    return i + ATotalPackageLength2;
                } else {
                    Log.i(TAG, "dev test check data inappropriate data, index = " + i);
                }


            }

        }
        // Logs the skipped bytes, which number index - 267 - start (267 for the checker's window).
        byte[] temp = new byte[index - ATotalPackageLength2 - start];
        System.arraycopy(data, start, temp, 0, index - ATotalPackageLength2 - start);
        Log.i(TAG, "dev test check data no head in this length from " + start
                + "" + (index - ATotalPackageLength2) + ", source:" + bytesToHexString(temp, temp.length));
        return index - ATotalPackageLength2;
    }

    private int mCountOf255;

    /**
     * Records whether a sequence arrived. A miss adds one entry unless that sequence is already
     * listed, so repeated reports of the same loss do not create duplicate requests. An arrival
     * removes the matching entry, which stops the timer from requesting it again.
     */
    public synchronized void notifyLostPackageStatusToDevice(byte sequence,
                                                             boolean receiveStatus) {
        synchronized (mLostPackageArrays) {

            if (!receiveStatus) {

                boolean bInArrays = false;
                for (int i = 0; i < mLostPackageArrays.size(); i++) {
                    if (mLostPackageArrays.get(i).getSequence() == sequence) {
                        bInArrays = true;
                        Log.i("", "lost information: lost package is in list, index" + i + ", size:" + mLostPackageArrays.size() + ", sequence index:" + sequence);
                        break;
                    }
                }
                if (!bInArrays) {
                    LostPackageInfo info = new LostPackageInfo(sequence);
                    mLostPackageArrays.add(info);
                    Log.i("", "lost information: lost package not in list, add to list, sequence:" + sequence + ", size:" + mLostPackageArrays.size());
                }

            } else {

                for (int i = 0; i < mLostPackageArrays.size(); i++) {
                    if (mLostPackageArrays.get(i).getSequence() == sequence) {
                        LostPackageInfo infoRemove = mLostPackageArrays.remove(i);
                        Log.i("", "lost information: remove from lost package list, sequence:" + sequence + ", size:" + mLostPackageArrays.size() + ", time differ value:");
                    }
                }

            }
        }
    }

    /**
     * Version 1 parser. A frame starts with three header bytes, carries its payload length in
     * bytes 4-5, and is valid when the XOR of every byte from its start through the check byte at
     * 6 + length is 0. Valid frames become a CompletePackageData posted with what 611, and the
     * method returns i + 265.
     */
    private int checkAndConstructObject1(byte[] data, int start, int index) {

        for (int i = start; i < index - ATotalPackageLength; i++) {

            if (data[i] == mHead1[0] && data[i + 1] == mHead1[1]
                    && data[i + 2] == mHead1[2]) {

                // The length is built from the two bytes as signed values; for example 01 02 gives
                // 256 + 2 = 258.
                int getLength = (((data[i + 4] << 8)) + data[i + 5]);
                Log.i(TAG, "-------getLength:" + getLength + "length 0:"
                        + data[i + 4] + ", length 1:" + data[i + 5]);
                if (getLength < 0 || getLength > 258) {
                    Log.v("ReceiveDataFromDevice","totalLength------->"+getLength);
                }
                // A negative length ends the scan of this window at once and skips ahead, just as
                // when no header is found.
                if (getLength < 0) {
                    return index - ATotalPackageLength;
                }
                // For length 258 the check byte sits at offset 264, giving a 265-byte frame, which
                // matches ATotalPackageLength.
                int checkIndex = i + 5 + getLength + 1;
                byte checkBit = data[checkIndex];

                for (int index2 = i; index2 < checkIndex; index2++) {
                    checkBit = (byte) (checkBit ^ data[index2]);
                }
                Log.i(TAG, "---------checkBit:" + (int) checkBit);
                if (checkBit == 0x00) {

                    mDataToConstructObject1 = new byte[getLength + 1 + 5 + 1];
                    int index1 = i;

                    for (int j = 0; j < mDataToConstructObject1.length; j++) {
                        mDataToConstructObject1[j] = data[index1++];
                    }
                    Log.i("", "----------total package data in hex form:"
                            + CompletePackageData.bytesToHexString(mDataToConstructObject1));
                    mCompletePackageData1 = new CompletePackageData(
                            mDataToConstructObject1);
                    if (InteractMonitorData.mHandlerDigestRealTime != null) {
                        Message message = InteractMonitorData.mHandlerDigestRealTime
                                .obtainMessage();
                        message.what = 611;
                        message.obj = mCompletePackageData1;
                        message.arg1 = 0;
                        InteractMonitorData.mHandlerDigestRealTime
                                .sendMessage(message);
                    }
                    return i + ATotalPackageLength;
                }else {
                    Log.i(TAG, "dev test check data inappropriate data, index = " + i);
                }
            }
        }
        Log.i(TAG, "dev test check data no head in this length from " + start
                + "" + (index - ATotalPackageLength));
        return index - ATotalPackageLength;
    }

    /**
     * Releases the per-version stream state, cancels the pending empty-data retry and the
     * discovery tick, then closes the bridge socket if one was obtained.
     */
    public void destroy() {
        releaseReadWriteRelevantProperty();
        if (mHandlerEvent != null &&
                mHandlerEvent.hasMessages(SEND_START_CMD_TO_DEVICE_AVOID_EMPTY_DATA)) {
            mHandlerEvent.removeMessages(SEND_START_CMD_TO_DEVICE_AVOID_EMPTY_DATA);
        }
        if (cutdownHandler !=null&& cutdownHandler.hasMessages(1)){
            cutdownHandler.removeMessages(1);
        }
        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only after connectTargetDevice has created the bridge adapter. It releases and forgets
     * the adapter, so the next connectTargetDevice obtains and prepares it again.
     */
    public void disconnectDevice(){
        if (bluetoothIBridgeAdapter != null){
            bluetoothIBridgeAdapter.disconnectDevice(bluetoothIBridgeDevice);
            bluetoothIBridgeAdapter.release();
            bluetoothIBridgeAdapter = null;
            mBTInputStream = null;
            mBTOutputStream = null;
        }
    }

    public float getRemoteConnectedDeviceVersion() {
        return mCurrentVersionDetails;
    }

    /**
     * judge remote device version upgrade or not
     */
    public void judgeRemoteDeviceVersionUpgradeOrNot() {
        // Assumes a version 2 device at version 1 without reading any reply. Mode 20 matches no
        // reader branch, so incoming bytes are not consumed until the start command switches the
        // mode to 0.
        DATA_READ_TYPE_FLAG = 20;
        if (mReadThread == null) {
            mReadThread = new CaptureThread(50);
            mReadThread.start();
            mEnRead = true;
        }

        mDeviceVersionFlag = REMOTE_DEVICE_VERSION_2;
        mCurrentVersionDetails = 1;
        AppBluetoothMsg.g_remoteDeviceVersion = mDeviceVersionFlag;
        // 400 ms later the handler runs sendStartCmdToDevice2, which takes the version 2 branch.
        mHandlerEvent.sendEmptyMessageDelayed(SEND_START_CMD_TO_DEVICE, 400);

    }

    /**
     * judge whether the received bytes contain at least 8 bytes of 0x53
     *
     * @param receiveResultBytes
     * @param length
     * @return
     */
    private boolean checkUpgradeDataResult(byte[] receiveResultBytes, int length) {
        // Example: a 10-byte reply with eight 0x53 bytes returns true; with seven it returns
        // false.
        int num = 0;
        for (int i = 0; i < length; i++) {
            if (receiveResultBytes[i] == (byte) 0x53) {
                num++;
            }
        }
        if (num >= 8) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * writing end cmd for upgrading successful to device
     */
    private void writeUpgradeEndToDevice() {
        // The flag keeps the end command to a single write per upgrade, even if SEND_END_TO_DEVICE
        // is posted again.
        if (!mWriteUpgradeEndCmdFlag) {
            Log.i("", "---write upgrade end cmd to device");
            try {
                if (mBTOutputStream != null)
                    mBTOutputStream.write(new byte[]{});
            } catch (IOException e) {
                e.printStackTrace();
            }
            mWriteUpgradeEndCmdFlag = true;
        }
    }

    /**
     * write upgrade bin file content to device
     * @param nextSequenceNum
     * @return the block number written into the frame plus one
     */
    private int mWriteBinFileContentToDevice(int nextSequenceNum) {
        // 133-byte block frame: a leading 1, the block number n + 1 and its bitwise complement,
        // 128 data bytes, then a CRC-16 of the data bytes, high byte first. Example: n = 0 gives
        // bytes 1 and 2 as 01 fe.
        byte[] buffer = new byte[3 + 128 + 2];
        buffer[0] = (byte) 0x01;
        buffer[1] = (byte) (nextSequenceNum + 1);
        buffer[2] = (byte) (~(buffer[1]));
        Log.i("", "upgrade bytes data8");
        // Handles the last, partial block by copying what remains and padding to 128 bytes with
        // the value 26. Example: for a 300-byte file at n = 2, bytes 256-299 go to buffer
        // positions 3-46 and positions 47-130 are padded.
        if ((nextSequenceNum * 128 + 128) > mTempAppUpgradeBytes.length
                && nextSequenceNum * 128 < mTempAppUpgradeBytes.length) {
            System.arraycopy(mTempAppUpgradeBytes, nextSequenceNum * 128, buffer,
                    3, mTempAppUpgradeBytes.length - nextSequenceNum * 128);
            // pad the rest of the last block
            for (int i = 3 + mTempAppUpgradeBytes.length - nextSequenceNum
                    * 128; i < 131; i++) {
                buffer[i] = (byte) 26;
            }
            Log.i("", "upgrade bytes data1");
        } else if (nextSequenceNum * 128 >= mTempAppUpgradeBytes.length) {
            // Past the end (n = 3 for that 300-byte file), nothing is written and mSequenceNum
            // does not advance; the end command is scheduled 50 ms later.
            mHandlerEvent.sendEmptyMessageDelayed(SEND_END_TO_DEVICE, 50);
            Log.i("", "upgrade bytes data2");
            return buffer[1] + 1;
        } else if (nextSequenceNum * 128 + 128 <= mTempAppUpgradeBytes.length) {
            System.arraycopy(mTempAppUpgradeBytes, nextSequenceNum * 128, buffer,
                    3, 128);
            Log.i("", "upgrade bytes data3");
        }
        // The CRC covers only the 128 data bytes, padding included.
        int mUpgradeCrc16Result = calCrc16Tool(buffer, 3, 128);
        buffer[128 + 3] = (byte) ((mUpgradeCrc16Result & 0xff00) >> 8);
        buffer[128 + 3 + 1] = (byte) (mUpgradeCrc16Result & 0xff);
        try {
            if (mBTOutputStream != null)
                mBTOutputStream.write(buffer);
            Log.i("", "upgrade bytes data10"  + "write bin data to device successful");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("", "upgrade bytes data9"  +  "write bin data to device error");
        }
        // Progress is mSequenceNum * 128 / file length scaled to the bar's maximum, updated on the
        // activity's UI thread. For example, mSequenceNum 1 with a 300-byte file on a 100-step bar
        // shows 42.
        if (mWriteBinFileToDeviceDialog != null
                && mWriteBinFileToDeviceDialog.isShowing()) {
            mProgressBarWrite = (ProgressBar) mWriteBinFileToDeviceDialog
                    .findViewById(R.id.wr_download_processBar);
            AppBluetoothMsg.g_reviewActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBarWrite
                            .setProgress((int) ((mSequenceNum * 128 / ((double) mTempAppUpgradeBytes.length))
                                    * mProgressBarWrite.getMax()));
                    Log.i("", "progress value:"
                            + ((mSequenceNum * 128 / ((double) mTempAppUpgradeBytes.length)) * mProgressBarWrite
                            .getMax()));
                }
            });
        }
        Log.i("", "---------upgrade bytes data4:" + bytesToHexString(buffer, buffer.length));
        mSequenceNum++;
        return buffer[1] + 1;
    }

    /**
     * Posts SEND_BIN_DATA_TO_DEVICE with the block index in arg1, so block writes happen on
     * mHandlerEvent's thread rather than on the reader thread.
     */
    private void notifyHandlerSendData(int countData, int delayMillis) {
        Message message = mHandlerEvent.obtainMessage();
        message.what = SEND_BIN_DATA_TO_DEVICE;
        message.arg1 = countData;
        mHandlerEvent.sendMessageDelayed(message, delayMillis);
        Log.i("", "upgrade bytes data7");
    }

    /**
     * after upgrade successful
     * write open 2.0 blue cmd to device
     */
    private void writeOpenBt2CmdToDeviceAfterUpgradeSuccessful() {
        // Wraps the ASCII text AT+RANDOMADDR=1 plus a carriage return (16 bytes) in a 23-byte
        // frame. The frame holds three fixed bytes, the payload length, the XOR of bytes 2 and 3,
        // the payload, the payload's XOR and a fixed trailer. The method then closes the
        // write-progress dialog and shows the reconnect notice on the UI thread.
        byte[] bt2Bytes = new byte[1 + "AT+RANDOMADDR=1".getBytes().length];
        byte[] bt2 = "AT+RANDOMADDR=1".getBytes();
        System.arraycopy(bt2, 0, bt2Bytes, 0, bt2.length);
        bt2Bytes[bt2.length] = 0x0D;
        byte[] writeBt2 = new byte[5 + 2 + bt2Bytes.length];
        writeBt2[0] = (byte) 0xaa;
        writeBt2[1] = (byte) 0x55;
        writeBt2[2] = (byte) 0x0d;
        writeBt2[3] = (byte) bt2Bytes.length;
        writeBt2[4] = (byte) (writeBt2[2] ^ writeBt2[3]);
        System.arraycopy(bt2Bytes, 0, writeBt2, 5, bt2Bytes.length);
        // Starts from the first payload byte and XORs in the rest, so the check byte is the XOR of
        // all 16 payload bytes.
        writeBt2[5 + bt2Bytes.length] = writeBt2[5];
        for (int i = 6; i < 5 + bt2Bytes.length; i++) {
            writeBt2[5 + bt2Bytes.length] = (byte) (writeBt2[i] ^ writeBt2[5
                    + bt2Bytes.length]);
        }
        writeBt2[5 + 1 + bt2Bytes.length] = (byte) 0xcb;
        try {
            if (mBTOutputStream != null)
                mBTOutputStream.write(writeBt2);
            if (mWriteBinFileToDeviceDialog != null)
                mWriteBinFileToDeviceDialog.cancel();
            mNoticeUpgradeFinishDialog = new CustomDownLoadDialog(
                    AppBluetoothMsg.g_reviewActivity, false, false, false);
            mNoticeUpgradeFinishDialog
                    .setMessage("升级完毕，需要重新连接设备，正在断开!");
            AppBluetoothMsg.g_reviewActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNoticeUpgradeFinishDialog.show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "write bluetooth 2.0 cmd switch failed");
            Log.i("", "upgrade bytes data 15");
        }

    }

    /**
     * read upgrade cmd response in read thread
     *
     * @param in
     */
    private void readUpgradeResponseInReadThread(InputStream in) {
        try {
            byte[] readBytes = new byte[200];
            // Reads at most 180 bytes of the reply. Each recognised pattern returns after acting,
            // so at most one action happens per read.
            int readCount = in.read(readBytes, 0, readBytes.length - 20);
            String readStr = bytesToHexString(readBytes, readCount);
            Log.i("", "----upgrade bytes result:" + readStr);
            Log.i("", "upgrade bytes data6");
            if (readCount >= 8 && readStr.contains("")) {
                disconnectedDevice();
                return;
            }
            // Eight or more 0x53 bytes finish the upgrade, and the reconnect command frame is sent
            // 1.5 s later.
            if (readCount >= 8
                    && checkUpgradeDataResult(readBytes, readCount)) {
                mHandlerEvent.sendEmptyMessageDelayed(SEND_OPEN_BLUE2_CMD, 1500);
                return;
            }
            // The first reply starting with 0x43 launches block mSequenceNum (0 after a fresh
            // start) 400 ms later. The flag stops any later such reply from relaunching it.
            if (readBytes[0] == (byte) 0x43 && !mLaunchBinFileToDeviceFlag) {
                notifyHandlerSendData(mSequenceNum, 400);
                mLaunchBinFileToDeviceFlag = true;
                return;
            }
            // A reply containing three consecutive 0x25 bytes is ignored.
            for (int i = 0; i < readCount - 3; i++) {
                if (readBytes[i] == (byte) 0x25 && readBytes[i + 1] == 0x25
                        && readBytes[i + 2] == 0x25) {
                    return;
                }
            }
            // Looks for 8b 01 8a 00 starting within the first 10 bytes. The first match resends
            // the start frame 800 ms later on a one-off Timer, but only when
            // mDeviceStatusBootOrApp is true. The second match resets the counter.
            for (int j = 0; j < 10; j++) {
                if (readBytes[j] == (byte) 0x8b) {
                    if (readBytes[j + 1] == (byte) 0x01
                            && readBytes[j + 2] == (byte) 0x8a
                            && readBytes[j + 3] == (byte) 0x00) {
                        ++mReceiveUpgradeCmdCount;
                        if (mReceiveUpgradeCmdCount == 1) {
                            if (mDeviceStatusBootOrApp) {
                                Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            mBTOutputStream
                                                    .write(mUpgradeStartCmdBytes);
                                            Log.i("", "upgrade bytes data12");
                                        } catch (Exception e) {
                                            Log.i(TAG, "write upgrade cmd to device error");
                                            Log.i("", "upgrade bytes data11");
                                        }
                                    }
                                }, 800);
                            }
                            Log.i("", "upgrade bytes data5");
                            return;
                        } else if (mReceiveUpgradeCmdCount == 2) {
                            mReceiveUpgradeCmdCount = 0;
                            return;
                        }
                    }
                }
            }
            // A reply starting with 0x06 writes the next block 50 ms later. mSequenceNum advanced
            // after the previous write, so the transfer moves forward one block.
            if (readBytes[0] == (byte) 0x06) {
                notifyHandlerSendData(mSequenceNum, 50);
                return;
            }

        } catch (IOException e) {
            Log.i("exception:", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Number of firmware bytes actually read; it fills bytes 7-10 of the start frame.
     */
    private int mUpgradeBinFileLength;
    private byte[] mTempAppUpgradeBytes;

    /**
     * send upgrade device version cmd to device, use for upgrading
     */
    public void sendUpgradeDeviceVersionCmdToDevice() {
        // Mode 5 routes replies to readUpgradeResponseInReadThread. The counters and flags are
        // reset so the transfer starts at block 0 and the end command can be written again. Only
        // version 2 devices receive the start frame.
        DATA_READ_TYPE_FLAG = 5;
        if (mReadThread == null) {
            mReadThread = new CaptureThread(50);
            mReadThread.start();
        }
        mEnRead = true;
        mReceiveUpgradeCmdCount = 0;
        mSequenceNum = 0;
        mWriteUpgradeEndCmdFlag = false;
        mLaunchBinFileToDeviceFlag = false;
        if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2) {
            // Start frame layout: fixed bytes 0-1, the values 11 and 8, their XOR at byte 4, the
            // file CRC at 5-6, the file length at 7-10, the values 2 and 12, the XOR of bytes 5-12
            // at byte 13, and a fixed trailer.
            mUpgradeStartCmdBytes[0] = (byte) 0xaa;
            mUpgradeStartCmdBytes[1] = (byte) 0x55;
            mUpgradeStartCmdBytes[2] = (byte) 11;
            mUpgradeStartCmdBytes[3] = (byte) 8;
            mUpgradeStartCmdBytes[4] = (byte) (mUpgradeStartCmdBytes[2] ^ mUpgradeStartCmdBytes[3]);
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(AppBluetoothMsg.mEcgWorkDirectory + mBinFileAbsolutePath);
                Log.i("", "binFilePath:" + mBinFileAbsolutePath + ", length:" + inputStream.available());
            } catch (Exception e) {
                Log.i(TAG, "assert bin file not found exception");
            }


            try {
                // available() serves as the file size. If opening the file failed, the stream is
                // null and the resulting exception lands in the catch below, which aborts with a
                // toast and a disconnect.
                mTempAppUpgradeBytes = new byte[inputStream.available()];
                Log.i("", "-------bin file size:"
                        + mTempAppUpgradeBytes.length);
                mUpgradeBinFileLength = inputStream.read(mTempAppUpgradeBytes);
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "read assert file error");
                if (mWriteBinFileToDeviceDialog != null) mWriteBinFileToDeviceDialog.cancel();
                Toast.makeText(AppBluetoothMsg.g_reviewActivity, "升级发生了异常，请重新升级", Toast.LENGTH_SHORT).show();
                disconnectedDevice();
                return;
            }
            // The CRC-16 of the whole file goes into bytes 5-6, high byte first.
            int mUpgradeCrc16Result = calCrc16Tool(mTempAppUpgradeBytes, 0, mTempAppUpgradeBytes.length);
            byte[] mUpgradeCrc16 = new byte[2];
            mUpgradeCrc16[0] = (byte) (mUpgradeCrc16Result & 0xff);
            mUpgradeCrc16[1] = (byte) ((mUpgradeCrc16Result >> 8) & 0xff);
            Log.i("", "--all file crc result:"
                    + bytesToHexString(mUpgradeCrc16, 2));
            mUpgradeStartCmdBytes[5] = mUpgradeCrc16[1];
            mUpgradeStartCmdBytes[6] = mUpgradeCrc16[0];
            // ByteBuffer writes big-endian by default, so a 300-byte file yields 00 00 01 2c in
            // bytes 7-10.
            ByteBuffer byteBufferIntTransform = ByteBuffer.allocate(4);
            byteBufferIntTransform.putInt(mUpgradeBinFileLength);
            byte[] binLengthBytes = byteBufferIntTransform.array();
            mUpgradeStartCmdBytes[7] = binLengthBytes[0];
            mUpgradeStartCmdBytes[8] = binLengthBytes[1];
            mUpgradeStartCmdBytes[9] = binLengthBytes[2];
            mUpgradeStartCmdBytes[10] = binLengthBytes[3];
            mUpgradeStartCmdBytes[11] = 2;
            mUpgradeStartCmdBytes[12] = 12;
            mUpgradeStartCmdBytes[13] = mUpgradeStartCmdBytes[5];
            for (int i = 6; i < 13; i++) {
                mUpgradeStartCmdBytes[13] ^= mUpgradeStartCmdBytes[i];
            }
            mUpgradeStartCmdBytes[14] = (byte) 0xcb;
            try {
                mBTOutputStream.write(mUpgradeStartCmdBytes);
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(TAG, "write start upgrade cmd first");
            }
            Log.i(TAG, "upgrade action call, str:"
                    + bytesToHexString(mUpgradeStartCmdBytes,
                    mUpgradeStartCmdBytes.length));
        }
    }

    /**
     * disconnect device & close the relevant stream
     * release the relevant source
     * stop upgrade operation
     */
    public void disconnectedDevice() {
        // Closes the input stream, the output stream and the static socket in separate try blocks,
        // so a failure on one still lets the others close. Each field is nulled only after its own
        // close succeeds.
        try {
            if (mBTInputStream != null) {
                mBTInputStream.close();
                mBTInputStream = null;
            }
        } catch (Exception e) {
            Log.i(TAG, "close socket exception");
        }
        try {
            if (mBTOutputStream != null) {
                mBTOutputStream.close();
                mBTOutputStream = null;
            }
        } catch (Exception e) {
            Log.i(TAG, "close socket exception");
        }
        try {
            if (mBTSocket != null) {
                mBTSocket.close();
                mBTSocket = null;
            }
        } catch (Exception e) {
            Log.i(TAG, "close socket exception");
        }

    }

    /**
     * upgrade device
     */
    private void upgradeDeviceVersion(final String downloadAppUrl) {
        // Shows a cancellable download dialog, then downloads the firmware on a background thread
        // into the work directory under a time-stamped name. On success the UI thread swaps to the
        // write-progress dialog and calls sendUpgradeDeviceVersionCmdToDevice. Any failure shows a
        // single reused error dialog whose button disconnects.
        AppBluetoothMsg.g_reviewActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDownLoadFile = new CustomDownLoadDialog(
                        AppBluetoothMsg.g_reviewActivity, true, false, true);
                mDownLoadFile.setMessage("下载升级文件中......");
                mDownLoadFile
                        .setYesButton(
                                "",
                                new CustomDownLoadDialog.onYesOnclickListener() {
                                    @Override
                                    public void onYesClick() {
                                        mDownLoadFile.cancel();
                                        disconnectedDevice();
                                    }
                                });
                mDownLoadFile.show();
            }
        });
        // Created on the calling thread but shown only after the download finishes.
        mWriteBinFileToDeviceDialog = new CustomDownLoadDialog(
                AppBluetoothMsg.g_reviewActivity, false, false, true);
        mWriteBinFileToDeviceDialog
                .setMessage("升级文件准备完毕，升级中，请勿关闭心电记录仪电源！请勿执行其他操作！");

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(
                            downloadAppUrl).openConnection();
                    httpUrlConnection.setRequestMethod("GET");
                    // 5-second connect and read timeouts. A timeout throws into the catch below,
                    // which shows the error dialog.
                    httpUrlConnection.setConnectTimeout(5000);
                    httpUrlConnection.setReadTimeout(5000);
                    InputStream inputStream = httpUrlConnection
                            .getInputStream();
                    /*** save file to device ****/
                    File file = new File(AppBluetoothMsg.mEcgWorkDirectory);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The current millisecond time makes each download a new file. The name is
                    // kept for sendUpgradeDeviceVersionCmdToDevice.
                    mBinFileAbsolutePath = System.currentTimeMillis()
                            + "_launch.bin";
                    File singleFile = new File(file, mBinFileAbsolutePath);

                    if (!singleFile.exists()) {
                        singleFile.createNewFile();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(
                            singleFile);
                    byte[] buffer = new byte[4096];
                    int readRealCountOfEveryRead;
                    while ((readRealCountOfEveryRead = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0,
                                readRealCountOfEveryRead);
                    }
                    inputStream.close();
                    fileOutputStream.close();
                    AppBluetoothMsg.g_reviewActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDownLoadFile.cancel();
                            mWriteBinFileToDeviceDialog.show();
                            sendUpgradeDeviceVersionCmdToDevice();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("", "exception message" + e.getMessage());
                    // The error dialog is built once and reused. Its creation and its show are
                    // posted to the UI thread in that order, so creation has run before show
                    // executes.
                    if (mUpgradeExceptionDialog == null) {
                        AppBluetoothMsg.g_reviewActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mUpgradeExceptionDialog = new SelfDialogMix(
                                        AppBluetoothMsg.g_reviewActivity, false);
                                mUpgradeExceptionDialog.setMessage("");
                                mUpgradeExceptionDialog
                                        .setOptions(false, null,
                                                false, null,
                                                true,
                                                "升级发生了异常，请重新升级");
                                mUpgradeExceptionDialog
                                        .setYesButton(
                                                "",
                                                new SelfDialogMix.onYesOnclickListener() {
                                                    @Override
                                                    public void onYesClick() {
                                                        disconnectedDevice();
                                                        mUpgradeExceptionDialog
                                                                .cancel();
                                                        if (mDownLoadFile != null
                                                                && mDownLoadFile
                                                                .isShowing()) {
                                                            mDownLoadFile
                                                                    .cancel();
                                                        }
                                                    }
                                                });
                            }
                        });
                    }
                    AppBluetoothMsg.g_reviewActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mUpgradeExceptionDialog.show();
                        }
                    });
                }
            }
        }.start();

    }

    private void getUpgradeCompareResult(int upgradeResult,
                                         final String downloadAppUrl, final String memo, final float currentVersion, final float versionNameDevice) {
        // 0 starts data collection. 1 offers an optional upgrade whose No button also starts
        // collection, and 2 allows only upgrading. Any other value does nothing.
        if (upgradeResult == 0) {
            mHandlerEvent.sendEmptyMessage(SEND_START_CMD_TO_DEVICE);
        } else if (upgradeResult == 1) {

            AppBluetoothMsg.g_reviewActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSelectUpgradeDialog = new SelfDialogMix(
                            AppBluetoothMsg.g_reviewActivity, true);
                    String versionDetails = "";
                    if (TextUtils.isEmpty(memo) ){
                        versionDetails = "" +
                                currentVersion + "" + versionNameDevice + "";
                    }else{
                        versionDetails = "" +
                                currentVersion + "" + versionNameDevice + "" + memo;
                    }

                    mSelectUpgradeDialog
                            .setOptions(false, null, false, null,
                                    true, versionDetails);
                    mSelectUpgradeDialog.setMessage("");
                    mSelectUpgradeDialog.setYesButton("", new SelfDialogMix.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            mSelectUpgradeDialog.cancel();
                            upgradeDeviceVersion(downloadAppUrl);
                        }
                    });
                    mSelectUpgradeDialog.setNoButton("", new SelfDialogMix.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            mSelectUpgradeDialog.cancel();
                            mHandlerEvent.sendEmptyMessage(SEND_START_CMD_TO_DEVICE);
                        }
                    });
                    mSelectUpgradeDialog.show();
                }
            });
        } else if (upgradeResult == 2) {
            AppBluetoothMsg.g_reviewActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mForceUpgradeDialog = new SelfDialogMix(
                            AppBluetoothMsg.g_reviewActivity, false);
                    mForceUpgradeDialog.setMessage("");

                    String versionsDetailsForcedMandatory = "";
                    if (TextUtils.isEmpty(memo)){
                        versionsDetailsForcedMandatory = ""
                                + currentVersion + "，必须升级到" + versionNameDevice + "";
                    }else {
                        versionsDetailsForcedMandatory = ""
                                + currentVersion + "，必须升级到" + versionNameDevice + "" + memo;
                    }

                    mForceUpgradeDialog.setOptions(false, null, false, null, true, versionsDetailsForcedMandatory);
                    mForceUpgradeDialog
                            .setYesButton(
                                    "",
                                    new SelfDialogMix.onYesOnclickListener() {
                                        @Override
                                        public void onYesClick() {
                                            mForceUpgradeDialog.cancel();
                                            upgradeDeviceVersion(downloadAppUrl);
                                        }
                                    });

                    mForceUpgradeDialog.show();
                }
            });
        }
    }

    /**
     * versions below 2.0 fail, 2.x versions are compared with the server data
     * (none listed: start), 3.x and later versions start directly; a failed or refused
     * check starts as well
     */

    private void requestServerToGetData(final float currentVersion) {
        // Only the first entry with a version in [2.0, 3.0) is considered. Example: current 2.1
        // against an entry of 2.3 with force flag 1 gives result 2 and the mandatory dialog;
        // against an entry of 2.1 the result stays 0 and collection starts. A non-numeric
        // version_name throws, which also falls back to starting collection.
        String versionUpgradeUrl = ServerUrls.getDeviceVersionUrl();
        try {
            final URL url = new URL(versionUpgradeUrl);
            Thread getServerThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    Log.i("", "into access server thread");
                    try {
                        HttpURLConnection httpUrlConnection = (HttpURLConnection) url
                                .openConnection();
                        httpUrlConnection.setRequestMethod("GET");
                        httpUrlConnection.setConnectTimeout(5000);
                        httpUrlConnection.setReadTimeout(5000);
                        InputStream in = httpUrlConnection.getInputStream();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(in));
                        String line = null;
                        StringBuilder jsonStringBuilder = new StringBuilder();
                        while ((line = reader.readLine()) != null) {
                            jsonStringBuilder.append(line);
                        }
                        in.close();
                        String result = jsonStringBuilder.toString();
                        Log.i("", "result string:" + result
                                + ", current version:" + currentVersion);
                        JSONObject jsonParser = new JSONObject(result);
                        int code = jsonParser.optInt("code");
                        if (code == 0) {
                            JSONArray jsonArrayData = jsonParser
                                    .getJSONArray("datas");
                            String versionNameDevice = "";
                            String downloadAppUrl = "";
                            String memo = "";//升级对话框多出的一些提示
                            int ifForceUpgrade = 0;//same as force_update
                            boolean hasRealResult = false;
                            int realResult = 0;
                            // Below 2.0 collection is not started; the listener's getVersionFail
                            // runs on mHandlerEvent's thread instead.
                            if (currentVersion < 2.0) {
                                mHandlerEvent.sendEmptyMessage(SEND_RESULT_VERSION_FAIL);
                            } else if (currentVersion < 3.0) {
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    JSONObject jsonO = jsonArrayData
                                            .getJSONObject(i);
                                    String versionName = jsonO
                                            .optString("version_name");
                                    float currentVersionNameFloat = Float
                                            .parseFloat(versionName);
                                    int force_update = Integer.parseInt(jsonO.optString(""));
                                    String url = jsonO.optString("url");
                                    String  memoStr= jsonO.optString("memo");
                                    if (currentVersionNameFloat >= 2.0
                                            && currentVersionNameFloat < 3.0) {
                                        versionNameDevice = versionName;
                                        downloadAppUrl = url;
                                        ifForceUpgrade = force_update;
                                        hasRealResult = true;
                                        memo = memoStr;
                                        break;
                                    }
                                }
                                if (hasRealResult) {
                                    if (currentVersion < Float
                                            .parseFloat(versionNameDevice)) {
                                        if (ifForceUpgrade == 0) {//no_forc_update
                                            Log.i("", "not upgrade data");
                                            realResult = 1;
                                        }
                                        if (ifForceUpgrade == 1) {//force_update
                                            Log.i("", "force upgrade data");
                                            realResult = 2;
                                        }
                                    }
                                    Log.i("", "version result:"
                                            + realResult);
                                    getUpgradeCompareResult(realResult,
                                            downloadAppUrl, memo,
                                            currentVersion,
                                            Float.parseFloat(versionNameDevice));
                                    return;
                                }
                                mHandlerEvent.sendEmptyMessage(SEND_START_CMD_TO_DEVICE);
                            } else {
                                mHandlerEvent.sendEmptyMessage(SEND_START_CMD_TO_DEVICE);
                            }
                            Log.i("", "effective data length:" + jsonArrayData.length());
                        } else {
                            mHandlerEvent.sendEmptyMessage(SEND_START_CMD_TO_DEVICE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandlerEvent
                                .sendEmptyMessage(SEND_START_CMD_TO_DEVICE);
                    }
                }
            };
            getServerThread.start();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            mHandlerEvent.sendEmptyMessage(SEND_START_CMD_TO_DEVICE);
        }
    }

    /**
     * read device's status in the read thread
     *
     * @param in
     */
    private void readDeviceStatusInReadThread(InputStream in) {
        // One read of up to 300 bytes decides the device state. One branch queries the server on a
        // new thread. The other builds the blocking dialog once, with a button that finishes the
        // activity, and shows it; creation and show are posted to the UI thread in that order.
        byte[] readBytes = new byte[300];
        try {
            int readCount = in.read(readBytes);
            String deviceStatusStr = bytesToHexString(readBytes, readCount);
            Log.i("", "----deviceStatusStr:" + deviceStatusStr);
            if (deviceStatusStr.contains("")) {
                mDeviceStatusBootOrApp = true;
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        requestServerToGetData(mCurrentVersionDetails);
                    }
                };
                t.start();

            } else if (deviceStatusStr.contains("")) {
                mDeviceStatusBootOrApp = false;
                if (mDeviceInBootDialog == null) {
                    AppBluetoothMsg.g_reviewActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceInBootDialog = new SelfDialogMix(
                                    AppBluetoothMsg.g_reviewActivity, false);
                            mDeviceInBootDialog.setTitleText("");
                            mDeviceInBootDialog.setOptions(false, null, false, null, true, "当前设备异常，请升级后重新使用！");
                            mDeviceInBootDialog.setYesButton("", new SelfDialogMix.onYesOnclickListener() {
                                @Override
                                public void onYesClick() {
                                    mDeviceInBootDialog.cancel();
                                    AppBluetoothMsg.g_reviewActivity.finish();
                                }
                            });
                        }
                    });
                }
                AppBluetoothMsg.g_reviewActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceInBootDialog.show();
                    }
                });
            }
        } catch (Exception e) {
            Log.i("acme_BTReadThread", "exception in read device status");
        }
    }

    /**
     * send device status get cmd to device
     */
    public void sendDeviceStatusCmdToDevice() {
        // Mode 4 makes the reader pass the reply to readDeviceStatusInReadThread. Only version 2
        // gets the six-byte query: fixed header, the value 0x0c, 0, their XOR and a fixed trailer.
        DATA_READ_TYPE_FLAG = 4;
        if (mReadThread == null) {
            mReadThread = new CaptureThread(50);
            mReadThread.start();
        }
        mEnRead = true;
        if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2) {
            byte[] deviceStatusCmd = new byte[6];
            deviceStatusCmd[0] = (byte) 0xaa;
            deviceStatusCmd[1] = (byte) 0x55;
            deviceStatusCmd[2] = (byte) 0x0c;
            deviceStatusCmd[3] = (byte) 0x00;
            deviceStatusCmd[4] = (byte) (deviceStatusCmd[2] ^ deviceStatusCmd[3]);
            deviceStatusCmd[5] = (byte) 0xcb;
            try {
                if (mBTOutputStream != null)
                    mBTOutputStream.write(deviceStatusCmd);
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(TAG, "write device status error");
            }
        }
    }

    /**
     * send start cmd to device after read device version
     *
     * @param in
     */
    private void sendStartCmdToDeviceAfterReadVersion(InputStream in) {
        // Scans one read for a three-byte version reply. The version 2 pattern takes the version
        // from bytes 9 and 10 after the match and moves on to the status query. The version 1
        // pattern fixes the version at 1 and starts collection 400 ms later. No match leaves the
        // version unchanged.
        Log.i("", "----read versionData:");
        byte[] readBytes = new byte[300];
        try {
            int readCount = in.read(readBytes);
            String versionStr = bytesToHexString(readBytes, readCount);
            Log.i("", "----version msg:" + versionStr);
            AppBluetoothMsg.g_remoteDeviceVersionSourceString = versionStr;

            for (int i = 0; i < readCount - 3; i++) {
                if (readBytes[i] == (byte) 0xaa && readBytes[i + 1] == 0x55
                        && readBytes[i + 2] == (byte) 0x86) {// 2.0 device connect response
                    Log.i("", "---2.0 remote device is connected");
                    mDeviceVersionFlag = REMOTE_DEVICE_VERSION_2;
                    String[] currentVersionDetails_2_0 = new String[2];
                    // FirmWareVersion2.0
                    currentVersionDetails_2_0[0] = readBytes[i + 9] + "."
                            + readBytes[i + 10];

                    Log.i("", "-currentVersionDetailsStr"
                            + currentVersionDetails_2_0[0]);
                    // The signed bytes are joined as text, so 2 and 5 give 2.5 while 2 and 10 give
                    // 2.1. A negative second byte makes the text unparsable, and the resulting
                    // exception is only logged.
                    mCurrentVersionDetails = Float
                            .parseFloat(currentVersionDetails_2_0[0]);
                    AppBluetoothMsg.g_remoteDeviceVersion = mDeviceVersionFlag;
                    // Switches the reader to status mode and sends the query. The start command
                    // comes later, either from the server check or from its fallbacks.
                    sendDeviceStatusCmdToDevice();

                    return;
                } else if (readBytes[i] == (byte) 0xaa
                        && readBytes[i + 1] == (byte) 0x55
                        && readBytes[i + 2] == (byte) 0xaa) {
                    Log.i("", "---1.0 remote device is connected");
                    mDeviceVersionFlag = REMOTE_DEVICE_VERSION_1;
                    String[] currentVersionDetails_1_0 = new String[2];
                    currentVersionDetails_1_0[0] = "1";// FirmWareVersion
                    mCurrentVersionDetails = Float
                            .parseFloat(currentVersionDetails_1_0[0]);
                    AppBluetoothMsg.g_remoteDeviceVersion = mDeviceVersionFlag;
                    mHandlerEvent.sendEmptyMessageDelayed(
                            SEND_START_CMD_TO_DEVICE, 400);
                    return;
                }
            }
        } catch (Exception e) {

            Log.i("", "----read version msg error");
        }
    }

    /**
     * Alternates between two 800-byte buffers, reading at most 780 bytes each time, and passes
     * each non-empty read straight to dealReceiveData. A read that throws or returns 0 or less
     * leaves the flag unchanged, so the same buffer is used again.
     */
    private void readData(InputStream in) {
        Log.i("", "------read data from device");
        if (!mFlagWrite) {
            Log.i("", "-----read one");
            try {
                mBuffer1Pointer = in.read(mBuffer1, 0, mBuffer1.length - 20);
                Log.i("", "-----read one" + mBuffer1Pointer);
            } catch (IOException e) {
                Log.i("exception:", e.toString());
                e.printStackTrace();
            }
            if (mBuffer1Pointer > 0) {
                mFlagWrite = !mFlagWrite;
                Log.i("", "------------result1:"
                        + bytesToHexString(mBuffer1,
                        mBuffer1Pointer) + ", realLen:"
                        + mBuffer1Pointer);
                dealReceiveData(mBuffer1, mBuffer1Pointer);
                mBuffer1Pointer = Integer.valueOf(0);
            }
        } else {
            Log.i("", "-----read two");
            try {
                mBuffer2Pointer = in.read(mBuffer2, 0, mBuffer2.length - 20);
                Log.i("", "-----read two:" + mBuffer2Pointer);
            } catch (IOException e) {
                Log.i("", e.toString());
                e.printStackTrace();
            }
            if (mBuffer2Pointer > 0) {
                mFlagWrite = !mFlagWrite;
                Log.i("", "------------result2:"
                        + bytesToHexString(mBuffer2,
                        mBuffer2Pointer) + ", realLen:"
                        + mBuffer2Pointer);
                dealReceiveData(mBuffer2, mBuffer2Pointer);
                mBuffer2Pointer = Integer.valueOf(0);
            }
        }
    }

    /**
     * Total bytes consumed by the parser and stored by dealReceiveData since the last reset. Their
     * difference is the backlog that gates parsing, and ring wrap does not affect it.
     */
    private long mIndexTotalReadBytes;
    private long mIndexTotalWriteBytes;

    /**
     * Appends to the ring at mIndexTotal. Bytes landing at or past MAX_EFFECTIVE_LENGTH are also
     * copied to the same offset from the start of the ring. Example: a total of 153800 with 300
     * new bytes writes 153800-154099, mirrors the last 100 to 0-99, and the total becomes 154100.
     */
    public void dealReceiveData(byte[] data, int length) {
        String resultStr = bytesToHexString(data, length);
        Log.i("",
                "-----write index:" + mIndexTotal + ", write string:"
                        + resultStr);
        if (mIndexTotal < MAX_EFFECTIVE_LENGTH) {
            int i = 0;
            for (; i < length; i++) {
                mDataReceiveTotal[mIndexTotal + i] = data[i];
                if ((mIndexTotal + i) >= MAX_EFFECTIVE_LENGTH)
                    mDataReceiveTotal[mIndexTotal + i - MAX_EFFECTIVE_LENGTH] = data[i];
            }
            mIndexTotal = mIndexTotal + length;

        } else if (mIndexTotal < MAX_EFFECTIVE_LENGTH + 800) {
            // In the 800-byte overflow zone every byte is mirrored, and the total wraps once it
            // reaches 154800. Example: 154100 plus 780 gives 154880, stored as 880, with positions
            // 0-879 already holding the mirrored copy.
            int i = 0;
            for (; i < length; i++) {
                mDataReceiveTotal[mIndexTotal + i] = data[i];
                mDataReceiveTotal[mIndexTotal + i - MAX_EFFECTIVE_LENGTH] = data[i];
            }
            if (mIndexTotal + length < MAX_EFFECTIVE_LENGTH + 800) {
                mIndexTotal = mIndexTotal + length;
            } else {
                mIndexTotal = (mIndexTotal + length) % MAX_EFFECTIVE_LENGTH;
            }
        } else {
            int i = 0;
            for (; i < length; i++) {
                mDataReceiveTotal[mIndexTotal + i] = data[i];
                mDataReceiveTotal[mIndexTotal + i - MAX_EFFECTIVE_LENGTH] = data[i];
            }
            mIndexTotal = (mIndexTotal + length) % MAX_EFFECTIVE_LENGTH;
            Log.i("", "write data length >= MAX_EFFECTIVE_LENGTH + 800");
        }

        // Counts every stored byte regardless of wrap, for the checkers' backlog test.
        mIndexTotalWriteBytes += length;
    }

    private int mWriteFreeCmdCount = 0;

    /**
     * Polls mBTInputStream and dispatches each batch of available bytes by DATA_READ_TYPE_FLAG,
     * sleeping 10 ms when nothing is available. The stream reference is captured once, so a thread
     * started before a stream exists returns at once and a later stream swap is not seen. The loop
     * runs while mEnRead is true and ends on the first exception.
     */
    class CaptureThread extends Thread {
        private int chunkSize = 50;

        public CaptureThread(int maxrate) {
            this.chunkSize = maxrate;
        }

        @Override
        public void run() {
            Log.w("loop", "enter capture thread");
            try {

                InputStream in = mBTInputStream;
                if (in == null) {
                    return;
                }
                while (mEnRead) {
                    try {
                        if (in.available() > 0) {
                            if (DATA_READ_TYPE_FLAG == 0) {
                                readData(in);
                            } else if (DATA_READ_TYPE_FLAG == 6) {// 开始发送指令之后的等待回复
                                sendStartCmdToDeviceAfterReadVersion(in);
                            } else if (DATA_READ_TYPE_FLAG == 4) {// 获取设备状态等待回复
                                readDeviceStatusInReadThread(in);
                            } else if (DATA_READ_TYPE_FLAG == 5) {// 升级回复等待
                                readUpgradeResponseInReadThread(in);
                            } else if (DATA_READ_TYPE_FLAG == 11) {// 发送24小时
                                read24HoursResponse(in);
                            }


                        } else {
                            this.sleep(10);
                        }
                    } catch (Exception e) {
                        Log.e("", "-----exception read:" + e.getMessage());
                        e.printStackTrace();
                        break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * byte-wise CRC-16/CCITT (XMODEM variant, initial value 0)
     */
    private static int calCrc16Tool(byte[] bytes, int offset, int length) {
        // Each step folds in one byte with shifts and XORs instead of a lookup table. Masking with
        // 0xffff keeps crc to 16 bits across the left shifts.
        int crc = 0x0000;
        for (int index = offset; index < offset + length; index++) {
            crc = ((crc << 8) | (crc >> 8)) & 0xffff;
            crc ^= bytes[index] & 0xff;
            crc ^= (crc & 0xff) >> 4;
            crc ^= (crc << 12) & 0xffff;
            crc ^= ((crc & 0xff) << 5) & 0xffff;
        }
        return crc;
    }

    /**
     * Two lowercase hex digits per byte, so {0x0a, -1} gives "0aff". Returns null for a null or
     * empty array. A zero or negative length appends nothing, and a length past the array end
     * throws.
     */
    public static String bytesToHexString(byte[] array, int iLength) {
        StringBuilder sb = new StringBuilder();
        if (array != null && array.length > 0) {
            for (int i = 0; i < iLength; ++i) {
                String shex = Integer.toHexString(array[i] & 0xFF);
                if (shex.length() < 2) {
                    sb.append(0);
                }
                sb.append(shex);
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Like the other overload, but each byte is preceded by its index and a colon and followed by
     * a dot. For example, bytes 0x0a and -1 at offsets 3 and 4 give "3:0a.4:ff.".
     */
    public static String bytesToHexString(byte[] array, int offset, int iLength) {
        StringBuilder sb = new StringBuilder();
        if (array != null && array.length > 0) {
            for (int i = offset; i < offset + iLength; ++i) {
                String shex = Integer.toHexString(array[i] & 0xFF);
                sb.append(i + ":");
                if (shex.length() < 2) {
                    sb.append(0);
                }
                sb.append(shex);
                sb.append(".");
            }
            return sb.toString();
        }
        return null;
    }

    public BluetoothIBridgeDevice getBluetoothIBridgeDevice() {
        return bluetoothIBridgeDevice;
    }

    /**
     * Must be set before startBTSearch or any connection, because the discovery, connection and
     * version-failure paths call the listener.
     */
    public void setConnectedResultListener(ConnectedResultListener connectedResultListener) {
        this.connectedResultListener = connectedResultListener;
    }

    /**
     * Receives the outcome of read24HoursResponse on the reader thread.
     */
    public abstract void write24HoursCmdStatus(boolean status);

    /**
     * State of one missing sequence: whether a re-request has been written, when the last one was
     * written, and the time of every write in timeStampList.
     */
    private class LostPackageInfo {
        private byte sequence;
        private long timeStamp;
        private boolean receiveStatus;
        private boolean writeCmdFlag;
        private List<Long> timeStampList;

        public LostPackageInfo(byte sequence) {
            timeStampList = new ArrayList<>();
            this.sequence = sequence;
        }

        public byte getSequence() {
            return sequence;
        }

        public void setTimeStamp(long time) {
            this.timeStamp = time;
        }

        public long getTimeStamp() {
            return this.timeStamp;
        }

        public boolean getReceiveStatus() {
            return this.receiveStatus;
        }

        public void setWriteCmdFlag(boolean writeCmdFlag) {
            this.writeCmdFlag = writeCmdFlag;
        }

        public boolean getWriteCmdFlag() {
            return this.writeCmdFlag;
        }

        public String toString() {
            String fr = "sequence:" + sequence + ", timeStamp:"
                    + timeStamp
                    + ", receive status:" + receiveStatus + ", writeCmdFlag:" + writeCmdFlag;
            return fr;
        }

        public void recordTimeStamp(long stamp) {
            this.timeStampList.add(stamp);
        }
    }

}
