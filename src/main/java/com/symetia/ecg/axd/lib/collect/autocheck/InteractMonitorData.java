/*
 * Runs an ECG acquisition session for an abstract UI layer. In real-time mode it connects to a
 * Bluetooth device through ReceiveDataFromDevice and digests each incoming package on a
 * main-looper handler. In simulation mode a timer replays 128-byte chunks from an asset file
 * through a second handler. Each package is filtered and its power and lead status reported; it
 * can also be forwarded through EcgFrameSender, split into single samples for HeartRateDetector,
 * and kept in a 3000-slot ring so timed, exception and factory captures can be written to files on
 * worker threads. startSearch must run before any package is digested, and destroyAction tears
 * down receivers, timers and the device link.
 */
package com.symetia.ecg.axd.lib.collect.autocheck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData;
import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData2;
import com.symetia.ecg.axd.lib.collect.bean.ErrorReceiveData;
import com.symetia.ecg.axd.lib.collect.bean.PersonInfoFor24Hours;
import com.symetia.ecg.axd.lib.collect.btConnectBridge.BluetoothIBridgeDevice;
import com.symetia.ecg.axd.lib.collect.btTools.AppBluetoothMsg;
import com.symetia.ecg.axd.lib.collect.btTools.BluetoothTools;
import com.symetia.ecg.axd.lib.collect.frame.EcgFrameSender;
import com.symetia.ecg.axd.lib.collect.otherTools.ActionFlagHolder;
import com.symetia.ecg.axd.lib.playback.bean.EffectivePackageData;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.utils.FileSaveUtils;
import heartrate.tools.HeartRateDetector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds three parallel pipelines, each with its own ring, timed-capture and exception-capture
 * state. Version 1 and version 2 are chosen per package by AppBluetoothMsg.g_remoteDeviceVersion,
 * and the third is used in simulation mode. Several lists, flags and the real-time handler are
 * static, so every instance shares them and the most recent constructor rebinds them.
 */
public abstract class InteractMonitorData {
	private ReceiveDataFromDevice mReceiveDataFromDevice;

	private ViewGroup mRootView;
	private TextView mCountDown;

	private String mTargetBinFileNamePrefix;
	private boolean mDigestFlagSimulation;
	// 模拟模式
	private List<EffectivePackageData> mSimulationDataSetSource = new ArrayList<EffectivePackageData>();
	private TimerTask mSimulationTimerTask;
	private Timer mSimulationTimer;
	/**
	 * Position of the next source chunk the simulation timer posts; reset to 0 once it reaches the
	 * end of the source list.
	 */
	private int mSimulationDataIndex;
	private Handler mHandlerDigestSimulation;
	/**
	 * Running count of simulated packages; each package is stored at this value modulo 3000 and
	 * then the count is incremented.
	 */
	private int mReceiveTotalPackageIndexSimulation;

	/**
	 * Packages gathered for a timed simulation recording; saved once its size divided by 64
	 * reaches mDigestTotalTime, e.g. 960 packages for 15 seconds.
	 */
	private List<EffectivePackageData> mListDataSetSimulation = new ArrayList<EffectivePackageData>();
	private boolean mDigestCatchDataBehindSimulation;
	/**
	 * Capture length in seconds, shared by timed and exception captures; overwritten by
	 * startDigestECGAction and catchExceptionAction.
	 */
	private int mDigestTotalTime = 15;
	// 模拟模式 end

	private boolean mRealTime_Simulation;

	private final static int SAVE_HEART_RATE_DATA = 103;

	/**
	 * Token fetched from ActionFlagHolder on each startSearch and handed to startBTSearch.
	 */
	private int mDisconnectedRandomInt;
	// 模拟模式

	private List<EffectivePackageData> mSimulationHeartRatePackage = new ArrayList<EffectivePackageData>();
	/**
	 * Simulation package index at which an exception capture was armed; -1 means the window has
	 * not been fixed yet.
	 */
	private int mCurrentPointerSimulationIndex = -1;
	private boolean mCatchExceptionFlagSimulation;
	private List<EffectivePackageData> mExceptionPackageSimulation = new ArrayList<EffectivePackageData>();
	private int mCatchExceptionPackageSimulationCount;
	// 模拟模式 end

	private static List<CompletePackageData> mRealTimeHeartRatePackage = new ArrayList<CompletePackageData>();
	private static List<CompletePackageData2> mRealTimeHeartRatePackage2 = new ArrayList<CompletePackageData2>();
	/**
	 * Lead count passed to filterRealTime and used to rebuild the two-dimensional sample array
	 * after filtering.
	 */
	private static int LEAD_COUNT = 8;
	/**
	 * Gates version 1 digestion (mDigestFlag2 does the same for version 2); set by startSearch and
	 * cleared by destroyAction, so packages arriving before a search are dropped.
	 */
	private static boolean mDigestFlag1;
	private static boolean mDigestFlag2;
	/**
	 * Message code for version 1 packages on the real-time handler and for every package on the
	 * simulation handler.
	 */
	public static final int DEAL_PACKAGE_DATA = 611;

	public static final int DEAL_PACKAGE_DATA2 = 613;

	/**
	 * Both handlers accept this code and take no action on it.
	 */
	public static int DEAL_CLEAR_DATA = 701;
	/**
	 * Ring capacity: at 32 packages per second it holds 93.75 seconds, so a capture window longer
	 * than that would read slots already overwritten.
	 */
	private static final int REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE = 3000;
	/**
	 * Packages accumulated for a version 1 timed recording; cleared by the save thread after
	 * writing.
	 */
	private static List<CompletePackageData> mRealTimeHeartRatePackageBehind = new ArrayList<CompletePackageData>();
	private static List<CompletePackageData2> mRealTimeHeartRatePackage2Behind = new ArrayList<CompletePackageData2>();
	private boolean mDigestCatchDataBehind1;
	private boolean mCatchExceptionFlag1;
	private List<CompletePackageData> mExceptionPackage1 = new ArrayList<CompletePackageData>();
	/**
	 * Version 1 package index at which an exception capture was armed; -1 until the next package
	 * after arming fixes it.
	 */
	private int mCurrentPointerIndex1 = -1;
	/**
	 * Version 1 running package count; each package uses this value for its ring slot and capture
	 * arithmetic before it is incremented.
	 */
	private int mReceiveTotalPackageIndex1;
	private int mCatchExceptionPackageCount1;
	/**
	 * While true, every version 1 package is appended to mFactoryCatchDataModeBehind until
	 * stopFactoryModeCatchData saves it.
	 */
	private boolean mFactoryCatchDataBehind1;
	private List<CompletePackageData> mFactoryCatchDataModeBehind = new ArrayList<CompletePackageData>();
	private boolean mDigestCatchDataBehind2;
	private boolean mCatchExceptionFlag2;
	private int mCatchExceptionPackageCount2;
	private List<CompletePackageData2> mExceptionPackage2 = new ArrayList<CompletePackageData2>();
	private int mCurrentPointerIndex2 = -1;
	private boolean mFactoryCatchDataBehind2;
	/**
	 * Absolute index (laps * 256 + sequence) of the first package of a version 2 factory capture;
	 * list positions are measured from it, and -1 means no package yet.
	 */
	private int mFactoryCatchDataBehindStartIndexDistance = -1;

	/**
	 * Version 2 factory capture, positioned by absolute index so gaps can hold generated
	 * placeholders that later retransmissions replace.
	 */
	private List<CompletePackageData2> mFactoryCatchDataModeBehind2 = new ArrayList<CompletePackageData2>();
	/**
	 * Version 2 ring indexed by absolute package index modulo 3000; unlike version 1 it is written
	 * by position, so retransmitted packages land in their own slot.
	 */
	private CompletePackageData2[] mCompletePackageDataBuffer2 = new CompletePackageData2[3000];
	/**
	 * Marks which version 2 ring slots hold a package for the current pass; gap detection reads
	 * these flags.
	 */
	private boolean[] mCompletePackageDataBufferFlag2 = new boolean[3000];
	private int mCurrentPointerWriteIndex2;
	/**
	 * Packages per second used to convert counts into seconds in real-time mode; simulation
	 * divides by twice this value.
	 */
	private int mPackageCountPerSecond = 32;

	/**
	 * Value of mTotalReceivePackageCount2 when sequence 0 last arrived; lap detection compares
	 * against it.
	 */
	private int mLastReceive0PackageCountIndex;
	/**
	 * Sequence number of the first version 2 package, subtracted so absolute indices start at 0.
	 */
	private int mFistPackageDistanceFrom0_2 = -1;
	/**
	 * Absolute index of the latest in-order version 2 package: laps * 256 + sequence - first
	 * sequence.
	 */
	private int mTotalPackageIndex2;
	/**
	 * Number of times the one-byte frame sequence has wrapped past 255, reset by startSearch and
	 * destroyAction.
	 */
	private int mGroup256Count2 = 0;
	/**
	 * Count of every version 2 package handled, including retransmissions, used only for lap
	 * detection.
	 */
	private int mTotalReceivePackageCount2;

