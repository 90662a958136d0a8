/*
 * Finds a Bluetooth device by model and address, connects through the bridge adapter, identifies
 * its protocol variant and firmware version, can push a firmware image to it, and streams its
 * data. One CaptureThread reads the socket and hands each read to the parser chosen by
 * DATA_READ_TYPE_FLAG, so every command method sets that flag before its reply can arrive. Stream
 * bytes pass through two alternating read buffers into the ring mDataReceiveTotal, where a Timer
 * task finds framed, checksummed packets and posts them to InteractMonitorData's handler. Further
 * timers send periodic commands and retransmission requests for lost sequence numbers; subclasses
 * implement write24HoursCmdStatus.
 */
package com.symetia.ecg.axd.lib.collect.btTools;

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
import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData250Hz2;
import com.symetia.ecg.axd.lib.collect.bean.CompletePackageOffestData2;
import com.symetia.ecg.axd.lib.collect.bean.PersonInfoFor24Hours;
import com.symetia.ecg.axd.lib.collect.btConnectBridge.BluetoothIBridgeAdapter;
import com.symetia.ecg.axd.lib.collect.btConnectBridge.BluetoothIBridgeDevice;
import com.symetia.ecg.axd.lib.collect.btConnectBridge.DeviceRegistry;
import com.symetia.ecg.axd.lib.collect.otherTools.ActionFlagHolder;
import com.symetia.ecg.axd.lib.collect.userInterface.EcgCollectActivity;
import com.symetia.ecg.axd.lib.settings.ServerUrls;
import com.symetia.ecg.axd.lib.upgrade.views.CustomDownLoadDialog;
import com.symetia.ecg.axd.lib.upgrade.views.SelfDialogMix;
import com.symetia.ecg.axd.lib.utils.AndroidUtils;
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
 * Abstract only for write24HoursCmdStatus; the reader thread, the timers, the parsers and the
 * upgrade flow all live here, and every instance publishes itself in AppBluetoothMsg from its
 * constructor.
 */
public abstract class ReceiveDataFromDevice {
    /**
     * Version codes stored in mDeviceVersionFlag and AppBluetoothMsg.g_remoteDeviceVersion. The
     * send, release, init and start methods each branch on these codes separately, so a new code
     * must be added to every one of those chains or that method will do nothing for it.
     */
    public static final int REMOTE_DEVICE_VERSION_1 = 1;          /* 心电仪1.0版本 */
    public static final int REMOTE_DEVICE_VERSION_2 = 2;          /* 心电仪2.0版本 */
    public static final int REMOTE_DEVICE_VERSION_3 = 3;          /* 心电仪3.0版本 */
    /**
     * Written only to AppBluetoothMsg.g_remoteDeviceVersionrate as a sampling-rate marker in
     * readDeviceCollectInfoCmdToDevice; in this class it is never assigned to mDeviceVersionFlag.
     */
    public static final int REMOTE_DEVICE_VERSION_3_250HZ = 1;          /* 心电仪3.0版本SamplingRate=250Hz */
    public static final int REMOTE_DEVICE_VERSION_2_250HZ = 4;

    /**
     * Message codes for mHandlerEvent. The two start codes take the same path, the avoid-empty
     * code re-sends the collect-info query, and the bin-data code carries the block index in arg1.
     */
    private static final int SEND_START_CMD_TO_DEVICE = 456;
    private static final int SEND_START_CMD_TO_DEVICE_AVOID_EMPTY_DATA = 457;
    private static final int SEND_START_CMD_TO_DEVICE_AGAIN = 458;
    private static final int SEND_OPEN_BLUE2_CMD = 168;
    private static final int SEND_BIN_DATA_TO_DEVICE = 165;
    private static final int SEND_END_TO_DEVICE = 167;
    private static final int SEND_RESULT_VERSION_FAIL = 666;
    private static final String TAG = "ReceiveDataFromDevice";
    /**
     * Minimum age in milliseconds of the last retransmission request before the same lost sequence
     * is requested again; the lost-packet timers also tick every 200 ms, so a pending request is
     * repeated roughly every one or two ticks.
     */
    private static final long TIME_STAMP_D_VALUE = 200;

