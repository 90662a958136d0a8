/*
 * Runs a live ECG capture session, fed either by a Bluetooth device or, in simulation mode, by
 * packets from an asset file replayed every 16 ms. Device packets arrive on
 * mHandlerDigestRealTime, which branches on message code and
 * AppBluetoothMsg.g_remoteDeviceVersion, then filters, draws and ring-buffers each packet and may
 * pass its samples to HeartRateDetector. Public methods only set flags and a file prefix. The
 * handlers test those flags on each packet and, once enough packets are in, save on a new thread
 * and report through binFileIsAlreadySave. Callers construct, call startSearch and finish with
 * destroyAction, and subclasses hear results only through the abstract callbacks.
 */
package com.symetia.ecg.axd.lib.collect.btTools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData;
import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData2;
import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData250Hz2;
import com.symetia.ecg.axd.lib.collect.bean.CompletePackageOffestData2;
import com.symetia.ecg.axd.lib.collect.bean.ErrorReceiveData;
import com.symetia.ecg.axd.lib.collect.bean.PersonInfoFor24Hours;
import com.symetia.ecg.axd.lib.collect.btConnectBridge.BluetoothIBridgeDevice;
import com.symetia.ecg.axd.lib.collect.controls.Cardiograph12View1;
import com.symetia.ecg.axd.lib.collect.controls.GifView;
import com.symetia.ecg.axd.lib.collect.frame.EcgFrameSender;
import com.symetia.ecg.axd.lib.collect.httputils.OkHttpUtil;
import com.symetia.ecg.axd.lib.collect.otherTools.ActionFlagHolder;
import com.symetia.ecg.axd.lib.playback.bean.EffectivePackageData;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.settings.ServerUrls;
import com.symetia.ecg.axd.lib.utils.FileSaveUtils;
import com.symetia.ecg.axd.lib.utils.LogUtils;
import com.symetia.ecg.axd.lib.utils.NetworkUtil;

import heartrate.tools.HeartRateDetector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Abstract so that a screen subclass supplies every UI reaction through the abstract callbacks.
 * Many fields are static, so building a second instance replaces the waveform view, the tools
 * reference and the public real-time handler that the first instance used.
 */
public abstract class InteractMonitorData {
    /**
     * Created only in real-time mode. It collects the error records that the version 1 branch
     * receives with arg1 408, each stamped with the package index current when it arrived.
     */
    private List<ErrorReceiveData> mListErrorData;//错误信息列表
    private Activity activity;
    FileSaveUtils fileSaveUtils;
    private final int NOTIFY_DATA_CHANGE = 101;
    private final int SAVE_VIEW_TO_PICTURE = 102;
    /**
     * Lead count handed to filterRealTime and used to size mLeadFallStatus. Changing it changes
     * how the flat sample array is split back into leads.
     */
    private static int LEAD_COUNT = 8;
    /**
     * Static and overwritten by every processed packet. In simulation it is pinned to 4. In the
     * newer device branches a value of -1 makes the forwarding path send command 1 through
     * tutelageManager.
     */
    private static int mPowerStatus;    //电池电量
    private static int[] mLeadFallStatus;   //导联状态
    /**
     * Filled only by the 3.0 device branch, which reports lead status as a two-dimensional array
     * instead of the flat array used by the other versions.
     */
    private static int[][] mLeadFallStatus3; //3.0设备的导联状态
    /**
     * Value of mTotalReceivePackageCount2 when the last frame with sequence 0 arrived. The next
     * sequence 0 is counted as a new lap of 256 only if at least 230 packets have come in since
     * then.
     */
    private int mLastReceive0PackageCountIndex;//在上次接收到帧序列为0的包时的总计包数
    /**
     * 蓝牙数据处理工具
     */
    private static BluetoothTools mBluetoothTools;
    /**
     * 实时波形控件
     */
    private static Cardiograph12View1 mCardiograph12View;
    /**
     * 实时显示时的开关
     */
    private static boolean mDigestFlag1, mDigestFlag2;
    /**
     * 实时数据环形缓冲区大小
     */
    private static final int REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE = 3000;
    /**
     * Message code for mHandleCalHeartRate. Each message carries one sample of four leads as a 4x1
     * short array.
     */
    private static final int CAL_HEART_RATE_SIGNAL = 301;
    /**
     * Ring buffer for version 1 devices, indexed by mReceiveTotalPackageIndex1 modulo 3000. For
     * the first 3000 packets the index equals the list size, so add appends. After that, set
     * overwrites: packet 3005 lands in slot 5.
     */
    private static List<CompletePackageData> mRealTimeHeartRatePackage = new ArrayList<CompletePackageData>();
    private static List<CompletePackageData2> mRealTimeHeartRatePackage2 = new ArrayList<CompletePackageData2>();

    /**
     * Public and static, so it is the handler other classes can reach to post device packages.
     * Each new real-time instance replaces it, and it runs on the activity's main looper.
     */
    public static Handler mHandlerDigestRealTime;
    /**
     * Version 1 timed collection appends packets here as they arrive. The save thread writes the
     * list out and then clears it.
     */
    private static List<CompletePackageData> mRealTimeHeartRatePackageBehind = new ArrayList<CompletePackageData>();
    /**
     * Filled by the save thread from mCompletePackageDataBuffer2 slots once a 2.0 timed collection
     * is complete, then cleared after writing.
     */
    private static List<CompletePackageData2> mRealTimeHeartRatePackage2Behind = new ArrayList<CompletePackageData2>();
    /**
     * Counterpart of the 2.0 list, filled from mCompletePackageDataBuffer3 for 3.0 devices.
     */
    private static List<CompletePackageOffestData2> mRealTimeHeartRatePackage3Behind = new ArrayList<CompletePackageOffestData2>();
    /**
     * Counterpart for 250 Hz devices, filled from completePackageData250Hz2s.
     */
    private static List<CompletePackageData250Hz2> mRealTimeHeartRatePackage250hzBehind = new ArrayList<CompletePackageData250Hz2>();

    /**
     * Factory capture flags. The first covers version 1 and the second covers versions 2, 3 and 4,
     * which all share one set of sequence counters.
     */
    private boolean mFactoryCatchDataBehind1, mFactoryCatchDataBehind2;  //是否为出厂校准模式运行
    /**
     * Timed-collection flags, set by startDigestECGAction and cleared both when the save starts
     * and by cancelCurrentCollectAction.
     */
    private boolean mDigestCatchDataBehind1, mDigestCatchDataBehind2;
    private final static int GET_SOCKET_SUCCESSFUL = 0;
    private final static int GET_SOCKET_FAILED = 1;
    /**
     * 消息定义
     */
    private final static int SAVE_HEART_RATE_DATA = 103;
    /**
     * Message codes for mHandlerDrawView. The first sends the end command and schedules the
     * second, which sends the holter command 400 ms later.
     */
    private final static int SEND_END_CMD_TO_DEVICE_BEFORE_HOLTER = 104;
    private final static int SEND_HOLTER_CMD_TO_DEVICE = 105;
    /**
     * Code used both by the simulation timer and by version 1 packets. The real-time handler also
     * requires g_remoteDeviceVersion to be 1 before it treats the message as version 1 data.
     */
    public static final int DEAL_PACKAGE_DATA = 611;
    /**
     * Accepted only while g_remoteDeviceVersion is 2.
     */
    public static final int DEAL_PACKAGE_DATA2 = 613;
    //250hz
    public static final int DEAL_PACKAGE_DATA3 = 615;
    public static final int DEAL_PACKAGE_DATA2_250HZ = 615;
    /**
     * Both handlers answer this code by clearing the waveform view without touching any buffer or
     * counter.
     */
    public static int DEAL_CLEAR_DATA = 701;
    /**
     * Held between send24HoursCmdToDevice and the delayed SEND_HOLTER_CMD_TO_DEVICE message that
     * finally uses it.
     */
    private PersonInfoFor24Hours mPersonInfoHolter;
    /**
     * Fresh value from ActionFlagHolder on each startSearch, passed to startBTSearch.
     */
    private int mDisconnectedRandomInt;
    private String mRemoteDeviceMac;
    /**
     * Set only by startTuelageMode. The heart-rate handler checks it for null alone, while frame
     * forwarding also needs isTuelageMode and a live connection.
     */
    private EcgFrameSender tutelageManager;//监护数据发送工具
    /**
     * Turned on only when tutelageManager reports a connection right after connect, and turned off
     * by endTulageMode.
     */
    private boolean isTuelageMode = false; //是否是监护模式

    /**
     * 是否处理蓝牙广播动作
     */
    private boolean mReceiveBluetoothAction;
    /**
     * Created and registered only in real-time mode. destroyAction unregisters it through
     * AppBluetoothMsg.g_reviewActivity.
     */
    private BroadcastReceiver mStateReceiver;
    /**
     * 实时心率计算
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandleCalHeartRate = new Handler() {
        // Built with the no-argument Handler constructor in a field initializer, so it runs on the
        // looper of the thread that created this object. The packet handlers post one message per
        // sample, so heart-rate work is queued and never done inline with drawing.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == CAL_HEART_RATE_SIGNAL) {
                short[][] message = (short[][]) msg.obj;
                // processSample returns null until the detector has a result. Only heart[1] is
                // reported and forwarded as the rate, while heart[0] is only logged.
                int[] heart = mCalculateHeartRate4Leads.processSample(message);
                if (heart != null) {
                    Log.v("heart:--", "" + heart[0]);
                    heartRateChangeCallBack(heart[1]);
                    //发送数据
                    if (tutelageManager != null)
                        tutelageManager.sendParameter(heart[1]);
                    //心率过快或者过慢时报警，间隔至少1分钟
                    if (tutelageManager != null && (heart[1] > 100 || heart[1] < 45)) {
                        // Rate-limits alarms to one per minute. lastAlarmTime starts at 0, so the
                        // first reading above 100 or below 45 alarms at once. With an alarm at
                        // time t, a second one comes at t+61 s but not at t+30 s.
                        if (System.currentTimeMillis() - lastAlarmTime > 60 * 1000) {
                            lastAlarmTime = System.currentTimeMillis();
                            tutelageManager.sendCommand(2);
                        }
                    }
                }
            }
        }
    };
    /**
     * Wall-clock milliseconds of the last command 2 sent, compared against
     * System.currentTimeMillis in the heart-rate handler.
     */
    private long lastAlarmTime = 0;  //上次报警时间

    /**
     * 页面对象
     */
    private LinearLayout dependpopupwin;
    private LayoutInflater mLayoutInflater;
    /**
     * The real-time device link. It stays null in simulation mode, so the real-time-only methods
     * guard every use with mRealTime_Simulation.
     */
    private ReceiveDataFromDevice mReceiveDataFromDevice;
    private HeartRateDetector mCalculateHeartRate4Leads;
    /**
     * Count of version 1 packages processed. It is also the ring-buffer position and the value
     * returned by startFactoryModeCatchData for version 1.
     */
    private int mReceiveTotalPackageIndex1;