	/**
	 * Absolute index where a version 2 timed recording began; -1 until the first package after
	 * startDigestECGAction.
	 */
	private int mDigestDataBehindStartIndex = -1;

	private LayoutInflater mLayoutInflater;

	private static BluetoothTools mBluetoothTools;
	private PersonInfoFor24Hours mPersonInfoHolter;

	private String mRemoteDeviceMac;

	/**
	 * Seconds kept before the trigger of an exception capture; mExceptionTimeExtraNeeded is the
	 * seconds kept after it. Both default to 5 and are recomputed by catchExceptionAction.
	 */
	private int mExceptionTimeHasCost = 5;
	private int mExceptionTimeExtraNeeded = 5;
	private HeartRateDetector mCalculateHeartRate4Leads;
	private final static int CAL_HEART_RATE_SIGNAL = 301;
	/**
	 * Public and static, so packages can be posted to it from elsewhere using DEAL_PACKAGE_DATA or
	 * DEAL_PACKAGE_DATA2.
	 */
	public static Handler mHandlerDigestRealTime;
	/**
	 * Last reported power and lead-off status; simulation fixes them at 4 and all zeros.
	 */
	private static int mPowerStatus;
	private static int[] mLeadFallStatus;

	private final static int GET_SOCKET_SUCCESSFUL = 0;
	private final static int GET_SOCKET_FAILED = 1;

	private EcgFrameSender tutelageManager;
	/**
	 * Sequence of the last in-order version 2 package; -1 makes the next package start a fresh
	 * index base.
	 */
	private int mLastReceiveDataFrameSequence = -1;
	/**
	 * Bytes per replay chunk; trailing bytes of the asset that do not fill a whole chunk are
	 * ignored.
	 */
	private int ATotalEffectiveDataLength = 128;

	/**
	 * Created without a looper argument, so it runs on the looper of the thread that constructs
	 * this object and receives one sample per message.
	 */
	private Handler mHandleCalHeartRate = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CAL_HEART_RATE_SIGNAL:
				// A 4x1 array holding one sample of four filtered leads, built by the digest
				// handlers.
				short[][] daub = (short[][]) msg.obj;
				// The detector accumulates samples across calls and returns null until it has a
				// result.
				int[] result = mCalculateHeartRate4Leads.processSample(daub);
				if (result != null) {
					Log.v("heart:--", result[0] + "");

					// result[1] is treated as the rate for the callback, forwarding and alarm;
					// result[0] is only logged.
					heartRateChangeCallBack(result[1]);
					if (tutelageManager != null)
						tutelageManager.sendParameter(result[1]);
					// Command 2 is sent only when the rate is outside 45..100 and more than 60
					// seconds have passed since the last one, e.g. rate 120 at t=0 sends, 130 at
					// t=30 s does not, 130 at t=61 s sends again.
					if (tutelageManager != null && (result[1] > 100 || result[1] < 45)) {
						if (System.currentTimeMillis() - lastAlarmTime > 60 * 1000) {
							lastAlarmTime = System.currentTimeMillis();
							tutelageManager.sendCommand(2);
						}
					}
				}

				break;