    private String mCurBTDevAddr = null;                  /* 需要连接的蓝牙设备地址 */
    private List<String> mTargetMacs = new ArrayList<String>();
    private Context mContext;
    private EcgCollectActivity activity;
    public BluetoothAdapter mBTAdapter;             /* 蓝牙适配器 */
    public BroadcastReceiver mBTReceiver;           /* 蓝牙事件广播接收 */
    /**
     * Static, so the socket opened through getRemoteDeviceSocket is shared by every instance and
     * is closed and cleared by whichever instance releases or disconnects first.
     */
    public static BluetoothConnector.BluetoothSocketWrapper mBTSocket;               /* 蓝牙Socket, 抽象对象 */
    private InputStream mBTInputStream;                   /* 输入流, 数据从蓝牙设备接收 */
    private OutputStream mBTOutputStream;                 /* 输出流, 数据输出给蓝牙设备 */
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this object and runs every case there; reader, timer and network threads post to
     * it to move work off their own threads.
     */
    private Handler mHandlerEvent = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The start codes do not start streaming directly: they send the collect-info query,
            // and readDeviceCollectInfoCmdToDevice parses its reply, picks the version code and
            // only then calls sendStartCmdToDevice2.
            if(msg.what==SEND_START_CMD_TO_DEVICE||msg.what==SEND_START_CMD_TO_DEVICE_AGAIN){
                Log.e(TAG, "handleMessage: ");
                sendDeviceCollectInfoCmdToDevice();
            }else if(msg.what==SEND_START_CMD_TO_DEVICE_AVOID_EMPTY_DATA){
                // Retry write queued by readDeviceCollectInfoCmdToDevice 800 ms after an empty
                // reply; a failed write is only logged and the next reply decides whether another
                // retry follows.
                byte[] data = {};
                try{
                    if(mBTOutputStream!=null) mBTOutputStream.write(data);
                }catch(IOException e){
                    Log.i("","------send start cmd twice exception");
                }
            }else if(msg.what==SEND_OPEN_BLUE2_CMD){
                writeOpenBt2CmdToDeviceAfterUpgradeSuccessful();
            }else if(msg.what==SEND_BIN_DATA_TO_DEVICE){
                // arg1 is the zero-based firmware block index set by notifyHandlerSendData; the
                // value mWriteBinFileContentToDevice returns is dropped here.
                int times = msg.arg1;
                mWriteBinFileContentToDevice(times);
            }else if(msg.what==SEND_END_TO_DEVICE){
                writeUpgradeEndToDevice();
            }else if(msg.what==SEND_RESULT_VERSION_FAIL){
                // Posted by requestServerToGetData from its network thread, so the listener sees
                // the version failure on this handler's thread instead.
                connectedResultListener.getVersionFail();
            }
        }
    };
    /**
     * Tick counter for cutdownHandler; set to zero when a search starts, when a device matches and
     * when discovery finishes.
     */
    private int countdown=0;
    /**
     * Self-reposting one-second tick that ends a search with no match. Tick k sees countdown k-1,
     * so the timeout test passes on the fifteenth tick, about 15 s after startBTSearch, and then
     * only while discovery is still running.
     */
    private Handler cutdownHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("","--------discoverFinished----false");
            // Both bridge fields still null means connectTargetDevice has not run, so the timeout
            // only reports failure when no device was chosen.
            if(countdown==14 && connectedResultListener!=null && bluetoothIBridgeAdapter==null && bluetoothIBridgeDevice==null){
                if(mBTAdapter!=null && mBTAdapter.isDiscovering()){
                    mBTAdapter.cancelDiscovery();
                    countdown=0;
                    cutdownHandler.removeMessages(1);
                    connectedResultListener.discoverFinished(false);
                }
            }
            // The tick re-posts itself even after the timeout fires; it stops only when another
            // path removes message 1: a matching device, the discovery-finished broadcast or
            // destroy.
            countdown++;
            cutdownHandler.sendEmptyMessageDelayed(1,1000);
        }
    };

    private Timer mWriteLostCmdTimer;               /* 丢包定时器*/
    private boolean mEnRead;                        /* 启用读取数据 */
    private CaptureThread mReadThread;              /* 读取线程 */
    /**
     * Gate for the version-1 periodic-command task: set when streaming starts, cleared by release,
     * by the 24-hour command, or once mFreeErrorMaxCount1 write errors accumulate.
     */
    private boolean mFreeSignal1;                    /* 机会读写信号1 */
    private boolean mFreeSignal2;                    /* 机会读写信号2 */
    /**
     * mIndexTotalRead and mIndexTotal are positions in the ring mDataReceiveTotal and wrap modulo
     * MAX_EFFECTIVE_LENGTH; the two long byte counters below never wrap, and the check tasks
     * compare them to decide whether enough unread bytes exist for a parse pass.
     */
    private int mIndexTotalRead;                    /* 总的接收数据读取位置 */
    private long mIndexTotalReadBytes;              /* 总的接收数据读取字节数 */
    private long mIndexTotalWriteBytes;             /* 总的接受数据写入字节数 */
    private int mIndexTotal;                        /* 总的数据需要缓存区索引位置 */
    /**
     * Chooses which read buffer readData fills next: false means mBuffer1, true means mBuffer2; it
     * flips only after a read that returned bytes.
     */
    boolean mFlagWrite;                     /* 标记, 标记写时使用哪个数据区*/
    /**
     * readData reads at most BUFFER_LENGTH - 20 = 780 bytes per call, so each chunk fits inside
     * the 800-byte band that dealReceiveData writes past MAX_EFFECTIVE_LENGTH.
     */
    int BUFFER_LENGTH=800;
    byte[] mBuffer1=new byte[BUFFER_LENGTH];                   /* 1号接收缓存区 */
    int mBuffer1Pointer =0;                  /* 1号缓存读取位置 */
    byte[] mBuffer2=new byte[BUFFER_LENGTH];                  /* 2号接收缓存区 */
    int mBuffer2Pointer =0;                  /* 2号缓存读取位置 */
    private Timer mTimerFree1;
    private Timer mTimerFree2;
    private TimerTask mTaskFree1;                    /* 定时器任务  写定时触发的任务 */
    private TimerTask mTaskFree2;                    /* 定时器任务  写定时触发的任务 */
    private TimerTask mCheckResultTimerTask1;        /* 检查机制定时器  检查机制定时器 */
    private Timer mCheckResultTimer1;                /* 检查机制  检查机制定时器 */
    /**
     * Counts consecutive check ticks in which neither ring index moved; reaching mBlockMaxCount1
     * makes the version-1 check task cancel itself.
     */
    private int mBlockCount1;                        /* 检查机制1  检查机制1定时器中的计数器 */
    private int mLastTotal1;                         /* 检查机制1  检查机制1上一次数据 */
    private int mLastRead1;                          /* 检查机制1  检查机制1上一次数据 */
    private boolean mReadFlag1;                      /* 检查机制1  检查机制1读取结果成员 */
    private int mFreeErrorCount1;                    /* 记录写数据错误次数 */
    private TimerTask mCheckResultTimerTask2;        /* 检查机制定时器  定时时间到，需要检查的任务 */
    private Timer mCheckResultTimer2;                /* 检查机制  检查机制定时器 */
    private int mBlockCount2;                        /* 检查机制2  检查机制2定时器中的计数器 */
    private int mLastTotal2;                         /* 检查机制2  检查机制2上一次数据 */
    private int mLastRead2;                          /* 检查机制2  检查机制2上一次数据 */
    private boolean mReadFlag2;                      /* 检查机制2  检查机制2读取结果成员 */
    private int mFreeErrorCount2;                    /* 记录写数据错误次数 */
    /**
     * Incremented after each successful periodic write and only logged; initRelevantProperty
     * resets it.
     */
    private int mWriteFreeCmdCount = 0;               /* 写机会数据次数 */
    private int mDeviceVersionFlag = 0;       /* 使用设备的版本 */
    private TimerTask mTimerTaskSendLostCmd;           /* 定时任务, 发送丢包命令 */

    /**
     * Logical ring size. mDataReceiveTotal is 2000 bytes longer, and dealReceiveData copies bytes
     * written past this limit back to the ring start, so a packet straddling the end can still be
     * parsed from one contiguous run.
     */
    private int MAX_EFFECTIVE_LENGTH = 154000; /* 缓存区域在逻辑上需要的有效长度 */
    private int mFreeErrorMaxCount1 = 30;                 /* 1中空闲轮询过程中产生的错误的最大数 */
    /**
     * The check task runs every 16 ms, so 800 stalled ticks is about 800 × 16 = 12,800 ms without
     * new data before the task gives up; mBlockMaxCount2 gives the same span for the other
     * versions.
     */
    private int mBlockMaxCount1 = 800;                     /* 1中可以接受的比较大的错误数, 在容忍范围之内 */
    private byte[] mHead1 = {};                                /* 帧头数据 */
    /**
     * Fixed packet lengths per variant. Each parse pass gets a window of twice the length and,
     * when it finds no valid packet, moves the read index on by one length.
     */
    private int ATotalPackageLength = 265;                        /* 一包数据的长度 */
    private byte[] mFreeCmd1 = {};
    /**
     * Packet header searched by both the 2.0 and the 2.0-250Hz parsers; the lost-packet request
     * frame writes the same two bytes as the signed values -86 and 88.
     */
    private byte[] mHead2 = {(byte)0xaa,(byte)0x58};                                /* 帧头数据 */
    private int ATotalPackageLength2 = 267;        /* 一包数据的长度2 */
    private int ATotalPackageLength2_250hz = 137;                         /* 一包数据的长度 */
    private int ATotalPackageLength3 = 400;                               /* 一包数据的长度3 */
    private int mFreeErrorMaxCount2 = 30;                 /* 2中空闲轮询过程中产生的错误的最大数 */
    private int mBlockMaxCount2 = 800;                     /* 2中可以接受的比较大的错误数, 在容忍范围之内 */
    private byte[] mFreeCmd2 = {};
    private int mLastCheckSequenceNum = -1;                      /* 记录上一次校验的包头 */
    /**
     * Counts accepted packets whose unsigned sequence byte is 255, the top value of the 8-bit
     * sequence; it is only logged.
     */
    private int mCountOf255 = 0;                         /* 出现序号为255的数目 */
    private byte[] mHeadoffest = {(byte) 0xaa, (byte) 0x58};
    private int mLastCheckSequenceoffestNum = -1;
    private int mCountoffestOf255 = 0;
    /**
     * Index of the next firmware block. sendUpgradeDeviceVersionCmdToDevice resets it to 0 and
     * mWriteBinFileContentToDevice adds one after each block, which is how each 0x06 reply leads
     * to the following block.
     */
    private int mSequenceNum = 0;            /* 记录从开始发包到现在的序列号*/
    private boolean mWriteUpgradeEndCmdFlag = false;        /* 发生升级结束命令成功标记 */
    /**
     * Kept in a field because readUpgradeResponseInReadThread re-sends these same 15 bytes 800 ms
     * after the first matching acknowledgement.
     */
    private byte[] mUpgradeStartCmdBytes = new byte[15];       /* 存储升级命令的字节数 */
    private boolean mReceiveRemoteDeviceFlag;    /* 在搜索设备中是否搜索到设备标记 */
    private SelfDialogMix mForceUpgradeDialog;         /* 强制升级对话框 */
    private SelfDialogMix mSelectUpgradeDialog;        /* 选择升级对话框 */
    private SelfDialogMix mNotUpgradeVersionKnows;     /* 版本已经是最新 */
    private SelfDialogMix mDeviceInBootDialog;
    private SelfDialogMix mUpgradeExceptionDialog;      /* 升级异常 */
    private CustomDownLoadDialog mDownLoadFile;            /* 正在下载文件 */
    private CustomDownLoadDialog mWriteBinFileToDeviceDialog;      /* 准备升级，正在升级 */
    private CustomDownLoadDialog mNoticeUpgradeFinishDialog;       /* 升级完毕 */
    private ProgressBar mProgressBarWrite;                  /* 进度条，写入进度 */
    /**
     * Set from the status reply; while true, the first matching upgrade acknowledgement triggers a
     * re-send of the upgrade start command.
     */
    private boolean mDeviceStatusBootOrApp = true;            /* 设备状态 boot or app */
    /**
     * Only a file name relative to AppBluetoothMsg.mEcgWorkDirectory; the download thread sets it
     * and sendUpgradeDeviceVersionCmdToDevice joins it back onto that directory.
     */
    private String mBinFileAbsolutePath;               /* bin file在ecg专有文件夹下的相对路径 */
    private int mReceiveUpgradeCmdCount = 0;            /* 收到升级命令回复的次数 */
    private boolean mLaunchBinFileToDeviceFlag;        /* 发射bin文件发送标记,只运行发送一次 */
    private byte[] mTempAppUpgradeBytes;               /* bin文件byte数组 */
    private int mUpgradeBinFileLength;                  /* 升级文件的长度 */
    /**
     * Set by startBTSearch; the broadcast receiver ignores every event while this differs from the
     * flag ActionFlagHolder currently reports, so only the screen that started the search reacts.
     */
    private int mReceiveActionIntFlag;                  /* 标识是采集页面还是连接页面 */
    private ConnectedResultListener connectedResultListener;
    /**
     * Checked on every lost-packet tick; while false the timers send nothing even with records
     * pending.
     */
    private boolean mWriteLostCmdFlag = true;              /* 在丢包定时器中是否发送lost cmd */
    /**
     * Also the lock object: notifyLostPackageStatusToDevice and every lost-packet timer task
     * synchronize on this list, so records are read and changed only under that lock.
     */
    private List<LostPackageRecord> mLostPackageArrays = new ArrayList<LostPackageRecord>();/* 记录丢包信息 */
    private String Tag = "ReceiveDataFromDevice";            /* logger tag */

    private boolean isSendstartcmdagain=false;
    /**
     * Number of empty collect-info replies already retried; readDeviceCollectInfoCmdToDevice stops
     * retrying at 2, and releaseReadWriteRelevantProperty resets it for version 2 and up.
     */
    private int sendevicecollectinfocount=0;
    private String mTargetMac;   /* 需要连接的目标mac地址 */
    private String mTargetModel; /* 需要连接的目标型号 */
    /**
     * Firmware version parsed from the version reply, for example 2.15 from the digits 2, 1 and 5;
     * it is what requestServerToGetData compares with the server's entries.
     */
    private float mCurrentVersionDetails; /* 蓝牙连接具体的版本号 */
    /**
     * Selects how CaptureThread consumes the next bytes: 0 stream data, 4 status reply, 5 upgrade
     * reply, 6 version reply, 9 collect-info reply, 11 24-hour reply.
     */
    private int DATA_READ_TYPE_FLAG;

    private byte[] mDataToConstructObject2_250hz;
    private byte[] mDataToConstructObjectOffest;
    /**
     * Set by connectTargetDevice(BluetoothDevice, String); non-null bridge fields tell the
     * discovery-finished branch and the timeout tick that a device was chosen.
     */
    BluetoothIBridgeAdapter bluetoothIBridgeAdapter;
    BluetoothIBridgeDevice bluetoothIBridgeDevice;
    private CompletePackageData2 mCompletePackageData2;
    private CompletePackageData250Hz2 completePackageData250Hz2;
    private CompletePackageOffestData2 mCompletePackageDataOffest;
    private CompletePackageData mCompletePackageData1;
    /**
     * Socket of the bridge connection, closed by destroy; separate from the static mBTSocket used
     * by getRemoteDeviceSocket and the release methods.
     */
    BluetoothSocket bluetoothSocket;
    private byte[] mDataToConstructObject2;
    private byte[] mDataToConstructObject1;

    /**
     * 156000 bytes is MAX_EFFECTIVE_LENGTH plus 2000 bytes of tail: enough for the 800-byte
     * mirrored band, one further 780-byte read, and a parse window starting just below the limit.
     */
    private byte[] mDataReceiveTotal = new byte[156000];/* 原始数据集合 */
    /**
     * Resolved once when the object is built, so saveData keeps writing to the path
     * AppBluetoothMsg.mEcgWorkDirectory held at that moment.
     */
    String pathparent = AppBluetoothMsg.mEcgWorkDirectory + "";
    File myfile = new File(pathparent);
    /**
     * Opened lazily by saveData and kept open, so every later call appends to the same stream.
     */
    FileOutputStream fos;

    /**
     * Keeps the application context so the receiver registered by init is tied to the application
     * rather than a caller Activity. It clears the shared target address, version string and save
     * flag, registers the receiver, and finally publishes this instance in
     * AppBluetoothMsg.g_receiveDataFromDevice for other classes.
     */
    public ReceiveDataFromDevice(Context mContext) {
        this.mContext = mContext.getApplicationContext();
        AppBluetoothMsg.mTargetMac = "";
        AppBluetoothMsg.mCurrentVersionDetails = "";
        AppBluetoothMsg.issaveData = false;
        init();
        AppBluetoothMsg.g_receiveDataFromDevice = this;
    }

    /**
     * 需要完成的连接的mac地址
     *
     * @param mTargetMac 蓝牙mac地址
     */
    private void setTargetMac(String mTargetMac) {
        this.mTargetMac = mTargetMac;
    }

    /**
     * 获取需要完成连接的目标mac地址
     * @return 蓝牙mac地址
     */
    public String getTargetMac() {
        return mTargetMac;
    }

    /**
     * 支持的多个mac地址设置
     *
     * @param mTargetMacs mac地址集合
     */
    public void setTargetMacs(List<String> mTargetMacs) {
        // A null or empty list makes the receiver connect to the first device whose name and
        // address match; otherwise the address must also equal one entry, ignoring case. The list
        // is kept by reference.
        this.mTargetMacs = mTargetMacs;
    }

    /**
     * Any exception from bluetoothInit is logged and swallowed, so construction still completes
     * and the instance is still published.
     */
    private void init() {
        try {
            bluetoothInit();
        } catch (Exception e) {
            Log.e("",e.toString());
        }
    }

    /**
     * 设备的型号
     *
     * @param mTargetModel 设备型号
     */
    public void setModel(String mTargetModel) {
        // Must be lower case to match anything, because the receiver lower-cases only the device
        // name before the contains test; a null model turns device matching off.
        this.mTargetModel = mTargetModel;
    }

    /**
     * 初始化蓝牙设备和在其上产生的事件
     *
     */
    public void bluetoothInit() {
        // Null on hardware without Bluetooth; a toast is the only report, and the receiver is
        // still built and registered.
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBTAdapter==null) Toast.makeText(mContext," No devices supporting Bluetooth! ",Toast.LENGTH_SHORT).show();
        /*判断蓝牙是否开启*/
        boolean bluetoothOpenOrNot = mBTAdapter!=null && mBTAdapter.isEnabled();
        if(!bluetoothOpenOrNot){
            Log.i("","----------bluetooth is not in open status");
        }else{
            Log.i("","-----------bluetooth is open");
        }
        // Runs on the main thread for each subscribed broadcast and does all device matching and
        // connection start-up for a search begun by startBTSearch.
        mBTReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Events are dropped unless the screen that started this search is the one
                // ActionFlagHolder currently names.
                if(mReceiveActionIntFlag!=ActionFlagHolder.getInstance().getActionFlag()) return;
                if(action.equals(BluetoothDevice.ACTION_FOUND)){
                    //get the BluetoothDevice Object from the Intent
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String deviceName = device.getName();
                    Log.i("","------------found device"+deviceName);
                    // Matching only runs when setModel supplied a model. A device qualifies when
                    // mReceiveRemoteDeviceFlag is still set, its name contains the model after
                    // lower-casing, and its address starts with 00:.
                    if(mTargetModel!=null){
                        /* 满足条件： 设备名不为空，必须包含型号才连接  必须是00:开头 */
                        if(mReceiveRemoteDeviceFlag==true &&
                                (deviceName!=null&&deviceName.toLowerCase().contains(mTargetModel) && device.getAddress().startsWith("00:"))){
                            Log.i("","-------------name:"+device.getName()+", address:"+device.getAddress());
                            // With no address list the first qualifying device wins; with a list,
                            // a qualifying name is not enough and the address must also be listed.
                            if(mTargetMacs==null||mTargetMacs.size()==0){
                                Log.v("DEVIDE", "device---3--->"+device);
                                // Resets and stops the timeout tick and clears the single-match
                                // flag before connecting, so later found events in this discovery
                                // are ignored; the chosen address is also published in
                                // AppBluetoothMsg.mTargetMac.
                                countdown = 0;
                                cutdownHandler.removeMessages(1);
                                mReceiveRemoteDeviceFlag = false;
                                mTargetMac = device.getAddress();
                                AppBluetoothMsg.mTargetMac = mTargetMac;
                                connectTargetDevice(device, "onDeviceConnected--1-");
                            }else{
                                /* 多个规则双重判断，匹配型号和mac地址 */
                                for(int i=0;i<mTargetMacs.size();i++){
                                    // Address comparison ignores case; the break after the first
                                    // equal entry means connectTargetDevice runs at most once per
                                    // broadcast.
                                    if(mTargetMacs.get(i).equalsIgnoreCase(device.getAddress())){
                                        mReceiveRemoteDeviceFlag = false;
                                        mTargetMac = mTargetMacs.get(i);
                                        AppBluetoothMsg.mTargetMac = mTargetMac;
                                        Log.v("DEVIDE", "device---3--->"+device);
                                        countdown = 0;
                                        cutdownHandler.removeMessages(1);
                                        connectTargetDevice(device,"onDeviceConnected---");
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Discovery finished: the timeout tick is stopped, and success is reported only
                // when connectTargetDevice has already filled both bridge fields; otherwise the
                // listener hears false.
                if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){

                    Log.i("","--------finished");
                    countdown=0;
                    cutdownHandler.removeMessages(1);
                    countdown=0;
                    cutdownHandler.removeMessages(1);
                    if(connectedResultListener!=null && bluetoothIBridgeAdapter!=null && bluetoothIBridgeDevice!=null){
                        connectedResultListener.discoverFinished(true);
                        Log.i("","--------discoverFinished----true");
                    }else{
                        connectedResultListener.discoverFinished(false);
                        Log.i("","--------discoverFinished----false");
                    }
                }

                // ACTION_DISCOVERY_STARTED and the ACL actions are not in the filter registered
                // below, so these branches only log if that filter is extended.
                if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)){
                    Log.i("","--------started");
                }

                if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    Log.i("","--------ACTION_ACL_DISCONNECTED");
                }
                if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    Log.i("","--------ACTION_ACL_CONNECTED");
                }
            }
        };

        //Register BroadcastReceiver
        //to receive event dispatched from system when a device is found.
        IntentFilter actionFound = new IntentFilter();
        // Only found and discovery-finished are subscribed; destroy unregisters this receiver
        // through the same application context.
        actionFound.addAction(BluetoothDevice.ACTION_FOUND);
        actionFound.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mContext.registerReceiver(mBTReceiver, actionFound);
    }

    /**
     * Wraps the platform device in a bridge device from DeviceRegistry, prepares the shared bridge
     * adapter, and registers the result callback before calling connectDevice; sortOfConnect only
     * labels the log line.
     */
    public void connectTargetDevice(BluetoothDevice device, final String sortOfConnect) {
        bluetoothIBridgeDevice = DeviceRegistry.getInstance().obtainDevice(device, BluetoothIBridgeDevice.DEFAULT_DEVICE_TYPE);
        bluetoothIBridgeAdapter = BluetoothIBridgeAdapter.getInstance(mContext);
        bluetoothIBridgeAdapter.prepare();
        bluetoothIBridgeAdapter.registerEventReceiver(new BluetoothIBridgeAdapter.EventReceiver() {
            @Override
            public void onDeviceConnected(BluetoothIBridgeDevice bluetoothIBridgeDevice) {
                Log.v("ReceiveDataFromDevice", sortOfConnect+bluetoothIBridgeDevice.toString());
                // Takes the socket from the bridge adapter and keeps its streams, which every
                // command method and CaptureThread use. If a stream cannot be obtained the error
                // is printed and conncetSuc is still reported.
                bluetoothSocket = bluetoothIBridgeAdapter.getSocket(bluetoothIBridgeDevice);
                try {
                    if(bluetoothSocket!=null){
                        mBTInputStream = bluetoothSocket.getInputStream();
                        mBTOutputStream = bluetoothSocket.getOutputStream();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                connectedResultListener.conncetSuc();
            }

            @Override
            public void onDeviceConnectFailed(BluetoothIBridgeDevice bluetoothIBridgeDevice, String s) {
                connectedResultListener.connectFail();
            }
        });
        bluetoothIBridgeAdapter.connectDevice(bluetoothIBridgeDevice);
    }

    /**
     * 开始搜索蓝牙设备
     *
     * @param flag 区别发起搜索蓝牙的界面
     * @return 搜索蓝牙设备是否成功，成功开始搜索则返回true，否者返回false
     */

    public boolean startBTSearch(int flag) {
        // Records which screen searches, re-arms the single-match flag, starts discovery and the
        // one-second timeout tick from countdown 0; the tick is started even when startDiscovery
        // returns false.
        mReceiveActionIntFlag = flag;
        mReceiveRemoteDeviceFlag = true;
        final boolean isOpen = mBTAdapter.isEnabled();
        boolean discovery = mBTAdapter.startDiscovery();
        Log.i("","discovery result:"+discovery+", isOpen:"+isOpen);
        countdown=0;
        cutdownHandler.sendEmptyMessageDelayed(1,1000);
        return  discovery;
    }

    /**
     * 取消当前的蓝牙搜索操作
     *
     * @return 取消蓝牙搜索操作的结果,成功取消返回true
     */
    public boolean cancelSearch(){
        return this.mBTAdapter.cancelDiscovery();
    }

    /**
     * 获取远程设备的连接socket
     *
     * @return true if success to get socket
     */
    public boolean getRemoteDeviceSocket()
    {
        // Builds a BluetoothConnector for the stored address and keeps its connected socket in the
        // static mBTSocket. With no stored address nothing is tried and the result reflects
        // whatever socket is already held; any connect exception clears mBTSocket and yields
        // false.
        if(mCurBTDevAddr!=null) {
            BluetoothDevice dev = mBTAdapter.getRemoteDevice(this.mCurBTDevAddr);
            BluetoothConnector contor = new BluetoothConnector(mContext, dev, true, mBTAdapter, null);
            Log.i("","-----connect before");
            try{
                mBTSocket = contor.connect();
                Log.i("","------------connect");
            }catch (Exception e){
                mBTSocket = null;
                Log.i("","-------get failed");
            }
        }
        return mBTSocket != null;
    }

    /**
     * 连接mac地址为参数的远程设备
     *
     * @param BTdevAddr 设备的mac地址
     * @return 返回true, 连接成功，否者，连接失败
     */
    private boolean connectTargetDevice(String BTdevAddr) {
        // Discovery is stopped first so the connection attempt does not run alongside an active
        // scan.
        if (mBTAdapter.isDiscovering()) {
            mBTAdapter.cancelDiscovery();
        }
        try{
            this.mCurBTDevAddr = BTdevAddr;
            Log.i("","-------connect try");
            // Streams are fetched only when a socket was obtained; any exception on the way
            // reports false.
            if (getRemoteDeviceSocket()){
                getRemoteStream();
                return true;
            }
            else{
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Consumes one read of up to 300 bytes while DATA_READ_TYPE_FLAG is 11 and reports the outcome
     * through write24HoursCmdStatus. A read that throws leaves len at 0 and an end-of-stream read
     * returns -1; both produce an empty hex string.
     */
    private void read24HoursResponse(InputStream mStream) {
        byte[] buffer = new byte[300];
        int len = 0;
        try {
            len = mStream.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("","holter read exception:"+e.getMessage());
        }
        String str = bytesToHexString(buffer, len);
        Log.i("","--------holter bytes response string:"+bytesToHexString(buffer, len));
        if(str.contains("")) {
            this.write24HoursCmdStatus(true);
            Log.i("","holter response str:"+str);
        }else{
            this.write24HoursCmdStatus(false);
        }
    }

    /**
     * Routes replies to read24HoursResponse and first stops both periodic-command timers and both
     * check tasks, so no periodic write lands among the command bytes and no parse task consumes
     * the reply. Each cancel is wrapped because the timer may already be null.
     */
    public void send24HourCmdToDevice(PersonInfoFor24Hours personInfo) {
        DATA_READ_TYPE_FLAG = 11;  /* 设置24小时读命令标记 */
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
        }catch (Exception e) {
            Log.i(Tag, "cancel check result timer error");
        }
        mCheckResultTimerTask1 = null;
        mCheckResultTimer1 = null;
        mFreeSignal2 = false;
        try{
            mTimerFree2.cancel();
        }catch (Exception e){
            Log.i("","cancel timer exception");
        }
        mTaskFree2 = null;
        mTimerFree2 = null;
        mReadFlag2 = false;
        try {
            mCheckResultTimer2.cancel();
        }catch (Exception e) {
            Log.i(Tag, "cancel check result timer error");
        }
        mCheckResultTimerTask2 = null;
        mCheckResultTimer2 = null;


        // 29-byte frame: bytes 0-3 header and command, byte 4 the XOR of bytes 2 and 3, 5-14 name,
        // 15-18 birth date and sex, 19-24 start time, 25-26 fixed, 27 checksum, 28 trailer. Byte 3
        // (0x16 = 22) equals the payload span 5-26, as in
        // writeOpenBt2CmdToDeviceAfterUpgradeSuccessful.
        byte[] cmd = new byte[29];
        cmd[0] = (byte) 0xaa;
        cmd[1] = 0x55;
        cmd[2] = 0x07;
        cmd[3] = 0x16;
        cmd[4] = (byte) (cmd[2] ^ cmd[3]);
        byte[] names = null;
        try {
            names = personInfo.getName().getBytes("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The name is cut to 10 bytes; a shorter one leaves zeros, for example a 6-byte name fills
        // bytes 5-10 and the loop zeros 11-14.
        if(names != null) {
            System.arraycopy(names, 0, cmd, 5, Math.min(names.length, 10));
            for(int i = names.length; i < 10; i++) { cmd[i + 5] = 0x00; }
        }else{
            for(int i = 0; i < 10; i++) {
                cmd[i + 5] = 0x00;
            }
        }

        // Each getter value goes into one raw byte with no range check.
        cmd[15] = personInfo.getBirthYear();
        cmd[16] = personInfo.getBirthMonth();
        cmd[17] = personInfo.getBirthDay();
        cmd[18] = personInfo.getSex();

        cmd[19] = personInfo.getYear();
        cmd[20] = personInfo.getMonth();
        cmd[21] = personInfo.getDay();
        cmd[22] = personInfo.getHour();
        cmd[23] = personInfo.getMinute();
        cmd[24] = personInfo.getSecond();
        cmd[25] = 0x00;
        cmd[26] = (byte)0x01;

        // Starting from byte 5 and folding in bytes 6 through 26 yields a checksum that makes the
        // XOR of bytes 5 through 27 zero.
        cmd[27] = cmd[5];
        for(int i = 6; i < 27; i++) {
            cmd[27] = (byte) (cmd[27] ^ cmd[i]);
        }
        cmd[28] = (byte) 0xcb;

        try {
            // With no output stream open nothing is written and no error is reported.
            if(mBTOutputStream!=null){
                LogUtils.e("cmd-->"+ AndroidUtils.toHexString(cmd));
                mBTOutputStream.write(cmd);
                Log.i("","holter start to write holter cmd");
            }
        }catch (IOException e){
            e.printStackTrace();
            Log.i("","----write user info bytes error");
        }
    }

    /**
     * 发送结束命令到心电仪器
     *
     */
    public void sendEndCmdToDevice() {
        // Writes the stop command for the current version code; the 2.0, 3.0 and 2.0-250Hz codes
        // share one branch and any other code writes nothing. Timers keep running here;
        // releaseReadWriteRelevantProperty stops them.
        LogUtils.e("sendEndCmdToDevice");
        if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_1) {
            byte[] data = new byte[]{};
            try {
                if(mBTOutputStream!=null) mBTOutputStream.write(data);
            } catch (Exception e) {
                Log.i("","write end cmd to device error");
                e.printStackTrace();
            }
        }else if(mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2
                || mDeviceVersionFlag == REMOTE_DEVICE_VERSION_3
                ||mDeviceVersionFlag ==  REMOTE_DEVICE_VERSION_2_250HZ){
            byte[] data = new byte[]{};
            try{
                if(mBTOutputStream!=null) mBTOutputStream.write(data);
            } catch (IOException e) {
                Log.i("","write end cmd to device error");
                e.printStackTrace();
            }

        }
    }

    /**
     * get data input, output stream
     */
    public void getRemoteStream()
    {
        // Takes both streams from the static mBTSocket; any exception, a null socket included, is
        // only logged and leaves the previous stream fields in place.
        try
        {
            mBTInputStream = mBTSocket.getInputStream();
            mBTOutputStream = mBTSocket.getOutputStream();

            Log.i("","----get socket successful:");
        }catch (Exception e)
        {
            e.printStackTrace();
            Log.i("",""+e.toString());
        }
    }

    /**
     * 释放读写相关的资源
     */
    public void releaseReadWriteRelevantProperty(){
        // Per-version tear-down: drops the reader reference so the next start creates a fresh
        // CaptureThread, closes and clears the static socket, nulls the streams, and cancels that
        // path's periodic-command and check timers. Version 2 and up also reset the collect-info
        // retry count and stop and empty the lost-packet machinery.
        if(mDeviceVersionFlag == REMOTE_DEVICE_VERSION_1) {
            mReadThread = null;
            if(mBTSocket!=null) {
                try {
                    mBTSocket.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
                mBTSocket = null;
            }
            mBTInputStream = null;
            mBTOutputStream = null;
            mFreeSignal1 = false;
            try{
                mTimerFree1.cancel();
            }catch (Exception e){
                Log.i("","cancel timer exception");
            }
            mTaskFree1 = null;
            mTimerFree1 = null;
            mReadFlag1 = false;
            try {
                mCheckResultTimer1.cancel();
            }catch (Exception e) {
                Log.i(Tag, "cancel check result timer error");
            }
            mCheckResultTimerTask1 = null;
            mCheckResultTimer1 = null;
        }else if(mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2
                ||mDeviceVersionFlag == REMOTE_DEVICE_VERSION_3
                ||mDeviceVersionFlag ==  REMOTE_DEVICE_VERSION_2_250HZ){
            mReadThread = null;
            sendevicecollectinfocount=0;

            if(mBTSocket!=null) {
                try {
                    mBTSocket.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
                mBTSocket = null;
            }
            mBTInputStream = null;
            mBTOutputStream = null;
            mFreeSignal2 = false;
            try{
                mTimerFree2.cancel();
            }catch (Exception e){
                Log.i("","cancel timer exception");
            }
            mTaskFree2 = null;
            mTimerFree2 = null;
            mReadFlag2 = false;
            try {
                mCheckResultTimer2.cancel();
            }catch (Exception e) {
                Log.i(Tag, "cancel check result timer error");
            }
            mCheckResultTimerTask2 = null;
            mCheckResultTimer2 = null;
            // cancel throws on null timers; the finally still empties the list and clears both
            // fields so a later start builds new ones.
            try {
                mWriteLostCmdTimer.cancel();
                mTimerTaskSendLostCmd.cancel();
            }catch (Exception e){
            }finally {
                mLostPackageArrays.clear();
                mWriteLostCmdTimer = null;
                mTimerTaskSendLostCmd = null;
            }
        }
    }

    /**
     * Resets ring positions, read buffers and error counters before a new stream. The two byte
     * counters are zeroed together for every version because the check tasks compare them to
     * decide whether unread data exists.
     */
    private void initRelevantProperty() {
        if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_1) {
            mFlagWrite = false;
            mBuffer1Pointer = 0;
            mBuffer2Pointer = 0;
            mIndexTotal = 0;
            mIndexTotalRead = 0;
            mFreeErrorCount1 = 0;
        } else if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2
                ||mDeviceVersionFlag == REMOTE_DEVICE_VERSION_3
                ||mDeviceVersionFlag ==  REMOTE_DEVICE_VERSION_2_250HZ) {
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
     * 发送启动命令到心电仪，根据配置定时发送启动命令
     *
     */
    private void sendStartCmdToDevice2() {
            // Starts streaming for mDeviceVersionFlag: routes reads to readData, resets ring
            // state, ensures a CaptureThread, starts the periodic-command timer when none exists,
            // then a check task that parses packets every 16 ms; version 2 and up also get the
            // lost-packet timer.
            DATA_READ_TYPE_FLAG = 0;
            if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_1) {
                try {
                    initRelevantProperty();
                    // The reader is created only when none is referenced, so a thread left from
                    // version detection keeps reading, now into readData.
                    if(mReadThread==null){
                        mReadThread = new CaptureThread(50);
                        mReadThread.start();
                    }
                    mEnRead = true;
                    // Both fields null means no periodic task exists; the task clears both fields
                    // itself after a write failure, so the next call rebuilds it.
                    if (mTimerFree1 == null && mTaskFree1 == null) {
                        mTimerFree1 = new Timer();
                        mTaskFree1 = new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer thread each second after a one-second delay,
                                // writing mFreeCmd1 while mFreeSignal1 is set.
                                if (mFreeSignal1 && mBTOutputStream != null) {
                                    try {
                                        mBTOutputStream.write(mFreeCmd1, 0, mFreeCmd1.length);
                                        mWriteFreeCmdCount += 1;
                                        Log.i("", "-----------result write cmd blb receive" + mWriteFreeCmdCount);
                                    } catch (IOException e) {
                                        // Errors are counted and the signal cleared at
                                        // mFreeErrorMaxCount1, but any write failure also cancels
                                        // this timer, so writing stops after that failure.
                                        mFreeErrorCount1 += 1;
                                        Log.i("", "-----------result free error blb receive");
                                        e.printStackTrace();
                                        if (mFreeErrorCount1 >= mFreeErrorMaxCount1) {
                                            mFreeSignal1 = false;
                                        }
                                        try {
                                            mTimerFree1.cancel();
                                        } catch (Exception e1) {
                                            Log.i("", "----cancel timer free 1 exception");
                                        }finally {
                                            mTimerFree1 = null;
                                            mTaskFree1 = null;
                                        }
                                    }
                                }

                            }
                        };
                        mTimerFree1.schedule(mTaskFree1, 1000, 1000);
                    }
                    mFreeSignal1 = true;
                    mCheckResultTimer1 = new Timer();
                    mCheckResultTimerTask1 = new TimerTask() {
                        @Override
                        public void run() {
                            // mReadFlag1 is set just before scheduling and cleared by the stall
                            // limit or by release. A pass runs only when more than two packets (2
                            // × 265 = 530 bytes) are written but unread, parsing the 530-byte
                            // window starting at mIndexTotalRead.
                            if (mReadFlag1 == true) {
                                if (mIndexTotalReadBytes < mIndexTotalWriteBytes - ATotalPackageLength * 2) {
                                    int indexTotal = checkAndConstructObject1(mDataReceiveTotal, mIndexTotalRead, mIndexTotalRead + ATotalPackageLength*2);
                                    // The parser returns the absolute index after what it
                                    // consumed, so the difference counts the bytes advanced; an
                                    // index past MAX_EFFECTIVE_LENGTH wraps, 154100 becoming 100,
                                    // which is valid because dealReceiveData mirrored those bytes
                                    // to the ring start.
                                    mIndexTotalReadBytes += indexTotal - mIndexTotalRead;
                                    if (indexTotal >= MAX_EFFECTIVE_LENGTH){
                                        mIndexTotalRead = indexTotal % MAX_EFFECTIVE_LENGTH;
                                    }else {
                                        mIndexTotalRead = indexTotal;
                                    }
                                    Log.i("", "------------mIndexTotalRead1:" + mIndexTotalRead + ", indextotal:" + mIndexTotal);
                                }
                                // A tick where both indexes equal last tick's counts as stalled;
                                // any movement resets the count.
                                if (mLastRead1 == mIndexTotalRead && mLastTotal1 == mIndexTotal) {
                                    mBlockCount1++;
                                } else {
                                    mBlockCount1 = 0;
                                }
                                mLastRead1 = mIndexTotalRead;
                                mLastTotal1 = mIndexTotal;

                                Log.i("","blockCount1:"+mBlockCount1);
                                if (mBlockCount1 >= mBlockMaxCount1) {
                                    Log.i("", "arrange block max, stop check data from bluetooth device");
                                    mReadFlag1 = false;
                                    try {
                                        mCheckResultTimer1.cancel();
                                    }catch (Exception e) {
                                        Log.i("", "--cancel check timer exception");
                                    }finally {
                                        mCheckResultTimer1 = null;
                                        mCheckResultTimerTask1 = null;
                                    }
                                    return;
                                }else{
                                    Log.i("", "------------------read and total's index:" + mIndexTotalRead + ", " + mIndexTotal+", blockCount:"+mBlockCount1);
                                }
                            }
                        }
                    };
                    mReadFlag1 = true;
                    // Fixed rate of 16 ms after one second; each tick handles at most one packet,
                    // since the parser returns right after the first valid one.
                    mCheckResultTimer1.scheduleAtFixedRate(mCheckResultTimerTask1, 1000, 16);
                    // The start command goes out last, after the reader and timers are ready, so
                    // the first reply bytes already flow into readData.
                    byte[] data = {};
                    mBTOutputStream.write(data);
                } catch (Exception e) {
                    Log.i("", "write start cmd to device error");
                }
            } else if (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2) {
                // Same set-up as version 1 with the 2.0 constants: the periodic command every 4 s,
                // parse windows of 2 × 267 = 534 bytes, plus the lost-packet timer. This branch
                // writes no start command.
                initRelevantProperty();
                if(mReadThread==null) {
                    mReadThread = new CaptureThread(50);
                    mReadThread.start();
                }
                mEnRead = true;
                if (mTimerFree2 == null && mTaskFree2 == null) {
                    mTimerFree2 = new Timer();
                    mTaskFree2 = new TimerTask() {
                        @Override
                        public void run() {
                            if (mFreeSignal2 && mBTOutputStream != null) {
                                try {
                                    mBTOutputStream.write(mFreeCmd2, 0, mFreeCmd2.length);
                                    mWriteFreeCmdCount += 1;
                                    Log.i("", "-----------result write cmd blb receive" + mWriteFreeCmdCount);
                                } catch (IOException e) {
                                    mFreeErrorCount2 += 1;
                                    Log.i("", "-----------result free error blb receive");
                                    e.printStackTrace();
                                    if (mFreeErrorCount2 >= mFreeErrorMaxCount2) {
                                        mFreeSignal2 = false;
                                    }
                                    try {
                                        mTimerFree2.cancel();
                                    }catch (Exception e1) {
                                        Log.i("", "cancel free timer 2 exception");
                                    }finally {
                                        mTimerFree2 = null;
                                        mTaskFree2 = null;
                                    }
                                }
                            }

                        }
                    };
                    mTimerFree2.schedule(mTaskFree2, 1000, 4000);
                }
                mFreeSignal2 = true;
                mCheckResultTimer2 = new Timer();
                mCheckResultTimerTask2 = new TimerTask() {
                    @Override
                    public void run() {
                        if (mReadFlag2 == true) {
                            // Parses only when more than 534 bytes are written but unread; the
                            // index advance and wrap work as in the version-1 task.
                            if (mIndexTotalReadBytes < mIndexTotalWriteBytes - ATotalPackageLength2 * 2) {
                                isSendstartcmdagain=false;
                                int indexTotal = checkAndConstructObject2(mDataReceiveTotal, mIndexTotalRead, mIndexTotalRead + ATotalPackageLength2*2);
                                mIndexTotalReadBytes += indexTotal - mIndexTotalRead;
                                if (indexTotal >= MAX_EFFECTIVE_LENGTH)
                                    mIndexTotalRead = indexTotal % MAX_EFFECTIVE_LENGTH;
                                else
                                    mIndexTotalRead = indexTotal;
                                Log.i("", "------------mIndexTotalRead1:" + mIndexTotalRead + ", indextotal:" + mIndexTotal);
                            }
                            if (mLastRead2 == mIndexTotalRead && mLastTotal2 == mIndexTotal)
                                mBlockCount2++;
                            else
                                mBlockCount2 = 0;
                            mLastRead2 = mIndexTotalRead;
                            mLastTotal2 = mIndexTotal;
                            Log.i("","blockCount2:"+mBlockCount2);
                            if (mBlockCount2 >= mBlockMaxCount2) {
                                Log.i(Tag, "arrange block max, stop check data from bluetooth device");
                                mReadFlag2 = false;
                                try {
                                    mCheckResultTimer2.cancel();
                                }catch (Exception e) {
                                    Log.i("", "----cancel check timer 2 exception");
                                }
                                finally {
                                    mCheckResultTimer2 = null;
                                    mCheckResultTimerTask2 = null;
                                }
                                return;
                            }else {
                                Log.i("", "------------------read and total's index:" + mIndexTotalRead + ", " + mIndexTotal+", blockCount:"+mBlockCount2);
                            }
                        }
                    }
                };
                mReadFlag2 = true;
                mCheckResultTimer2.scheduleAtFixedRate(mCheckResultTimerTask2, 1000, 16);
                // Lost-packet timer: every 200 ms after 500 ms, under the list lock, it sends at
                // most one retransmission request per tick, to the first record in list order that
                // is either not yet requested or last requested at least TIME_STAMP_D_VALUE ms
                // ago.
                mWriteLostCmdTimer = new Timer();
                mTimerTaskSendLostCmd = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (mLostPackageArrays) {
                            Log.v("ReceiveDataFromDevice", "mLostPackageArrays.size()"+mLostPackageArrays.size());
                            /* 如果没有丢包，或者当前处于不可写cmd状态，直接返回 */
                            if (mLostPackageArrays.size() == 0 || !mWriteLostCmdFlag) return;
                            for (int i = 0; i < mLostPackageArrays.size(); i++) {
                                LostPackageRecord temp = mLostPackageArrays.get(i);
                                if (!temp.isReceiveStatus()) {
                                    if (!temp.isWriteCmdFlag()) {
                                        byte sequence = temp.getSequence();
                                        // Request frame: -86 and 88 (0xaa, 0x58, the header in
                                        // mHead2), the lost sequence, a fixed 1, the XOR of those
                                        // two, and -53 (0xcb) as trailer. Example: sequence 0x10
                                        // gives checksum 0x11.
                                        byte[] lostPackage = new byte[6];
                                        lostPackage[0] = -86;
                                        lostPackage[1] = 88;
                                        lostPackage[2] = sequence;
                                        lostPackage[3] = 1;
                                        lostPackage[4] = (byte) (lostPackage[2] ^ lostPackage[3]);
                                        lostPackage[5] = -53;
                                        try {
                                            mBTOutputStream.write(lostPackage);
                                            temp.setWriteCmdFlag(true);
                                            Long currentMills = System.currentTimeMillis();
                                            temp.setTimeStamp(currentMills);
                                            temp.addTimeStamp(currentMills);
                                            Log.i("", "lost information: write lost cmd to device, info:" + temp);
                                        } catch (IOException e) {
                                            Log.i("", "lost information: write lost package exception");
                                            e.printStackTrace();
                                        } finally {
                                            Log.i("", "lost information: have written lost cmd to device, info:" + temp);
                                            // The break sits in finally, so even a failed write
                                            // ends this tick; the record keeps its old flags and
                                            // is tried again on the next tick.
                                            break;
                                        }
                                    } else {
                                        // timeStamp holds the latest request time and drives this
                                        // resend test; timeStamps keeps every request time.
                                        long timediffer = System.currentTimeMillis() - temp.getTimeStamp();
                                        if (timediffer >= TIME_STAMP_D_VALUE) {
                                            byte sequence = temp.getSequence();
                                            byte[] lostPackage = new byte[6];
                                            lostPackage[0] = -86;
                                            lostPackage[1] = 88;
                                            lostPackage[2] = sequence;
                                            lostPackage[3] = 1;
                                            lostPackage[4] = (byte) (lostPackage[2] ^ lostPackage[3]);
                                            lostPackage[5] = -53;
                                            try {
                                                mBTOutputStream.write(lostPackage);
                                                temp.setWriteCmdFlag(true);
                                                Long currentMills = System.currentTimeMillis();
                                                temp.setTimeStamp(currentMills);
                                                temp.addTimeStamp(currentMills);
                                                Log.i("", "lost information: write lost cmd to device, info:" + temp);
                                            } catch (IOException e) {
                                                Log.i("", "lost information: write lost package exception");
                                                e.printStackTrace();
                                            } finally {
                                                Log.i("", "lost information: have written lost cmd to device, info:" + temp);
                                                break;
                                            }
                                        } else{
                                            Log.i("", "lost information: time is not delayed:" + temp+", size:"+mLostPackageArrays.size());
                                        }
                                    }
                                } else {
                                    Log.i("", "lost information: have receive lost package in timer task, info:" + temp);
                                }
                            }
                        }
                    }
                };
                mWriteLostCmdTimer.schedule(mTimerTaskSendLostCmd, 500, 200);
            }else if(mDeviceVersionFlag ==  REMOTE_DEVICE_VERSION_2_250HZ){
                // Same as the 2.0 branch with 137-byte packets: passes need more than 274 unread
                // bytes and use checkAndConstructObject2_250hz.
                LogUtils.e("mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2_250HZ");
                initRelevantProperty();
                if (mReadThread == null) {
                    mReadThread = new CaptureThread(50);
                    mReadThread.start();
                }
                mEnRead = true;
                if (mTimerFree2 == null && mTaskFree2 == null) {
                    mTimerFree2 = new Timer();
                    mTaskFree2 = new TimerTask() {
                        @Override
                        public void run() {
                            if (mFreeSignal2 && mBTOutputStream != null) {
                                try {
                                    mBTOutputStream.write(mFreeCmd2, 0, mFreeCmd2.length);
                                    mWriteFreeCmdCount += 1;
                                    Log.i("", "-----------result write cmd blb receive" + mWriteFreeCmdCount);
                                } catch (IOException e) {
                                    mFreeErrorCount2 += 1;
                                    Log.i("", "-----------result free error blb receive");
                                    e.printStackTrace();
                                    if (mFreeErrorCount2 >= mFreeErrorMaxCount2) {
                                        mFreeSignal2 = false;
                                    }
                                    try {
                                        mTimerFree2.cancel();
                                    }catch (Exception e1) {
                                        Log.i("", "cancel free timer 2 exception");
                                    }finally {
                                        mTimerFree2 = null;
                                        mTaskFree2 = null;
                                    }
                                }
                            }

                        }
                    };
                    mTimerFree2.schedule(mTaskFree2, 1000, 4000);
                }
                mFreeSignal2 = true;
                mCheckResultTimer2 = new Timer();
                mCheckResultTimerTask2 = new TimerTask() {
                    @Override
                    public void run() {
                        if (mReadFlag2 == true) {
                            // Window is 2 × 137 = 274 bytes; the parser scans its first 137 start
                            // positions.
                            if (mIndexTotalReadBytes < mIndexTotalWriteBytes - ATotalPackageLength2_250hz * 2) {
                                isSendstartcmdagain=false;
                                int indexTotal = checkAndConstructObject2_250hz(mDataReceiveTotal, mIndexTotalRead, mIndexTotalRead + ATotalPackageLength2_250hz*2);
                                mIndexTotalReadBytes += indexTotal - mIndexTotalRead;
                                if (indexTotal >= MAX_EFFECTIVE_LENGTH)
                                    mIndexTotalRead = indexTotal % MAX_EFFECTIVE_LENGTH;
                                else
                                    mIndexTotalRead = indexTotal;
                                Log.i("", "------------mIndexTotalRead1:" + mIndexTotalRead + ", indextotal:" + mIndexTotal);
                            }
                            if (mLastRead2 == mIndexTotalRead && mLastTotal2 == mIndexTotal)
                                mBlockCount2++;
                            else
                                mBlockCount2 = 0;
                            mLastRead2 = mIndexTotalRead;
                            mLastTotal2 = mIndexTotal;
                            Log.i("","blockCount2:"+mBlockCount2);
                            if (mBlockCount2 >= mBlockMaxCount2) {
                                Log.i(Tag, "arrange block max, stop check data from bluetooth device");
                                mReadFlag2 = false;
                                try {
                                    mCheckResultTimer2.cancel();
                                }catch (Exception e) {
                                    Log.i("", "----cancel check timer 2 exception");
                                }
                                finally {
                                    mCheckResultTimer2 = null;
                                    mCheckResultTimerTask2 = null;
                                }
                                return;
                            }else {
                                Log.i("", "------------------read and total's index:" + mIndexTotalRead + ", " + mIndexTotal+", blockCount:"+mBlockCount2);
                            }
                        }
                    }
                };
                mReadFlag2 = true;
                mCheckResultTimer2.scheduleAtFixedRate(mCheckResultTimerTask2, 1000, 16);
                // Same lost-packet timer as the 2.0 branch, sharing mLostPackageArrays and the
                // same request frame.
                mWriteLostCmdTimer = new Timer();
                mTimerTaskSendLostCmd = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (mLostPackageArrays) {
                            Log.v("ReceiveDataFromDevice", "mLostPackageArrays.size()"+mLostPackageArrays.size());
                            /* 如果没有丢包，或者当前处于不可写cmd状态，直接返回 */
                            if (mLostPackageArrays.size() == 0 || !mWriteLostCmdFlag) return;
                            for (int i = 0; i < mLostPackageArrays.size(); i++) {
                                LostPackageRecord temp = mLostPackageArrays.get(i);
                                if (!temp.isReceiveStatus()) {
                                    if (!temp.isWriteCmdFlag()) {
                                        byte sequence = temp.getSequence();
                                        byte[] lostPackage = new byte[6];
                                        lostPackage[0] = -86;
                                        lostPackage[1] = 88;
                                        lostPackage[2] = sequence;
                                        lostPackage[3] = 1;
                                        lostPackage[4] = (byte) (lostPackage[2] ^ lostPackage[3]);
                                        lostPackage[5] = -53;
                                        try {
                                            mBTOutputStream.write(lostPackage);
                                            temp.setWriteCmdFlag(true);
                                            Long currentMills = System.currentTimeMillis();
                                            temp.setTimeStamp(currentMills);
                                            temp.addTimeStamp(currentMills);
                                            Log.i("", "lost information: write lost cmd to device, info:" + temp);
                                        } catch (IOException e) {
                                            Log.i("", "lost information: write lost package exception");
                                            e.printStackTrace();
                                        } finally {
                                            Log.i("", "lost information: have written lost cmd to device, info:" + temp);
                                            break;
                                        }
                                    } else {
                                        long timediffer = System.currentTimeMillis() - temp.getTimeStamp();
                                        if (timediffer >= TIME_STAMP_D_VALUE) {
                                            byte sequence = temp.getSequence();
                                            byte[] lostPackage = new byte[6];
                                            lostPackage[0] = -86;
                                            lostPackage[1] = 88;
                                            lostPackage[2] = sequence;
                                            lostPackage[3] = 1;
                                            lostPackage[4] = (byte) (lostPackage[2] ^ lostPackage[3]);
                                            lostPackage[5] = -53;
                                            try {
                                                mBTOutputStream.write(lostPackage);
                                                temp.setWriteCmdFlag(true);
                                                Long currentMills = System.currentTimeMillis();
                                                temp.setTimeStamp(currentMills);
                                                temp.addTimeStamp(currentMills);
                                                Log.i("", "lost information: write lost cmd to device, info:" + temp);
                                            } catch (IOException e) {
                                                Log.i("", "lost information: write lost package exception");
                                                e.printStackTrace();
                                            } finally {
                                                Log.i("", "lost information: have written lost cmd to device, info:" + temp);
                                                break;
                                            }
                                        } else{
                                            Log.i("", "lost information: time is not delayed:" + temp+", size:"+mLostPackageArrays.size());
                                        }
                                    }
                                } else {
                                    Log.i("", "lost information: have receive lost package in timer task, info:" + temp);
                                }
                            }
                        }
                    }
                };
                mWriteLostCmdTimer.schedule(mTimerTaskSendLostCmd, 500, 200);
            }else if(mDeviceVersionFlag == REMOTE_DEVICE_VERSION_3){
                // Same as the 2.0 branch with 400-byte windows: passes need more than 800 unread
                // bytes and use checkAndConstructObject3, whose packets carry their own length.
                initRelevantProperty();
                if (mReadThread == null) {
                    mReadThread = new CaptureThread(50);
                    mReadThread.start();
                }
                mEnRead = true;
                if (mTimerFree2 == null && mTaskFree2 == null) {
                    mTimerFree2 = new Timer();
                    mTaskFree2 = new TimerTask() {
                        @Override
                        public void run() {
                            if (mFreeSignal2 && mBTOutputStream != null) {
                                try {
                                    mBTOutputStream.write(mFreeCmd2, 0, mFreeCmd2.length);
                                    mWriteFreeCmdCount += 1;
                                    Log.i("", "-----------result write cmd blb receive" + mWriteFreeCmdCount);
                                } catch (IOException e) {
                                    mFreeErrorCount2 += 1;
                                    Log.i("", "-----------result free error blb receive");
                                    e.printStackTrace();
                                    if (mFreeErrorCount2 >= mFreeErrorMaxCount2) {
                                        mFreeSignal2 = false;
                                    }
                                    try {
                                        mTimerFree2.cancel();
                                    }catch (Exception e1) {
                                        Log.i("", "cancel free timer 2 exception");
                                    }finally {
                                        mTimerFree2 = null;
                                        mTaskFree2 = null;
                                    }
                                }
                            }

                        }
                    };
                    mTimerFree2.schedule(mTaskFree2, 1000, 4000);
                }
                mFreeSignal2 = true;
                mCheckResultTimer2 = new Timer();
                mCheckResultTimerTask2 = new TimerTask() {
                    @Override
                    public void run() {
                        if (mReadFlag2 == true) {
                            // Window is 2 × 400 = 800 bytes starting at the read index; the
                            // returned index may advance by as little as two bytes when a header
                            // is rejected.
                            if (mIndexTotalReadBytes < mIndexTotalWriteBytes - ATotalPackageLength3 * 2) {
                                isSendstartcmdagain=false;
                                int indexTotal = checkAndConstructObject3(mDataReceiveTotal, mIndexTotalRead, mIndexTotalRead + ATotalPackageLength3*2);
                                mIndexTotalReadBytes += indexTotal - mIndexTotalRead;
                                if (indexTotal >= MAX_EFFECTIVE_LENGTH)
                                    mIndexTotalRead = indexTotal % MAX_EFFECTIVE_LENGTH;
                                else
                                    mIndexTotalRead = indexTotal;
                                Log.i("", "------------mIndexTotalRead1:" + mIndexTotalRead + ", indextotal:" + mIndexTotal);
                            }
                            if (mLastRead2 == mIndexTotalRead && mLastTotal2 == mIndexTotal)
                                mBlockCount2++;
                            else
                                mBlockCount2 = 0;
                            mLastRead2 = mIndexTotalRead;
                            mLastTotal2 = mIndexTotal;
                            Log.i("","blockCount2:"+mBlockCount2);
                            if (mBlockCount2 >= mBlockMaxCount2) {
                                Log.i(Tag, "arrange block max, stop check data from bluetooth device");
                                mReadFlag2 = false;
                                try {
                                    mCheckResultTimer2.cancel();
                                }catch (Exception e) {
                                    Log.i("", "----cancel check timer 2 exception");
                                }
                                finally {
                                    mCheckResultTimer2 = null;
                                    mCheckResultTimerTask2 = null;
                                }
                                return;
                            }else {
                                Log.i("", "------------------read and total's index:" + mIndexTotalRead + ", " + mIndexTotal+", blockCount:"+mBlockCount2);
                            }
                        }
                    }
                };
                mReadFlag2 = true;
                mCheckResultTimer2.scheduleAtFixedRate(mCheckResultTimerTask2, 1000, 16);
                // Same lost-packet timer again, with the same list, lock and frame.
                mWriteLostCmdTimer = new Timer();
                mTimerTaskSendLostCmd = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (mLostPackageArrays) {
                            Log.v("ReceiveDataFromDevice", "mLostPackageArrays.size()"+mLostPackageArrays.size());
                            /* 如果没有丢包，或者当前处于不可写cmd状态，直接返回 */
                            if (mLostPackageArrays.size() == 0 || !mWriteLostCmdFlag) return;
                            for (int i = 0; i < mLostPackageArrays.size(); i++) {
                                LostPackageRecord temp = mLostPackageArrays.get(i);
                                if (!temp.isReceiveStatus()) {
                                    if (!temp.isWriteCmdFlag()) {
                                        byte sequence = temp.getSequence();
                                        byte[] lostPackage = new byte[6];
                                        lostPackage[0] = -86;
                                        lostPackage[1] = 88;
                                        lostPackage[2] = sequence;
                                        lostPackage[3] = 1;
                                        lostPackage[4] = (byte) (lostPackage[2] ^ lostPackage[3]);
                                        lostPackage[5] = -53;
                                        try {
                                            mBTOutputStream.write(lostPackage);
                                            temp.setWriteCmdFlag(true);
                                            Long currentMills = System.currentTimeMillis();
                                            temp.setTimeStamp(currentMills);
                                            temp.addTimeStamp(currentMills);
                                            Log.i("", "lost information: write lost cmd to device, info:" + temp);
                                        } catch (IOException e) {
                                            Log.i("", "lost information: write lost package exception");
                                            e.printStackTrace();
                                        } finally {
                                            Log.i("", "lost information: have written lost cmd to device, info:" + temp);
                                            break;
                                        }
                                    } else {
                                        long timediffer = System.currentTimeMillis() - temp.getTimeStamp();
                                        if (timediffer >= TIME_STAMP_D_VALUE) {
                                            byte sequence = temp.getSequence();
                                            byte[] lostPackage = new byte[6];
                                            lostPackage[0] = -86;
                                            lostPackage[1] = 88;
                                            lostPackage[2] = sequence;
                                            lostPackage[3] = 1;
                                            lostPackage[4] = (byte) (lostPackage[2] ^ lostPackage[3]);
                                            lostPackage[5] = -53;
                                            try {
                                                mBTOutputStream.write(lostPackage);
                                                temp.setWriteCmdFlag(true);
                                                Long currentMills = System.currentTimeMillis();
                                                temp.setTimeStamp(currentMills);
                                                temp.addTimeStamp(currentMills);
                                                Log.i("", "lost information: write lost cmd to device, info:" + temp);
                                            } catch (IOException e) {
                                                Log.i("", "lost information: write lost package exception");
                                                e.printStackTrace();
                                            } finally {
                                                Log.i("", "lost information: have written lost cmd to device, info:" + temp);
                                                break;
                                            }
                                        } else{
                                            Log.i("", "lost information: time is not delayed:" + temp+", size:"+mLostPackageArrays.size());
                                        }
                                    }
                                } else {
                                    Log.i("", "lost information: have receive lost package in timer task, info:" + temp);
                                }
                            }
                        }
                    }
                };
                mWriteLostCmdTimer.schedule(mTimerTaskSendLostCmd, 500, 200);
            }
    }


    /**
     * Scans start positions start to endIndex - 267 for the mHead2 header and accepts the first
     * packet whose check passes; the caller passes endIndex = start + 534, so 267 positions are
     * tried.
     */
    private int checkAndConstructObject2(byte[] mDataReceiveTotal, int start, int endIndex) {
        int j, i, checkBit;
        int sequenceNum;
        j = 0;
        for (i = start; i < endIndex - ATotalPackageLength2; ) {
            if (mDataReceiveTotal[i] == mHead2[0] && mDataReceiveTotal[i + 1] == mHead2[1]) {
                // With totalLength 265 the check byte sits at i + 264, and the XOR of bytes i + 6
                // through i + 264 must be zero; bytes i to i + 5 are outside the check.
                int totalLength = ATotalPackageLength2 - 2;   /* 数据帧的字节数量(包含包头) -2：减去包头两个字节 */
                int checkBitPos = i + totalLength - 2 + 1;    /* 校验位的位置 */
                checkBit = mDataReceiveTotal[checkBitPos];    /* 获得校验位所在的数据区 */
                for (j = i + 5 + 1; j < checkBitPos; j++) {   /* 5:去掉帧头的五个字节；1：计算校验码异或运算要跳的下一字节位 */
                    checkBit = checkBit ^ mDataReceiveTotal[j];
                }
                // Sequence number is byte i + 2, read unsigned (0-255).
                sequenceNum = ((int)mDataReceiveTotal[i + 2] & 0xff);
                Log.i(Tag, "---------checkBit:" + checkBit+", sequence num:"+sequenceNum);
                mDataToConstructObject2 = new byte[266];
                System.arraycopy(mDataReceiveTotal,i,mDataToConstructObject2,0,mDataToConstructObject2.length);
                Log.i("", "bytes to hex str head:" + CompletePackageData.bytesToHexString(mDataToConstructObject2));
                // On a passing check a fresh 266-byte copy is wrapped in CompletePackageData2 and
                // posted with what 613; returning i + 267 makes the next pass start right after
                // this packet.
                if (checkBit == 0) {
                    /* 包未丢包时在此进行数据的处理 */
                    if (sequenceNum == 255) mCountOf255++;
                    byte[] packageArray = new byte[266];
                    System.arraycopy(mDataReceiveTotal, i, packageArray, 0, packageArray.length);
                    String totalPackageData = CompletePackageData.bytesToHexString(packageArray);
                    mCompletePackageData2 = new CompletePackageData2(packageArray);
                    Log.i("", "----------total package data in hex form:" + totalPackageData + ", sequenceNum:" +
                            mCompletePackageData2.getFrameSequence() + ", mCount255:" + mCountOf255);
                    // The handler is a static field; when it is null the parsed packet is dropped
                    // but the read index still advances.
                    if (InteractMonitorData.mHandlerDigestRealTime != null) {
                        /* 创建消息对象 */
                        Message message = InteractMonitorData.mHandlerDigestRealTime.obtainMessage();
                        message.what = 613;
                        message.obj = mCompletePackageData2;
                        /* 发送消息 */
                        InteractMonitorData.mHandlerDigestRealTime.sendMessage(message);
                    }
                    return i + ATotalPackageLength2;
                } else {
                    Log.i(Tag, "lyj test check data inappropriate data, index = " + i);
                    // A header whose check fails moves the scan on by one byte and scanning
                    // continues inside the same window.
                    i += 1;
                }
            } else {
                i += 1;
            }
        }
        // No valid packet: returns start + 267, dropping the scanned half and keeping the rest of
        // the window for the next pass, where a packet starting late here will be complete.
        byte[] temp = new byte[endIndex - ATotalPackageLength2 - start];
        System.arraycopy(mDataReceiveTotal, start, temp, 0, endIndex - ATotalPackageLength2 - start);
        String str = bytesToHexString(temp, temp.length);
        Log.i(Tag, "lyj test check data no head in this length from " + start + "" +
                (endIndex - ATotalPackageLength2) + ", source:" + str);
        return endIndex - ATotalPackageLength2;
    }

    /**
     * Same scan for 137-byte packets: with totalLength 135 the check byte is at i + 136, so bytes
     * i + 6 through i + 136 must XOR to zero; a pass posts a 138-byte CompletePackageData250Hz2
     * with what 615 and returns i + 137.
     */
    private int checkAndConstructObject2_250hz(byte[] mDataReceiveTotal, int start, int endIndex) {
        int j, i, checkBit;
        int sequenceNum;
        j = 0;
        for (i = start; i < endIndex - ATotalPackageLength2_250hz; ) {
            if (mDataReceiveTotal[i] == mHead2[0] && mDataReceiveTotal[i + 1] == mHead2[1]) {
                int totalLength =  ATotalPackageLength2_250hz - 2;
                // Unlike the 2.0 parser there is no extra -2 here, because the shorter packet puts
                // its check byte one position later relative to totalLength.
                int checkBitPos = i + totalLength + 1;    /* 校验位的位置 */
                checkBit = mDataReceiveTotal[checkBitPos];    /* 获得校验位所在的数据区 */
                for (j = i + 5 + 1; j < checkBitPos; j++) {   /* 5:去掉帧头的五个字节；1：计算校验码异或运算要跳的下一字节位 */
                    checkBit = checkBit ^ mDataReceiveTotal[j];
                }
                sequenceNum = ((int)mDataReceiveTotal[i + 2] & 0xff);
                Log.i(Tag, "---------checkBit:" + checkBit+", sequence num:"+sequenceNum);
                mDataToConstructObject2_250hz = new byte[138];
                System.arraycopy(mDataReceiveTotal,i,mDataToConstructObject2_250hz,0,mDataToConstructObject2_250hz.length);
                Log.i("", "bytes to hex str head:" + CompletePackageData.bytesToHexString(mDataToConstructObject2_250hz));
                if (checkBit == 0) {
                    /* 包未丢包时在此进行数据的处理 */
                    if (sequenceNum == 255) mCountOf255++;
                    byte[] packageArray = new byte[138];
                    System.arraycopy(mDataReceiveTotal, i, packageArray, 0, packageArray.length);
                    String totalPackageData = CompletePackageData.bytesToHexString(packageArray);
                    completePackageData250Hz2 = new CompletePackageData250Hz2(packageArray);
                    Log.i("", "----------total package data in hex form:" + totalPackageData + ", sequenceNum:" +
                            completePackageData250Hz2.getFrameSequence() + ", mCount255:" + mCountOf255);
                    if (InteractMonitorData.mHandlerDigestRealTime != null) {
                        /* 创建消息对象 */
                        Message message = InteractMonitorData.mHandlerDigestRealTime.obtainMessage();
                        message.what = 615;
                        message.obj = completePackageData250Hz2;
                        /* 发送消息 */
                        InteractMonitorData.mHandlerDigestRealTime.sendMessage(message);
                    }
                    return i + ATotalPackageLength2_250hz;
                } else {
                    Log.i(Tag, "lyj test check data inappropriate data, index = " + i);
                    i += 1;
                }
            } else {
                i += 1;
            }
        }
        // No valid packet in the first 137 positions: returns start + 137.
        byte[] temp = new byte[endIndex - ATotalPackageLength2_250hz - start];
        System.arraycopy(mDataReceiveTotal, start, temp, 0, endIndex - ATotalPackageLength2_250hz - start);
        String str = bytesToHexString(temp, temp.length);
        Log.i(Tag, "lyj test check data no head in this length from " + start + "" +
                (endIndex - ATotalPackageLength2_250hz) + ", source:" + str);
        return endIndex - ATotalPackageLength2_250hz;
    }

    /**
     * Finds the first mHeadoffest header within the first 400 positions and decides on that header
     * alone: every header found returns at once, accepted or not, so at most one packet is handled
     * per pass.
     */
    private int checkAndConstructObject3(byte[] mDataReceiveTotal, int start, int endIndex) {
        int j, i;
        int sequenceNum;
        int packageDataPos;    /* 序号所在的位置 */
        int packageDataLength; /* 包内数据的内容数目 */
        int checkArrayPos;     /* 校验位所在的位置 */
        for (i = start; i < endIndex - ATotalPackageLength3; i++) {
            if (mDataReceiveTotal[i] == mHeadoffest[0] && mDataReceiveTotal[i + 1] == mHeadoffest[1]) {
                // Payload length is the big-endian 16-bit value in bytes i + 3 and i + 4; the
                // short cast turns values of 0x8000 and up negative, which the > 0 test rejects.
                // Example: 0x01 0x88 gives 392.
                packageDataLength = (short) ((mDataReceiveTotal[i + 3] & 0xff) << 8 | (mDataReceiveTotal[i + 4] & 0xff));
                Log.e("", "" + packageDataLength);
                // A packet spans length + 8 bytes: header, sequence, two length bytes, byte i + 5,
                // payload from i + 6, check byte and trailer. For length 392 that is 400 bytes,
                // equal to ATotalPackageLength3.
                if (packageDataLength > 0 && i + packageDataLength + 8 <= mDataReceiveTotal.length) {
                    packageDataPos = i + 2;
                    checkArrayPos = packageDataPos + 1 + 2 + 1 + packageDataLength;
                    /* 帧尾正确才校验 */
                    if (mDataReceiveTotal[checkArrayPos + 1] == (byte) 0xcb) {
                        // Checked only when the byte after the check byte is 0xcb; then the XOR of
                        // bytes i + 6 through the check byte must be zero.
                        byte checkBit_ = mDataReceiveTotal[checkArrayPos];
                        for (j = packageDataPos + 1 + 2 + 1; j < checkArrayPos; j++) {
                            checkBit_ = (byte) (checkBit_ ^ mDataReceiveTotal[j]);
                        }
                        sequenceNum = ((int) mDataReceiveTotal[packageDataPos] & 0xff);
                        Log.i(Tag, "---------checkBit:" + checkBit_ + ", sequence num:" + sequenceNum + "---from---" + start);
                        // Accepted packets are copied to exactly length + 8 bytes, posted with
                        // what 615, and scanning resumes right after them.
                        if (checkBit_ == 0) {
                            /* 包未丢包时在此进行数据的处理 */
                            LogUtils.v("ReceiveDataFromDevicewfq111111");
                            if (sequenceNum == 255) mCountOf255++;
                            int totalLength = packageDataLength + 8;
                            mDataToConstructObjectOffest = new byte[totalLength];
                            System.arraycopy(mDataReceiveTotal, i, mDataToConstructObjectOffest, 0, mDataToConstructObjectOffest.length);
                            LogUtils.v("hex str head complete:" + CompletePackageData.bytesToHexString1(mDataToConstructObjectOffest));
                            mCompletePackageDataOffest = new CompletePackageOffestData2(mDataToConstructObjectOffest);
                            if (InteractMonitorData.mHandlerDigestRealTime != null) {
                                /* 创建消息对象 */
                                Message message = InteractMonitorData.mHandlerDigestRealTime.obtainMessage();
                                message.what = 615;
                                message.obj = mCompletePackageDataOffest;
                                /* 发送消息 */
                                InteractMonitorData.mHandlerDigestRealTime.sendMessage(message);
                            }
                            return i + mDataToConstructObjectOffest.length;
                        }
                        LogUtils.v("ReceiveDataFromDevicewfq" + (String) null);
                        // A failed check returns i + 2, the sequence position, so the next pass
                        // resumes just past this header.
                        return packageDataPos;
                    }
                }
                // A bad length or a missing trailer also returns i + 2, skipping only the two
                // header bytes.
                return i + 2;
            }
        }
        // No header in the scanned range: returns start + 400.
        byte[] temp = new byte[endIndex - ATotalPackageLength3 - start];
        System.arraycopy(mDataReceiveTotal, start, temp, 0, endIndex - ATotalPackageLength3 - start);
        String str = bytesToHexString(temp, temp.length);
        Log.i(Tag, "lyj test check data no head in this length from " + start + "" +
                (endIndex - ATotalPackageLength3) + ", source:" + str);
        return endIndex - ATotalPackageLength3;
    }

    /**
     * isRemove false adds a record for the sequence unless one already exists; true deletes it.
     * Because additions refuse duplicates, at most one record per sequence exists. The list lock
     * is what keeps the lost-packet timer out while the list changes.
     */
    public synchronized void notifyLostPackageStatusToDevice(byte sequence, boolean isRemove) {
        synchronized (mLostPackageArrays) {
            if(!isRemove) {
                int index = 0;
                for (int i = 0; i < mLostPackageArrays.size(); i++) {
                    if (mLostPackageArrays.get(i).getSequence() == sequence) {
                        Log.i("",  "lost information: lost package is in list, index" + i +", size:" + mLostPackageArrays.size()+", sequence index:"+sequence);
                        return;
                    }
                    index++;
                }
                if (index == mLostPackageArrays.size()) {
                    LostPackageRecord temp = new LostPackageRecord(sequence);
                    mLostPackageArrays.add(temp);
                    Log.i("", "lost information: lost package not in list, add to list, sequence:" + sequence
                    +", size:"+mLostPackageArrays.size());
                }
            } else {
                // Removal by sequence; with no duplicates at most one record matches, and an
                // unknown sequence changes nothing.
                for (int i = 0; i < mLostPackageArrays.size(); i++) {
                    if (mLostPackageArrays.get(i).getSequence() == sequence) {
                        LostPackageRecord temp = mLostPackageArrays.remove(i);
                        Log.i("", "lost information: remove from lost package list, sequence:" + sequence
                        +", size:"+mLostPackageArrays.size()+", time differ value:");
                    }
                }
            }
        }
    }

    /**
     * Version-1 parser: the header is three bytes of mHead1, bytes i + 4 and i + 5 give the
     * payload length, and the packet spans length + 7 bytes ending with the check byte at i +
     * length + 6; the XOR of every byte from i through the check byte must be zero.
     */
    private int checkAndConstructObject1(byte[] mDataReceiveTotal, int start, int endIndex) {
        int j, i, checkBit;
        int totalLength;
        j = 0;
        for (i = start; i < endIndex - ATotalPackageLength; ) {
            if (mDataReceiveTotal[i] == mHead1[0] && mDataReceiveTotal[i + 1] == mHead1[1] && mDataReceiveTotal[i + 2] == mHead1[2]) {
                // High byte shifted by 8 plus low byte; for example bytes 0x01 and 0x02 give 258.
                totalLength = ((int) (mDataReceiveTotal[i + 4]) << 8) + (int) (mDataReceiveTotal[i + 5]);
                Log.i(Tag, "-------getLength:" + totalLength+"length 0:"+mDataReceiveTotal[i+4]+", length 1:"+mDataReceiveTotal[i+5]);
                if(totalLength<0||totalLength>258){
                    Log.v("ReceiveDataFromDevice", "totalLength------->" + totalLength);
                }
                // A negative length abandons the whole window and returns start + 265.
                if(totalLength<0){
                    return endIndex - ATotalPackageLength;
                }
                int checkBitPos = i + totalLength + 5 + 1;    /* 校验位的位置 */
                checkBit = mDataReceiveTotal[checkBitPos];    /* 获得校验位所在的数据区 */
                for (j = i; j < checkBitPos; j++)
                    checkBit = checkBit ^ mDataReceiveTotal[j];
                Log.i(Tag, "---------checkBit:" + checkBit);
                // Passing packets are posted with what 611 and arg1 0, wrapped in
                // CompletePackageData.
                if (checkBit == 0) {
                    /* 包未丢包时在此进行数据的处理 */
                    totalLength += 7;
                    mDataToConstructObject1 = new byte[totalLength];
                    for (j = 0; j < totalLength; j++)
                        mDataToConstructObject1[j] = mDataReceiveTotal[i + j];
                    Log.i("", "----------total package data in hex form:" + CompletePackageData.bytesToHexString(mDataToConstructObject1));
                    mCompletePackageData1 = new CompletePackageData(mDataToConstructObject1);
                    if (InteractMonitorData.mHandlerDigestRealTime != null) {
                        /* 创建消息对象 */
                        Message message = InteractMonitorData.mHandlerDigestRealTime.obtainMessage();
                        message.what = 611;
                        message.obj = mCompletePackageData1;
                        message.arg1 = 0;
                        /* 发送消息 */
                        InteractMonitorData.mHandlerDigestRealTime.sendMessage(message);
                    }
                    // After a valid packet the scan resumes at i + 265 whatever the length field
                    // said, so this path relies on the fixed 265-byte packet size.
                    return i + ATotalPackageLength;
                } else {
                    Log.i(Tag, "lyj test check data inappropriate data, index = " + i);
                    i += 1;
                }
            } else {
                i += 1;
            }
        }
        Log.i(Tag, "lyj test check data no head in this length from " + start + "" +
                (endIndex - ATotalPackageLength));
        return endIndex - ATotalPackageLength;
    }

    /**
     * 断开连接，释放读写相关资源
     *
     */
    public void destroy() {
        // Tear-down order: stop reading and timers, drop a pending collect-info retry, unregister
        // the receiver, stop the search timeout tick, then close the bridge socket. It does not
        // release the bridge adapter; disconnectDevice does that.
        this.releaseReadWriteRelevantProperty();
        if(mHandlerEvent!=null && mHandlerEvent.hasMessages(SEND_START_CMD_TO_DEVICE_AVOID_EMPTY_DATA)) mHandlerEvent.removeMessages(SEND_START_CMD_TO_DEVICE_AVOID_EMPTY_DATA);
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // that is ignored, so destroy can be called more than once.
            mContext.unregisterReceiver(mBTReceiver);
        }catch (Exception e){
            Log.i("","unregister receiver of bluetooth error, just ignore this exception");
        }

        if(cutdownHandler!=null && cutdownHandler.hasMessages(1)){
            cutdownHandler.removeMessages(1);
        }

        if(bluetoothSocket!=null){
            try {
                bluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only when a bridge connection was started; disconnects the chosen bridge device,
     * releases the adapter, and clears the stream fields so command methods that check for null
     * skip their writes.
     */
    public void disconnectDevice(){
        if(bluetoothIBridgeAdapter!=null){
            bluetoothIBridgeAdapter.disconnectDevice(bluetoothIBridgeDevice);//断开连接
            bluetoothIBridgeAdapter.release();
            mBTInputStream=null;
            mBTOutputStream=null;
        }
    }

    public float getRemoteConnectedDeviceVersion()
    {
        return mCurrentVersionDetails;
    }

    /**
     * Starts version detection: routes reads to sendStartCmdToDeviceAfterReadVersion and always
     * starts a new CaptureThread, then writes one probe now and another 200 ms later, so the
     * version reader parses whichever reply the device sends.
     */
    public void judgeRemoteDeviceVersionUpgradeOrNot() {
        DATA_READ_TYPE_FLAG = 6;
        mReadThread = new CaptureThread(50);
        mReadThread.start();
        mEnRead = true;
        try{
            byte[] data = new byte[]{};
            if(mBTOutputStream!=null) mBTOutputStream.write(data);
            Log.i("","----write 2.0 cmd");
        } catch (Exception e) {
            Log.i("blb-Exception",e.toString());
            Log.i("","----write 2.0 version cmd error");
        }
        // One-shot Timer for the delayed second probe; a write failure there is only logged.
        Timer mTime = new Timer();
        mTime.schedule(new TimerTask() {
            @Override
            public void run() {
                try{
                    byte[] data = new byte[]{};
                    if(mBTOutputStream!=null) mBTOutputStream.write(data);
                    Log.i("","---write 1.0 version cmd");
                }catch (Exception e){
                    Log.i("","----write 1.0 version cmd error");
                }
            }
        }, 200);
    }

    /**
     * 升级完毕后，设备重新写入命令
     *
     */
    private void writeUpgradeEndToDevice() {
        // The flag, cleared by sendUpgradeDeviceVersionCmdToDevice, lets the end command go out
        // once per upgrade even if SEND_END_TO_DEVICE is posted again; it is set even when the
        // write fails.
        if(!mWriteUpgradeEndCmdFlag){   /* 发送结束命令 */
            Log.i("","---write upgrade end cmd to device");
            try {
                if(mBTOutputStream!=null)
                    mBTOutputStream.write(new byte[]{});
            } catch (IOException e) {
                e.printStackTrace();
            }
            mWriteUpgradeEndCmdFlag = true;     /* 发送命令成功标记为真 */
        }
    }

    /**
     * Sends firmware block mSendBinDataTimes as a 133-byte frame: byte 0 fixed, byte 1 the block
     * number plus one, byte 2 its bitwise complement, bytes 3-130 the 128 data bytes, bytes
     * 131-132 the CRC16 of the data, high byte first.
     */
    private int mWriteBinFileContentToDevice(int mSendBinDataTimes){
        byte[] dataBytes = null;
        final int dataLen = 128; /* 写入命令帧长度 */
        dataBytes = new byte[133];
        dataBytes[0] = 0x01;
        // The block number is one byte, so it wraps: block index 255 is numbered 0 because 256
        // cast to byte is 0.
        dataBytes[1] = (byte) (mSendBinDataTimes + 1);
        dataBytes[2] = (byte) (~dataBytes[1]);
        Log.i("","upgrade bytes data8");
        // Three cases, shown for a 300-byte file: indexes 0 and 1 copy full blocks (bytes 0-255),
        // index 2 copies the last 44 bytes into 3-46 and fills 47-130 with 0x1a, and index 3
        // starts at 384 ≥ 300, so the end command is queued after 50 ms and nothing is written.
        if((mSendBinDataTimes + 1) * dataLen > mTempAppUpgradeBytes.length && mSendBinDataTimes * dataLen < mTempAppUpgradeBytes.length) {        /* 结尾用0x1a补齐 */
            System.arraycopy(mTempAppUpgradeBytes, mSendBinDataTimes * dataLen, dataBytes, 3, mTempAppUpgradeBytes.length - mSendBinDataTimes * dataLen);
            for(int i = 3 + (mTempAppUpgradeBytes.length - mSendBinDataTimes * dataLen);i < 133 - 2;i++){
                dataBytes[i] = 0x1a;
            }
            Log.i("","upgrade bytes data1");
        }else if(mSendBinDataTimes * dataLen >= mTempAppUpgradeBytes.length){
            mHandlerEvent.sendEmptyMessageDelayed(SEND_END_TO_DEVICE, 50);
            Log.i("","upgrade bytes data2");
            return dataBytes[1] + 1;
        }
        else if((mSendBinDataTimes + 1) * dataLen <= mTempAppUpgradeBytes.length){
            System.arraycopy(mTempAppUpgradeBytes, mSendBinDataTimes * dataLen, dataBytes, 3, dataLen);
            Log.i("","upgrade bytes data3");
        }
        // The CRC covers only the 128 data bytes at 3-130, padding included; 133 - 5 + 3 = 131 and
        // 132 receive its high and low bytes.
        int pageCrc16 = calCrc16Tool(dataBytes, 3, dataLen);
        dataBytes[dataBytes.length - 5 + 3] = (byte) ((pageCrc16 & 0xff00) >> 8);
        dataBytes[dataBytes.length - 5 + 4] = (byte) (pageCrc16 & 0xff);
        try {
            if(mBTOutputStream!=null)
                mBTOutputStream.write(dataBytes);
            Log.i("","upgrade bytes data10"+"write bin data to device successful");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("","upgrade bytes data9"+"write bin data to device error");
        }

        // Progress is set on the UI thread of AppBluetoothMsg.g_reviewActivity as blocks × 128 /
        // file length times the bar maximum; for a 300-byte file after two blocks with maximum 100
        // that is 256 / 300 × 100, shown as 85.
        if(mWriteBinFileToDeviceDialog!=null && mWriteBinFileToDeviceDialog.isShowing()){
            mProgressBarWrite = (ProgressBar) mWriteBinFileToDeviceDialog.findViewById(R.id.wr_download_processBar);
            AppBluetoothMsg.g_reviewActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBarWrite.setProgress((int)(mSequenceNum*dataLen/(double)mTempAppUpgradeBytes.length * mProgressBarWrite.getMax()));
                    Log.i("","progress value:"+mSequenceNum*dataLen/(double)mTempAppUpgradeBytes.length * mProgressBarWrite.getMax());
                }
            });
        }
        Log.i("","---------upgrade bytes data4:"+bytesToHexString(dataBytes, dataBytes.length));
        // Advancing the index here is what makes the next 0x06 reply send the following block.
        mSequenceNum++;
        // The handler that calls this ignores the return value.
        return dataBytes[1] + 1;
    }

    /**
     * 发送更新bin文件数据字节到设备中
     */
    private void notifyHandlerSendData(int value,int send_time){
        // Queues the block write on mHandlerEvent so it runs on that handler's thread after
        // send_time ms, not on the reader thread that saw the reply.
        Message message = mHandlerEvent.obtainMessage();
        message.what = SEND_BIN_DATA_TO_DEVICE;
        message.arg1 = value;
        mHandlerEvent.sendMessageDelayed(message, send_time);
        Log.i("","upgrade bytes data7");
    }

    private void writeOpenBt2CmdToDeviceAfterUpgradeSuccessful() {
        // The text ends with a carriage return (char 0x0d) and is sent as its raw bytes.
        String  bluetoothChat = "AT+RANDOMADDR=1" + (char)0x0d;
        byte[] bufferes = bluetoothChat.getBytes();
        byte[] cmd = new byte[bufferes.length + 5 + 2];
        cmd[0] = (byte) 0xaa;
        cmd[1] = 0x55;
        cmd[2] = 0x0d;
        cmd[3] = (byte) bufferes.length;
        cmd[4] = (byte) (cmd[2] ^ cmd[3]);
        System.arraycopy(bufferes, 0, cmd, 5, bufferes.length);
        // Frame: two header bytes, command, payload length, their XOR, the text, a checksum and
        // trailer 0xcb; the 16-byte text gives a 23-byte frame with the checksum at index 21. The
        // checksum folds the payload bytes together, so their XOR with it is zero.
        cmd[5 + bufferes.length] = cmd[5];
        for(int i = 6; i < 5 + bufferes.length; i++){
            cmd[5 + bufferes.length] = (byte) (cmd[i] ^ cmd[5 + bufferes.length]);
        }
        cmd[6 + bufferes.length] = (byte) 0xcb;
        // The progress dialog is closed and the completion dialog shown only when the write call
        // returns without an exception; a failure is just logged and the progress dialog stays.
        try {
            if(mBTOutputStream!=null)
                mBTOutputStream.write(cmd);
            if(mWriteBinFileToDeviceDialog!=null) mWriteBinFileToDeviceDialog.cancel();
            mNoticeUpgradeFinishDialog = new CustomDownLoadDialog(AppBluetoothMsg.g_reviewActivity, false, false, false);
            mNoticeUpgradeFinishDialog.setMessage("升级完毕，需要重新连接设备，正在断开!");
            AppBluetoothMsg.g_reviewActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNoticeUpgradeFinishDialog.show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(Tag, "write bluetooth 2.0 cmd switch failed");
            Log.i("", "upgrade bytes data 15");
        }
    }

    /**
     * 检测返回"S"的个数，是否是在8个以上，用来判断升级结果命令返回
     *
     * @param buffer
     * @param len
     * @return
     */
    private boolean checkUpgradeDataResult(byte[] buffer, int len){
        // Counts 0x53 bytes anywhere in the first len bytes, not only consecutive ones; eight or
        // more returns true. Example: 10 bytes of which 8 are 0x53 gives true; a negative len
        // counts nothing.
        int count = 0;
        for (int i = 0; i < len; i++) {
            if (buffer[i] == 0x53) {
                count++;
                continue;
            }
        }
        return count >= 8 ? true : false;
    }

    private void readUpgradeResponseInReadThread(InputStream mStream){
        try {
            byte[] buffer = new byte[200];
            int len = 0;
            // At most 180 bytes per read. The cases below are tested in order and the first that
            // matches returns: a disconnect pattern, eight or more 0x53 bytes (SEND_OPEN_BLUE2_CMD
            // after 1.5 s), a leading 0x43, three 0x25 bytes in a row, the four-byte
            // acknowledgement, and a leading 0x06.
            len = mStream.read(buffer, 0, buffer.length - 20);
            String returnhex = bytesToHexString(buffer, len);
            Log.i("","----upgrade bytes result:"+returnhex);
            Log.i("","upgrade bytes data6");
            if(len >= 8 && returnhex.contains("")){
                this.disconnectedDevice();
                return;
            }
            if(len >= 8 && checkUpgradeDataResult(buffer, len)){
                mHandlerEvent.sendEmptyMessageDelayed(SEND_OPEN_BLUE2_CMD, 1500);
                return;
            }else if(buffer[0] == 0x43 && !mLaunchBinFileToDeviceFlag){
                // The first block goes out 400 ms later; mLaunchBinFileToDeviceFlag makes a
                // repeated 0x43 start the transfer only once per upgrade.
                notifyHandlerSendData(mSequenceNum,400);
                mLaunchBinFileToDeviceFlag = true;   /* 标记bin文件已经发送到设备，下次不运行 */
                return;
            }
            // Three consecutive 0x25 bytes anywhere in the reply are consumed without any action.
            for(int s=0;s<len-3;s++) {
                if(buffer[s] == 0x25 && buffer[s+1]==0x25 && buffer[s+2]==0x25) {
                    return;
                }
            }
            // The acknowledgement may start anywhere in the first 10 bytes. The first one re-sends
            // mUpgradeStartCmdBytes after 800 ms when the device reported app mode; the second
            // only resets the count, so a third acts as a first again.
            for (int s = 0; s < 10; s++) {
                if (buffer[s] == (byte) 0x8b && buffer[s + 1] == (byte) 0x01 && buffer[s + 2] == (byte) 0x8a && buffer[s + 3] == (byte) 0x00) {
                    mReceiveUpgradeCmdCount += 1;
                    if (mReceiveUpgradeCmdCount == 1) {
                        if (mDeviceStatusBootOrApp)
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        mBTOutputStream.write(mUpgradeStartCmdBytes);
                                        Log.i("", "upgrade bytes data12");
                                    } catch (Exception e) {
                                        Log.i(Tag, "write upgrade cmd to device error");
                                        Log.i("", "upgrade bytes data11");
                                    }
                                }
                            }, 800);
                        Log.i("", "upgrade bytes data5");
                        return;
                    } else if (mReceiveUpgradeCmdCount == 2) {
                        mReceiveUpgradeCmdCount = 0;
                        return;
                    }
                }
            }
            // A leading 0x06 sends block mSequenceNum 50 ms later, which the previous block write
            // already advanced.
            if(buffer[0]==0x06) {
                notifyHandlerSendData(mSequenceNum, 50);
                return;
            }
        }catch (IOException e){
            Log.i("exception:",e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 发送升级命令到心电仪
     *
     */
    public void sendUpgradeDeviceVersionCmdToDevice(){
        // Routes replies to readUpgradeResponseInReadThread and resets the block index and
        // once-only flags; only for the 2.0 and 3.0 codes does it read the downloaded file and
        // send the 15-byte start command.
        DATA_READ_TYPE_FLAG = 5;
        if(mReadThread==null){
            mReadThread = new CaptureThread(50);
            mReadThread.start();
        }
        mEnRead = true;
        mReceiveUpgradeCmdCount = 0;
        mSequenceNum = 0;
        mWriteUpgradeEndCmdFlag = false;
        mLaunchBinFileToDeviceFlag = false;
        // The first test adds nothing to the second; only the 2.0 and 3.0 codes enter.
        if(mDeviceVersionFlag != REMOTE_DEVICE_VERSION_1 && (mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2
                || mDeviceVersionFlag == REMOTE_DEVICE_VERSION_3)){
            byte[] mBuffer = mUpgradeStartCmdBytes;
            mBuffer[0] = (byte) 0xaa;
            mBuffer[1] = 0x55;
            mBuffer[2] = 0x0b;
            mBuffer[3] = 0x08;
            mBuffer[4] = (byte) (mBuffer[2] ^ mBuffer[3]);

            // If the file cannot be opened the stream stays null, the next block throws, and that
            // catch closes the dialog, shows a toast and disconnects.
            InputStream mInputStream = null;
            try{
                mInputStream = new FileInputStream(AppBluetoothMsg.mEcgWorkDirectory + mBinFileAbsolutePath);
                Log.i("","binFilePath:"+mBinFileAbsolutePath+", length:"+mInputStream.available());
            }catch (Exception e){
                Log.i(Tag,"assert bin file not found exception");
            }
            try{
                // available() sizes the array; the count actually read becomes the length sent in
                // bytes 7-10.
                mTempAppUpgradeBytes = new byte[mInputStream.available()];
                Log.i("","-------bin file size:"+mTempAppUpgradeBytes.length);
                mUpgradeBinFileLength = mInputStream.read(mTempAppUpgradeBytes);
                mInputStream.close();
            }catch (Exception e){
                e.printStackTrace();
                Log.i(Tag,"read assert file error");
                if(mWriteBinFileToDeviceDialog!=null) mWriteBinFileToDeviceDialog.cancel();
                Toast.makeText(AppBluetoothMsg.g_reviewActivity, "升级发生了异常，请重新升级", Toast.LENGTH_SHORT).show();
                disconnectedDevice();  /* 彻底断开与设备的连接 */
                return;
            }

            // CRC16 of the whole image goes into bytes 5 and 6, high byte first.
            int crc16 = calCrc16Tool(mTempAppUpgradeBytes, 0, mTempAppUpgradeBytes.length);
            byte[] crc16Bytes = new byte[]{((byte)(crc16 & 0xff)), ((byte)((crc16 >> 8) & 0xff))};
            Log.i("","--all file crc result:"+bytesToHexString(crc16Bytes, 2));
            mBuffer[5] = crc16Bytes[1];
            mBuffer[6] = crc16Bytes[0];
            // ByteBuffer is big-endian by default, so bytes 7-10 hold the length most significant
            // first: 70000 (0x00011170) becomes 00 01 11 70.
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.putInt(mUpgradeBinFileLength);
            byte[] lengthBytes = byteBuffer.array();
            mBuffer[7] = lengthBytes[0];
            mBuffer[8] = lengthBytes[1];
            mBuffer[9] = lengthBytes[2];
            mBuffer[10] = lengthBytes[3];
            mBuffer[11] = 0x02;
            mBuffer[12] = 0x0c;
            // Byte 13 is the XOR of bytes 5 through 12, the 8-byte payload that byte 3 gives as
            // length; byte 14 is the trailer.
            mBuffer[13] = mBuffer[5];
            for(int i = 6; i < 13; i++){
                mBuffer[13] = (byte) (mBuffer[13] ^ mBuffer[i]);
            }
            mBuffer[14] = (byte) 0xcb;
            try {
                mBTOutputStream.write(mBuffer);
            }catch (IOException e){
                e.printStackTrace();
                Log.i(Tag,"write start upgrade cmd first");
            }
            Log.i(Tag, "upgrade action call, str:"+bytesToHexString(mBuffer, mBuffer.length));
        }
    }

    /** 彻底断开与设备的连接 */
    public void disconnectedDevice(){
        // Closes input, output and the static socket in that order; a field is nulled only when
        // its close succeeds, and a failing close does not stop the others. The bridge connection
        // is untouched; disconnectDevice handles that.
        if(this.mBTInputStream!=null){
            try {
                mBTInputStream.close();
                mBTInputStream = null;
            }catch (Exception e){
                Log.i(Tag,"close socket exception");
            }

        }
        if(this.mBTOutputStream!=null){
            try {
                mBTOutputStream.close();
                mBTOutputStream = null;
            }catch (Exception e){
                Log.i(Tag,"close socket exception");
            }
        }
        if(mBTSocket!=null){
            try {
                mBTSocket.close();
                mBTSocket = null;
            }catch (Exception e){
                Log.i(Tag,"close socket exception");
            }
        }
    }

    /** 下载固件并升级设备版本 */
    private void upgradeDeviceVersion(final String upgradeUrl){
        // Shows a download dialog whose button aborts and disconnects, prepares the write-progress
        // dialog, and downloads on a new thread; success continues on the UI thread with
        // sendUpgradeDeviceVersionCmdToDevice, and any failure shows an exception dialog.
        AppBluetoothMsg.g_reviewActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDownLoadFile = new CustomDownLoadDialog(AppBluetoothMsg.g_reviewActivity, true, false, true);
                mDownLoadFile.setMessage("下载升级文件中......");
                mDownLoadFile.setYesButton("", new CustomDownLoadDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        mDownLoadFile.cancel();
                        disconnectedDevice();  /* 彻底断开与设备的连接 */
                    }
                });
                mDownLoadFile.show();
            }
        });

        // Built before the download starts so it exists when the success runnable shows it and
        // when block writes update its progress bar.
        mWriteBinFileToDeviceDialog = new CustomDownLoadDialog(AppBluetoothMsg.g_reviewActivity, false, false, true);
        mWriteBinFileToDeviceDialog.setMessage("升级文件准备完毕，升级中，请勿关闭心电记录仪电源！请勿执行其他操作！");
        Thread mThread = new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    // Connect and read timeouts of 5 s each; a timeout throws into the catch
                    // below.
                    HttpURLConnection connection = (HttpURLConnection) new URL(upgradeUrl).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(5 * 1000);
                    connection.setReadTimeout(5 * 1000);
                    InputStream mFileInputStream = connection.getInputStream();  /* 得到连接升级文件的输入流 */
                    File mFile = new File(AppBluetoothMsg.mEcgWorkDirectory);
                    if (!mFile.exists()) mFile.mkdirs();
                    // A millisecond timestamp gives each download a new file name; only the name
                    // is kept, and sendUpgradeDeviceVersionCmdToDevice rebuilds the full path.
                    mBinFileAbsolutePath = System.currentTimeMillis() + "_launch.bin";
                    mFile = new File(mFile, mBinFileAbsolutePath);/* 创建应用的固件文件 */
                    if (!mFile.exists()) {
                        mFile.createNewFile();
                    }
                    FileOutputStream mOutputStream = new FileOutputStream(mFile);
                    int len = 0;
                    byte[] buffer = new byte[4096];
                    // Copies in 4096-byte chunks until the response stream ends.
                    while ((len = mFileInputStream.read(buffer)) != -1) {
                        mOutputStream.write(buffer, 0, len);
                    }
                    mFileInputStream.close();
                    mOutputStream.close();
                    // The device side starts only after both streams are closed, so the whole file
                    // is on disk when it is read back.
                    AppBluetoothMsg.g_reviewActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDownLoadFile.cancel();
                            mWriteBinFileToDeviceDialog.show();
                            sendUpgradeDeviceVersionCmdToDevice();   /* 发送升级命令到蓝牙设备 */
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    String exception = e.getMessage();
                    Log.i("","exception message"+exception);
                    // The exception dialog is created at most once, on the UI thread; both
                    // runnables go to the same UI queue in order, so the creating one runs before
                    // the one that shows it.
                    if(mUpgradeExceptionDialog==null){
                        AppBluetoothMsg.g_reviewActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mUpgradeExceptionDialog = new SelfDialogMix(AppBluetoothMsg.g_reviewActivity,false);
                                mUpgradeExceptionDialog.setMessage("");
                                mUpgradeExceptionDialog.setOptions(false, null, false, null, true, "升级发生了异常，请重新升级");
                                mUpgradeExceptionDialog.setYesButton("", new SelfDialogMix.onYesOnclickListener() {
                                    @Override
                                    public void onYesClick() {
                                        disconnectedDevice();  /* 彻底断开与设备的连接 */
                                        mUpgradeExceptionDialog.cancel();
                                        if(mDownLoadFile!=null && mDownLoadFile.isShowing()){
                                            mDownLoadFile.cancel();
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
        };
        mThread.start();
    }

    /**
     * 获得升级比较结果，这里是提示框方式选择是否进行升级
     *
     * @param result        升级操作
     * @param upgradeUrl    固件下载路径
     * @param memo          升级说明
     */
    private void getUpgradeCompareResult(int result, final String upgradeUrl, final String memo, final float currentVersion, final float targetVersion) {
        // 0 continues to collection through SEND_START_CMD_TO_DEVICE, 1 offers an optional upgrade
        // whose refusal also continues, 2 forces the upgrade with only a confirm button; any other
        // value does nothing. Called from a network thread, so dialogs are built through
        // runOnUiThread.
        if(result == 0) {
            mHandlerEvent.sendEmptyMessage(SEND_START_CMD_TO_DEVICE);
        } else if(result == 1) {
            AppBluetoothMsg.g_reviewActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSelectUpgradeDialog = new SelfDialogMix(AppBluetoothMsg.g_reviewActivity, true);
                    String message = TextUtils.isEmpty(memo) ? "" + currentVersion + "" + targetVersion
                            : "" + currentVersion + "" + targetVersion + "\n" + memo;
                    mSelectUpgradeDialog.setOptions(false, null, false, null, true, message);
                    mSelectUpgradeDialog.setMessage("");
                    mSelectUpgradeDialog.setYesButton("", new SelfDialogMix.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            mSelectUpgradeDialog.cancel();
                            upgradeDeviceVersion(upgradeUrl);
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
        } else if(result == 2) {
            AppBluetoothMsg.g_reviewActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mForceUpgradeDialog = new SelfDialogMix(AppBluetoothMsg.g_reviewActivity, false);
                    mForceUpgradeDialog.setMessage("");
                    String message = TextUtils.isEmpty(memo) ? "" + currentVersion + "，必须升级到" + targetVersion
                            : "" + currentVersion + "，必须升级到" + targetVersion + "\n" + memo;
                    mForceUpgradeDialog.setOptions(false, null, false, null, true, message);
                    mForceUpgradeDialog.setYesButton("", new SelfDialogMix.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            mForceUpgradeDialog.cancel();
                            upgradeDeviceVersion(upgradeUrl);
                        }
                    });
                    mForceUpgradeDialog.show();
                }
            });
        }
    }

    /**
     * 向服务器询问是否需要升级
     *
     */
    private void requestServerToGetData(final float currentVersion){
        // Asks the version service on a new thread and turns the reply into a result for
        // getUpgradeCompareResult. Every failure path, including a bad URL, network errors and
        // unparsable JSON, posts SEND_START_CMD_TO_DEVICE so collection goes on without an
        // upgrade.
        String requestUrl = ServerUrls.getDeviceVersionUrl();
        try {
            final URL url = new URL(requestUrl);
            Thread mThread = new Thread(){
                @Override
                public void run() {
                    super.run();
                    Log.i("","into access server thread");
                    try {
                        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setConnectTimeout(5*1000);
                        connection.setReadTimeout(5*1000);
                        InputStream mInputStream = connection.getInputStream();
                        BufferedReader mReader = new BufferedReader(new InputStreamReader(mInputStream));
                        StringBuilder mBuilder = new StringBuilder();
                        String str = null;
                        // The body is joined without line breaks before JSON parsing.
                        while ((str=mReader.readLine())!=null){
                            mBuilder.append(str);
                        }
                        mInputStream.close();
                        Log.i("","result string:"+mBuilder+", current version:"+currentVersion);
                        JSONObject mJSONObject = new JSONObject(mBuilder.toString());
                        int code = mJSONObject.optInt("code");
                        // Only code 0 is treated as an answer; any other code continues
                        // collection.
                        if(code==0) {
                            JSONArray mJsonArray = mJSONObject.getJSONArray("datas");
                            // For the 2.0 codes: a current version below 2 reports getVersionFail,
                            // 2.x compares with the last server entry, and 3 or above just
                            // continues.
                            if(mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2 || mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2_250HZ) {
                                if (currentVersion < 2) {
                                    mHandlerEvent.sendEmptyMessage(SEND_RESULT_VERSION_FAIL);
                                }else if(currentVersion < 3){
                                    JSONObject temp = mJsonArray.getJSONObject(mJsonArray.length()-1);
                                    float version = Float.parseFloat(temp.optString("version_name"));
                                    // parseInt throws on a missing or non-numeric flag, which
                                    // lands in the outer catch and continues collection.
                                    int isUpgrade = Integer.parseInt(temp.optString(""));
                                    String upgradeUrl = temp.optString("url");
                                    String memo = temp.optString("memo");
                                    // The entry counts only if it is itself 2.x. Example: current
                                    // 2.1, server 2.3 with flag 1 gives result 2, forced; flag 0
                                    // gives 1; an equal or older server version gives 0.
                                    if(version >= 2 && version < 3) {
                                        int result = 0;
                                        if (currentVersion < version) {
                                            if (isUpgrade == 0) {
                                                Log.i("", "not upgrade data");
                                                result = 1;
                                            } else if (isUpgrade == 1) {
                                                Log.i("", "force upgrade data");
                                                result = 2;
                                            }
                                        }
                                        Log.i("", "version result:" + result);
                                        getUpgradeCompareResult(result, upgradeUrl, memo, currentVersion, version);
                                        return;
                                    }
                                    // A server entry outside 2.x continues collection.
                                    mHandlerEvent.sendEmptyMessage(SEND_START_CMD_TO_DEVICE);
                                }else{
                                    mHandlerEvent.sendEmptyMessage(SEND_START_CMD_TO_DEVICE);
                                }
                                Log.i("","effective data length:"+mJsonArray.length());
                            } else if(mDeviceVersionFlag == REMOTE_DEVICE_VERSION_3) {
                                // For the 3.0 code each iteration reads the last entry; any
                                // version that differs from the current one, older or newer, leads
                                // to an upgrade prompt, and an equal one continues collection.
                                for (int i = 0; i < mJsonArray.length(); i++) {
                                    JSONObject temp = mJsonArray.getJSONObject(mJsonArray.length()-1);
                                    float version = Float.parseFloat(temp.optString("version_name"));
                                    int isUpgrade = Integer.parseInt(temp.optString(""));
                                    String upgradeUrl = temp.optString("url");
                                    String memo = temp.optString("memo");
                                    if (version != currentVersion) {
                                        int result = 0;
                                        if (isUpgrade == 0) {
                                            Log.i("", "not upgrade data");
                                            result = 1;
                                        } else if (isUpgrade == 1) {
                                            Log.i("", "force upgrade data");
                                            result = 2;
                                        }
                                        Log.i("", "version result:" + result);
                                        getUpgradeCompareResult(result, upgradeUrl, memo, currentVersion, version);
                                        return;
                                    }else{
                                        mHandlerEvent.sendEmptyMessage(SEND_START_CMD_TO_DEVICE);
                                    }
                                }
                            }
                        }else{
                            mHandlerEvent.sendEmptyMessage(SEND_START_CMD_TO_DEVICE);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        // Any exception in the request or parsing still lets collection start.
                        mHandlerEvent.sendEmptyMessage(SEND_START_CMD_TO_DEVICE);
                    }
                }
            };
            mThread.start();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            this.mHandlerEvent.sendEmptyMessage(SEND_START_CMD_TO_DEVICE);
        }
    }

    private void readDeviceStatusInReadThread(InputStream mStream){
        byte[] buffer = new byte[300];
        int len = 0;
        try{
            String deviceStatusStr = null;
            len = mStream.read(buffer);
            // Checks the hex against three patterns in order: the first marks app mode and starts
            // the server check, the second starts the server check without touching the mode, the
            // third marks boot mode and shows a dialog whose button finishes the review activity.
            // A reply matching none does nothing further.
            deviceStatusStr = bytesToHexString(buffer, len);
            Log.i("","----deviceStatusStr:"+deviceStatusStr);
            if(deviceStatusStr.contains("")){
                mDeviceStatusBootOrApp = true;
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        requestServerToGetData(mCurrentVersionDetails);
                    }
                }.start();
            }else if(deviceStatusStr.contains("")){
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        requestServerToGetData(mCurrentVersionDetails);
                    }
                }.start();
            }else if(deviceStatusStr.contains("")){
                mDeviceStatusBootOrApp = false;
                // Dialog created once on the UI thread; the show runnable is queued after it on
                // the same UI queue, so the dialog exists when shown.
                if(mDeviceInBootDialog==null){
                    AppBluetoothMsg.g_reviewActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceInBootDialog = new SelfDialogMix(AppBluetoothMsg.g_reviewActivity,false);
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
        }catch (Exception e){
            Log.i("blb_BTReadThread","exception in read device status");
        }
    }

    public void sendDeviceStatusCmdToDevice(){
        DATA_READ_TYPE_FLAG = 4;
        if(mReadThread==null){
            mReadThread = new CaptureThread(50);
            mReadThread.start();
        }
        mEnRead = true;
        if(mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2
                ||mDeviceVersionFlag == REMOTE_DEVICE_VERSION_3){
            // Sent only for the 2.0 and 3.0 codes: two header bytes, command, zero payload length,
            // their XOR and the trailer, 6 bytes in all.
            byte[] cmd = new byte[6];
            cmd[0] = (byte) 0xaa;
            cmd[1] = 0x55;
            cmd[2] = 0x0c;
            cmd[3] = 0x00;
            cmd[4] = (byte) (cmd[2] ^ cmd[3]);
            cmd[5] = (byte) 0xcb;
            try {
                if(mBTOutputStream!=null)
                    mBTOutputStream.write(cmd);
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(Tag, "write device status error");
            }
        }

    }


    public void sendDeviceCollectInfoCmdToDevice(){
        DATA_READ_TYPE_FLAG = 9;
        if(mReadThread==null){
            mReadThread = new CaptureThread(50);
            mReadThread.start();
        }
        mEnRead = true;
        // Writes only for the 2.0 and 2.0-250Hz codes; mDeviceVersionFlag starts at 0, so a code
        // must already be set for the query to go out, although the reader switches to
        // collect-info replies either way.
        if(mDeviceVersionFlag == REMOTE_DEVICE_VERSION_2||mDeviceVersionFlag ==  REMOTE_DEVICE_VERSION_2_250HZ){
            byte[] data = new byte[]{};
            if(mBTOutputStream!=null){
                try {
                    mBTOutputStream.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    public void readDeviceCollectInfoCmdToDevice(InputStream mStream){
        String versionDetailStr = null;
        Log.i("","----read DeviceCollectInfoCmdToDevice:");
        byte[] buffer = new byte[20];
        int len = 0;
        try{
            len = mStream.read(buffer);
            versionDetailStr = bytesToHexString(buffer, len);
            Log.i("","----collectinfo msg:"+versionDetailStr);
            // An empty reply is retried through SEND_START_CMD_TO_DEVICE_AVOID_EMPTY_DATA 800 ms
            // later, at most twice per connection.
            if(TextUtils.isEmpty(versionDetailStr) && sendevicecollectinfocount<2){
                mHandlerEvent.sendEmptyMessageDelayed(SEND_START_CMD_TO_DEVICE_AVOID_EMPTY_DATA, 800);
                sendevicecollectinfocount++;
            }else{
                int index = 0;
                String datatype = null;
                String samplingrate = null;
                // A frame is recognised by its first three bytes and 0xcb at offset 8; the len - i
                // > 8 test keeps offset 8 inside what was read. Hex characters 12-15 are bytes 6
                // and 7 of the whole read.
                for(int i = 0; i < len - 3; i++){
                    if((len - i) > 8 ){
                        if(buffer[index + i] == (byte) 0xaa&& buffer[index + i + 1] == (byte) 0x55 && buffer[index + i + 2] == (byte) 0x81&&buffer[index + i + 8] == (byte) 0xcb){
                            datatype = versionDetailStr.substring(12,14);
                            samplingrate = versionDetailStr.substring(14,16);
                            LogUtils.e("datatype--->"+datatype);
                            LogUtils.e("samplingrate--->"+samplingrate);
                        }
                    }
                }
                // Missing fields default to 00 and 01; after two empty replies the retries stop
                // and these defaults select REMOTE_DEVICE_VERSION_2.
                if(TextUtils.isEmpty(datatype)) datatype = "00";
                if(TextUtils.isEmpty(samplingrate)) samplingrate = "01";
                LogUtils.e("datatype1--->"+datatype);
                LogUtils.e("samplingrate1--->"+samplingrate);
                // Data type 00 with rate 01 gives version 2, 00 with any other rate gives 2-250Hz,
                // and any other type gives version 3, where a rate other than 01 also sets
                // g_remoteDeviceVersionrate. Example: 00 02 selects REMOTE_DEVICE_VERSION_2_250HZ;
                // streaming then starts.
                if(datatype.equals("00")){
                    if(samplingrate.equals("01")){
                        mDeviceVersionFlag = REMOTE_DEVICE_VERSION_2;
                        AppBluetoothMsg.g_remoteDeviceVersion = REMOTE_DEVICE_VERSION_2;
                    }else{
                        mDeviceVersionFlag = REMOTE_DEVICE_VERSION_2_250HZ;
                        AppBluetoothMsg.g_remoteDeviceVersion = REMOTE_DEVICE_VERSION_2_250HZ;
                    }
                }else{
                    if(samplingrate.equals("01")){
                        mDeviceVersionFlag = REMOTE_DEVICE_VERSION_3;
                        AppBluetoothMsg.g_remoteDeviceVersion = REMOTE_DEVICE_VERSION_3;
                    }else{
                        mDeviceVersionFlag = REMOTE_DEVICE_VERSION_3;
                        AppBluetoothMsg.g_remoteDeviceVersion = REMOTE_DEVICE_VERSION_3;
                        AppBluetoothMsg.g_remoteDeviceVersionrate = REMOTE_DEVICE_VERSION_3_250HZ;
                    }
                }
                sendStartCmdToDevice2();
            }
        }catch (Exception e){
            Log.i("","----read version msg error");
        }
    }

    private void sendStartCmdToDeviceAfterReadVersion(InputStream mStream) {
        String versionDetailStr = null;
        Log.i("","----read versionData:");
        byte[] buffer = new byte[300];
        int len = 0;
        try{
            len = mStream.read(buffer);
            versionDetailStr = bytesToHexString(buffer, len);
            Log.i("","----version msg:"+versionDetailStr);
            AppBluetoothMsg.g_remoteDeviceVersionSourceString = versionDetailStr;   /* 存储版本源数据 */
            int index = 0;
            for(int i = 0; i < len - 3; i++){
                // The version frame is recognised by its first three bytes; the reply length then
                // picks the digit layout.
                if(buffer[index + i] == (byte) 0xaa && buffer[index + i + 1] == (byte) 0x55 && buffer[index + i + 2] == (byte) 0x86){
                    versionDetailStr = null;
                    // 22 bytes read three digits at offsets 10-12 as a.bc (2, 1, 5 gives 2.15); 16
                    // bytes read two at 9-10 as a.b (2, 3 gives 2.3). Both set version code 2 and
                    // go on to the status query.
                    if(len == 22) {
                        Log.i("", "---3.0 remote device is connected");
                        mDeviceVersionFlag = REMOTE_DEVICE_VERSION_2;
                        versionDetailStr = (int) buffer[index + i + 10] + "." + (int) buffer[index + i + 11] + (int) buffer[index + i + 12];
                        AppBluetoothMsg.g_remoteDeviceVersion = REMOTE_DEVICE_VERSION_2;
                    }else if(len == 16){
                        Log.i("", "---2.0 remote device is connected");
                        mDeviceVersionFlag = REMOTE_DEVICE_VERSION_2;
                        versionDetailStr = (int) buffer[index + i + 9] + "." + (int) buffer[index + i + 10];
                        AppBluetoothMsg.g_remoteDeviceVersion = REMOTE_DEVICE_VERSION_2;
                    }
                    Log.i("","-currentVersionDetailsStr"+versionDetailStr);
                    // Any other length leaves the string null, parseFloat throws, and the catch
                    // below ends the method with no status query.
                    mCurrentVersionDetails = Float.parseFloat(versionDetailStr);
                    AppBluetoothMsg.mCurrentVersionDetails = ""+mCurrentVersionDetails;
                    sendDeviceStatusCmdToDevice();
                    return;
                }

                // This frame marks a version-1 device: the version is fixed at 1.00 and
                // SEND_START_CMD_TO_DEVICE is posted after 400 ms, skipping the status and server
                // checks.
                if(buffer[index + i] == (byte) 0xaa && buffer[index + i + 1] == (byte) 0x55 && buffer[index + i + 2] == (byte) 0xaa){
                    Log.i("", "---1.0 remote device is connected");
                    mDeviceVersionFlag = REMOTE_DEVICE_VERSION_1;
                    mCurrentVersionDetails = 1.00f;
                    AppBluetoothMsg.mCurrentVersionDetails = ""+mCurrentVersionDetails;
                    AppBluetoothMsg.g_remoteDeviceVersion = mDeviceVersionFlag;
                    mHandlerEvent.sendEmptyMessageDelayed(SEND_START_CMD_TO_DEVICE, 400);
                    return;
                }
            }
        }catch (Exception e){
            Log.i("","----read version msg error");
        }
    }

    /* 交替使用两个缓存区读取数据 */
    private void readData(InputStream mStream) {
        // Fills the buffer chosen by mFlagWrite with up to 780 bytes and appends them to the ring.
        // The flag flips only when bytes arrived, so an empty or failed read retries the same
        // buffer; the pointer is reset after use, so a read that throws leaves 0 and appends
        // nothing.
        Log.i("", "------read data from device");
        if (!mFlagWrite) {
            Log.i("", "-----read one");
            try {
                mBuffer1Pointer = mStream.read(mBuffer1, 0, mBuffer1.length - 20);
                Log.i("", "-----read one" + mBuffer1Pointer);
            } catch (IOException e) {
                Log.i("exception:", e.toString());
                e.printStackTrace();
            }
            // The buffer is handed to dealReceiveData, which copies it into the ring before the
            // pointer is cleared.
            if (mBuffer1Pointer > 0) {
                mFlagWrite = !mFlagWrite;
                Log.i("", "------------result1:" + bytesToHexString(mBuffer1, mBuffer1Pointer) + ", realLen:" + mBuffer1Pointer);
                dealReceiveData(mBuffer1, mBuffer1Pointer);
                mBuffer1Pointer = 0;
            }
        } else {
            Log.i("", "-----read two");
            try {
                mBuffer2Pointer = mStream.read(mBuffer2, 0, mBuffer2.length - 20);
                Log.i("", "-----read two:" + mBuffer2Pointer);
            } catch (IOException e) {
                Log.i("", e.toString());
                e.printStackTrace();
            }
            if (mBuffer2Pointer > 0) {
                mFlagWrite = !mFlagWrite;
                Log.i("", "------------result2:" + bytesToHexString(mBuffer2, mBuffer2Pointer) + ", realLen:" + mBuffer2Pointer);
                dealReceiveData(mBuffer2, mBuffer2Pointer);
                mBuffer2Pointer = 0;
            }
        }
    }

    /* 将接收的数据写入总缓存区，超出有效长度的部分同时写到缓存区开头 */
    public void dealReceiveData(byte[] buffer, int length) {
        // Appends length bytes at mIndexTotal in three bands. Example: index 153900 with 200 bytes
        // fills 153900-154099 and also 0-99, leaving 154100; a further 780 bytes fill
        // 154100-154879 and 100-879, reach 154880 ≥ 154800, and the index wraps to 880.
        String str = bytesToHexString(buffer, length);
        Log.i("", "-----write index:" + mIndexTotal + ", write string:" + str);
        if (mIndexTotal < MAX_EFFECTIVE_LENGTH) {
            for (int i = 0; i < length; i++) {
                mDataReceiveTotal[mIndexTotal + i] = buffer[i];
                // Below the limit, only bytes that land at or past MAX_EFFECTIVE_LENGTH are also
                // written at the ring start.
                if (mIndexTotal + i >= MAX_EFFECTIVE_LENGTH) {
                    mDataReceiveTotal[mIndexTotal + i - MAX_EFFECTIVE_LENGTH] = buffer[i];
                }
            }
            mIndexTotal += length;
        } else if (mIndexTotal < MAX_EFFECTIVE_LENGTH + 800) {
            // From the limit up to limit + 800 every byte is written at both places; the index
            // wraps only once it reaches limit + 800.
            for (int i = 0; i < length; i++) {
                mDataReceiveTotal[mIndexTotal + i] = buffer[i];
                mDataReceiveTotal[mIndexTotal + i - MAX_EFFECTIVE_LENGTH] = buffer[i];
            }
            if (mIndexTotal + length < MAX_EFFECTIVE_LENGTH + 800) {
                mIndexTotal = mIndexTotal + length;
            } else {
                mIndexTotal = (mIndexTotal + length) % MAX_EFFECTIVE_LENGTH;
            }
        } else {
            // At or past limit + 800 the index always wraps after the write.
            for (int i = 0; i < length; i++) {
                mDataReceiveTotal[mIndexTotal + i] = buffer[i];
                mDataReceiveTotal[mIndexTotal + i - MAX_EFFECTIVE_LENGTH] = buffer[i];
            }
            mIndexTotal = (mIndexTotal + length) % MAX_EFFECTIVE_LENGTH;
            Log.i("", "write data length >= MAX_EFFECTIVE_LENGTH + 800");
        }
        // This counter never wraps, so the check tasks can compare it with mIndexTotalReadBytes
        // directly.
        mIndexTotalWriteBytes += length;
    }

    /**
     * Creates the parent directory and file on first need, then writes each chunk through one
     * stream that stays open.
     */
    public void saveData(byte[] data) {
        try {
            File parentFile = myfile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (!myfile.exists()) {
                LogUtils.e("---createNewFile()");
                myfile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (fos == null) {
                // The first open truncates an existing file; later calls append and flush.
                fos = new FileOutputStream(myfile);
                LogUtils.e("-----------------------------");
            }
            fos.write(data);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * crc16的高效处理方法
     *
     * @param bytes 字节数组
     * @return 返回crc16的整型值，必须转成byte，无符号
     */
    private static int calCrc16Tool(byte[] bytes, int index, int length) {
        // Byte-wise CRC-16 starting from 0: each step swaps the register's two bytes, XORs in the
        // data byte, and folds shifted copies of its low byte back in. A zero length returns 0.
        int crc = 0x0000;
        for (int j = index; j < index + length; j++) {
            // Masking with 0xFFFF at each use and at the end drops the bits the << 12 step pushes
            // above 16.
            crc = (((crc & 0xFFFF) << 8) | ((crc & 0xFFFF) >> 8)) & 0xFFFF;
            crc ^= (bytes[j] & 0xFF);
            crc ^= ((crc & 0xFFFF) & 0xFF) >> 4;
            crc ^= (crc & 0xFFFF) << 12;
            crc ^= ((crc & 0xFFFF) & 0xFF) << 5;
        }
        crc &= 0xFFFF;
        return crc;
    }

    /*将数据转换成字符串*/
    public static String bytesToHexString(byte[] src, int length) {
        // Two lower-case hex digits per byte for the first length bytes, e.g. {0x0a, (byte)0xff}
        // gives 0aff.
        StringBuilder stringBuilder = new StringBuilder();
        // A null or empty array gives null; a length of 0 or below gives an empty string, which is
        // what callers see after a failed or end-of-stream read.
        if(src==null||src.length<=0) return null;
        for(int i = 0; i < length; i++){
            String temp = Integer.toHexString(src[i] & 0xff);
            if(temp.length()<2)stringBuilder.append(0);
            stringBuilder.append(temp);
        }
        return stringBuilder.toString();
    }

    public static String bytesToHexString(byte[] src, int start, int length){
        // Debug form with each index before its byte and a dot after it: start 3 over byte 0x0a
        // gives 3:0a.
        StringBuilder stringBuilder = new StringBuilder();
        if(src==null||src.length<=0) return null;
        for(int i = start; i < start+length; i++){
            String temp = Integer.toHexString(src[i] & 0xff);
            stringBuilder.append(i+":");
            if(temp.length()<2)stringBuilder.append(0);
            stringBuilder.append(temp);
            stringBuilder.append(".");
        }
        return stringBuilder.toString();
    }

    public BluetoothIBridgeDevice getBluetoothIBridgeDevice(){
        return bluetoothIBridgeDevice;
    }

    /**
     * Must be set before searching or connecting, since the discovery-finished branch, the bridge
     * callbacks and the version-failure message call it directly.
     */
    public void setConnectedResultListener(ConnectedResultListener connectedResultListener) {
        this.connectedResultListener = connectedResultListener;
    }

    /**
     * Receives the outcome of each 24-hour reply, called on the CaptureThread.
     */
    public abstract void write24HoursCmdStatus(boolean isSuc);

    /**
     * Callbacks arrive on different threads: connection results from the bridge adapter's
     * callback, discoverFinished from the broadcast receiver or the timeout tick, getVersionFail
     * from mHandlerEvent.
     */
    public interface ConnectedResultListener{
        void conncetSuc();
        void connectFail();
        void discoverFinished(boolean isSuc);
        void getVersionFail();
    }

    /* 心电采集线程类  */
    class CaptureThread extends Thread {
        private int readLimit = 50;

        public CaptureThread(int readLimit) {
            this.readLimit = readLimit;
        }

        @Override
        public void run() {
            // Reads the input stream present at start for the life of the thread and exits at once
            // if none is open. A reader method is called only when bytes are waiting; otherwise
            // the loop sleeps 10 ms.
            Log.w("loop", "enter capture thread");
            try {
                InputStream mStream = mBTInputStream;     /* 得到输入流 */
                // Later stream replacements do not reach this thread; it keeps the stream it
                // captured.
                if (mStream == null) return;
                while (mEnRead) {         /* 一直循环接收数据，除非停止采集   */
                    try {
                        if (mStream.available() > 0) {    /* 如果有数据流 */
                            // The flag is read again for every chunk, so a command method that
                            // changes it switches the handler from the next chunk on.
                            if(DATA_READ_TYPE_FLAG==0) {
                                readData(mStream);
                            } else if(DATA_READ_TYPE_FLAG==6){
                                sendStartCmdToDeviceAfterReadVersion(mStream);
                            }else if(DATA_READ_TYPE_FLAG==4){
                                readDeviceStatusInReadThread(mStream);
                            }else if(DATA_READ_TYPE_FLAG==5){
                                readUpgradeResponseInReadThread(mStream);
                            }else if(DATA_READ_TYPE_FLAG==11){
                                read24HoursResponse(mStream);
                            }else if(DATA_READ_TYPE_FLAG==9){
                                readDeviceCollectInfoCmdToDevice(mStream);
                            }
                        } else {
                            sleep(10);
                        }
                    } catch (Exception e) {
                        Log.e("", "-----exception read:" + e.getMessage());
                        e.printStackTrace();
                        // Leaving the loop ends the thread, but mReadThread still refers to it, so
                        // methods that create a reader only when mReadThread is null start none
                        // until release clears the field.
                        break;
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class LostPackageRecord {
        /**
         * timeStamp is the latest request time used for the 200 ms resend test, and writeCmdFlag
         * turns true after the first successful request.
         */
        private long timeStamp;
        private boolean receiveStatus;
        private boolean writeCmdFlag;
        /**
         * Every request time for this sequence, appended on each successful write.
         */
        private List<Long> timeStamps = new ArrayList<Long>();
        private byte sequence;

        public LostPackageRecord(byte sequence) {
            this.sequence = sequence;
        }

        public byte getSequence() {
            return sequence;
        }

        public void setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
        }

        public long getTimeStamp() {
            return this.timeStamp;
        }

        public boolean isReceiveStatus() {
            return receiveStatus;
        }

        public void setWriteCmdFlag(boolean writeCmdFlag) {
            this.writeCmdFlag = writeCmdFlag;
        }

        public boolean isWriteCmdFlag() {
            return writeCmdFlag;
        }

        @Override
        public String toString() {
            return "sequence:"+sequence+", timeStamp:"+timeStamp+", receive status:"+receiveStatus + ", writeCmdFlag:"+writeCmdFlag;
        }

        public void addTimeStamp(long timeStamp) {
            this.timeStamps.add(timeStamp);
        }
    }
}
