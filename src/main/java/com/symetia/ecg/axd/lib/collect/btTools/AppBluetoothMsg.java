package com.symetia.ecg.axd.lib.collect.btTools;

import android.app.Activity;
import android.os.Environment;

/**
 * Process-wide state of the ECG library shared between the Bluetooth readers, the collecting
 * screens and the upload tools: the active reader, the screen showing its data, what the connected
 * recorder reported about itself, and the directory the ECG files are written to.
 */
public class AppBluetoothMsg {
    /** Screen currently showing the data of the connected recorder; null when none. */
    public static Activity g_reviewActivity;
    /** Reader of the connected recorder (btTools); null when no collection runs. */
    public static ReceiveDataFromDevice g_receiveDataFromDevice;
    /** Reader used by the automatic check (autocheck). */
    public static com.symetia.ecg.axd.lib.collect.autocheck.ReceiveDataFromDevice g_receiveDataFromDevice1;
    /** Protocol version the recorder reported; 0 until it answered. */
    public static int g_remoteDeviceVersion = 0;
    /** Sample-rate variant of that version; 0 until known. */
    public static int g_remoteDeviceVersionrate = 0;
    /** Version text exactly as the recorder sent it. */
    public static String g_remoteDeviceVersionSourceString = "";
    /** Numeric firmware version parsed from the version text. */
    public static float g_remoteDeviceVersionFloatDetails = 0f;
    /** Firmware details of the connected recorder, as text. */
    public static String mCurrentVersionDetails = "";
    /** Address of the recorder being connected. */
    public static String mTargetMac = "";
    /** Caller's id of the person being measured. */
    public static String user_id = "";
    /** Whether the received data is written to files. */
    public static boolean issaveData = true;
    /**
     * Directory (ending with "/") under which ECG files and the pending-upload records are kept.
     * Screens with a Context point it at the app's own files directory before collecting.
     */
    public static String mEcgWorkDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ecg/";
}
