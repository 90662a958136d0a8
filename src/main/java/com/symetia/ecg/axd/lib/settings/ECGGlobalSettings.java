/*
 * Holds process-wide SDK state in static fields: card and app credentials, the SDK mode, collect
 * and voice flags, the playback Context and the two playback tool references, plus the broadcast
 * action names and result codes the SDK uses. Every value is shared by all callers in the process
 * and lasts until it is changed or the process ends, so each setter replaces the value for
 * everyone. setSDKMode also switches ServerUrls between test and standard servers, and the device
 * version getters read whatever AppBluetoothMsg last stored.
 */
package com.symetia.ecg.axd.lib.settings;

import android.content.Context;

import com.symetia.ecg.axd.lib.collect.btTools.AppBluetoothMsg;
import com.symetia.ecg.axd.lib.holterPlayback.tools.BTHolterPlaybackTool;
import com.symetia.ecg.axd.lib.holterPlayback.tools.BTHolterPlaybackTool250Hz;

/**
 * 存储AXD SDK部分设置
 *
 */
public class ECGGlobalSettings {
	/**
	 * Shared playback tools, one per sample-rate variant; both stay null until other code assigns
	 * them.
	 */
	public static BTHolterPlaybackTool g_btHolterReceiveData = null;
	public static BTHolterPlaybackTool250Hz g_btHolterReceiveData250Hz = null;

	// ECG回放时的context
	private static Context ecgPlaybackContext;

	public static boolean ecgcollectvoice = false;
	public static boolean isEcgcollectvoice() {
		return ecgcollectvoice;
	}
	public static void setEcgcollectvoice(boolean ecgcollectvoice) {
		ECGGlobalSettings.ecgcollectvoice = ecgcollectvoice;
	}

	/**
	 * Calculated heart rate kept as a string; it reads "0" until a caller sets it.
	 */
	private static String calEcgHR = "0";

	public static String getCalEcgHR() {
		return calEcgHR;
	}
	public static void setCalEcgHR(String calEcgHR) {
		ECGGlobalSettings.calEcgHR = calEcgHR;
	}

	/**
	 * Kept as a string and starts as "0"; this class only stores it and hands it back.
	 */
	private static String observerMode = "0";

	public static String getObserverMode() {
		return observerMode;
	}
	public static void setObserverMode(String observerMode) {
		ECGGlobalSettings.observerMode = observerMode;
	}

	private static String appId;

	public static String getAppId() {
		return appId;
	}

	public static void setAppId(String appId) {
		ECGGlobalSettings.appId = appId;
	}

	private static String appSecret;

	public static String getAppSecret() {
		return appSecret;
	}

	public static void setAppSecret(String appSecret) {
		ECGGlobalSettings.appSecret = appSecret;
	}

	private static String ecgCardNo;

	public static String getEcgCardNo() {
		return ecgCardNo;
	}

	public static void setEcgCardNo(String ecgCardNo) {
		ECGGlobalSettings.ecgCardNo = ecgCardNo;
	}

	private static String ecgCardKey;

	public static String getEcgCardKey() {
		return ecgCardKey;
	}

	public static void setEcgCardKey(String ecgCardKey) {
		ECGGlobalSettings.ecgCardKey = ecgCardKey;
	}

	// SDK模式，1是测试环境，其他为标准环境
	private static int sdkMode = 0;

	/**
	 * Mode 1 selects the test servers, and any other value, such as 0 or 2, selects the standard
	 * ones. ServerUrls reads its flag on each call, so only URLs built after this call follow the
	 * new mode.
	 */
	public static void setSDKMode(int mode) {
		sdkMode = mode;
		if(sdkMode == 1){
			ServerUrls.setUseTestServer(true);
		}else{
			ServerUrls.setUseTestServer(false);
		}
	}

	public static int getSDKMode() {
		return sdkMode;
	}

	/**
	 * Starts as true; this class only stores the flag and returns it through getCollectMode.
	 */
	private static boolean collectMode = true;

	public static void setCollectMode(boolean flag){
		collectMode = flag;
	}

	public static boolean getCollectMode(){
		return collectMode;
	}

	/**
	 * 描述：获取ECG回放时的context
	 */
	public static Context getEcgPlaybackContext(){
		return ecgPlaybackContext;
	}

	/**
	 * The Context is held in a static field until it is replaced or set to null.
	 */
	public static void setEcgPlaybackContext(Context ecgPlaybackContext){
		ECGGlobalSettings.ecgPlaybackContext = ecgPlaybackContext;
	}

	/**
	 * 连接设备成功
	 */
	public static final String DEVICE_CONNECTED_ACTION = "com.symetia.device.connected";

	/**
	 * 断开和蓝牙设备的连接的广播
	 */
	public static final String DEVICE_DISCONNECTED_ACTION = "com.symetia.device.disconnected";

	/**
	 *未能连接设备
	 */
	public static final String DEVICE_NOT_CONNECTED_ACTION="com.symetia.device.not.connected";

	/**
	 *取消和设备的绑定
	 */
	public static final String DEVICE_CANNCLE_MATCH_ACTION="com.symetia.start.collect.canncle_match";

	/**
	 * 采集开始时间
	 */
	public static final String COLLECT_START_TIME = "com.symetia.start.collect.time";

	/**
	 * 事件信息
	 */
	public static final String COLLECT_EVENT_LIST = "com.symetia.holter.event";

	/**
	 * 描述：连接设备失败
	 */
	public static final String DEVICE_CONNECTED_FAILED = "com.symetia.device.connected.failed";

	/**
	 * 描述：定时传输的心电数据
	 */
	public static final String COLLECT_HOLTER_FIXED_TIME_ECG_DATA = "com.symetia.holter.time.fixed.ecg";
	/**
	 * 描述：定时传输无心电数据的广播
	 */
	public static final String COLLECT_HOLTER_FIXED_TIME_ECG_NO_DATA = "com.symetia.holter.time.fixed.ecg.no.data";
	/**
	 * 描述：上传ecg返回结果
	 */
	public static final String ECG_UPLOAD_RESULT_ACTION = "com.ecg.collect_upload.result";
	/**
	 * 描述：上传所有完成
	 */
	public static final String ECG_UPLOAD_FINISH_NOTICE = "ecg_upload_finish_notice";
	/**
	 * 描述：上传一个ecg文件完成
	 */
	public static final String ECG_UPLOAD_ONE_FINISH_NOTICE = "ecg_upload_one_finish_notice";
	/**
	 * 描述：ecg_finish文件
	 */
	public static final String ECG_FINISH_DATA_LIST = "ecg_finish_data_list";
	/**
	 * 采集结果code
	 */
	public static final int ECG_COLLECT_RESULT_CODE = 126;
	/**
	 * 采集返回code
	 */
	public static final int ECG_COLLECT_RESULT_CODE_BACK = 127;

	/**
	 * 描述：获取设备版本的原始数据
	 */
	public static String getRemoteDeviceVersionSource(){
		// Reads AppBluetoothMsg's static field on each call, so the result is whatever the
		// Bluetooth layer stored there most recently.
		return AppBluetoothMsg.g_remoteDeviceVersionSourceString;
	}

	/**
	 * 描述：获取设备版本的细化
	 */
	public static float getRemoteDeviceVersionDetails(){
		return AppBluetoothMsg.g_remoteDeviceVersionFloatDetails;
	}

	/**
	 * 描述：获取SDK版本
	 */
	public static String getSDKVersion() {
		// Fixed in code; it does not follow the version segment in the API paths that ServerUrls
		// returns.
		return "1.5.0";
	}

	
}