    /**
     * Wires the view and one of two modes from resource ids and settings. real_time_simulation
     * true means a real device, false means the asset replay. muscle_filter goes to the filter
     * tools, model and targetMacs to the device link, and loading names the GifView shown while
     * waiting for data.
     */
    @SuppressWarnings("deprecation")
    public InteractMonitorData(Activity activity, int layout_id, boolean real_time_simulation,
                               int root_view, int muscle_filter, String model, List<String> targetMacs, int loading) {
        // Every public method branches on this flag, so it has to be set before any other setup.
        mRealTime_Simulation = real_time_simulation;
        // Shared singleton that does the filtering and file writing for every branch and both
        // modes.
        mBluetoothTools = BluetoothTools.getBluetoothToolsInstance();
        mLeadFallStatus = new int[LEAD_COUNT];
        mLayoutInflater = LayoutInflater.from(activity);
        // Stored only. None of the other methods here read it.
        mRootView = (ViewGroup) activity.findViewById(root_view);
        this.dependpopupwin = dependpopupwin;
        // Loading animation. The handlers hide it once enough packets have arrived and call
        // connectedSuccess at that moment.
        imgloading = (GifView) activity.findViewById(loading);
        imgloading.setMovieResource(R.raw.ys_loading);
        //setting common view starts
        ViewGroup parent = (ViewGroup) activity.findViewById(layout_id);
        // Looks the layout up by name in the host app's package and attaches it to the parent. The
        // digestView and countDownTimer lookups after it depend on that layout existing under
        // those names.
        mLayoutInflater.inflate(activity.getResources().getIdentifier("cardiograph_view_layout", "layout", activity.getPackageName()),
                parent, true);
        mCardiograph12View = (Cardiograph12View1) activity.findViewById(activity.getResources().getIdentifier("digestView", "id", activity.getPackageName()));
        mCountDown = (TextView) activity.findViewById(activity.getResources().getIdentifier("countDownTimer", "id", activity.getPackageName()));

        //心率，计算，4导联
        mCalculateHeartRate4Leads = new HeartRateDetector();

        //setting common view ends

        if (!mRealTime_Simulation) {
            // Set in both modes, but only real-time destroyAction unregisters from it and clears
            // it.
            AppBluetoothMsg.g_reviewActivity = activity;
            // In simulation there is no link to wait for, so connectedRemoteDevice is reported
            // straight away during construction.
            registerBluetoothReceiverSimulation();
            // Simulation reports fixed power and all leads at 0 on every packet, since replayed
            // data carries no status.
            mPowerStatus = 4;
            for (int i = 0; i < mLeadFallStatus.length; i++) {
                mLeadFallStatus[i] = 0;
            }
            //截取数据到容器，循环播放
            mSimulationDataSetSource = getDataFromAssets(activity);
            // No-argument Handler, so replay work runs on the looper of the constructing thread
            // while the Timer thread only posts messages.
            mHandlerDigestSimulation = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == DEAL_PACKAGE_DATA) {
                        // Stays false until startSearch, so packets the timer posts before then
                        // are dropped rather than drawn or counted.
                        if (mDigestFlagSimulation) {
                            EffectivePackageData mCompletePackageData = (EffectivePackageData) msg.obj;
                            short[][] leads = mCompletePackageData.getDataFromPackage();
                            refreshPower_LeadFall(mPowerStatus, mLeadFallStatus);
                            mCardiograph12View.addLeadsData(leads, mBluetoothTools.getMuscleFilterSwitch());
                            // Same ring-buffer rule as the version 1 path: append for the first
                            // 3000 packages, overwrite by index modulo 3000 after that.
                            if (mReceiveTotalPackageIndexSimulation % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE < mSimulationHeartRatePackage.size()) {
                                mSimulationHeartRatePackage.set(mReceiveTotalPackageIndexSimulation % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE, mCompletePackageData);
                            } else {
                                mSimulationHeartRatePackage.add(mReceiveTotalPackageIndexSimulation % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE, mCompletePackageData);
                            }
                            // Reports the index before it is incremented further down, so the
                            // first replayed package is reported as 0.
                            totalPackageIndex(mReceiveTotalPackageIndexSimulation);
                            /**
                             * 采集指定时长完成后自动保存并通知用户
                             */
                            if (mDigestCatchDataBehindSimulation) {
                                mListDataSetSimulation.add(mCompletePackageData);
                                // Simulation divides by 64 packages per second
                                // (mPackageCountPerSecond times 2), while the timer fires about
                                // 62.5 times a second. A 15 s collection therefore saves after 960
                                // packages.
                                refreshExtraLeftTime(mDigestTotalTime - mListDataSetSimulation.size() / (mPackageCountPerSecond * 2));
                                if (mDigestTotalTime
                                        - mListDataSetSimulation.size() / (mPackageCountPerSecond * 2) <= 0) {
                                    // The flag is cleared before the thread starts, so later
                                    // packages neither append to the list nor start a second save
                                    // while writing is in progress.
                                    mDigestCatchDataBehindSimulation = false;
                                    imgloading.setVisibility(View.VISIBLE);
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            String aimFileName = mBluetoothTools
                                                    .saveToFile12LeadsSimulation(mListDataSetSimulation, mTargetBinFileNamePrefix);
                                            mListDataSetSimulation.clear();
                                            File mAddFile = new File(aimFileName);
                                            // A file that does not exist or is empty counts as
                                            // failure. The last argument to binFileIsAlreadySave
                                            // is 0 for timed collection and 1 for exception
                                            // capture.
                                            if (!mAddFile.exists() || mAddFile.length() == 0) {//失败
                                                binFileIsAlreadySave(false, null, null, 0);
                                            } else {//成功
                                                String FileName = mAddFile.getName();
                                                String FilePath = mAddFile.getAbsolutePath();
                                                binFileIsAlreadySave(true, FileName, FilePath, 0);
                                            }
                                        }
                                    }.start();
                                }
                            }

                            /**
                             * 完成异常值功能
                             * 记录下起点后，收满所需时长再提取保存
                             */
                            if (mCatchExceptionFlagSimulation) {
                                // A pointer of -1 means the capture has just been armed, so the
                                // current index becomes its centre. If fewer than
                                // mExceptionTimeHasCost seconds have been replayed, the look-back
                                // shrinks. With total 10 at index 192, look-back becomes 3 s and
                                // look-ahead 7 s.
                                if (mCurrentPointerSimulationIndex == -1) {
                                    mCurrentPointerSimulationIndex = mReceiveTotalPackageIndexSimulation;
                                    if (mReceiveTotalPackageIndexSimulation >= mPackageCountPerSecond * 2 * mExceptionTimeHasCost) {
                                        mExceptionTimeExtraNeeded = mDigestTotalTime - mExceptionTimeHasCost;
                                    } else {
                                        mExceptionTimeHasCost = mReceiveTotalPackageIndexSimulation / (mPackageCountPerSecond * 2);
                                        mExceptionTimeExtraNeeded = mDigestTotalTime - mReceiveTotalPackageIndexSimulation / (mPackageCountPerSecond * 2);
                                    }
                                }

                                // Seconds left in the look-ahead, counted from packages seen since
                                // arming. With 5 s still needed and 128 packages seen, 5 - 2 = 3
                                // is shown.
                                refreshExtraLeftTime(mExceptionTimeExtraNeeded - mCatchExceptionPackageSimulationCount / (mPackageCountPerSecond * 2));

                                // Done once mExceptionTimeExtraNeeded seconds of packages have
                                // arrived after the centre. With 5 s that is 320 packages.
                                if (mReceiveTotalPackageIndexSimulation >= mCurrentPointerSimulationIndex + mExceptionTimeExtraNeeded * mPackageCountPerSecond * 2) {
                                    mCatchExceptionFlagSimulation = false;
                                    try {
                                        // join makes the handler wait until the file is written
                                        // and the pointer reset to -1. Because the flag is already
                                        // off, the next package cannot rearm mid-save.
                                        Thread mThread = new Thread() {
                                            @Override
                                            public void run() {
                                                super.run();
                                                mExceptionPackageSimulation.clear();
                                                // Copies from look-back seconds before the centre to
                                                // look-ahead seconds after it, total times 64
                                                // packages, through the ring. The whole window has
                                                // to fit in 3000 slots, about 46 s here.
                                                for (int i = mCurrentPointerSimulationIndex - mExceptionTimeHasCost * mPackageCountPerSecond * 2; i < mCurrentPointerSimulationIndex + mExceptionTimeExtraNeeded * mPackageCountPerSecond * 2; i++) {
                                                    mExceptionPackageSimulation.add(mSimulationHeartRatePackage.get(i % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE));
                                                }
                                                String aimFileName = mBluetoothTools.
                                                        saveToFile12LeadsSimulation(mExceptionPackageSimulation, mTargetBinFileNamePrefix);
                                                Log.i("blb", "----blb save data");
                                                File mAddFile = new File(aimFileName);
                                                if (!mAddFile.exists() || mAddFile.length() == 0) {//失败
                                                    binFileIsAlreadySave(false, null, null, 1);
                                                } else {//成功
                                                    String FileName = mAddFile.getName();
                                                    String FilePath = mAddFile.getAbsolutePath();
                                                    binFileIsAlreadySave(true, FileName, FilePath, 1);
                                                }
                                                Log.i("blb", "-----blb save handler");
                                                mCatchExceptionPackageSimulationCount = 0;
                                                mExceptionPackageSimulation.clear();
                                                mCurrentPointerSimulationIndex = -1;
                                            }
                                        };
                                        mThread.start();
                                        mThread.join();
                                    } catch (InterruptedException e) {
                                        Log.i("blb", "----blb thread join exception");
                                        e.printStackTrace();
                                    }
                                }
                                // Counts only while still armed. The counter is reset inside the
                                // save thread.
                                if (mCatchExceptionFlagSimulation) {
                                    mCatchExceptionPackageSimulationCount++;
                                }
                            }

                            // Once 100 packages have played with the loading image visible, it is
                            // hidden and connectedSuccess fires. Because hiding it fails the test,
                            // this happens once per startSearch.
                            mReceiveTotalPackageIndexSimulation++;
                            if (mReceiveTotalPackageIndexSimulation >= 100 && imgloading != null && imgloading.getVisibility() == View.VISIBLE) {
                                imgloading.setVisibility(View.GONE);
                                Log.v("connectedSuccess2", "connectedSuccess");
                                connectedSuccess();
                            }
                        }
                    } else if (msg.what == DEAL_CLEAR_DATA) {
                        mCardiograph12View.clearData();
                    }
                }
            };
            // The TimerTask runs on the Timer's own thread and only posts messages, leaving all
            // drawing to the handler.
            mSimulationTimer = new Timer();
            mSimulationTimerTask = new TimerTask() {
                @Override
                public void run() {
                    android.os.Message mMessage = mHandlerDigestSimulation.obtainMessage();
                    mMessage.what = DEAL_PACKAGE_DATA;
                    // Wraps to the first asset package when the list is exhausted, so the replay
                    // loops without end.
                    if (mSimulationDataIndex >= mSimulationDataSetSource.size()) {
                        mSimulationDataIndex = 0;
                    }
                    mMessage.obj = mSimulationDataSetSource.get(mSimulationDataIndex);
                    mSimulationDataIndex++;
                    mHandlerDigestSimulation.sendMessage(mMessage);
                }
            };
            //每16毫秒发送一帧
            mSimulationTimer.scheduleAtFixedRate(mSimulationTimerTask, 200, 16);
        } else {    //标准模式
            AppBluetoothMsg.g_reviewActivity = activity;
            //开始监测连接设备并传入接口进行设备数据接收
            mBluetoothTools.setBaseFilter(true);
            mBluetoothTools.setMuscleFilter(muscle_filter);
            mBluetoothTools.setFreFilter(true);
            // Anonymous subclass whose only added behaviour is passing the holter command's write
            // result on to sendHolterCmdResult.
            mReceiveDataFromDevice = new ReceiveDataFromDevice(activity) {

                @Override
                public boolean startBTSearch(int mSearch) {
                    return super.startBTSearch(mSearch);
                }

                @Override
                public void write24HoursCmdStatus(boolean status) {
                    Log.i("blb", "holter write 24 hours cmd's result's status:" + status);
                    sendHolterCmdResult(status);
                }
            };
            // Global reference that destroyAction later uses to send the end command, destroy and
            // disconnect.
            AppBluetoothMsg.g_receiveDataFromDevice = mReceiveDataFromDevice;
            mReceiveDataFromDevice.setModel(model);
            // A null list leaves the link's own target list as it was.
            if (targetMacs != null) {
                mReceiveDataFromDevice.setTargetMacs(targetMacs);
            }
            // Turns link events into callbacks. discoverFinished maps true to 0 and false to 1,
            // and connectFail also reports 1.
            mReceiveDataFromDevice.setConnectedResultListener(new ReceiveDataFromDevice.ConnectedResultListener() {

                @Override
                public void discoverFinished(boolean isconnected) {
                    Log.v("BLEBLE", "isconnected===" + isconnected);
                    if (isconnected) {
                        discoveryFinish(0);
                    } else {
                        discoveryFinish(1);
                    }
                }

                @Override
                public void conncetSuc() {
                    // On connection the Bluetooth connection callback shows a toast, refreshes the
                    // cached MAC, asks the link to check the device version and then tells the
                    // subclass.
                    Toast.makeText(activity.getApplication(), "连接成功", Toast.LENGTH_SHORT).show();
                    InteractMonitorData.this.getRemoteDeviceMac();
                    sendStartCMDToDevice();
                    //连接设备成功
                    connectedRemoteDevice();
                }

                @Override
                public void connectFail() {
                    discoveryFinish(1);
                }

                @Override
                public void getVersionFail() {
                    Log.e("bt", "SEND_RESULT_VERSION_FAIL");
                    // Hides the loading image so the screen does not wait forever for data that
                    // will not come, then reports the failure.
                    if (imgloading != null && imgloading.getVisibility() == View.VISIBLE) {
                        imgloading.setVisibility(View.GONE);
                    }
                    getVersionFailed();
                }

            });

            // Real-time only. It listens for link loss and adapter state changes, but acts on them
            // only after startSearch enables mReceiveBluetoothAction.
            registerBluetoothReceiver(activity);

            mListErrorData = new ArrayList<ErrorReceiveData>();
            // Bound to the main looper, so all packet processing, drawing and the join calls below
            // run on the UI thread in arrival order.
            mHandlerDigestRealTime = new Handler(activity.getMainLooper()) {
                @SuppressLint("NewApi")
                @Override
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    // A branch runs only when both the message code and the global device version
                    // match. A message whose version does not match falls through every test and
                    // is ignored.
                    if (msg.what == DEAL_PACKAGE_DATA && AppBluetoothMsg.g_remoteDeviceVersion == 1) {

                        if (mDigestFlag1) {
                            // arg1 0 carries a data package and arg1 408 carries an error record.
                            // Other values are ignored.
                            if (msg.arg1 == 0) {
                                CompletePackageData mCompletePackageData = (CompletePackageData) msg.obj;
                                short[][] _origindata = mCompletePackageData.getDataFromPackage();
                                // Samples are flattened, filtered across LEAD_COUNT leads and
                                // reshaped. Only the display and heart rate use the filtered
                                // leads, while buffers and files keep the raw package object.
                                short[] _data = mCompletePackageData.transformTwoDimensArrayToOneDimenArray(_origindata);
                                short[] _data_filter = mBluetoothTools.filterRealTime(_data, LEAD_COUNT);
                                short[][] leads = mCompletePackageData.transformOneDimenArrayToTwoDimensArray(_data_filter);
                                mLeadFallStatus = mCompletePackageData.getLeadStatus();
                                mPowerStatus = mCompletePackageData.getPower();
                                refreshPower_LeadFall(mPowerStatus, mLeadFallStatus);
                                Log.i("lyj", "--------filter result:" + leads.length);
                                // Forwarding sends the raw, unfiltered samples converted to a
                                // 12-lead byte array, and only while a connection is reported.
                                if (isTuelageMode) {
                                    if (tutelageManager != null && tutelageManager.isConnected()) {
                                        short[][] _origindata2 = mCompletePackageData.getDataFromPackage();
                                        mCompletePackageData.get12LeadsDataFromSourceArray(_origindata2);
                                        byte[] data = BluetoothTools.get12LeadDataByteArray(_origindata2);
                                        tutelageManager.sendFrame(data);
                                    }
                                }
                                mCardiograph12View.addLeadsData(leads, mBluetoothTools.getMuscleFilterSwitch());
                                if (mReceiveTotalPackageIndex1 % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE < mRealTimeHeartRatePackage.size()) {
                                    mRealTimeHeartRatePackage.set(mReceiveTotalPackageIndex1 % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE,
                                            mCompletePackageData);
                                } else {
                                    mRealTimeHeartRatePackage.add(mReceiveTotalPackageIndex1 % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE,
                                            mCompletePackageData);
                                }
                                totalPackageIndex(mReceiveTotalPackageIndex1);
                                /*
                                 * 采集指定时长完成后自动保存并通知用户
                                 */
                                if (mDigestCatchDataBehind1) {
                                    // Version 1 timed collection appends packets as they come, at
                                    // 32 per second. Total 15 therefore saves after 480 packets,
                                    // when 15 - 480/32 reaches 0.
                                    mRealTimeHeartRatePackageBehind.add(mCompletePackageData);
                                    refreshExtraLeftTime(mDigestTotalTime
                                            - mRealTimeHeartRatePackageBehind.size() / mPackageCountPerSecond);
                                    if (mDigestTotalTime
                                            - mRealTimeHeartRatePackageBehind.size() / mPackageCountPerSecond <= 0) {
                                        mDigestCatchDataBehind1 = false;
                                        // Writes and then clears the collected list on a new
                                        // thread. The flag is already off, so no packet is added
                                        // meanwhile.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                super.run();
                                                String aimFileName = mBluetoothTools
                                                        .saveCompletePackageData(mRealTimeHeartRatePackageBehind, mTargetBinFileNamePrefix);
                                                mRealTimeHeartRatePackageBehind.clear();
                                                File mAddFile = new File(aimFileName);
                                                if (!mAddFile.exists() || mAddFile.length() == 0) {//失败
                                                    binFileIsAlreadySave(false, null, null, 0);
                                                } else {//成功
                                                    String FileName = mAddFile.getName();
                                                    String FilePath = mAddFile.getAbsolutePath();
                                                    binFileIsAlreadySave(true, FileName, FilePath, 0);
                                                }
                                            }
                                        }.start();
                                    }
                                }


                                /*
                                 * 完成异常值功能
                                 * 记录下起点后，收满所需时长再提取保存
                                 */
                                if (mCatchExceptionFlag1) {
                                    // Arming takes the current index as centre. If fewer than
                                    // mExceptionTimeHasCost seconds are buffered the look-back
                                    // shrinks: total 10 at index 96 gives look-back 3 s and
                                    // look-ahead 7 s.
                                    if (mCurrentPointerIndex1 == -1) {
                                        mCurrentPointerIndex1 = mReceiveTotalPackageIndex1;
                                        if (mReceiveTotalPackageIndex1 >= mPackageCountPerSecond * mExceptionTimeHasCost) {
                                            mExceptionTimeExtraNeeded = mDigestTotalTime - mExceptionTimeHasCost;
                                        } else {
                                            mExceptionTimeHasCost = mReceiveTotalPackageIndex1 / mPackageCountPerSecond;
                                            mExceptionTimeExtraNeeded = mDigestTotalTime - mReceiveTotalPackageIndex1 / mPackageCountPerSecond;
                                        }
                                    }

                                    // Version 1 counts down from packets seen since arming rather
                                    // than from index difference. The count is incremented below
                                    // and reset by the save thread.
                                    refreshExtraLeftTime(mExceptionTimeExtraNeeded - mCatchExceptionPackageCount1 / mPackageCountPerSecond);

                                    // The end is reached when the index passes centre plus
                                    // look-ahead seconds times 32. In the example above that is 96
                                    // + 224 = 320.
                                    if (mReceiveTotalPackageIndex1 >= mCurrentPointerIndex1 + mExceptionTimeExtraNeeded * mPackageCountPerSecond) {
                                        Log.i("blb", "-----blb try to save data");
                                        mCatchExceptionFlag1 = false;
                                        try {
                                            Thread mThread = new Thread() {
                                                @Override
                                                public void run() {
                                                    super.run();
                                                    mExceptionPackage1.clear();
                                                    // Collects total times 32 packets around the centre,
                                                    // 0 to 319 in the example. A window over 3000
                                                    // packets, about 93 s, would reach slots already
                                                    // overwritten.
                                                    for (int i = mCurrentPointerIndex1 - mExceptionTimeHasCost * mPackageCountPerSecond;
                                                         i < mCurrentPointerIndex1 + mExceptionTimeExtraNeeded * mPackageCountPerSecond; i++) {
                                                        mExceptionPackage1.add(mRealTimeHeartRatePackage.get(i % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE));
                                                    }
                                                    String aimFileName = mBluetoothTools.
                                                            saveToFile12Leads(mTargetBinFileNamePrefix, mExceptionPackage1);
                                                    Log.i("blb", "----blb save data");
                                                    File mAddFile = new File(aimFileName);
                                                    if (!mAddFile.exists() || mAddFile.length() == 0) {//失败
                                                        binFileIsAlreadySave(false, null, null, 1);
                                                    } else {//成功
                                                        String FileName = mAddFile.getName();
                                                        String FilePath = mAddFile.getAbsolutePath();
                                                        binFileIsAlreadySave(true, FileName, FilePath, 1);
                                                    }
                                                    Log.i("blb", "-----blb save handler");
                                                    mCatchExceptionPackageCount1 = 0;
                                                    mExceptionPackage1.clear();
                                                    mCurrentPointerIndex1 = -1;
                                                }
                                            };
                                            mThread.start();
                                            mThread.join();
                                        } catch (InterruptedException e) {
                                            Log.i("blb", "----blb thread join exception");
                                            e.printStackTrace();
                                        }
                                    }
                                    if (mCatchExceptionFlag1) {
                                        mCatchExceptionPackageCount1++;
                                    }

                                }

                                // Factory capture for version 1 appends every packet with no
                                // sequence check, until stopFactoryModeCatchData saves the list.
                                if (mFactoryCatchDataBehind1) {
                                    mFactoryCatchDataModeBehind.add(mCompletePackageData);
                                }

                                // Incremented after buffering, so this packet's ring slot and
                                // reported index used the old value.
                                mReceiveTotalPackageIndex1++;

                                // Heart rate is computed here only when the setting returns "0".
                                // Each sample becomes one message holding filtered leads 0, 1, 3
                                // and 6.
                                if ("0".equalsIgnoreCase(ECGGlobalSettings.getCalEcgHR())) {
                                    // The bound is the raw sample count per package, while the
                                    // values come from the filtered leads. This relies on
                                    // filtering keeping the number of samples per lead.
                                    for (int k = 0; k < _origindata[0].length; k++) {
                                        short[][] data = new short[4][1];
                                        data[0][0] = leads[0][k];
                                        data[1][0] = leads[1][k];
                                        data[2][0] = leads[3][k];
                                        data[3][0] = leads[6][k];
                                        //计算心率
                                        Message message = mHandleCalHeartRate.obtainMessage();
                                        message.obj = data;
                                        message.what = CAL_HEART_RATE_SIGNAL;
                                        mHandleCalHeartRate.sendMessage(message);
                                    }
                                }

                                // Hides the loading image and fires connectedSuccess after 50
                                // version 1 packets. The list size stops growing at 3000, but the
                                // visibility test keeps it to one call.
                                if (mRealTimeHeartRatePackage.size() >= 50 && imgloading != null && imgloading.getVisibility() == View.VISIBLE) {
                                    imgloading.setVisibility(View.GONE);
                                    connectedSuccess();
                                }
                            } else if (msg.arg1 == 408) {//记录错误数据
                                // Stamps the error with the count of packets processed so far, so
                                // it can be placed in the recording later.
                                ErrorReceiveData data = (ErrorReceiveData) msg.obj;
                                data.setErrorIndex(mReceiveTotalPackageIndex1);
                                mListErrorData.add(data);
                            }
                        }
                    } else if (msg.what == DEAL_CLEAR_DATA) {
                        mCardiograph12View.clearData();
                    } else if (msg.what == DEAL_PACKAGE_DATA2 && AppBluetoothMsg.g_remoteDeviceVersion == 2) {
                        // The 2.0 branch places packets by the device's 0 to 255 frame sequence
                        // rather than by arrival order, so resent packets can be slotted back
                        // where they belong.
                        Log.i("blb", "----receive data from remote device 2.0");
                        if (mDigestFlag2) {
                            CompletePackageData2 mCompletePackageData2 = (CompletePackageData2) msg.obj;
                            short[][] _origindata = mCompletePackageData2.getDataFromPackage();
                            short[] _data = mCompletePackageData2.transformTwoDimensArrayToOneDimenArray(_origindata);
                            short[] _data_filter = mBluetoothTools.filterRealTime(_data, LEAD_COUNT);
                            short[][] leads = mCompletePackageData2.transformOneDimenArrayToTwoDimensArray(_data_filter);
                            mLeadFallStatus = mCompletePackageData2.getLeadStatus();
                            mPowerStatus = mCompletePackageData2.getPower();
                            refreshPower_LeadFall(mPowerStatus, mLeadFallStatus);
                            Log.i("lyj", "--------filter result:" + leads.length);
                            // Counts every packet received, including resends. mTotalPackageIndex2
                            // is instead derived from the sequence.
                            mTotalReceivePackageCount2++;

                            if ("0".equalsIgnoreCase(ECGGlobalSettings.getCalEcgHR())) {
                                for (int k = 0; k < _origindata[0].length; k++) {
                                    short[][] data = new short[4][1];
                                    data[0][0] = leads[0][k];
                                    data[1][0] = leads[1][k];
                                    data[2][0] = leads[3][k];
                                    data[3][0] = leads[6][k];
                                    //计算心率
                                    Message message = mHandleCalHeartRate.obtainMessage();
                                    message.obj = data;
                                    message.what = CAL_HEART_RATE_SIGNAL;
                                    mHandleCalHeartRate.sendMessage(message);
                                }
                            }
                            //取出帧序列
                            int frameSequence = mCompletePackageData2.getFrameSequence();
                            // The first packet after startSearch anchors the unwrapping. Its
                            // sequence is saved as the offset, so its running index is 0 because
                            // startSearch zeroed mGroup256Count2.
                            if (mLastReceiveDataFrameSequence == -1) {
                                mLastReceiveDataFrameSequence = frameSequence;
                                mFistPackageDistanceFrom0_2 = frameSequence;
                                mCardiograph12View.addLeadsData(leads, mBluetoothTools.getMuscleFilterSwitch());
                                mTotalPackageIndex2 = mGroup256Count2 * 256 + frameSequence - mFistPackageDistanceFrom0_2;
                                mCurrentPointerWriteIndex2 = mTotalPackageIndex2 % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE;
                                // The flag array marks which ring slots hold a packet from the
                                // current lap. Gap detection further down reads it.
                                mCompletePackageDataBufferFlag2[mCurrentPointerWriteIndex2] = true;
                                mCompletePackageDataBuffer2[mCurrentPointerWriteIndex2] = mCompletePackageData2;
                                totalPackageIndex(mTotalPackageIndex2);
                                /*
                                 * 出厂模式校准时，记录收到的数据
                                 */
                                if (mFactoryCatchDataBehind2) {
                                    // Factory capture remembers the absolute position of its first
                                    // packet, so list positions start at 0 and each later packet
                                    // lands at its absolute position minus this value.
                                    if (mFactoryCatchDataBehindStartIndexDistance == -1) {
                                        mFactoryCatchDataBehindStartIndexDistance = mGroup256Count2 * 256 + frameSequence;
                                    }
                                    mFactoryCatchDataModeBehind2.add(mGroup256Count2 * 256 + frameSequence
                                            - mFactoryCatchDataBehindStartIndexDistance, mCompletePackageData2);
                                }
                            } else {
                                // Detects a wrap from 255 to 0. Take a first sequence of 200:
                                // sequence 0 arrives as the 57th packet, and 57 + 200 - 0 = 257
                                // reaches 230, so the lap count becomes 1 and the running index
                                // 256 - 200 = 56.
                                if (frameSequence == 0) {
                                    if (mGroup256Count2 >= 1) {    //已经经历过1次0
                                        //判断中间是否已经循环了一次
                                        if (mTotalReceivePackageCount2 - mLastReceive0PackageCountIndex >= 230) {
                                            mGroup256Count2++;
                                        }
                                    } else {    //默认0
                                        // On the first lap the count started mid-cycle, so the
                                        // first sequence offset is added. Without it, a start at
                                        // sequence 200 would need 230 packets before the first
                                        // zero and would miss the lap.
                                        if ((mTotalReceivePackageCount2 + mFistPackageDistanceFrom0_2 - mLastReceive0PackageCountIndex) >= 230) {
                                            mGroup256Count2++;
                                        }
                                    }
                                    // Recorded on every zero, counted or not, so the 230-packet
                                    // spacing is measured from the most recent zero.
                                    mLastReceive0PackageCountIndex = mTotalReceivePackageCount2;
                                }

                                //帧序列不在上一帧之后的19帧以内时，视为设备补发的丢失包
                                if (frameSequence != (mLastReceiveDataFrameSequence + 1) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 2) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 3) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 4) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 5) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 6) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 7) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 8) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 9) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 10) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 11) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 12) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 13) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 14) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 15) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 16) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 17) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 18) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 19) % 256) {

                                    // A sequence outside the 19 frames after the last in-order one
                                    // is a resend. With last 250, sequence 5 (250 + 11 wrapped) is
                                    // in order, while sequence 240 is slotted back as a lost
                                    // packet.
                                    int insertIndex;
                                    /*
                                     * 丢失包更新数据
                                     */
                                    insertIndex = (mGroup256Count2 * 256 + frameSequence - mFistPackageDistanceFrom0_2)
                                            % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE;
                                    mCompletePackageDataBufferFlag2[insertIndex] = true;
                                    mCompletePackageDataBuffer2[insertIndex] = mCompletePackageData2;
                                    // Tells the device that this sequence has now arrived, so it
                                    // can stop resending it. Resends are not drawn and do not move
                                    // mLastReceiveDataFrameSequence.
                                    mReceiveDataFromDevice.notifyLostPackageStatusToDevice((byte) ((frameSequence + 256) % 256), true);

                                    Log.i("blb", "lost information: get lost data from device, sequence:" + (byte) frameSequence
                                            + ", insert index:" + insertIndex);
                                    /*
                                     * 出厂模式校准时，补入丢失包数据
                                     */
                                    if (mFactoryCatchDataBehind2) {
                                        // set replaces the filler packet that the gap fill put at
                                        // this position. The position must already exist in the
                                        // list, or set throws.
                                        mFactoryCatchDataModeBehind2.set(mGroup256Count2 * 256 + frameSequence
                                                - mFactoryCatchDataBehindStartIndexDistance, mCompletePackageData2);
                                    }
                                } else {
                                    // An in-order frame advances the running index. A jump of
                                    // several frames leaves the slots in between unflagged, and
                                    // the check below then reports them.
                                    mTotalPackageIndex2 = mGroup256Count2 * 256 + frameSequence - mFistPackageDistanceFrom0_2;
                                    mCurrentPointerWriteIndex2 = mTotalPackageIndex2 % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE;
                                    mCompletePackageDataBufferFlag2[mCurrentPointerWriteIndex2] = true;
                                    mCompletePackageDataBuffer2[mCurrentPointerWriteIndex2] = mCompletePackageData2;

                                    //清除后续标记，并请求设备补发之前缺失的包
                                    if (mTotalPackageIndex2 >= 20) {
                                        // Clears the flags of the next 20 slots so leftovers from
                                        // 3000 packets earlier are not taken as received. It then
                                        // requests every unflagged slot among the previous 20. At
                                        // index 100 with sequence 44, slots 80 to 99 map to
                                        // sequences 24 to 43.
                                        for (int i = 1; i <= 20; i++) {
                                            mCompletePackageDataBufferFlag2[(mTotalPackageIndex2 + i) % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE] = false;
                                            // Slot index minus 21 plus i and sequence minus 21
                                            // plus i move together, so each unflagged slot is
                                            // requested by its own sequence, wrapped into 0 to
                                            // 255.
                                            if (!mCompletePackageDataBufferFlag2[(mTotalPackageIndex2 - 21 + i) % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE]) {
                                                mReceiveDataFromDevice.notifyLostPackageStatusToDevice((byte) ((frameSequence - 21 + i + 256) % 256), false);
                                            }
                                        }
                                    }
                                    // Forwards the raw samples of each in-order packet, and sends
                                    // command 1 whenever the last reported power status was -1.
                                    if (isTuelageMode) {
                                        if (tutelageManager != null && tutelageManager.isConnected()) {
                                            byte[] data = BluetoothTools.get12LeadDataByteArray(mCompletePackageData2.getDataFromPackage());
                                            tutelageManager.sendFrame(data);
                                            if (mPowerStatus == -1) {
                                                tutelageManager.sendCommand(1);
                                            }
                                        }
                                    }
                                    // Only in-order packets are drawn, so a late resend never
                                    // appears out of place on the waveform.
                                    mCardiograph12View.addLeadsData(leads, mBluetoothTools.getMuscleFilterSwitch());
                                    totalPackageIndex(mTotalPackageIndex2);
                                    /*
                                     * 出厂模式校准时，没有连续的数据需要自行补齐
                                     */
                                    if (mFactoryCatchDataBehind2) {
                                        // Factory capture may start while packets are already
                                        // flowing, so its base position is taken from the first
                                        // in-order packet seen after it is armed.
                                        if (mFactoryCatchDataBehindStartIndexDistance == -1) {
                                            mFactoryCatchDataBehindStartIndexDistance = mGroup256Count2 * 256 + frameSequence;
                                        }
                                        //判断是否连续
                                        // The gap is counted modulo 256, so frames lost just before
                                        // sequence 0 are filled in the previous lap (i below 0).
                                        for (int i = frameSequence - (frameSequence - mLastReceiveDataFrameSequence + 255) % 256; i < frameSequence; i++) {//断点补齐
                                            // The loop begins one past the last received sequence.
                                            // With last 10 and current 13, generated packets fill
                                            // 11 and 12. ArrayList.add at an index needs that
                                            // index to equal the list size, which the fill keeps
                                            // true.
                                            mFactoryCatchDataModeBehind2.add(mGroup256Count2 * 256 + i
                                                    - mFactoryCatchDataBehindStartIndexDistance, generateCustomPackageData((byte) i));
                                        }
                                        mFactoryCatchDataModeBehind2.add(mGroup256Count2 * 256 + frameSequence
                                                - mFactoryCatchDataBehindStartIndexDistance, mCompletePackageData2);
                                    }
                                    // Updated only here, so the 19-frame window for detecting
                                    // resends always counts from the newest in-order frame.
                                    mLastReceiveDataFrameSequence = frameSequence;
                                }
                            }

                            /*
                             * 完成异常值功能
                             * 记录下起点后，收满所需时长再提取保存
                             */
                            if (mCatchExceptionFlag2) {
                                // For these devices the capture centre is the running index from
                                // the sequence, so resent packets still land inside the window.
                                if (mCurrentPointerIndex2 == -1) {
                                    mCurrentPointerIndex2 = mTotalPackageIndex2;
                                    if (mTotalPackageIndex2 >= mPackageCountPerSecond * mExceptionTimeHasCost) {
                                        mExceptionTimeExtraNeeded = mDigestTotalTime - mExceptionTimeHasCost;
                                    } else {
                                        mExceptionTimeHasCost = mTotalPackageIndex2 / mPackageCountPerSecond;
                                        mExceptionTimeExtraNeeded = mDigestTotalTime - mTotalPackageIndex2 / mPackageCountPerSecond;
                                    }
                                }

                                // Counts down by index difference instead of a packet counter:
                                // with 5 s needed and 64 indices past the centre, 3 is shown.
                                refreshExtraLeftTime(mExceptionTimeExtraNeeded
                                        - (mTotalPackageIndex2 - mCurrentPointerIndex2) / mPackageCountPerSecond);

                                if (mTotalPackageIndex2 >= mCurrentPointerIndex2 + mExceptionTimeExtraNeeded * mPackageCountPerSecond) {
                                    mCatchExceptionFlag2 = false;
                                    try {
                                        Thread mThread = new Thread() {
                                            @Override
                                            public void run() {
                                                super.run();
                                                mExceptionPackage2.clear();
                                                for (int i = mCurrentPointerIndex2 - mExceptionTimeHasCost * mPackageCountPerSecond;
                                                     i < mCurrentPointerIndex2 + mExceptionTimeExtraNeeded * mPackageCountPerSecond; i++) {
                                                    // Reads ring slots directly. A slot whose packet
                                                    // never arrived still holds the package from 3000
                                                    // indices earlier, or null if nothing was ever
                                                    // written there.
                                                    mExceptionPackage2.add(mCompletePackageDataBuffer2[i % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE]);
                                                }
                                                String aimFileName = mBluetoothTools
                                                        .saveToFile12Leads2(mTargetBinFileNamePrefix, mExceptionPackage2);
                                                Log.i("blb", "----blb save data");
                                                File mAddFile = new File(aimFileName);
                                                if (!mAddFile.exists() || mAddFile.length() == 0) {//失败
                                                    binFileIsAlreadySave(false, null, null, 1);
                                                } else {//成功
                                                    String FileName = mAddFile.getName();
                                                    String FilePath = mAddFile.getAbsolutePath();
                                                    binFileIsAlreadySave(true, FileName, FilePath, 1);
                                                }
                                                Log.i("blb", "-----blb save handler");
                                                mExceptionPackage2.clear();
                                                mCurrentPointerIndex2 = -1;
                                            }
                                        };
                                        mThread.start();
                                        mThread.join();
                                    } catch (InterruptedException e2) {
                                        Log.i("blb", "----blb thread join exception");
                                        e2.printStackTrace();
                                    }
                                }
                            }

                            if (mDigestCatchDataBehind2) {
                                // The start index is taken from the first packet after arming, and
                                // the countdown measures elapsed indices from it.
                                if (mDigestDataBehindStartIndex == -1) {
                                    mDigestDataBehindStartIndex = mTotalPackageIndex2;
                                }
                                refreshExtraLeftTime(mDigestTotalTime
                                        - (mTotalPackageIndex2 - mDigestDataBehindStartIndex) / mPackageCountPerSecond);
                                if (mDigestTotalTime
                                        - (mTotalPackageIndex2 - mDigestDataBehindStartIndex) / mPackageCountPerSecond <= 0) {
                                    mDigestCatchDataBehind2 = false;
                                    // Captured so the save range stays fixed while the handler
                                    // keeps advancing mTotalPackageIndex2 during the save.
                                    final int endIndex = mTotalPackageIndex2;
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            // Copies slots start to endIndex minus 1. With start
                                            // 1000 and total 15 at 32 per second, that is 1000 to
                                            // 1479, which is 480 packets.
                                            for (int i = mDigestDataBehindStartIndex; i < endIndex; i++) {
                                                mRealTimeHeartRatePackage2Behind.add(mCompletePackageDataBuffer2[i % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE]);
                                            }
                                            String aimFileName = mBluetoothTools
                                                    .saveCompletePackageData2(mRealTimeHeartRatePackage2Behind, mTargetBinFileNamePrefix);
                                            mRealTimeHeartRatePackage2Behind.clear();
                                            File mAddFile = new File(aimFileName);
                                            if (!mAddFile.exists() || mAddFile.length() == 0) {//失败
                                                binFileIsAlreadySave(false, null, null, 0);
                                            } else {//成功
                                                String FileName = mAddFile.getName();
                                                String FilePath = mAddFile.getAbsolutePath();
                                                binFileIsAlreadySave(true, FileName, FilePath, 0);
                                            }
                                            // Reset only after the file is written, so a
                                            // collection restarted during the save picks its start
                                            // on the first packet after the save ends.
                                            mDigestDataBehindStartIndex = -1;
                                        }
                                    }.start();
                                }
                            }

                            // Fires connectedSuccess after 50 indices. The visibility test keeps
                            // it to one call per startSearch.
                            if (mTotalPackageIndex2 >= 50 && imgloading != null && imgloading.getVisibility() == View.VISIBLE) {
                                imgloading.setVisibility(View.GONE);
                                Log.v("connectedSuccess1", "connectedSuccess");
                                connectedSuccess();
                            }
                        }
                    } else if (msg.what == DEAL_PACKAGE_DATA2_250HZ && AppBluetoothMsg.g_remoteDeviceVersion == 4) {  // 250hz设备
                        // The 250 Hz branch follows the 2.0 flow, sharing its counters, flags and
                        // sequence state, but stores packets in completePackageData250Hz2s and its
                        // own factory list.
                        Log.i("blb", "----receive data from remote device 2.0 _250hz");
                        if (mDigestFlag2) {
                            CompletePackageData250Hz2 mCompletePackageData2 = (CompletePackageData250Hz2) msg.obj;
                            // Samples are converted to the 500 Hz form before filtering, so the
                            // filter, view and heart-rate steps see the same rate as the other
                            // versions.
                            short[][] _origindata = mCompletePackageData2.getleadsFrom250Hzto500Hz(mCompletePackageData2.getDataFromPackage());
                            short[] _data = mCompletePackageData2.transformTwoDimensArrayToOneDimenArray(_origindata);
                            short[] _data_filter = mBluetoothTools.filterRealTime(_data, LEAD_COUNT);
                            short[][] leads = mCompletePackageData2.transformOneDimenArrayToTwoDimensArray(_data_filter);
                            mLeadFallStatus = mCompletePackageData2.getLeadStatus();
                            mPowerStatus = mCompletePackageData2.getPower();
                            refreshPower_LeadFall(mPowerStatus, mLeadFallStatus);
                            Log.i("lyj", "--------filter result:" + leads.length);
                            mTotalReceivePackageCount2++;

                            if ("0".equalsIgnoreCase(ECGGlobalSettings.getCalEcgHR())) {
                                for (int k = 0; k < _origindata[0].length; k++) {
                                    short[][] data = new short[4][1];
                                    data[0][0] = leads[0][k];
                                    data[1][0] = leads[1][k];
                                    data[2][0] = leads[3][k];
                                    data[3][0] = leads[6][k];
                                    //计算心率
                                    Message message = mHandleCalHeartRate.obtainMessage();
                                    message.obj = data;
                                    message.what = CAL_HEART_RATE_SIGNAL;
                                    mHandleCalHeartRate.sendMessage(message);
                                }
                            }
                            //取出帧序列
                            int frameSequence = mCompletePackageData2.getFrameSequence();
                            if (mLastReceiveDataFrameSequence == -1) {
                                mLastReceiveDataFrameSequence = frameSequence;
                                mFistPackageDistanceFrom0_2 = frameSequence;
                                mCardiograph12View.addLeadsData(leads, mBluetoothTools.getMuscleFilterSwitch());
                                mTotalPackageIndex2 = mGroup256Count2 * 256 + frameSequence - mFistPackageDistanceFrom0_2;
                                mCurrentPointerWriteIndex2 = mTotalPackageIndex2 % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE;
                                mCompletePackageDataBufferFlag2[mCurrentPointerWriteIndex2] = true;
                                // Writes to the 250 Hz ring array while sharing the flag array
                                // with the other newer versions. Only one device version is active
                                // at a time.
                                completePackageData250Hz2s[mCurrentPointerWriteIndex2] = mCompletePackageData2;
                                totalPackageIndex(mTotalPackageIndex2);
                                /*
                                 * 出厂模式校准时，记录收到的数据
                                 */
                                if (mFactoryCatchDataBehind2) {
                                    if (mFactoryCatchDataBehindStartIndexDistance == -1) {
                                        mFactoryCatchDataBehindStartIndexDistance = mGroup256Count2 * 256 + frameSequence;
                                    }
                                    // Factory packets go to the 250 Hz list, saved by
                                    // saveCompletePackageData250Hz2 when the capture stops.
                                    mFactoryCatchDataModeBehind250HZ.add(mGroup256Count2 * 256 + frameSequence
                                            - mFactoryCatchDataBehindStartIndexDistance, mCompletePackageData2);
                                }
                            } else {
                                if (frameSequence == 0) {
                                    if (mGroup256Count2 >= 1) {    //已经经历过1次0
                                        //判断中间是否已经循环了一次
                                        if (mTotalReceivePackageCount2 - mLastReceive0PackageCountIndex >= 230) {
                                            mGroup256Count2++;
                                        }
                                    } else {    //默认0
                                        if ((mTotalReceivePackageCount2 + mFistPackageDistanceFrom0_2 - mLastReceive0PackageCountIndex) >= 230) {
                                            mGroup256Count2++;
                                        }
                                    }
                                    mLastReceive0PackageCountIndex = mTotalReceivePackageCount2;
                                }

                                //帧序列不在上一帧之后的19帧以内时，视为设备补发的丢失包
                                if (frameSequence != (mLastReceiveDataFrameSequence + 1) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 2) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 3) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 4) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 5) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 6) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 7) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 8) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 9) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 10) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 11) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 12) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 13) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 14) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 15) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 16) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 17) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 18) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 19) % 256) {

                                    int insertIndex;
                                    /*
                                     * 丢失包更新数据
                                     */
                                    insertIndex = (mGroup256Count2 * 256 + frameSequence - mFistPackageDistanceFrom0_2)
                                            % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE;
                                    mCompletePackageDataBufferFlag2[insertIndex] = true;
                                    completePackageData250Hz2s[insertIndex] = mCompletePackageData2;
                                    // Acknowledges the resent sequence to the device, as in the
                                    // 2.0 flow.
                                    mReceiveDataFromDevice.notifyLostPackageStatusToDevice((byte) ((frameSequence + 256) % 256), true);

                                    Log.i("blb", "lost information: get lost data from device, sequence:" + (byte) frameSequence
                                            + ", insert index:" + insertIndex);
                                    /*
                                     * 出厂模式校准时，补入丢失包数据
                                     */
                                    if (mFactoryCatchDataBehind2) {
                                        mFactoryCatchDataModeBehind250HZ.set(mGroup256Count2 * 256 + frameSequence
                                                - mFactoryCatchDataBehindStartIndexDistance, mCompletePackageData2);
                                    }
                                } else {
                                    mTotalPackageIndex2 = mGroup256Count2 * 256 + frameSequence - mFistPackageDistanceFrom0_2;
                                    mCurrentPointerWriteIndex2 = mTotalPackageIndex2 % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE;
                                    mCompletePackageDataBufferFlag2[mCurrentPointerWriteIndex2] = true;
                                    completePackageData250Hz2s[mCurrentPointerWriteIndex2] = mCompletePackageData2;

                                    //清除后续标记，并请求设备补发之前缺失的包
                                    if (mTotalPackageIndex2 >= 20) {
                                        for (int i = 1; i <= 20; i++) {
                                            mCompletePackageDataBufferFlag2[(mTotalPackageIndex2 + i) % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE] = false;
                                            if (!mCompletePackageDataBufferFlag2[(mTotalPackageIndex2 - 21 + i) % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE]) {
                                                mReceiveDataFromDevice.notifyLostPackageStatusToDevice((byte) ((frameSequence - 21 + i + 256) % 256), false);
                                            }
                                        }
                                    }
                                    if (isTuelageMode) {
                                        if (tutelageManager != null && tutelageManager.isConnected()) {
                                            byte[] data = BluetoothTools.get12LeadDataByteArray(mCompletePackageData2.getDataFromPackage());
                                            tutelageManager.sendFrame(data);
                                            if (mPowerStatus == -1) {
                                                tutelageManager.sendCommand(1);
                                            }
                                        }
                                    }
                                    mCardiograph12View.addLeadsData(leads, mBluetoothTools.getMuscleFilterSwitch());
                                    totalPackageIndex(mTotalPackageIndex2);
                                    /*
                                     * 出厂模式校准时，没有连续的数据需要自行补齐
                                     */
                                    if (mFactoryCatchDataBehind2) {
                                        if (mFactoryCatchDataBehindStartIndexDistance == -1) {
                                            mFactoryCatchDataBehindStartIndexDistance = mGroup256Count2 * 256 + frameSequence;
                                        }
                                        //判断是否连续
                                        // The gap is counted modulo 256, so frames lost just before
                                        // sequence 0 are filled in the previous lap (i below 0).
                                        for (int i = frameSequence - (frameSequence - mLastReceiveDataFrameSequence + 255) % 256; i < frameSequence; i++) {//断点补齐
                                            // Fills each gap position with the current packet
                                            // itself rather than a generated one. Positions follow
                                            // the same modulo-256 counting as the 2.0 fill.
                                            mFactoryCatchDataModeBehind250HZ.add(mGroup256Count2 * 256 + i
                                                    - mFactoryCatchDataBehindStartIndexDistance, mCompletePackageData2);
                                        }
                                        mFactoryCatchDataModeBehind250HZ.add(mGroup256Count2 * 256 + frameSequence
                                                - mFactoryCatchDataBehindStartIndexDistance, mCompletePackageData2);
                                    }
                                    mLastReceiveDataFrameSequence = frameSequence;
                                }
                            }

                            /*
                             * 完成异常值功能
                             * 记录下起点后，收满所需时长再提取保存
                             */
                            if (mCatchExceptionFlag2) {
                                if (mCurrentPointerIndex2 == -1) {
                                    mCurrentPointerIndex2 = mTotalPackageIndex2;
                                    if (mTotalPackageIndex2 >= mPackageCountPerSecond * mExceptionTimeHasCost) {
                                        mExceptionTimeExtraNeeded = mDigestTotalTime - mExceptionTimeHasCost;
                                    } else {
                                        mExceptionTimeHasCost = mTotalPackageIndex2 / mPackageCountPerSecond;
                                        mExceptionTimeExtraNeeded = mDigestTotalTime - mTotalPackageIndex2 / mPackageCountPerSecond;
                                    }
                                }

                                refreshExtraLeftTime(mExceptionTimeExtraNeeded
                                        - (mTotalPackageIndex2 - mCurrentPointerIndex2) / mPackageCountPerSecond);

                                if (mTotalPackageIndex2 >= mCurrentPointerIndex2 + mExceptionTimeExtraNeeded * mPackageCountPerSecond) {
                                    mCatchExceptionFlag2 = false;
                                    try {
                                        Thread mThread = new Thread() {
                                            @Override
                                            public void run() {
                                                super.run();
                                                mExceptionPackage2_250hz.clear();
                                                for (int i = mCurrentPointerIndex2 - mExceptionTimeHasCost * mPackageCountPerSecond;
                                                     i < mCurrentPointerIndex2 + mExceptionTimeExtraNeeded * mPackageCountPerSecond; i++) {
                                                    // The window is read from the 250 Hz ring array and
                                                    // written by the 250 Hz save method.
                                                    mExceptionPackage2_250hz.add(completePackageData250Hz2s[i % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE]);
                                                }
                                                String aimFileName = mBluetoothTools
                                                        .saveToFile12Leads2_250hz(mTargetBinFileNamePrefix, mExceptionPackage2_250hz);
                                                Log.i("blb", "----blb save data");
                                                File mAddFile = new File(aimFileName);
                                                if (!mAddFile.exists() || mAddFile.length() == 0) {//失败
                                                    binFileIsAlreadySave(false, null, null, 1);
                                                } else {//成功
                                                    String FileName = mAddFile.getName();
                                                    String FilePath = mAddFile.getAbsolutePath();
                                                    binFileIsAlreadySave(true, FileName, FilePath, 1);
                                                }
                                                Log.i("blb", "-----blb save handler");
                                                mExceptionPackage2_250hz.clear();
                                                mCurrentPointerIndex2 = -1;
                                            }
                                        };
                                        mThread.start();
                                        mThread.join();
                                    } catch (InterruptedException e2) {
                                        Log.i("blb", "----blb thread join exception");
                                        e2.printStackTrace();
                                    }
                                }
                            }

                            if (mDigestCatchDataBehind2) {
                                if (mDigestDataBehindStartIndex == -1) {
                                    mDigestDataBehindStartIndex = mTotalPackageIndex2;
                                }
                                refreshExtraLeftTime(mDigestTotalTime
                                        - (mTotalPackageIndex2 - mDigestDataBehindStartIndex) / mPackageCountPerSecond);
                                if (mDigestTotalTime
                                        - (mTotalPackageIndex2 - mDigestDataBehindStartIndex) / mPackageCountPerSecond <= 0) {
                                    mDigestCatchDataBehind2 = false;
                                    final int endIndex = mTotalPackageIndex2;
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            for (int i = mDigestDataBehindStartIndex; i < endIndex; i++) {
                                                // Copies the timed-collection range from the 250 Hz
                                                // ring array into its own list before saving.
                                                mRealTimeHeartRatePackage250hzBehind.add(completePackageData250Hz2s[i % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE]);
                                            }
                                            String aimFileName = mBluetoothTools
                                                    .saveCompletePackageData2_250hz(mRealTimeHeartRatePackage250hzBehind, mTargetBinFileNamePrefix);
                                            mRealTimeHeartRatePackage250hzBehind.clear();
                                            File mAddFile = new File(aimFileName);
                                            if (!mAddFile.exists() || mAddFile.length() == 0) {//失败
                                                binFileIsAlreadySave(false, null, null, 0);
                                            } else {//成功
                                                String FileName = mAddFile.getName();
                                                String FilePath = mAddFile.getAbsolutePath();
                                                binFileIsAlreadySave(true, FileName, FilePath, 0);
                                            }
                                            mDigestDataBehindStartIndex = -1;
                                        }
                                    }.start();
                                }
                            }

                            if (mTotalPackageIndex2 >= 50 && imgloading != null && imgloading.getVisibility() == View.VISIBLE) {
                                imgloading.setVisibility(View.GONE);
                                Log.v("connectedSuccess1", "connectedSuccess");
                                connectedSuccess();
                            }
                        }
                    } else if (msg.what == DEAL_PACKAGE_DATA3 && AppBluetoothMsg.g_remoteDeviceVersion == 3) {// 3.0设备
                        // The 3.0 branch follows the 2.0 flow but stores packets in
                        // mCompletePackageDataBuffer3 and passes the device rate flag to its save
                        // methods.
                        Log.i("blb", "----receive data from remote device 3.0");
                        if (mDigestFlag2) {
                            CompletePackageOffestData2 mCompletePackageData2 = (CompletePackageOffestData2) msg.obj;
                            short[][] _origindata = mCompletePackageData2.getDataFromPackage();
                            // Samples are converted to 500 Hz only when the global rate flag is 1.
                            // Otherwise the package data is used as it is.
                            if (AppBluetoothMsg.g_remoteDeviceVersionrate == 1) {
                                _origindata = mCompletePackageData2.getleadsFrom250Hzto500Hz(_origindata);
                            }
                            short[] _data = mCompletePackageData2.transformTwoDimensArrayToOneDimenArray(_origindata);
                            short[] _data_filter = mBluetoothTools.filterRealTime(_data, LEAD_COUNT);
                            short[][] leads = mCompletePackageData2.transformOneDimenArrayToTwoDimensArray(_data_filter);
                            // 3.0 lead status is kept in its own two-dimensional array.
                            mLeadFallStatus3 = mCompletePackageData2.getLeadStatus();
                            mPowerStatus = mCompletePackageData2.getPower();
                            refreshPower_LeadFall(mPowerStatus, mLeadFallStatus);
                            Log.i("lyj", "--------filter result:" + leads.length);
                            mTotalReceivePackageCount2++;

                            if ("0".equalsIgnoreCase(ECGGlobalSettings.getCalEcgHR())) {
                                // After the optional conversion the loop runs over the converted
                                // sample count, so each resulting sample is posted to the
                                // heart-rate handler.
                                for (int k = 0; k < _origindata[0].length; k++) {
                                    short[][] data = new short[4][1];
                                    data[0][0] = leads[0][k];
                                    data[1][0] = leads[1][k];
                                    data[2][0] = leads[3][k];
                                    data[3][0] = leads[6][k];
                                    //计算心率
                                    Message message = mHandleCalHeartRate.obtainMessage();
                                    message.obj = data;
                                    message.what = CAL_HEART_RATE_SIGNAL;
                                    mHandleCalHeartRate.sendMessage(message);
                                }
                            }
                            //取出帧序列
                            int frameSequence = mCompletePackageData2.getFrameSequence();
                            if (mLastReceiveDataFrameSequence == -1) {
                                mLastReceiveDataFrameSequence = frameSequence;
                                mFistPackageDistanceFrom0_2 = frameSequence;
                                mCardiograph12View.addLeadsData(leads, mBluetoothTools.getMuscleFilterSwitch());
                                mTotalPackageIndex2 = mGroup256Count2 * 256 + frameSequence - mFistPackageDistanceFrom0_2;
                                mCurrentPointerWriteIndex2 = mTotalPackageIndex2 % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE;
                                mCompletePackageDataBufferFlag2[mCurrentPointerWriteIndex2] = true;
                                // Writes to the 3.0 ring array, sharing the flag array and
                                // counters with the other newer versions.
                                mCompletePackageDataBuffer3[mCurrentPointerWriteIndex2] = mCompletePackageData2;
                                totalPackageIndex(mTotalPackageIndex2);
                                /*
                                 * 出厂模式校准时，记录收到的数据
                                 */
                                if (mFactoryCatchDataBehind2) {
                                    if (mFactoryCatchDataBehindStartIndexDistance == -1) {
                                        mFactoryCatchDataBehindStartIndexDistance = mGroup256Count2 * 256 + frameSequence;
                                    }
                                    // Factory packets for 3.0 go to mFactoryCatchDataModeBehind3,
                                    // written by saveCompletePackageData3 with the rate flag.
                                    mFactoryCatchDataModeBehind3.add(mGroup256Count2 * 256 + frameSequence
                                            - mFactoryCatchDataBehindStartIndexDistance, mCompletePackageData2);
                                }
                            } else {
                                if (frameSequence == 0) {
                                    if (mGroup256Count2 >= 1) {    //已经经历过1次0
                                        //判断中间是否已经循环了一次
                                        if (mTotalReceivePackageCount2 - mLastReceive0PackageCountIndex >= 230) {
                                            mGroup256Count2++;
                                        }
                                    } else {    //默认0
                                        if ((mTotalReceivePackageCount2 + mFistPackageDistanceFrom0_2 - mLastReceive0PackageCountIndex) >= 230) {
                                            mGroup256Count2++;
                                        }
                                    }
                                    mLastReceive0PackageCountIndex = mTotalReceivePackageCount2;
                                }

                                //帧序列不在上一帧之后的19帧以内时，视为设备补发的丢失包
                                if (frameSequence != (mLastReceiveDataFrameSequence + 1) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 2) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 3) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 4) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 5) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 6) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 7) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 8) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 9) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 10) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 11) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 12) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 13) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 14) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 15) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 16) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 17) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 18) % 256
                                        && frameSequence != (mLastReceiveDataFrameSequence + 19) % 256) {

                                    int insertIndex;
                                    /*
                                     * 丢失包更新数据
                                     */
                                    insertIndex = (mGroup256Count2 * 256 + frameSequence - mFistPackageDistanceFrom0_2)
                                            % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE;
                                    mCompletePackageDataBufferFlag2[insertIndex] = true;
                                    mCompletePackageDataBuffer3[insertIndex] = mCompletePackageData2;
                                    // Acknowledges the resent sequence, as in the 2.0 flow.
                                    mReceiveDataFromDevice.notifyLostPackageStatusToDevice((byte) ((frameSequence + 256) % 256), true);

                                    Log.i("blb", "lost information: get lost data from device, sequence:" + (byte) frameSequence
                                            + ", insert index:" + insertIndex);
                                    /*
                                     * 出厂模式校准时，补入丢失包数据
                                     */
                                    if (mFactoryCatchDataBehind2) {
                                        mFactoryCatchDataModeBehind3.set(mGroup256Count2 * 256 + frameSequence
                                                - mFactoryCatchDataBehindStartIndexDistance, mCompletePackageData2);
                                    }
                                } else {
                                    mTotalPackageIndex2 = mGroup256Count2 * 256 + frameSequence - mFistPackageDistanceFrom0_2;
                                    mCurrentPointerWriteIndex2 = mTotalPackageIndex2 % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE;
                                    mCompletePackageDataBufferFlag2[mCurrentPointerWriteIndex2] = true;
                                    mCompletePackageDataBuffer3[mCurrentPointerWriteIndex2] = mCompletePackageData2;

                                    //清除后续标记，并请求设备补发之前缺失的包
                                    if (mTotalPackageIndex2 >= 20) {
                                        for (int i = 1; i <= 20; i++) {
                                            mCompletePackageDataBufferFlag2[(mTotalPackageIndex2 + i) % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE] = false;
                                            if (!mCompletePackageDataBufferFlag2[(mTotalPackageIndex2 - 21 + i) % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE]) {
                                                mReceiveDataFromDevice.notifyLostPackageStatusToDevice((byte) ((frameSequence - 21 + i + 256) % 256), false);
                                            }
                                        }
                                    }
                                    if (isTuelageMode) {
                                        if (tutelageManager != null && tutelageManager.isConnected()) {
                                            byte[] data = BluetoothTools.get12LeadDataByteArray(mCompletePackageData2.getDataFromPackage());
                                            tutelageManager.sendFrame(data);
                                            if (mPowerStatus == -1) {
                                                tutelageManager.sendCommand(1);
                                            }
                                        }
                                    }
                                    mCardiograph12View.addLeadsData(leads, mBluetoothTools.getMuscleFilterSwitch());
                                    totalPackageIndex(mTotalPackageIndex2);
                                    /*
                                     * 出厂模式校准时，没有连续的数据需要自行补齐
                                     */
                                    if (mFactoryCatchDataBehind2) {
                                        if (mFactoryCatchDataBehindStartIndexDistance == -1) {
                                            mFactoryCatchDataBehindStartIndexDistance = mGroup256Count2 * 256 + frameSequence;
                                        }
                                        //判断是否连续
                                        // The gap is counted modulo 256, so frames lost just before
                                        // sequence 0 are filled in the previous lap (i below 0).
                                        for (int i = frameSequence - (frameSequence - mLastReceiveDataFrameSequence + 255) % 256; i < frameSequence; i++) {//断点补齐
                                            // Fills gap positions with copies of the current
                                            // packet, using the same modulo-256 start as the 2.0
                                            // fill.
                                            mFactoryCatchDataModeBehind3.add(mGroup256Count2 * 256 + i
                                                    - mFactoryCatchDataBehindStartIndexDistance, mCompletePackageData2);
                                        }
                                        mFactoryCatchDataModeBehind3.add(mGroup256Count2 * 256 + frameSequence
                                                - mFactoryCatchDataBehindStartIndexDistance, mCompletePackageData2);
                                    }
                                    mLastReceiveDataFrameSequence = frameSequence;
                                }
                            }

                            /*
                             * 完成异常值功能
                             * 记录下起点后，收满所需时长再提取保存
                             */
                            if (mCatchExceptionFlag2) {
                                if (mCurrentPointerIndex2 == -1) {
                                    mCurrentPointerIndex2 = mTotalPackageIndex2;
                                    if (mTotalPackageIndex2 >= mPackageCountPerSecond * mExceptionTimeHasCost) {
                                        mExceptionTimeExtraNeeded = mDigestTotalTime - mExceptionTimeHasCost;
                                    } else {
                                        mExceptionTimeHasCost = mTotalPackageIndex2 / mPackageCountPerSecond;
                                        mExceptionTimeExtraNeeded = mDigestTotalTime - mTotalPackageIndex2 / mPackageCountPerSecond;
                                    }
                                }

                                refreshExtraLeftTime(mExceptionTimeExtraNeeded
                                        - (mTotalPackageIndex2 - mCurrentPointerIndex2) / mPackageCountPerSecond);

                                if (mTotalPackageIndex2 >= mCurrentPointerIndex2 + mExceptionTimeExtraNeeded * mPackageCountPerSecond) {
                                    mCatchExceptionFlag2 = false;
                                    try {
                                        Thread mThread = new Thread() {
                                            @Override
                                            public void run() {
                                                super.run();
                                                mExceptionPackage3.clear();
                                                for (int i = mCurrentPointerIndex2 - mExceptionTimeHasCost * mPackageCountPerSecond;
                                                     i < mCurrentPointerIndex2 + mExceptionTimeExtraNeeded * mPackageCountPerSecond; i++) {
                                                    mExceptionPackage3.add(mCompletePackageDataBuffer3[i % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE]);
                                                }
                                                // The rate flag is passed so the writer knows which
                                                // sample rate the stored packages carry.
                                                String aimFileName = mBluetoothTools
                                                        .saveToFile12Leads3(mTargetBinFileNamePrefix, mExceptionPackage3, AppBluetoothMsg.g_remoteDeviceVersionrate);
                                                Log.i("blb", "----blb save data");
                                                File mAddFile = new File(aimFileName);
                                                if (!mAddFile.exists() || mAddFile.length() == 0) {//失败
                                                    binFileIsAlreadySave(false, null, null, 1);
                                                } else {//成功
                                                    String FileName = mAddFile.getName();
                                                    String FilePath = mAddFile.getAbsolutePath();
                                                    binFileIsAlreadySave(true, FileName, FilePath, 1);
                                                }
                                                Log.i("blb", "-----blb save handler");
                                                mExceptionPackage3.clear();
                                                mCurrentPointerIndex2 = -1;
                                            }
                                        };
                                        mThread.start();
                                        mThread.join();
                                    } catch (InterruptedException e2) {
                                        Log.i("blb", "----blb thread join exception");
                                        e2.printStackTrace();
                                    }
                                }
                            }

                            if (mDigestCatchDataBehind2) {
                                if (mDigestDataBehindStartIndex == -1) {
                                    mDigestDataBehindStartIndex = mTotalPackageIndex2;
                                }
                                refreshExtraLeftTime(mDigestTotalTime
                                        - (mTotalPackageIndex2 - mDigestDataBehindStartIndex) / mPackageCountPerSecond);
                                if (mDigestTotalTime
                                        - (mTotalPackageIndex2 - mDigestDataBehindStartIndex) / mPackageCountPerSecond <= 0) {
                                    mDigestCatchDataBehind2 = false;
                                    final int endIndex = mTotalPackageIndex2;
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            for (int i = mDigestDataBehindStartIndex; i < endIndex; i++) {
                                                mRealTimeHeartRatePackage3Behind.add(mCompletePackageDataBuffer3[i % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE]);
                                            }
                                            String aimFileName = mBluetoothTools
                                                    .saveCompletePackageData3(mRealTimeHeartRatePackage3Behind, mTargetBinFileNamePrefix, AppBluetoothMsg.g_remoteDeviceVersionrate);
                                            mRealTimeHeartRatePackage3Behind.clear();
                                            File mAddFile = new File(aimFileName);
                                            if (!mAddFile.exists() || mAddFile.length() == 0) {//失败
                                                binFileIsAlreadySave(false, null, null, 0);
                                            } else {//成功
                                                String FileName = mAddFile.getName();
                                                String FilePath = mAddFile.getAbsolutePath();
                                                binFileIsAlreadySave(true, FileName, FilePath, 0);
                                            }
                                            mDigestDataBehindStartIndex = -1;
                                        }
                                    }.start();
                                }
                            }

                            if (mTotalPackageIndex2 >= 50 && imgloading != null && imgloading.getVisibility() == View.VISIBLE) {
                                imgloading.setVisibility(View.GONE);
                                Log.v("connectedSuccess1", "connectedSuccess");
                                connectedSuccess();
                            }
                        }
                    }

                }
            };
        }
    }

    /**
     * Arms data handling for the current mode. In real-time mode it also resets the sequence
     * state, so the next packet re-anchors the frame counting. It always shows the loading image
     * that the handlers later hide.
     */
    public void startSearch() {
        Log.i("blb", "real time mode:" + mRealTime_Simulation);
        if (mRealTime_Simulation) {
            //连接标准设备
            mDisconnectedRandomInt = ActionFlagHolder.getInstance().getRandomInt();
            // From here on the receiver acts on link loss and adapter state changes.
            mReceiveBluetoothAction = true;
            mReceiveDataFromDevice.startBTSearch(mDisconnectedRandomInt);
            mDigestFlag1 = true;
            mDigestFlag2 = true;
            // Resetting to -1 makes the next packet re-anchor. Zeroing the lap count keeps that
            // first packet at index 0.
            mLastReceiveDataFrameSequence = -1;
            mGroup256Count2 = 0;
            Log.i("blb", "start search");
        } else {
            mDigestFlagSimulation = true;
        }
        //添加加载状态
        imgloading.setVisibility(View.VISIBLE);
    }

    /**
     * 连接设备成功后发送的信息，用于判断目标设备是否需要升级然后开展后续工作
     */
    private void sendStartCMDToDevice() {
        // In simulation mode there is no device, so nothing is sent.
        if (mRealTime_Simulation) {
            mReceiveDataFromDevice.judgeRemoteDeviceVersionUpgradeOrNot();
        }
    }

    /**
     * Also used as the first step of the holter sequence in mHandlerDrawView. It does nothing in
     * simulation mode.
     */
    public void sendEndCMDToDevice() {
        if (mRealTime_Simulation) {
            mReceiveDataFromDevice.sendEndCmdToDevice();
        }
    }

    private boolean issave = true;

    private void stopAction() {
        return;
    }

    /**
     * Creates and registers the Bluetooth state receiver. Registration errors are caught and only
     * logged, so the session carries on without disconnect or adapter events.
     */
    private void registerBluetoothReceiver(Activity activity) {
        mStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.v("blb---->", action);
                // Ignores every broadcast until startSearch sets this flag.
                if (mReceiveBluetoothAction) {
                    if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {// 断开连接
                        Log.d("aaa1111", " ACTION_ACL_DISCONNECTED");
                        // The device's name and address are read without a null check, so the
                        // intent is expected to carry EXTRA_DEVICE.
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        Log.v("DEVIDE", "device---1--->" + device);
                        Log.d("aaa1111", device.getName() + " ACTION_ACL_DISCONNECTED");
                        device.getName();
                        String deviceAddres = device.getAddress();
                        if (mReceiveDataFromDevice != null) {
                            BluetoothIBridgeDevice mBluetoothIBridgeDevice = mReceiveDataFromDevice.getBluetoothIBridgeDevice();
                            // Reacts only when the lost link is the device currently bridged and
                            // the bridge still calls it connected. Drops of other devices are
                            // ignored.
                            if (deviceAddres != null && mBluetoothIBridgeDevice != null
                                    && deviceAddres.equals(mBluetoothIBridgeDevice.getDeviceAddress())
                                    && mBluetoothIBridgeDevice.isConnected())
                            {
                                Log.v("DEVIDE", "device---2--->" + mBluetoothIBridgeDevice.deviceName);
                                Log.d("aaa1111", device.getName() + " 1111111 --ACTION_ACL_DISCONNECTED");

                                // 向服务器上传蓝牙断开的记录
                                JSONObject j = new JSONObject();
                                // Form fields for the feedback upload. The JSON built above goes
                                // in as the content field.
                                HashMap<String, String> map = new HashMap<String, String>();
                                try {
                                    // An empty or null app id is sent as an empty string rather
                                    // than left out. The MAC and version fields follow the same
                                    // rule.
                                    if (!TextUtils.isEmpty(ECGGlobalSettings.getAppId())) {
                                        j.put("app_id", ECGGlobalSettings.getAppId());
                                    } else {
                                        j.put("app_id", "");
                                    }

                                    if (!TextUtils.isEmpty(AppBluetoothMsg.mTargetMac)) {
                                        j.put("device_mac", AppBluetoothMsg.mTargetMac);
                                    } else {
                                        j.put("device_mac", "");
                                    }
                                    if (!TextUtils.isEmpty(AppBluetoothMsg.mCurrentVersionDetails)) {
                                        j.put("device_version", AppBluetoothMsg.mCurrentVersionDetails);
                                    } else {
                                        j.put("device_version", "");
                                    }
                                    j.put("GPS", "on");
                                    j.put("user_id", AppBluetoothMsg.user_id);
                                    j.put("body", BluetoothDevice.ACTION_ACL_DISCONNECTED);
                                    LogUtils.e(" jsonObject.toString();-->" + j.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                map.put("content", j.toString());
                                map.put("feedback_type", "4");
                                map.put("app_type", "7");
                                map.put("app_version", "1.5.0");
                                map.put("terminal_brand", Build.BRAND + "");
                                map.put("terminal_os", "2");
                                map.put("terminal_model", Build.MODEL + "[" + Build.VERSION.RELEASE + "]");
                                // 2G and 3G both report "3g", 4G reports "4g", and every other
                                // result, including no connection, reports "wifi".
                                NetworkUtil.NetWorkType nework = NetworkUtil.getNetworkType(context);
                                String name = "";
                                if (nework == NetworkUtil.NetWorkType.NET_2_G || nework == NetworkUtil.NetWorkType.NET_3_G) {
                                    name = "3g";
                                } else if (nework == NetworkUtil.NetWorkType.NET_4_G) {
                                    name = "4g";
                                } else {
                                    name = "wifi";
                                }
                                map.put("network_type", name);

                                // 通讯层
                                OkHttpUtil.getInstance().postData(
                                        ServerUrls.getFeedbackUrl(),
                                        map, new OkHttpUtil.NetCall() {
                                            // Both upload callbacks only log. The outcome of the
                                            // upload does not change the disconnect handling.
                                            @Override
                                            public void success(Call call, Response response) {
                                                String s = "";
                                                try {
                                                    s = response.body().string();
                                                } catch (IOException e1) {
                                                    e1.printStackTrace();
                                                }
                                                LogUtils.v(s);
                                            }

                                            @Override
                                            public void failed(Call call, IOException e) {
                                                LogUtils.v("e--->" + e.toString());
                                            }
                                        });
                                // Called right after the upload is queued, without waiting for its
                                // result.
                                disconnectedRemoteDevice();
                            }
                        }

                    } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {// 状态改变
                        // Integer.MIN_VALUE is the default when the extra is absent and matches no
                        // case, so nothing is called. STATE_OFF is the last case, so it needs no
                        // break.
                        int blueState = intent
                                .getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                        switch (blueState) {
                            case BluetoothAdapter.STATE_TURNING_ON:
                                bluetoothOning();
                                break;
                            case BluetoothAdapter.STATE_ON:
                                bluetoothOn();
                                break;
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                bluetoothOffing();
                                break;
                            case BluetoothAdapter.STATE_OFF:
                                bluetoothOff();
                        }
                    }
                }

            }
        };
        /*
         * 注册动作
         */
        IntentFilter localIntentFilter = new IntentFilter();
        // Discovery and connect actions are registered too, but onReceive acts only on link loss
        // and adapter state changes. The others are just logged.
        localIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        localIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);// 开始扫描
        localIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);// 结束扫描
        localIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);// 连接成功
        localIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);// 断开连接
        localIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);// 状态改变

        try {
            activity.registerReceiver(mStateReceiver, localIntentFilter);
        } catch (Exception mException) {
            Log.i("blb", "-------register recevier exception error");
        }
    }

    /**
     * Called with the running index of each processed package, from the handler thread of the
     * active mode.
     */
    public abstract void totalPackageIndex(int i);

    /**
     * Receives heart[1] from the detector on the heart-rate handler's thread.
     */
    public abstract void heartRateChangeCallBack(int hrert); //心率改变回调


    /**
     * Called for every processed packet with the latest power and lead status, so it should be
     * cheap.
     */
    public abstract void refreshPower_LeadFall(int power, int[] leadFall);

    /**
     * Seconds left in the current timed collection or exception capture. On the final packet it
     * can be 0 or below.
     */
    public abstract void refreshExtraLeftTime(int extraLeftime);

    /**
     * 0 when discovery ended connected, 1 when it did not or the connection failed.
     */
    public abstract void discoveryFinish(int err);

    /**
     * This and the next three callbacks mirror the four adapter states, and only after startSearch
     * has enabled broadcast handling.
     */
    public abstract void bluetoothOff();

    public abstract void bluetoothOffing();

    public abstract void bluetoothOn();

    public abstract void bluetoothOning();

    /**
     * Called once enough data has arrived and the loading image is hidden: 50 packets on a device,
     * 100 in simulation.
     */
    public abstract void connectedSuccess();

    /**
     * Called after a device connects. In simulation it is called during construction.
     */
    public abstract void connectedRemoteDevice();

    /**
     * Called when the bridged device's link drops, after the feedback upload is queued.
     */
    public abstract void disconnectedRemoteDevice();

    /**
     * Called after the loading image has been hidden because the device version query failed.
     */
    public abstract void getVersionFailed();

    /**
     * Resolved from the root_view id in the constructor and only stored here.
     */
    private ViewGroup mRootView;
    /**
     * 是实时模式还是模拟模式，true为实时
     */
    private boolean mRealTime_Simulation;


    /**
     * Resolved by name from the inflated layout. None of the methods here update it, since
     * countdown values go out through refreshExtraLeftTime.
     */
    private TextView mCountDown;

    /*
     * 上一次收到的帧序列，-1表示尚未收到
     */
    private int mLastReceiveDataFrameSequence = -1;

    /*-------------模拟模式页面信息-------------*/
    private Timer mSimulationTimer;
    /**
     * Kept so destroyAction can cancel it. It is set to null afterwards.
     */
    private TimerTask mSimulationTimerTask;
    /**
     * Exists only in simulation mode. destroyAction removes its queued messages and sets it to
     * null.
     */
    private Handler mHandlerDigestSimulation;
    /**
     * 实时显示时的开关
     */
    private boolean mDigestFlagSimulation;
    /**
     * Replay source, loaded once from the asset file in 128-byte packages.
     */
    private List<EffectivePackageData> mSimulationDataSetSource = new ArrayList<EffectivePackageData>();
    /**
     * Position of the next replayed package. The timer task wraps it to 0 at the end of the list.
     */
    private int mSimulationDataIndex;

    /*
     * 存放文件本次动作整体数据合集
     */
    private List<EffectivePackageData> mListDataSetSimulation = new ArrayList<EffectivePackageData>();
    /**
     * 模拟模式已接收的包总数
     */
    private int mReceiveTotalPackageIndexSimulation;
    /**
     * Simulation ring buffer of up to 3000 packages, from which exception windows are read.
     */
    private List<EffectivePackageData> mSimulationHeartRatePackage = new ArrayList<EffectivePackageData>();
    /**
     * 是否开启准备截取异常值
     */
    private boolean mCatchExceptionFlagSimulation;
    /**
     * 开始截取异常值后已收到的包数
     */
    private int mCatchExceptionPackageSimulationCount;
    /**
     * Centre of the armed simulation exception capture. -1 means it has not been fixed yet.
     */
    private int mCurrentPointerSimulationIndex = -1;
    private List<EffectivePackageData> mExceptionPackageSimulation = new ArrayList<EffectivePackageData>();
    /**
     * File name prefix for every save. The most recent start call sets it, and all three capture
     * kinds share it.
     */
    private String mTargetBinFileNamePrefix;
    /**
     * 是否开启模拟模式下的定时采集
     */
    private boolean mDigestCatchDataBehindSimulation;

    /**
     * Capture length in seconds. Both startDigestECGAction and catchExceptionAction overwrite it,
     * so the two captures share one value.
     */
    private int mDigestTotalTime = 15;
    /**
     * Packets per second used for device time arithmetic. Simulation uses twice this value.
     */
    private int mPackageCountPerSecond = 32;
    /**
     * Sequence of the first packet after startSearch. Subtracting it makes that packet's running
     * index 0.
     */
    private int mFistPackageDistanceFrom0_2 = -1;//版本2的第一个包到0相差的序列长
    /**
     * Number of completed 256-frame laps, so the running index is this times 256 plus sequence
     * minus the first offset.
     */
    private int mGroup256Count2 = 0;

    /**
     * Counts packets from every newer version. It is compared against
     * mLastReceive0PackageCountIndex when deciding laps.
     */
    private int mTotalReceivePackageCount2;//版本2、3及250Hz设备收到的包总数

    /**
     * Marks ring slots holding a packet from the current lap. Gap requests read it, and in-order
     * packets clear the 20 slots ahead.
     */
    private boolean[] mCompletePackageDataBufferFlag2 = new boolean[REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE];
    /**
     * Ring slot of the latest in-order packet, which is the running index modulo 3000.
     */
    private int mCurrentPointerWriteIndex2;
    /**
     * Exception-capture centre for version 1 and for the newer versions. -1 means not fixed yet.
     */
    private int mCurrentPointerIndex1 = -1;
    private int mCurrentPointerIndex2 = -1;

    private List<CompletePackageData> mExceptionPackage1 = new ArrayList<CompletePackageData>();
    private List<CompletePackageData2> mExceptionPackage2 = new ArrayList<CompletePackageData2>();
    private List<CompletePackageOffestData2> mExceptionPackage3 = new ArrayList<CompletePackageOffestData2>();
    private List<CompletePackageData250Hz2> mExceptionPackage2_250hz = new ArrayList<CompletePackageData250Hz2>();
    /**
     * Ring buffers for the newer versions, indexed by running index modulo 3000. Resent packets
     * are written into their slots out of order.
     */
    private CompletePackageData2[] mCompletePackageDataBuffer2 = new CompletePackageData2[REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE];
    private CompletePackageData250Hz2[] completePackageData250Hz2s = new CompletePackageData250Hz2[REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE];
    private CompletePackageOffestData2[] mCompletePackageDataBuffer3 = new CompletePackageOffestData2[REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE];
    /**
     * Running index of the latest in-order packet, derived from laps and sequence. It drives
     * capture windows and timed collection.
     */
    private int mTotalPackageIndex2;

    private int mCatchExceptionPackageCount2;
    private int mCatchExceptionPackageCount1;
    /**
     * Seconds after the capture centre still to be collected. catchExceptionAction resets it to
     * total minus half.
     */
    private int mExceptionTimeExtraNeeded = 5;
    /**
     * Seconds before the centre to include. It shrinks to what is buffered when capture is armed
     * early.
     */
    private int mExceptionTimeHasCost = 5;
    /**
     * Size of each simulation package read from the asset file.
     */
    private int ATotalEffectiveDataLength = 128;
    /**
     * Start of a newer-version timed collection. -1 means it is fixed by the next packet.
     */
    private int mDigestDataBehindStartIndex = -1;
    /**
     * Absolute position of the first factory packet. -1 means not fixed yet. The stop threads
     * reset it after saving.
     */
    private int mFactoryCatchDataBehindStartIndexDistance = -1;
    /**
     * Factory capture lists. Positions must stay contiguous from 0 because packets are inserted
     * with add at an index.
     */
    private List<CompletePackageData> mFactoryCatchDataModeBehind = new ArrayList<CompletePackageData>();
    private List<CompletePackageData2> mFactoryCatchDataModeBehind2 = new ArrayList<CompletePackageData2>();
    private List<CompletePackageData250Hz2> mFactoryCatchDataModeBehind250HZ = new ArrayList<CompletePackageData250Hz2>();
    private List<CompletePackageOffestData2> mFactoryCatchDataModeBehind3 = new ArrayList<CompletePackageOffestData2>();
    private GifView imgloading;

    /**
     * Connects the forwarding sender and, if it reports a connection right away, sends the device
     * MAC and turns on frame forwarding. If it does not report one, isTuelageMode stays false and
     * frames are not forwarded.
     */
    public void startTuelageMode() {
        /**
         * 连接监护数据发送工具，连接成功后发送设备MAC
         */
        tutelageManager = EcgFrameSender.getInstance();
        tutelageManager.connect();

        tutelageManager.pause();
        Log.e("TAG", "startTuelageMode: " + tutelageManager.isConnected());
        if (tutelageManager.isConnected()) {
            tutelageManager.sendMacAddress(getRemoteDeviceMac());
            isTuelageMode = true;
        }

    }

    /**
     * Stops frame forwarding and releases the sender.
     */
    public void endTulageMode() {
        isTuelageMode = false;
        if (tutelageManager != null) {
            tutelageManager.release();
        }
    }

    /**
     * In simulation mode nothing is registered. The subclass is simply told a device is connected.
     */
    private void registerBluetoothReceiverSimulation() {
        connectedRemoteDevice();
    }

    /**
     * Tears the session down for its mode. In real-time mode it cancels captures, stops drawing,
     * resets sequence state, unregisters the receiver, ends and disconnects the device, and zeroes
     * the global version, so later packets match no branch. In simulation it stops the timer and
     * drains the handler.
     */
    public void destroyAction() {
        if (mRealTime_Simulation) {
            cancelCurrentCollectAction();
            mDigestFlag1 = false;
            if (mRealTimeHeartRatePackage != null && mRealTimeHeartRatePackage.size() != 0) {
                mRealTimeHeartRatePackage.clear();
            }
            mDigestFlag2 = false;
            mLastReceiveDataFrameSequence = -1;
            mGroup256Count2 = 0;
            if (mRealTimeHeartRatePackage2 != null && mRealTimeHeartRatePackage2.size() != 0) {
                mRealTimeHeartRatePackage2.clear();
            }
            if (AppBluetoothMsg.g_reviewActivity != null) {
                try {
                    // Unregistering a receiver that was never registered throws, so the exception
                    // is caught and only logged.
                    AppBluetoothMsg.g_reviewActivity.unregisterReceiver(mStateReceiver);
                } catch (Exception mException) {
                    Log.i("blb", "unregister receiver error");
                }
                AppBluetoothMsg.g_reviewActivity = null;
            }
            Log.v("destroyAction", "destroyAction()" + (AppBluetoothMsg.g_receiveDataFromDevice != null));
            // The end command goes out before the link is destroyed and disconnected, while it can
            // still be delivered.
            if (AppBluetoothMsg.g_receiveDataFromDevice != null) {
                AppBluetoothMsg.g_receiveDataFromDevice.sendEndCmdToDevice();
                AppBluetoothMsg.g_receiveDataFromDevice.destroy();
                AppBluetoothMsg.g_receiveDataFromDevice.disconnectDevice();
                AppBluetoothMsg.g_receiveDataFromDevice = null;
            }
            // With the version back at 0, no real-time branch accepts packets until a new
            // connection sets it again.
            AppBluetoothMsg.g_remoteDeviceVersion = 0;
            AppBluetoothMsg.g_remoteDeviceVersionrate = 0;
            AppBluetoothMsg.g_remoteDeviceVersionSourceString = "";
        } else {
            cancelCurrentCollectAction();
            mDigestFlagSimulation = false;
            try {
                // The task and timer are cancelled first so no new messages are posted. The queued
                // ones are removed next.
                mSimulationTimerTask.cancel();
            } catch (Exception mException) {
            } finally {
                mSimulationTimerTask = null;
            }
            try {
                mSimulationTimer.cancel();
            } catch (Exception mException) {
            } finally {
                mSimulationTimer = null;
            }
            /*
             * 移除消息队列
             */
            mHandlerDigestSimulation.removeMessages(DEAL_PACKAGE_DATA);
            // Drops any queued clear request as well as pending replay packets before the handler
            // reference is released.
            mHandlerDigestSimulation.removeMessages(DEAL_CLEAR_DATA);
            // After this the simulation handler is gone, so the timer must already be stopped.
            mHandlerDigestSimulation = null;
            if (mSimulationHeartRatePackage != null && mSimulationHeartRatePackage.size() != 0) {
                mSimulationHeartRatePackage.clear();
            }
        }
    }

    /**
     * 配置目标设备MAC列表，可为空
     */
    public void setTargetDeviceMacs(List<String> targetDeviceMacs) {
        // Ignored in simulation mode, where there is no device link.
        if (mRealTime_Simulation) {
            mReceiveDataFromDevice.setTargetMacs(targetDeviceMacs);
        }
    }


    /******************************************************* 异常值部分 *********************************************************/
    private boolean mCatchExceptionFlag1;
    /**
     * 是否开启准备截取异常值
     */
    private boolean mCatchExceptionFlag2;

    //开始定时采集，到达时长后保存并通知界面
    public void startDigestECGAction(String aimBinFileNamePrefix, int totalTime) {
        // Sets the shared total and prefix first, even when no flag is set, as in real-time mode
        // before the device version is known.
        mDigestTotalTime = totalTime;
        mTargetBinFileNamePrefix = aimBinFileNamePrefix;
        if (mRealTime_Simulation) {
            // Version 1 collects packets as they arrive. Versions 2, 3 and 4 share one flag and
            // copy from their ring arrays when done. An unknown version 0 starts nothing.
            if (AppBluetoothMsg.g_remoteDeviceVersion == 1) {
                mDigestCatchDataBehind1 = true;
            } else {
                if (AppBluetoothMsg.g_remoteDeviceVersion == 2 || AppBluetoothMsg.g_remoteDeviceVersion == 3 || AppBluetoothMsg.g_remoteDeviceVersion == 4) {
                    mDigestCatchDataBehind2 = true;
                }
            }
        } else {
            mDigestCatchDataBehindSimulation = true;
        }

    }
    /**
     * Stops timed collection and exception capture for the current mode and resets their counters,
     * pointers and lists. Factory capture is left running.
     */
    public void cancelCurrentCollectAction() {
        if (mRealTime_Simulation) {
            mDigestCatchDataBehind1 = false;
            if (mRealTimeHeartRatePackageBehind != null && mRealTimeHeartRatePackageBehind.size() != 0) {
                mRealTimeHeartRatePackageBehind.clear();
            }

            mDigestCatchDataBehind2 = false;
            // Resetting the start index makes a later collection measure from its own first
            // packet.
            mDigestDataBehindStartIndex = -1;
            if (mRealTimeHeartRatePackage2Behind != null && mRealTimeHeartRatePackage2Behind.size() != 0) {
                mRealTimeHeartRatePackage2Behind.clear();
            }
            if (mRealTimeHeartRatePackage3Behind != null && mRealTimeHeartRatePackage3Behind.size() != 0) {
                mRealTimeHeartRatePackage3Behind.clear();
            }
            if (mRealTimeHeartRatePackage250hzBehind != null && mRealTimeHeartRatePackage250hzBehind.size() != 0) {
                mRealTimeHeartRatePackage250hzBehind.clear();
            }
            //异常值区块
            mCatchExceptionFlag1 = false;
            mCatchExceptionPackageCount1 = 0;
            mCurrentPointerIndex1 = -1;
            if (mExceptionPackage1 != null && mExceptionPackage1.size() != 0) {
                mExceptionPackage1.clear();
            }
            //异常值区块
            mCatchExceptionFlag2 = false;
            mCatchExceptionPackageCount2 = 0;
            mCurrentPointerIndex2 = -1;
            if (mExceptionPackage2 != null && mExceptionPackage2.size() != 0) {
                mExceptionPackage2.clear();
            }
            if (mExceptionPackage3 != null && mExceptionPackage3.size() != 0) {
                mExceptionPackage3.clear();
            }
            if (mExceptionPackage2_250hz != null && mExceptionPackage2_250hz.size() != 0) {
                mExceptionPackage2_250hz.clear();
            }
        } else {
            mDigestCatchDataBehindSimulation = false;

            if (mListDataSetSimulation != null && mListDataSetSimulation.size() != 0) {
                mListDataSetSimulation.clear();
            }
            //异常值区块
            mCatchExceptionFlagSimulation = false;
            mCatchExceptionPackageSimulationCount = 0;
            mCurrentPointerSimulationIndex = -1;
            if (mExceptionPackageSimulation != null && mExceptionPackageSimulation.size() != 0) {
                mExceptionPackageSimulation.clear();
            }
        }
    }
    //开启出厂模式
    public int startFactoryModeCatchData(String targetBinFileNamePre) {
        // The prefix is set even in simulation mode, where factory capture is not supported and 0
        // is returned.
        mTargetBinFileNamePrefix = targetBinFileNamePre;
        if (mRealTime_Simulation) {
            if (AppBluetoothMsg.g_remoteDeviceVersion == 1) {
                mFactoryCatchDataModeBehind.clear();
                mFactoryCatchDataBehind1 = true;
                // Returns the current package count, so the caller knows where the factory
                // recording begins.
                return mReceiveTotalPackageIndex1;   //返回当前总包序号
            } else if (AppBluetoothMsg.g_remoteDeviceVersion == 2 || AppBluetoothMsg.g_remoteDeviceVersion == 3 || AppBluetoothMsg.g_remoteDeviceVersion == 4) {
                mFactoryCatchDataModeBehind2.clear();
                mFactoryCatchDataModeBehind3.clear();
                mFactoryCatchDataModeBehind250HZ.clear();
                mFactoryCatchDataBehindStartIndexDistance = -1;
                mFactoryCatchDataBehind2 = true;
                // Clears all three newer-version lists and the base position, so the first packet
                // after arming starts at list position 0.
                return mTotalPackageIndex2;   //返回当前总包序号
            }
        }
        return 0;
    }

    //结束出厂模式
    public void stopFactoryModeCatchData() {   //立即保存
        // Turns capture off and writes the collected list on a new thread. The lists are not
        // cleared here but on the next start.
        if (mRealTime_Simulation) {
            if (AppBluetoothMsg.g_remoteDeviceVersion == 1) {
                mFactoryCatchDataBehind1 = false;
                new Thread() {

                    @Override
                    public void run() {
                        super.run();
                        String aimFileName = mBluetoothTools.saveCompletePackageData(mFactoryCatchDataModeBehind, mTargetBinFileNamePrefix);

                        File mAddFile = new File(aimFileName);
                        if (!mAddFile.exists() || mAddFile.length() == 0) {//失败
                            binFileIsAlreadySave(false, null, null, 0);
                        } else {//成功
                            String fileName = mAddFile.getName();
                            String filePath = mAddFile.getAbsolutePath();
                            binFileIsAlreadySave(true, fileName, filePath, 0);
                        }

                    }
                }.start();

            } else if (AppBluetoothMsg.g_remoteDeviceVersion == 2) {
                // Sets drawing back on for the newer versions while saving the 2.0 list.
                mDigestFlag2 = true;
                mFactoryCatchDataBehind2 = false;
                new Thread() {

                    @Override
                    public void run() {
                        super.run();
                        String aimFileName = mBluetoothTools.saveCompletePackageData2(mFactoryCatchDataModeBehind2, mTargetBinFileNamePrefix);
                        File mAddFile = new File(aimFileName);
                        if (!mAddFile.exists() || mAddFile.length() == 0) {//失败
                            binFileIsAlreadySave(false, null, null, 0);
                        } else {//成功
                            String fileName = mAddFile.getName();
                            String filePath = mAddFile.getAbsolutePath();
                            binFileIsAlreadySave(true, fileName, filePath, 0);
                        }
                        // Reset after the write, so the next factory capture takes a new base
                        // position.
                        mFactoryCatchDataBehindStartIndexDistance = -1;
                    }
                }.start();

            } else if (AppBluetoothMsg.g_remoteDeviceVersion == 3) {
                mDigestFlag2 = true;
                mFactoryCatchDataBehind2 = false;
                new Thread() {

                    @Override
                    public void run() {
                        super.run();
                        String aimFileName = mBluetoothTools.saveCompletePackageData3(mFactoryCatchDataModeBehind3, mTargetBinFileNamePrefix, AppBluetoothMsg.g_remoteDeviceVersionrate);
                        File mAddFile = new File(aimFileName);
                        if (!mAddFile.exists() || mAddFile.length() == 0) {//失败
                            binFileIsAlreadySave(false, null, null, 0);
                        } else {//成功
                            String fileName = mAddFile.getName();
                            String filePath = mAddFile.getAbsolutePath();
                            binFileIsAlreadySave(true, fileName, filePath, 0);
                        }
                        mFactoryCatchDataBehindStartIndexDistance = -1;
                    }
                }.start();

            } else if (AppBluetoothMsg.g_remoteDeviceVersion == 4) {
                mDigestFlag2 = true;
                mFactoryCatchDataBehind2 = false;
                new Thread() {

                    @Override
                    public void run() {
                        super.run();
                        String aimFileName = mBluetoothTools.saveCompletePackageData250Hz2(mFactoryCatchDataModeBehind250HZ, mTargetBinFileNamePrefix);
                        File mAddFile = new File(aimFileName);
                        if (!mAddFile.exists() || mAddFile.length() == 0) {//失败
                            binFileIsAlreadySave(false, null, null, 0);
                        } else {//成功
                            String fileName = mAddFile.getName();
                            String filePath = mAddFile.getAbsolutePath();
                            binFileIsAlreadySave(true, fileName, filePath, 0);
                        }
                        mFactoryCatchDataBehindStartIndexDistance = -1;
                    }
                }.start();

            }
        }
    }

    public abstract void sendHolterCmdResult(boolean status);

    /**
     * Splits the total around the trigger moment: total 10 gives 5 s before and 5 s after. A total
     * of 7 gives 3 s before and 4 s after, because of integer division.
     */
    public void catchExceptionAction(String aimBinFileNamePrefix, int totalTime) {
        mDigestTotalTime = totalTime;
        mExceptionTimeHasCost = totalTime / 2;
        mExceptionTimeExtraNeeded = totalTime - mExceptionTimeHasCost;
        if (mRealTime_Simulation) {
            if (AppBluetoothMsg.g_remoteDeviceVersion == 1) {
                mTargetBinFileNamePrefix = aimBinFileNamePrefix;
                mCatchExceptionFlag1 = true;
                Log.i("blb", "-----blb run version 1");
            } else {
                if (AppBluetoothMsg.g_remoteDeviceVersion == 2 || AppBluetoothMsg.g_remoteDeviceVersion == 3 || AppBluetoothMsg.g_remoteDeviceVersion == 4) {
                    mTargetBinFileNamePrefix = aimBinFileNamePrefix;
                    mCatchExceptionFlag2 = true;
                }
            }
        } else {
            mTargetBinFileNamePrefix = aimBinFileNamePrefix;
            mCatchExceptionFlagSimulation = true;
        }
    }

    /**
     * Starts a two-step sequence: after 400 ms the end command is sent, and 400 ms later the
     * holter command with this person info. The result comes back through sendHolterCmdResult.
     */
    public void send24HoursCmdToDevice(PersonInfoFor24Hours personInfo) {
        mPersonInfoHolter = personInfo;
        mHandlerDrawView.sendEmptyMessageDelayed(SEND_END_CMD_TO_DEVICE_BEFORE_HOLTER, 400);
    }
    /**
     * Does nothing in simulation mode. In real-time mode the write result reaches
     * write24HoursCmdStatus in the link subclass.
     */
    private void sendHolterCmdToDevice(PersonInfoFor24Hours personInfo) {
        if (mRealTime_Simulation) {
            mReceiveDataFromDevice.send24HourCmdToDevice(personInfo);
            Log.i("blb", "---holter send holter cmd to deivce");
        }
    }


    public abstract void binFileIsAlreadySave(boolean is_save, String szFileName, String szSavePath, int is_exception_collect);

    /**
     * Reads the MAC from the link each time in real-time mode and caches it. Simulation returns an
     * empty string and leaves the cache untouched.
     */
    public String getRemoteDeviceMac() {
        if (mRealTime_Simulation) {
            mRemoteDeviceMac = mReceiveDataFromDevice.getTargetMac();
        } else {
            return "";
        }
        return mRemoteDeviceMac;
    }

    /**
     * Scans the decoded bytes for a fixed three-byte marker and returns true when the bytes nine
     * and ten places after it are at least 2 and at least 14. Values 2 and 14 pass, while 2 and 13
     * fail. A null string returns false.
     */
    public static boolean judgeCurrentDeviceSupportHolter(String version) {
        if (version == null) {
            return false;
        }
        Log.i("blb", "version msg:" + version);
        byte[] data = CompletePackageData.hexStringToByte(version);
        for (int i = 0; i < data.length - 3; i++) {
            if (data[i] == (byte) 170 && data[i + 1] == (byte) 85 && data[i + 2] == (byte) 134) {
                Log.i("blb", "---device version");
                // The bound check keeps the read at offset 10 in range. Java bytes are signed, so
                // stored values of 128 and above read as negative and fail the test.
                if (i + 10 < data.length && data[i + 9] >= 2 && data[i + 10] >= 14) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 生成用于补齐缺失帧的默认数据包
     */
    private CompletePackageData2 generateCustomPackageData(byte mFrameSequence) {
        // Builds a 266-byte filler packet for one sequence: a 6-byte header, 16 blocks of 16 fixed
        // bytes, then 4 tail bytes. The factory gap fill for 2.0 devices uses it for frames that
        // never arrived.
        byte[] data = new byte[TOTAL_DATA_LENGTH];
        //设置头数据
        data[0] = (byte) 0xAA;
        data[1] = (byte) 0x58;
        data[2] = mFrameSequence;
        // ByteBuffer is big-endian by default, so the length 16 comes out as bytes 0x00 and 0x10.
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.putShort((short) 16);
        bb.order(ByteOrder.BIG_ENDIAN);
        byte[] length = bb.array();
        data[3] = length[0];
        data[4] = length[1];
        // Header check byte is the XOR of the sequence and both length bytes: sequence 5 gives 5 ^
        // 0x00 ^ 0x10 = 0x15.
        data[5] = (byte) (data[2] ^ data[3] ^ data[4]);
        //循环设置8导联数据

        for (int i = 0; i < 16; i++) {
            // Block i starts at byte 6 + 16*i, so the 16 blocks fill bytes 6 to 261 and leave 262
            // to 265 for the tail.
            int tempIndex = i * 16 + 6;
            data[tempIndex] = (byte) (0x10);
            data[tempIndex + 1] = (byte) 0x00;
            data[tempIndex + 2] = (byte) 0x20;
            data[tempIndex + 3] = (byte) 0x00;
            data[tempIndex + 4] = (byte) 0x30;
            data[tempIndex + 5] = (byte) 0x00;
            data[tempIndex + 6] = (byte) 0x40;
            data[tempIndex + 7] = (byte) 0x00;
            data[tempIndex + 8] = (byte) 0x50;
            data[tempIndex + 9] = (byte) 0x00;
            data[tempIndex + 10] = (byte) 0x60;
            data[tempIndex + 11] = (byte) 0x00;
            data[tempIndex + 12] = (byte) 0x70;
            data[tempIndex + 13] = (byte) 0x00;
            data[tempIndex + 14] = (byte) 0x80;
            data[tempIndex + 15] = (byte) 0x00;
        }
        //设置包尾数据与异或校验
        data[TOTAL_DATA_LENGTH - 4] = (byte) 0x00;
        data[TOTAL_DATA_LENGTH - 3] = (byte) 0x04;
        // The checksum starts from byte 6 and XORs in bytes 7 to 263. Each block XORs to 0x80 and
        // sixteen of them cancel to 0, so with the 0x04 tail byte the result is 0x04 for every
        // sequence.
        data[TOTAL_DATA_LENGTH - 2] = data[PACKAGE_HEAD_LENGTH];
        data[TOTAL_DATA_LENGTH - 1] = (byte) 0xCB;
        for (int i = PACKAGE_HEAD_LENGTH + 1; i < TOTAL_DATA_LENGTH - 2; i++) {
            data[TOTAL_DATA_LENGTH - 2] ^= data[i];
        }
        return new CompletePackageData2(data);
    }

    /**
     * Total packet size and header size. 6 + 256 + 4 = 266.
     */
    private static final int TOTAL_DATA_LENGTH = 266;
    private static final int PACKAGE_HEAD_LENGTH = 6;

    /**
     * Reads the replay asset into 128-byte packages and caches them in mSimulationDataSetSource,
     * which is both filled and returned.
     */
    private List<EffectivePackageData> getDataFromAssets(Activity activity) {
        // Returns the cached list, so the asset is read only once per instance.
        if (mSimulationDataSetSource.size() != 0) {
            return mSimulationDataSetSource;
        }
        InputStream mInputStreamOrigin = null;
        try {
            String mFilePath = "heartSimulation.bin";
            mInputStreamOrigin = activity.getAssets().open(mFilePath);
        } catch (Exception e) {

        }
        try {
            // Sizes the buffer from available() and fills it with a single read call.
            byte in[] = new byte[mInputStreamOrigin.available()];
            mInputStreamOrigin.read(in);

            // Splits the data into whole 128-byte packages: 1000 bytes give 7 packages, and the
            // last 104 bytes are dropped.
            for (int i = 0; i < in.length / ATotalEffectiveDataLength; i++) {

                byte SingleTotalData[] = new byte[ATotalEffectiveDataLength];
                for (int j = 0; j < SingleTotalData.length; j++) {
                    //按固定长度拆分出单个数据包
                    SingleTotalData[j] = in[ATotalEffectiveDataLength * i + j];
                }
                EffectivePackageData data1 = new EffectivePackageData(SingleTotalData);
                mSimulationDataSetSource.add(data1);
            }
            mInputStreamOrigin.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mSimulationDataSetSource;
    }

    /**
     * 延时发送Holter相关指令
     */
    private Handler mHandlerDrawView = new Handler() {
        // Runs the delayed holter steps on the looper of the constructing thread, spacing the end
        // and holter commands 400 ms apart.
        @Override
        public void handleMessage(Message mMessage) {
            super.handleMessage(mMessage);

            if (mMessage.what == SAVE_HEART_RATE_DATA) {

            } else if (mMessage.what == SEND_END_CMD_TO_DEVICE_BEFORE_HOLTER) {
                // The end command goes first, then the holter command is scheduled, so the device
                // receives them in that order.
                sendEndCMDToDevice();
                mHandlerDrawView.sendEmptyMessageDelayed(SEND_HOLTER_CMD_TO_DEVICE, 400);

            } else if (mMessage.what == SEND_HOLTER_CMD_TO_DEVICE) {
                // Uses the person info stored by send24HoursCmdToDevice. A second call within the
                // delay replaces it before it is sent.
                sendHolterCmdToDevice(mPersonInfoHolter);

            }
        }
    };
}