			default:
				break;
			}
		}

	};

	private Activity activity;
	FileSaveUtils fileSaveUtils;

	/**
	 * @param realTime_Simulation
	 * 实时模式为 true，模拟模式为 false
	 */
	@SuppressLint("HandlerLeak")
	public InteractMonitorData(Activity activity, int viewId, boolean realTime_Simulation, int rootView, int filterType,String model,List<String> targetMacs, int dependpopupwin) {
		// Both modes set up everything before returning: real-time mode configures filters, the
		// device object, the listener, the broadcast receiver and the digest handler; simulation
		// mode loads the asset and starts the replay timer.
		mRealTime_Simulation = realTime_Simulation;
		mBluetoothTools = BluetoothTools.getBluetoothToolsInstance();
		mLeadFallStatus = new int[8];
		mLayoutInflater = LayoutInflater.from(activity);
		mRootView = (ViewGroup) activity.findViewById(rootView);
		this.dependpopupwin = this.dependpopupwin;
		final ViewGroup drawGroupView12Leads = (ViewGroup) activity.findViewById(viewId);
		mCalculateHeartRate4Leads = new HeartRateDetector();
		if (mRealTime_Simulation) {

			AppBluetoothMsg.g_reviewActivity = activity;
			// Filters are configured on the shared BluetoothTools before any package reaches
			// filterRealTime.
			mBluetoothTools.setBaseFilter(true);
			mBluetoothTools.setMuscleFilter(filterType);
			mBluetoothTools.setFreFilter(true);
			// Anonymous subclass that routes the holter command result to sendHolterCmdResult.
			mReceiveDataFromDevice = new ReceiveDataFromDevice(activity) {

				// 搜索
				@Override
				public boolean startBTSearch(int disconnectedRandomInt) {
					return super.startBTSearch(disconnectedRandomInt);
				}

				@Override
				public void write24HoursCmdStatus(boolean isSuccess) {
					Log.i("blb", "holter write 24 hours cmd's result's status:" + isSuccess);
					sendHolterCmdResult(isSuccess);
				}
			};

			// Published globally so destroyAction can stop this device through AppBluetoothMsg.
			AppBluetoothMsg.g_receiveDataFromDevice1 = mReceiveDataFromDevice;

			mReceiveDataFromDevice.setModel(model);

			if (targetMacs != null) {
				mReceiveDataFromDevice.setTargetMacs(targetMacs);
			}
			// Connection outcomes map to discoveryFinish codes: 0 when discovery ends connected, 1
			// for a failed connect or discovery without a connection.
			mReceiveDataFromDevice.setConnectedResultListener(new ReceiveDataFromDevice.ConnectedResultListener() {

				@Override
				public void conncetSuc() {
					Toast.makeText(activity.getApplication(), "连接成功", Toast.LENGTH_SHORT).show();
					// The MAC is refreshed before connectedRemoteDevice so the subclass can read
					// it there.
					getRemoteDeviceMac();
					connectedRemoteDevice();
				}

				@Override
				public void connectFail() {
					discoveryFinish(1);
				}

				@Override
				public void discoverFinished(boolean isConnected) {
					Log.v("BLEBLE", "isconnected===" + isConnected);
					if (isConnected) {
						discoveryFinish(0);
					} else {
						discoveryFinish(1);
					}
				}

				@Override
				public void getVersionFail() {
					Log.e("bt", "SEND_RESULT_VERSION_FAIL");
					getVersionFailed();
				}
			});

			registerBluetoothReceiver(activity);

			mListErrorData = new ArrayList<ErrorReceiveData>();
			// Bound to the main looper, so all packet-state updates happen on the UI thread; only
			// file saving runs on worker threads.
			mHandlerDigestRealTime = new Handler(activity.getMainLooper()) {
				@SuppressLint("SdCardPath")
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					if (msg.what == DEAL_PACKAGE_DATA) {
						// Packages are dropped unless the detected device version is 1 and
						// digestion is enabled.
						if (AppBluetoothMsg.g_remoteDeviceVersion == 1) {
							if (mDigestFlag1) {
								int arg1 = msg.arg1;
								// arg1 0 carries a package and 408 an error record; any other
								// value is ignored.
								if (arg1 == 0) {

									CompletePackageData completePackageData = (CompletePackageData) msg.obj;
									short[][] dataFromPackage = completePackageData.getDataFromPackage();
									// The filtered copy feeds only lead status and heart rate; the
									// ring and captures store the unfiltered package.
									short[] oneDimenArray = completePackageData
											.transformTwoDimensArrayToOneDimenArray(dataFromPackage);
									short[][] filteredData = completePackageData
											.transformOneDimenArrayToTwoDimensArray(mBluetoothTools.filterRealTime(oneDimenArray, LEAD_COUNT));

									mLeadFallStatus = completePackageData.getLeadStatus();
									mPowerStatus = completePackageData.getPower();

									refreshPower_LeadFall(mPowerStatus, mLeadFallStatus);

									Log.i("lyj", "--------filter result:" + filteredData.length);
									// Forwarding needs tutelage mode enabled and an active sender
									// connection.
									if (isTuelageMode && tutelageManager != null && tutelageManager.isConnected()) {
										short[][] sourceData = completePackageData.getDataFromPackage();
										completePackageData.get12LeadsDataFromSourceArray(sourceData);
										byte[] dataBuffer12Leads = BluetoothTools.get12LeadDataByteArray(sourceData);
										tutelageManager.sendFrame(dataBuffer12Leads);
									}
									// While the ring is filling, index % 3000 equals the list
									// size, so add appends; after 3000 entries set overwrites the
									// oldest slot, e.g. index 3005 goes to slot 5.
									if (mReceiveTotalPackageIndex1 % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE < mRealTimeHeartRatePackage.size()) {
										mRealTimeHeartRatePackage.set(
												mReceiveTotalPackageIndex1 % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE,
												completePackageData);
									} else {
										mRealTimeHeartRatePackage.add(
												mReceiveTotalPackageIndex1 % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE,
												completePackageData);
									}
									totalPackageIndex(mReceiveTotalPackageIndex1);
									// Remaining seconds are total - size / 32, e.g. 15 s with 200
									// packages gives 15 - 6 = 9. The capture stops when 480
									// packages are held.
									if (mDigestCatchDataBehind1) {
										mRealTimeHeartRatePackageBehind.add(completePackageData);
										refreshExtraLeftTime(mDigestTotalTime - mRealTimeHeartRatePackageBehind.size()
												/ mPackageCountPerSecond);

										if (mDigestTotalTime
												- mRealTimeHeartRatePackageBehind
														.size()
												/ mPackageCountPerSecond <= 0) {
											mDigestCatchDataBehind1 = false;
											// Saving runs off the main thread; the accumulator is
											// cleared only after the file is written.
											new Thread() {
												@Override
												public void run() {
													super.run();
													String saveToFile12Leads = mBluetoothTools
															.saveCompletePackageData(mRealTimeHeartRatePackageBehind,
																	mTargetBinFileNamePrefix);

													mRealTimeHeartRatePackageBehind.clear();

													File finalBinFile = new File(saveToFile12Leads);
													// Success means a non-empty file exists at the
													// returned path; part 0 marks a timed recording.
													if (finalBinFile.exists() && finalBinFile.length() != 0) {
														binFileIsAlreadySave(true, finalBinFile.getName(),
																finalBinFile.getAbsolutePath(), 0);

													} else {
														binFileIsAlreadySave(false, null, null, 0);
													}

												}
											}.start();
										}
									}

									if (mCatchExceptionFlag1) {
										// -------------------------save
										// exception pakcage
										if (mCurrentPointerIndex1 == -1) {
											mCurrentPointerIndex1 = mReceiveTotalPackageIndex1;
											if (mReceiveTotalPackageIndex1 >= mPackageCountPerSecond
													* mExceptionTimeHasCost) {
												mExceptionTimeExtraNeeded = mDigestTotalTime - mExceptionTimeHasCost;
											} else {
												mExceptionTimeHasCost = mReceiveTotalPackageIndex1
														/ mPackageCountPerSecond;
												mExceptionTimeExtraNeeded = mDigestTotalTime
														- mReceiveTotalPackageIndex1 / mPackageCountPerSecond;

											}
										}

										// Countdown is seconds after the trigger minus seconds
										// already received after it.
										refreshExtraLeftTime(mExceptionTimeExtraNeeded - mCatchExceptionPackageCount1
												/ mPackageCountPerSecond);
										// The window closes once Extra * 32 packages have arrived
										// past the trigger index.
										if (mReceiveTotalPackageIndex1 >= (mCurrentPointerIndex1
												+ mExceptionTimeExtraNeeded * mPackageCountPerSecond)) {
											Log.i("blb", "-----blb try to save data");
											mCatchExceptionFlag1 = false;
											try {
												// join keeps the handler waiting until the file is
												// written, so the ring is not overwritten during the
												// copy and the reset state is in place before the
												// next package.
												Thread thread = new Thread() {
													@Override
													public void run() {
														super.run();
														mExceptionPackage1.clear();
														// Copies from trigger - before * 32 up to trigger +
														// after * 32, e.g. trigger 1000 with 7 and 8 s reads
														// indices 776..1255 (480 packages) via modulo 3000.
														for (int i = mCurrentPointerIndex1 - mExceptionTimeHasCost * mPackageCountPerSecond; i < mCurrentPointerIndex1
																+ mExceptionTimeExtraNeeded * mPackageCountPerSecond; i++) {
															mExceptionPackage1.add(mRealTimeHeartRatePackage.get(i
																	% REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE));
														}
														String saveToFile12LeadsByParsedData = mBluetoothTools
																.saveToFile12Leads(mTargetBinFileNamePrefix,
																		mExceptionPackage1);
														Log.i("blb", "----blb save data");

														File finalBinFile2 = new File(
																saveToFile12LeadsByParsedData);
														if (finalBinFile2.exists() && finalBinFile2.length() != 0) {
															binFileIsAlreadySave(true, finalBinFile2.getName(),
																	finalBinFile2.getAbsolutePath(), 1);
														} else {
															binFileIsAlreadySave(false, null, null, 1);
														}

														Log.i("blb", "-----blb save handler");
														// Reset so the next arming recomputes the window
														// from scratch.
														mCatchExceptionPackageCount1 = 0;
														mExceptionPackage1.clear();
														mCurrentPointerIndex1 = -1;
													}
												};
												thread.start();
												thread.join();
											} catch (InterruptedException e) {
												Log.i("blb", "----blb thread join exception");
												e.printStackTrace();
											}
										}
										// Counts packages after the trigger only while the capture
										// is still open.
										if (mCatchExceptionFlag1) {
											mCatchExceptionPackageCount1++;
										}
									}

									if (mFactoryCatchDataBehind1) {
										mFactoryCatchDataModeBehind.add(completePackageData);
									}

									// Incremented last so every step above used this package's own
									// index.
									mReceiveTotalPackageIndex1++;

									// When the setting is "0", each sample point takes leads 0, 1,
									// 3 and 6 of the filtered data into a 4x1 array, and one
									// message is posted per point.
									if ("0".equalsIgnoreCase(ECGGlobalSettings.getCalEcgHR())) {
										for (int pointIndex = 0; pointIndex < dataFromPackage[0].length; pointIndex++) {
											short[][] cacheAtomData = new short[4][1];
											cacheAtomData[0][0] = filteredData[0][pointIndex];
											cacheAtomData[1][0] = filteredData[1][pointIndex];
											cacheAtomData[2][0] = filteredData[3][pointIndex];
											cacheAtomData[3][0] = filteredData[6][pointIndex];
											Message msgCal = mHandleCalHeartRate.obtainMessage();
											msgCal.obj = cacheAtomData;
											msgCal.what = CAL_HEART_RATE_SIGNAL;
											mHandleCalHeartRate.sendMessage(msgCal);
										}
									}


									// Called once per digested package, not just on the first.
									connectedSuccess();


								} else if (arg1 == 408) {

									ErrorReceiveData temp = (ErrorReceiveData) msg.obj;
									// Records the running package count at the moment the error
									// arrived, marking where in the package stream it happened.
									temp.setErrorIndex(mReceiveTotalPackageIndex1);
									mListErrorData.add(temp);

								}
							}
						}
					} else if (msg.what == DEAL_CLEAR_DATA) {
					} else if (msg.what == DEAL_PACKAGE_DATA2) {
						// Version 2 packages carry a one-byte frame sequence, which lets this path
						// reorder, acknowledge and gap-fill packages.
						if (AppBluetoothMsg.g_remoteDeviceVersion == 2) {
							Log.i("blb", "----receive data from remote device 2.0");
							if (mDigestFlag2) {
								CompletePackageData2 completePackageData2 = (CompletePackageData2) msg.obj;

								short[][] dataFromPackage = completePackageData2.getDataFromPackage();
								short[] oneDimenArray = completePackageData2
										.transformTwoDimensArrayToOneDimenArray(dataFromPackage);
								short[][] filteredData = completePackageData2
										.transformOneDimenArrayToTwoDimensArray(mBluetoothTools.filterRealTime(oneDimenArray, LEAD_COUNT));
								mLeadFallStatus = completePackageData2.getLeadStatus();
								mPowerStatus = completePackageData2.getPower();

								refreshPower_LeadFall(mPowerStatus, mLeadFallStatus);
								Log.i("lyj", "--------filter result:" + filteredData.length);

								// Counted before ordering, so retransmitted packages also advance
								// the lap-detection counter.
								mTotalReceivePackageCount2 += 1;

								if ("0".equalsIgnoreCase(ECGGlobalSettings.getCalEcgHR())) {
									for (int pointIndex = 0; pointIndex < dataFromPackage[0].length; pointIndex++) {
										short[][] cacheAtomData = new short[4][1];
										cacheAtomData[0][0] = filteredData[0][pointIndex];
										cacheAtomData[1][0] = filteredData[1][pointIndex];
										cacheAtomData[2][0] = filteredData[3][pointIndex];
										cacheAtomData[3][0] = filteredData[6][pointIndex];
										Message msgCal = mHandleCalHeartRate.obtainMessage();
										msgCal.obj = cacheAtomData;
										msgCal.what = CAL_HEART_RATE_SIGNAL;
										mHandleCalHeartRate.sendMessage(msgCal);
									}
								}
								int frame_sequence = completePackageData2.getFrameSequence();
								short[][] sourceData = completePackageData2.getDataFromPackage();
								byte[] dataBuffer12Leads = BluetoothTools
										.get12LeadDataByteArray(sourceData);
								// Raw lead bytes and sequence reach the subclass for every
								// package, including retransmissions.
								recieveData(dataBuffer12Leads, frame_sequence);

								// The first package after a reset defines sequence-to-index
								// mapping: its sequence becomes the base, so its absolute index
								// and ring slot are 0.
								if (mLastReceiveDataFrameSequence == -1) {
									mLastReceiveDataFrameSequence = frame_sequence;

									mFistPackageDistanceFrom0_2 = frame_sequence;

									mTotalPackageIndex2 = mGroup256Count2 * 256 + frame_sequence
											- mFistPackageDistanceFrom0_2;

									mCurrentPointerWriteIndex2 = mTotalPackageIndex2
											% REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE;

									mCompletePackageDataBufferFlag2[mCurrentPointerWriteIndex2] = true;
									mCompletePackageDataBuffer2[mCurrentPointerWriteIndex2] = completePackageData2;

									totalPackageIndex(mTotalPackageIndex2);

									if (mFactoryCatchDataBehind2) {
										if (mFactoryCatchDataBehindStartIndexDistance == -1) {
											mFactoryCatchDataBehindStartIndexDistance = mGroup256Count2 * 256
													+ frame_sequence;
										}
										mFactoryCatchDataModeBehind2.add(mGroup256Count2 * 256 + frame_sequence
												- mFactoryCatchDataBehindStartIndexDistance, completePackageData2);
									}
								} else {

									// Sequence 0 starts a new lap only if at least 230 packages
									// arrived since the previous 0, so a repeated or retransmitted
									// 0 cannot add a second lap.
									if (frame_sequence == 0) {
										// 一个完整的周期循环256，

										if (mGroup256Count2 >= 1) {
											if ((mTotalReceivePackageCount2 - mLastReceive0PackageCountIndex) >= 230) {
												mGroup256Count2 += 1;
											}
										} else {
											// The first lap started at the first sequence, so that
											// offset is added. For example, with first sequence
											// 100, the 0 arrives as the 157th package, and 157 +
											// 100 - 0 = 257 ≥ 230.
											if ((mTotalReceivePackageCount2 + mFistPackageDistanceFrom0_2
													- mLastReceive0PackageCountIndex) >= 230) {
												mGroup256Count2 += 1;
											}
										}

										mLastReceive0PackageCountIndex = mTotalReceivePackageCount2;
									}

									// A sequence 1 to 19 ahead of the last in-order one (modulo
									// 256) counts as forward progress, e.g. last 250 and sequence
									// 3 is 9 ahead. Anything else, including a repeat or a jump of
									// 20 or more, is taken as a resent lost package.
									if ((frame_sequence != (mLastReceiveDataFrameSequence + 1) % 256)
											&& (frame_sequence != (mLastReceiveDataFrameSequence + 2) % 256)
											&& (frame_sequence != (mLastReceiveDataFrameSequence + 3) % 256)
											&& (frame_sequence != (mLastReceiveDataFrameSequence + 4) % 256)
											&& (frame_sequence != (mLastReceiveDataFrameSequence + 5) % 256)
											&& (frame_sequence != (mLastReceiveDataFrameSequence + 6) % 256)
											&& (frame_sequence != (mLastReceiveDataFrameSequence + 7) % 256)
											&& (frame_sequence != (mLastReceiveDataFrameSequence + 8) % 256)
											&& (frame_sequence != (mLastReceiveDataFrameSequence + 9) % 256)
											&& (frame_sequence != (mLastReceiveDataFrameSequence + 10) % 256)
											&& (frame_sequence != (mLastReceiveDataFrameSequence + 11) % 256)
											&& (frame_sequence != (mLastReceiveDataFrameSequence + 12) % 256)
											&& (frame_sequence != (mLastReceiveDataFrameSequence + 13) % 256)
											&& (frame_sequence != (mLastReceiveDataFrameSequence + 14) % 256)
											&& (frame_sequence != (mLastReceiveDataFrameSequence + 15) % 256)
											&& (frame_sequence != (mLastReceiveDataFrameSequence + 16) % 256)
											&& (frame_sequence != (mLastReceiveDataFrameSequence + 17) % 256)
											&& (frame_sequence != (mLastReceiveDataFrameSequence + 18) % 256)
											&& (frame_sequence != (mLastReceiveDataFrameSequence + 19) % 256)) {
										// A resent package is placed at its slot using the current
										// lap count; the in-order sequence and index are left
										// unchanged.
										int indexInsert = (mGroup256Count2 * 256 + frame_sequence
												- mFistPackageDistanceFrom0_2)
												% REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE;

										mCompletePackageDataBufferFlag2[indexInsert] = true;
										mCompletePackageDataBuffer2[indexInsert] = completePackageData2;

										// Resent packages are acknowledged with flag true; the
										// sequence is reduced to 0..255 before the byte cast.
										mReceiveDataFromDevice.notifyLostPackageStatusToDevice(
												(byte) ((frame_sequence + 256) % 256), true);

										Log.i("blb", "lost information: get lost data from device, sequence:"
												+ (byte) frame_sequence + ", insert index:" + indexInsert);

										if (mFactoryCatchDataBehind2) {
											// Replaces the placeholder generated for this position
											// when the gap was first seen.
											mFactoryCatchDataModeBehind2.set(mGroup256Count2 * 256 + frame_sequence
													- mFactoryCatchDataBehindStartIndexDistance, completePackageData2);
										}
									} else {
										// In-order path: advance the absolute index and write the
										// ring slot.
										mTotalPackageIndex2 = mGroup256Count2 * 256 + frame_sequence
												- mFistPackageDistanceFrom0_2;

										mCurrentPointerWriteIndex2 = mTotalPackageIndex2
												% REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE;

										mCompletePackageDataBufferFlag2[mCurrentPointerWriteIndex2] = true;
										mCompletePackageDataBuffer2[mCurrentPointerWriteIndex2] = completePackageData2;

										// Once 20 packages exist, the 20 slots ahead are unflagged
										// so data from 3000 packages ago is not mistaken for
										// present. The 20 slots behind are checked, and each
										// missing one is reported with flag false. For example,
										// index 500 at sequence 244 clears 501..520 and checks
										// 480..499 (sequences 224..243). A gap is re-reported on
										// each later in-order package while it stays in that
										// window.
										if (mTotalPackageIndex2 >= 20) {
											for (int i = 1; i <= 20; i++) {
												mCompletePackageDataBufferFlag2[(mTotalPackageIndex2 + i)
														% REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE] = false;


												if (!mCompletePackageDataBufferFlag2[((mTotalPackageIndex2 - (21 - i))
														% REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE)]) {
													mReceiveDataFromDevice.notifyLostPackageStatusToDevice(
															(byte) ((frame_sequence - (21 - i) + 256) % 256), false);

												}

											}
										}



										// Only in-order packages are forwarded; a power status of
										// -1 also sends command 1.
										if (isTuelageMode && tutelageManager != null && tutelageManager.isConnected()) {
											byte[] dataBuffer12Leads1 = BluetoothTools
													.get12LeadDataByteArray(sourceData);
											tutelageManager.sendFrame(dataBuffer12Leads1);
											if(mPowerStatus==-1)
												tutelageManager.sendCommand(1);
										}

										totalPackageIndex(mTotalPackageIndex2);

										if (mFactoryCatchDataBehind2) {
											if (mFactoryCatchDataBehindStartIndexDistance == -1) {
												mFactoryCatchDataBehindStartIndexDistance = mGroup256Count2 * 256
														+ frame_sequence;
											}

											// The gap is counted modulo 256, so frames lost just
											// before sequence 0 are filled in the previous lap (i
											// below 0).
											for (int i = frame_sequence - (frame_sequence - mLastReceiveDataFrameSequence + 255) % 256; i < frame_sequence; i++) {
												CompletePackageData2 temp = generateCustomPackageData((byte) i);
												mFactoryCatchDataModeBehind2
														.add(mGroup256Count2 * 256 + i
																- mFactoryCatchDataBehindStartIndexDistance, temp);

											}
											mFactoryCatchDataModeBehind2.add(mGroup256Count2 * 256 + frame_sequence
													- mFactoryCatchDataBehindStartIndexDistance, completePackageData2);
										}

										// Updated only on the in-order path, so resent packages
										// never move the reference point.
										mLastReceiveDataFrameSequence = frame_sequence;
									}
								}

								// Same window rule as version 1, but elapsed time comes from the
								// absolute index distance, so gaps and resends do not skew the
								// countdown.
								if (mCatchExceptionFlag2) {
									// -------------------------save exception
									// pakcage
									if (mCurrentPointerIndex2 == -1) {
										mCurrentPointerIndex2 = mTotalPackageIndex2;

										if (mTotalPackageIndex2 >= (mPackageCountPerSecond * mExceptionTimeHasCost)) {
											mExceptionTimeExtraNeeded = mDigestTotalTime - mExceptionTimeHasCost;
										} else {
											mExceptionTimeHasCost = mTotalPackageIndex2 / mPackageCountPerSecond;
											mExceptionTimeExtraNeeded = mDigestTotalTime
													- mTotalPackageIndex2 / mPackageCountPerSecond;
										}
									}

									refreshExtraLeftTime(mExceptionTimeExtraNeeded
											- (mTotalPackageIndex2 - mCurrentPointerIndex2) / mPackageCountPerSecond);
									if ((mTotalPackageIndex2) >= (mCurrentPointerIndex2
											+ mExceptionTimeExtraNeeded * mPackageCountPerSecond)) {
										mCatchExceptionFlag2 = false;
										try {
											Thread thread = new Thread() {
												@Override
												public void run() {
													super.run();
													mExceptionPackage2.clear();
													// Reads whatever the version 2 ring holds at each
													// position, so a slot never filled contributes null.
													for (int i = mCurrentPointerIndex2
															- mExceptionTimeHasCost * mPackageCountPerSecond; i < mCurrentPointerIndex2
															+ mExceptionTimeExtraNeeded * mPackageCountPerSecond; i++) {
														mExceptionPackage2
																.add(mCompletePackageDataBuffer2[i % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE]);
													}

													String saveToFile12LeadsByParsedData = mBluetoothTools.saveToFile12Leads2(
															mTargetBinFileNamePrefix, mExceptionPackage2);
													Log.i("blb", "----blb save data");

													File finalBinFile2 = new File(saveToFile12LeadsByParsedData);
													if (finalBinFile2.exists() && finalBinFile2.length() != 0) {
														binFileIsAlreadySave(true, finalBinFile2.getName(),
																finalBinFile2.getAbsolutePath(), 1);
													} else {
														binFileIsAlreadySave(false, null, null, 1);
													}

													Log.i("blb", "-----blb save handler");

													mExceptionPackage2.clear();
													mCurrentPointerIndex2 = -1;
												}
											};
											thread.start();
											thread.join();
										} catch (InterruptedException e) {
											Log.i("blb", "----blb thread join exception");
											e.printStackTrace();
										}
									}
								}

								// The start index is fixed on the first package after arming;
								// elapsed seconds are index distance / 32.
								if (mDigestCatchDataBehind2) {
									if (mDigestDataBehindStartIndex == -1) {
										mDigestDataBehindStartIndex = mTotalPackageIndex2;
									}

									refreshExtraLeftTime(mDigestTotalTime
											- (mTotalPackageIndex2 - mDigestDataBehindStartIndex)
											/ mPackageCountPerSecond);
									if (mDigestTotalTime
											- (mTotalPackageIndex2 - mDigestDataBehindStartIndex)
											/ mPackageCountPerSecond <= 0) {
										mDigestCatchDataBehind2 = false;

										// The end index is captured so the worker copies a fixed
										// range while the handler keeps advancing.
										final int endIndex = mTotalPackageIndex2;
										new Thread() {
											@Override
											public void run() {
												super.run();
												for (int i = mDigestDataBehindStartIndex; i < endIndex; i++) {
													mRealTimeHeartRatePackage2Behind
															.add(mCompletePackageDataBuffer2[i % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE]);
												}

												String saveToFile12LeadsByParsedData = mBluetoothTools
														.saveCompletePackageData2(mRealTimeHeartRatePackage2Behind,
																mTargetBinFileNamePrefix);

												mRealTimeHeartRatePackage2Behind.clear();

												File finalBinFile = new File(saveToFile12LeadsByParsedData);
												if (finalBinFile.exists() && finalBinFile.length() != 0) {
													binFileIsAlreadySave(true, finalBinFile.getName(),
															finalBinFile.getAbsolutePath(), 0);


												} else {
													binFileIsAlreadySave(false, null, null, 0);
												}

												// Cleared after saving so the next recording takes a
												// fresh start index.
												mDigestDataBehindStartIndex = -1;
											}
										}.start();

									}
								}

								connectedSuccess();

							}
						}
					}
				}
			};
		} else {
			AppBluetoothMsg.g_reviewActivity = activity;
			registerBluetoothReceiverSimulation();

			// Replay reports fixed power 4 and all leads at 0 on every package.
			mPowerStatus = 4;
			for (int i = 0; i < mLeadFallStatus.length; i++) {
				mLeadFallStatus[i] = 0;
			}
			mSimulationDataSetSource = getDataFromAssets(activity);
			// No looper argument, so messages are handled on the looper of the constructing
			// thread.
			mHandlerDigestSimulation = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					if (msg.what == DEAL_PACKAGE_DATA) {
						if (mDigestFlagSimulation) {
							EffectivePackageData effectivePackageData = (EffectivePackageData) msg.obj;

							// The decoded samples are not used in replay; only the package object
							// is stored.
							effectivePackageData.getDataFromPackage();

							refreshPower_LeadFall(mPowerStatus, mLeadFallStatus);

							// Same fill-then-overwrite ring scheme as version 1.
							if (mReceiveTotalPackageIndexSimulation % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE < mSimulationHeartRatePackage.size()) {
								mSimulationHeartRatePackage.set(
										mReceiveTotalPackageIndexSimulation % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE,
										effectivePackageData);
							} else {
								mSimulationHeartRatePackage.add(
										mReceiveTotalPackageIndexSimulation % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE,
										effectivePackageData);
							}
							totalPackageIndex(mReceiveTotalPackageIndexSimulation);
							if (mDigestCatchDataBehindSimulation) {

								mListDataSetSimulation.add(effectivePackageData);
								// Replay converts counts to seconds at 64 packages per second, so
								// 15 s needs 960 packages.
								refreshExtraLeftTime(
										mDigestTotalTime - mListDataSetSimulation.size() / (mPackageCountPerSecond * 2));
								if (mDigestTotalTime - mListDataSetSimulation.size()
										/ (mPackageCountPerSecond * 2) <= 0) {
									mDigestCatchDataBehindSimulation = false;
									new Thread() {
										@Override
										public void run() {
											super.run();
											String saveToFile12Leads = mBluetoothTools
													.saveToFile12LeadsSimulation(mListDataSetSimulation, mTargetBinFileNamePrefix);

											mListDataSetSimulation.clear();


											File finalBinFile = new File(saveToFile12Leads);
											if (finalBinFile.exists() && finalBinFile.length() != 0) {
												binFileIsAlreadySave(true, finalBinFile.getName(),
														finalBinFile.getAbsolutePath(), 0);

											} else {
												binFileIsAlreadySave(false, null, null, 0);
											}

										}
									}.start();
								}
							}

							if (mCatchExceptionFlagSimulation) {
								// -------------------------save exception
								// pakcage
								if (mCurrentPointerSimulationIndex == -1) {
									mCurrentPointerSimulationIndex = mReceiveTotalPackageIndexSimulation;
									// Same window split as version 1 at 64 packages per second,
									// e.g. 15 s with 300 packages gives 4 s before and 11 s after.
									if (mReceiveTotalPackageIndexSimulation >= ((mPackageCountPerSecond * 2)
											* mExceptionTimeHasCost)) {
										mExceptionTimeExtraNeeded = mDigestTotalTime - mExceptionTimeHasCost;
									} else {
										mExceptionTimeHasCost = mReceiveTotalPackageIndexSimulation
												/ (mPackageCountPerSecond * 2);
										mExceptionTimeExtraNeeded = mDigestTotalTime - mReceiveTotalPackageIndexSimulation
												/ (mPackageCountPerSecond * 2);
									}
								}

								refreshExtraLeftTime(mExceptionTimeExtraNeeded - mCatchExceptionPackageSimulationCount
										/ (mPackageCountPerSecond * 2));
								if (mReceiveTotalPackageIndexSimulation >= (mCurrentPointerSimulationIndex
										+ mExceptionTimeExtraNeeded * mPackageCountPerSecond * 2)) {
									mCatchExceptionFlagSimulation = false;
									try {
										Thread thread = new Thread() {
											@Override
											public void run() {
												super.run();
												mExceptionPackageSimulation.clear();
												for (int i = mCurrentPointerSimulationIndex
														- mExceptionTimeHasCost * mPackageCountPerSecond
														* 2; i < mCurrentPointerSimulationIndex
														+ mExceptionTimeExtraNeeded * mPackageCountPerSecond * 2; i++) {
													mExceptionPackageSimulation.add(
															mSimulationHeartRatePackage
																	.get(i % REAL_TIME_HEART_RATE_PACKAGE_ARRAY_MAX_SIZE));
												}

												String saveToFile12LeadsByParsedData = mBluetoothTools
														.saveToFile12LeadsSimulation(mExceptionPackageSimulation,
																mTargetBinFileNamePrefix);
												Log.i("blb", "----blb save data");


												File finalBinFile2 = new File(saveToFile12LeadsByParsedData);
												if (finalBinFile2.exists() && finalBinFile2.length() != 0) {
													binFileIsAlreadySave(true, finalBinFile2.getName(),
															finalBinFile2.getAbsolutePath(), 1);
												} else {
													binFileIsAlreadySave(false, null, null, 1);
												}

												Log.i("blb", "-----blb save handler");
												mCatchExceptionPackageSimulationCount = 0;
												mExceptionPackageSimulation.clear();
												mCurrentPointerSimulationIndex = -1;

											}
										};
										thread.start();
										thread.join();
									} catch (InterruptedException e) {
										Log.i("blb", "----blb thread join exception");
										e.printStackTrace();
									}
								}
								if (mCatchExceptionFlagSimulation)
									mCatchExceptionPackageSimulationCount++;
							}
							// Incremented after all uses, matching the version 1 order.
							mReceiveTotalPackageIndexSimulation += 1;

							Log.v("connectedSuccess2", "connectedSuccess");

							connectedSuccess();

						}
					} else if (msg.what == DEAL_CLEAR_DATA) {
					}

				}
			};

			// After a 200 ms delay the timer thread posts one chunk every 16 ms at a fixed rate;
			// the handler moves processing onto its looper.
			mSimulationTimer = new Timer();
			mSimulationTimerTask = new TimerTask() {

				@Override
				public void run() {
					Message message = mHandlerDigestSimulation.obtainMessage();
					message.what = DEAL_PACKAGE_DATA;

					// Wraps to the first chunk so replay loops indefinitely.
					if (mSimulationDataIndex >= mSimulationDataSetSource.size()) {
						mSimulationDataIndex = 0;
					}
					message.obj = mSimulationDataSetSource.get(mSimulationDataIndex);
					mSimulationDataIndex += 1;
					mHandlerDigestSimulation.sendMessage(message);
				}
			};
			mSimulationTimer.scheduleAtFixedRate(mSimulationTimerTask, 200, 16);

		}
	}

	/**
	 * Each search resets version 2 ordering so the next package becomes the new index base, and it
	 * enables the broadcast receiver's actions.
	 */
	public void startSearch() {
		Log.i("blb", "real time mode:" + mRealTime_Simulation);
		if (mRealTime_Simulation) {
			mDisconnectedRandomInt = ActionFlagHolder.getInstance().getRandomInt();
			mReceiveBluetoothAction = true;
			mReceiveDataFromDevice.startBTSearch(mDisconnectedRandomInt);
			// 打开解析标记
			mDigestFlag1 = true;
			mDigestFlag2 = true;
			mLastReceiveDataFrameSequence = -1;
			mGroup256Count2 = 0;
			Log.i("blb", "start search");
		} else {
			mDigestFlagSimulation = true;
		}
	}

	/**
	 * Ignored in simulation mode.
	 */
	public void sendStartCMDToDevice() {
		if (mRealTime_Simulation) {
			mReceiveDataFromDevice.judgeRemoteDeviceVersionUpgradeOrNot();
		}
	}

	/**
	 * Only real-time mode sends this command; simulation mode does nothing.
	 */
	public void sendEndCMDToDevice() {
		if (mRealTime_Simulation) {
			mReceiveDataFromDevice.sendEndCmdToDevice();
		}
	}

	private BroadcastReceiver mStateReceiver;
	private boolean issave = true;
	/**
	 * Set by startSearch; until then the broadcast receiver ignores every action.
	 */
	private boolean mReceiveBluetoothAction;
	/**
	 * Version 1 error records, each stamped with the package count at arrival.
	 */
	private List<ErrorReceiveData> mListErrorData;
	private LinearLayout dependpopupwin;

	private boolean isTuelageMode;
	/**
	 * Time of the last out-of-range heart rate alarm, in milliseconds.
	 */
	private long lastAlarmTime=0;

	/**
	 * The receiver lives until destroyAction unregisters it through
	 * AppBluetoothMsg.g_reviewActivity.
	 */
	private void registerBluetoothReceiver(final Activity activity) {
		mStateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.v("blb---->", action);
				if (mReceiveBluetoothAction) {
					if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
						if (mReceiveDataFromDevice != null) {
							BluetoothIBridgeDevice bidge = mReceiveDataFromDevice
									.getBluetoothIBridgeDevice();
							// Reconnect only when discovery ends with no device object, or with
							// one that is neither connecting nor connected. Teardown runs destroy,
							// end command and disconnect before startSearch begins a new search.
							if (bidge == null
									|| (bidge.getConnectStatus() != BluetoothIBridgeDevice.ConnectStatus.STATUS_CONNECTTING
									&& !bidge.isConnected())) {


								Toast.makeText(activity, "心电设备断开，正在重新连接...", Toast.LENGTH_SHORT).show();
								mReceiveDataFromDevice.destroy();
								mReceiveDataFromDevice.sendEndCmdToDevice();
								mReceiveDataFromDevice.disconnectDevice();
								startSearch();
							}
						}

					} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {// 设备连接成功

					} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {

						Log.d("aaa1111", " ACTION_ACL_DISCONNECTED");
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						Log.v("DEVIDE", "device---1--->" + device);
						Log.d("aaa1111", device.getName() + " ACTION_ACL_DISCONNECTED");
						String name = device.getName();
						String address = device.getAddress();
						// Any ACL disconnect of any device is reported to the subclass.
						disconnectedRemoteDevice();
					}

					// The four adapter states map to their callbacks; other states are ignored.
					if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
						int s = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
						switch (s) {
							case BluetoothAdapter.STATE_OFF:
								bluetoothOff();
								break;
							case BluetoothAdapter.STATE_ON:
								bluetoothOn();
								break;
							case BluetoothAdapter.STATE_TURNING_ON:
								bluetoothOning();
								break;
							case BluetoothAdapter.STATE_TURNING_OFF:
								bluetoothOffing();
								break;
						}
					}

				}
			}
		};

		// 注册蓝牙状态广播接收者
		IntentFilter intent = new IntentFilter();
		// Found and discovery-started broadcasts are also registered but trigger no branch in
		// onReceive.
		intent.addAction(BluetoothDevice.ACTION_FOUND);// 用BroadcastReceiver来取得搜索结果
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// A registration failure is only logged; the session continues without state broadcasts.
		try {
			activity.registerReceiver(mStateReceiver, intent);
		} catch (Exception e) {
			Log.i("blb", "-------register recevier exception error");
		}

	}

	private void stopAction() {
	}


	/**
	 * Splits the total into seconds before and after the trigger, e.g. 15 gives 7 before and 8
	 * after. In real-time mode nothing is armed unless the device version is 1 or 2.
	 */
	public void catchExceptionAction(String targetBinFileName, int totalTime) {
		mDigestTotalTime = totalTime;
		mExceptionTimeHasCost = mDigestTotalTime / 2;
		mExceptionTimeExtraNeeded = mDigestTotalTime - mExceptionTimeHasCost;
		if (mRealTime_Simulation) {
			if (AppBluetoothMsg.g_remoteDeviceVersion == 1) {
				mTargetBinFileNamePrefix = targetBinFileName;
				mCatchExceptionFlag1 = true;
				Log.i("blb", "-----blb run version 1");
			} else if (AppBluetoothMsg.g_remoteDeviceVersion == 2) {
				mTargetBinFileNamePrefix = targetBinFileName;
				mCatchExceptionFlag2 = true;
			}
		} else {
			mTargetBinFileNamePrefix = targetBinFileName;
			mCatchExceptionFlagSimulation = true;
		}
	}

	/**
	 * The person is stored and the end command is sent after 400 ms; the holter command follows
	 * 400 ms later through mHandlerDrawView.
	 */
	public void send24HoursCmdToDevice(PersonInfoFor24Hours person) {
		mPersonInfoHolter = person;
		mHandlerDrawView.sendEmptyMessageDelayed(SEND_END_CMD_TO_DEVICE_BEFORE_HOLTER, 400);
	}

	private void sendHolterCmdToDevice(PersonInfoFor24Hours person) {
		if (mRealTime_Simulation) {
			mReceiveDataFromDevice.send24HourCmdToDevice(person);
			Log.i("blb", "---holter send holter cmd to deivce");
		}
	}

	private static final int SEND_END_CMD_TO_DEVICE_BEFORE_HOLTER = 104;
	private static final int SEND_HOLTER_CMD_TO_DEVICE = 105;
	private final int NOTIFY_DATA_CHANGE = 101;
	private final int SAVE_VIEW_TO_PICTURE = 102;
	/**
	 * Only the two holter steps act; the other codes are accepted and ignored.
	 */
	private Handler mHandlerDrawView = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NOTIFY_DATA_CHANGE:

				break;
			case SAVE_VIEW_TO_PICTURE:

				break;
			case SAVE_HEART_RATE_DATA:

				break;
			case SEND_END_CMD_TO_DEVICE_BEFORE_HOLTER:
				sendEndCMDToDevice();
				mHandlerDrawView.sendEmptyMessageDelayed(SEND_HOLTER_CMD_TO_DEVICE, 400);
				break;
			case SEND_HOLTER_CMD_TO_DEVICE:
				sendHolterCmdToDevice(mPersonInfoHolter);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives the index of each digested package: the running count for version 1 and simulation,
	 * the absolute index for version 2.
	 */
	public abstract void totalPackageIndex(int packageCount);

	/**
	 * Saving runs on a worker thread; the list is not cleared here but at the next
	 * startFactoryModeCatchData.
	 */
	public void stopFactoryModeCatchData() {
		if (mRealTime_Simulation) {
			if (AppBluetoothMsg.g_remoteDeviceVersion == 1) {
				mFactoryCatchDataBehind1 = false;
				new Thread() {
					@Override
					public void run() {
						super.run();
						String saveToFile12LeadsByParsedData = mBluetoothTools
								.saveCompletePackageData(mFactoryCatchDataModeBehind, mTargetBinFileNamePrefix);
						File finalBinFile2 = new File(saveToFile12LeadsByParsedData);
						if (finalBinFile2.exists() && finalBinFile2.length() != 0) {
							binFileIsAlreadySave(true, finalBinFile2.getName(),
									finalBinFile2.getAbsolutePath(), 0);
						} else {
							binFileIsAlreadySave(false, null, null, 0);
						}
					}
				}.start();
			} else if (AppBluetoothMsg.g_remoteDeviceVersion == 2) {
				// Also re-enables version 2 digestion before the save starts.
				mDigestFlag2 = true;
				mFactoryCatchDataBehind2 = false;
				new Thread() {
					@Override
					public void run() {
						super.run();
						String saveToFile12LeadsByParsedData = mBluetoothTools
								.saveCompletePackageData2(mFactoryCatchDataModeBehind2, mTargetBinFileNamePrefix);
						File finalBinFile2 = new File(saveToFile12LeadsByParsedData);

						if (finalBinFile2.exists() && finalBinFile2.length() != 0) {
							binFileIsAlreadySave(true, finalBinFile2.getName(),
									finalBinFile2.getAbsolutePath(), 0);
						} else {
							binFileIsAlreadySave(false, null, null, 0);
						}
						// Reset after saving so the next capture takes a fresh base.
						mFactoryCatchDataBehindStartIndexDistance = -1;
					}
				}.start();
			}
		}
	}

	/**
	 * Returns the package index at which capture starts: 0 in simulation mode or for an unknown
	 * device version.
	 */
	public int startFactoryModeCatchData(String targetBinFileName) {
		mTargetBinFileNamePrefix = targetBinFileName;
		if (mRealTime_Simulation) {
			if (AppBluetoothMsg.g_remoteDeviceVersion == 1) {
				mFactoryCatchDataModeBehind.clear();
				mFactoryCatchDataBehind1 = true;
				return mReceiveTotalPackageIndex1;
			} else if (AppBluetoothMsg.g_remoteDeviceVersion == 2) {
				mFactoryCatchDataModeBehind2.clear();
				mFactoryCatchDataBehindStartIndexDistance = -1;
				mFactoryCatchDataBehind2 = true;
				return mTotalPackageIndex2;
			}
		}
		return 0;
	}

	/**
	 * The file prefix and length are stored before arming so the first captured package already
	 * sees them.
	 */
	public void startDigestECGAction(String totalCollectFilePrefix, int totalTime) {
		mDigestTotalTime = totalTime;
		mTargetBinFileNamePrefix = totalCollectFilePrefix;
		if (mRealTime_Simulation) {
			if (AppBluetoothMsg.g_remoteDeviceVersion == 1) {
				mDigestCatchDataBehind1 = true;
			} else if (AppBluetoothMsg.g_remoteDeviceVersion == 2) {
				mDigestCatchDataBehind2 = true;
			}
		} else {
			mDigestCatchDataBehindSimulation = true;
		}
	}

	/**
	 * Disarms timed and exception captures for the active mode and drops their buffered packages;
	 * factory capture and the rings are untouched.
	 */
	public void cancelCurrentCollectAction() {
		if (mRealTime_Simulation) {
			mDigestCatchDataBehind1 = false;
			if (mRealTimeHeartRatePackageBehind != null && mRealTimeHeartRatePackageBehind.size() != 0) {
				mRealTimeHeartRatePackageBehind.clear();
			}
			mDigestCatchDataBehind2 = false;
			mDigestDataBehindStartIndex = -1;
			if (mRealTimeHeartRatePackage2Behind != null && mRealTimeHeartRatePackage2Behind.size() != 0) {
				mRealTimeHeartRatePackage2Behind.clear();
			}
			mCatchExceptionFlag1 = false;
			mCatchExceptionPackageCount1 = 0;
			mCurrentPointerIndex1 = -1;
			if (mExceptionPackage1 != null && mExceptionPackage1.size() != 0) {
				mExceptionPackage1.clear();
			}

			mCatchExceptionFlag2 = false;
			mCatchExceptionPackageCount2 = 0;
			mCurrentPointerIndex2 = -1;
			if (mExceptionPackage2 != null && mExceptionPackage2.size() != 0) {
				mExceptionPackage2.clear();
			}

		} else {
			mDigestCatchDataBehindSimulation = false;
			if (mListDataSetSimulation != null && mListDataSetSimulation.size() != 0) {
				mListDataSetSimulation.clear();
			}
			mCatchExceptionFlagSimulation = false;
			mCatchExceptionPackageSimulationCount = 0;
			mCurrentPointerSimulationIndex = -1;
			if (mExceptionPackageSimulation != null && mExceptionPackageSimulation.size() != 0) {
				mExceptionPackageSimulation.clear();
			}
		}
	}

	/**
	 * In real-time mode this cancels captures, stops digestion, clears the static rings,
	 * unregisters the receiver and ends the device link. In simulation mode it stops the timer and
	 * clears pending messages.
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

			// Unregister failures are swallowed; the global activity reference is cleared either
			// way.
			if (AppBluetoothMsg.g_reviewActivity != null) {
				try {
					AppBluetoothMsg.g_reviewActivity.unregisterReceiver(mStateReceiver);

				} catch (Exception e) {
					Log.i("blb", "unregister receiver error");
				}
				AppBluetoothMsg.g_reviewActivity = null;
			}
			Log.v("destroyAction", "destroyAction()" + (AppBluetoothMsg.g_receiveDataFromDevice1 != null));

			// Runs through the global reference, so whichever device object was published last is
			// stopped.
			if (AppBluetoothMsg.g_receiveDataFromDevice1 != null) {
				AppBluetoothMsg.g_receiveDataFromDevice1.sendEndCmdToDevice();
				AppBluetoothMsg.g_receiveDataFromDevice1.destroy();
				AppBluetoothMsg.g_receiveDataFromDevice1.disconnectDevice();
			}

			// Resetting the version makes both digest paths reject packages until a device reports
			// its version again.
			AppBluetoothMsg.g_remoteDeviceVersion = 0;
			AppBluetoothMsg.g_remoteDeviceVersionSourceString = "";

			if (mHandlerDigestRealTime != null) {

			}

		} else {
			cancelCurrentCollectAction();
			mDigestFlagSimulation = false;
			// The task and timer are cancelled and nulled even if cancel throws, then queued
			// package messages are removed before the handler is dropped.
			try {
				mSimulationTimerTask.cancel();
			} catch (Exception e) {
			} finally {
				mSimulationTimerTask = null;
			}
			try {
				mSimulationTimer.cancel();
			} catch (Exception e) {
			} finally {
				mSimulationTimer = null;
			}
			mHandlerDigestSimulation.removeMessages(DEAL_PACKAGE_DATA);
			mHandlerDigestSimulation.removeMessages(DEAL_CLEAR_DATA);
			mHandlerDigestSimulation = null;
			if (mSimulationHeartRatePackage != null && mSimulationHeartRatePackage.size() != 0) {
				mSimulationHeartRatePackage.clear();
			}
		}
	}

	public void setTargetDeviceMacs(List<String> targetMac) {
		if (mRealTime_Simulation) {
			mReceiveDataFromDevice.setTargetMacs(targetMac);
		}
	}

	/**
	 * Converts the hex string to bytes and scans for the three-byte marker. A match returns true
	 * when the signed bytes 9 and 10 after it are at least 2 and 14, and the bounds check confirms
	 * byte 10 exists. Null input or no match returns false.
	 */
	public static boolean judgeCurrentDeviceSupportHolter(String remoteDeviceVersionInfo) {
		if (remoteDeviceVersionInfo == null) {
			return false;
		}
		Log.i("blb", "version msg:" + remoteDeviceVersionInfo);
		byte[] versionInfoByte = CompletePackageData.hexStringToByte(remoteDeviceVersionInfo);
		for (int i = 0; i < versionInfoByte.length - 3; i++) {
			if (versionInfoByte[i] == (byte) 0xAA) {
				if (versionInfoByte[i + 1] == (byte) 0x55 && versionInfoByte[i + 2] == (byte) 0x86) {
					Log.i("blb", "---device version");
					if ((i + 10 < versionInfoByte.length) && (versionInfoByte[i + 9] >= 2)
							&& ((versionInfoByte[i + 10]) >= 14)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public String getRemoteDeviceMac() {
		if (mRealTime_Simulation) {
			mRemoteDeviceMac = mReceiveDataFromDevice.getTargetMac();
			return mRemoteDeviceMac;
		}
		return "";
	}

	/**
	 * Builds a 266-byte placeholder package for the given sequence. The sequence goes at index 2,
	 * a big-endian 0x0010 at indices 3-4, and their XOR at index 5. Indices 6..261 hold sixteen
	 * identical 16-byte blocks. Index 264 is the XOR of indices 6..263, and index 265 is a fixed
	 * end byte.
	 */
	private CompletePackageData2 generateCustomPackageData(byte frameSequence) {
		byte[] oldBuffers = new byte[266];
		oldBuffers[0] = (byte) 0xAA;
		oldBuffers[1] = (byte) 0x58;
		oldBuffers[2] = frameSequence;
		ByteBuffer buffer = ByteBuffer.allocate(2);
		// ByteBuffer is big-endian by default, so the two bytes come out as 0x00 then 0x10.
		buffer.putShort((short) 0x10);
		buffer.order(ByteOrder.BIG_ENDIAN);
		byte[] bytes = buffer.array();

		oldBuffers[3] = bytes[0];
		oldBuffers[4] = bytes[1];
		oldBuffers[5] = (byte) (oldBuffers[2] ^ oldBuffers[3] ^ oldBuffers[4]);

		for (int i = 0; i < 16; i++) {
			oldBuffers[6 + i * 0x10] = (byte) (0x10 * 0x1);
			oldBuffers[6 + i * 0x10 + 0x1] = (byte) (0x10 * 0x0);
			oldBuffers[6 + i * 0x10 + 0x2] = (byte) (0x10 * 0x2);
			oldBuffers[6 + i * 0x10 + 0x3] = (byte) (0x10 * 0x0);
			oldBuffers[6 + i * 0x10 + 0x4] = (byte) (0x10 * 0x3);
			oldBuffers[6 + i * 0x10 + 0x5] = (byte) (0x10 * 0x0);
			oldBuffers[6 + i * 0x10 + 0x6] = (byte) (0x10 * 0x4);
			oldBuffers[6 + i * 0x10 + 0x7] = (byte) (0x10 * 0x0);
			oldBuffers[6 + i * 0x10 + 0x8] = (byte) (0x10 * 0x5);
			oldBuffers[6 + i * 0x10 + 0x9] = (byte) (0x10 * 0x0);
			oldBuffers[6 + i * 0x10 + 0xa] = (byte) (0x10 * 0x6);
			oldBuffers[6 + i * 0x10 + 0xb] = (byte) (0x10 * 0x0);
			oldBuffers[6 + i * 0x10 + 0xc] = (byte) (0x10 * 0x7);
			oldBuffers[6 + i * 0x10 + 0xd] = (byte) (0x10 * 0x0);
			oldBuffers[6 + i * 0x10 + 0xe] = (byte) (0x10 * 0x8);
			oldBuffers[6 + i * 0x10 + 0xf] = (byte) (0x10 * 0x0);
		}
		oldBuffers[6 + 0x100] = (byte) (0x10 * 0x0);
		oldBuffers[6 + 0x100 + 0x1] = (byte) 0x4;
		oldBuffers[6 + 0x100 + 0x2] = oldBuffers[6 + 0x0];
		for (int i = 7; i < 6 + 0x100 + 0x2; i++) {
			oldBuffers[6 + 0x100 + 0x2] = (byte) (oldBuffers[6 + 0x100 + 0x2] ^ oldBuffers[i]);
		}
		oldBuffers[6 + 0x100 + 0x3] = (byte) 0xCB;
		return new CompletePackageData2(oldBuffers);
	}

	/**
	 * Reads the whole asset with available() and one read, then slices it into 128-byte chunks,
	 * e.g. 1000 bytes give 7 chunks and 104 bytes are dropped. A non-empty list is returned as
	 * cached.
	 */
	private List<EffectivePackageData> getDataFromAssets(Activity activity) {
		if (mSimulationDataSetSource.size() != 0) {
			return mSimulationDataSetSource;
		}
		InputStream open = null;
		try {
			open = activity.getAssets().open("heartSimulation.bin");
		} catch (Exception e) {
		}
		try {

			byte[] receiveDataArray = new byte[open.available()];
			open.read(receiveDataArray);
			byte[] oneData = null;
			for (int i = 0; i < receiveDataArray.length / ATotalEffectiveDataLength; i++) {
				oneData = new byte[ATotalEffectiveDataLength];

				for (int j = 0; j < oneData.length; j++) {
					oneData[j] = receiveDataArray[i * ATotalEffectiveDataLength + j];
				}
				EffectivePackageData bytesToECGData = new EffectivePackageData(oneData);
				mSimulationDataSetSource.add(bytesToECGData);

			}
			open.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mSimulationDataSetSource;
	}


	/**
	 * The sender is connected then paused. Tutelage mode and the MAC report are enabled only if
	 * the connection is already up when checked.
	 */
	public void startTuelageMode() {
		tutelageManager = EcgFrameSender.getInstance();
		tutelageManager.connect();
		tutelageManager.pause();
		Log.e("TAG", "startTuelageMode: "+tutelageManager.isConnected() );
		if (tutelageManager.isConnected()) {
			tutelageManager.sendMacAddress(getRemoteDeviceMac());
			isTuelageMode =true;
		}
	}

	/**
	 * Disables forwarding first so the digest handlers stop sending before the sender is released.
	 */
	public void endTulageMode() {
		isTuelageMode = false;
		if (tutelageManager != null) {
			tutelageManager.release();
		}

	}


	/**
	 * Simulation has no broadcasts, so the subclass is told immediately that a device is
	 * connected.
	 */
	private void registerBluetoothReceiverSimulation() {
		connectedRemoteDevice();

	}

	/**
	 * Gets the raw lead bytes and frame sequence of every version 2 package, including
	 * retransmissions, before ordering.
	 */
	public abstract void recieveData(byte[] dataBuffer12Leads, int frameSequence);


	public abstract void connectedRemoteDevice();

	public abstract void disconnectedRemoteDevice();

	public abstract void bluetoothOn();

	public abstract void bluetoothOff();

	public abstract void bluetoothOning();

	public abstract void bluetoothOffing();

	/**
	 * 0 means discovery ended connected; 1 means connection or discovery failed.
	 */
	public abstract void discoveryFinish(int resultCode);

	public abstract void sendHolterCmdResult(boolean success);

	/**
	 * Seconds left in the active capture; the value reaches 0 on the package that completes it.
	 */
	public abstract void refreshExtraLeftTime(int seconds);

	/**
	 * part is 0 for timed and factory captures and 1 for exception captures; on failure both names
	 * are null.
	 */
	public abstract void binFileIsAlreadySave(boolean success, String fileName, String absolutePath, int part);

	public abstract void connectedSuccess();

	public abstract void heartRateChangeCallBack(int beat);

	/**
	 * Called for every digested package with the latest power value and per-lead status array.
	 */
	public abstract void refreshPower_LeadFall(int power, int[] mLeadFallStatus);

	public abstract void getVersionFailed();

}
