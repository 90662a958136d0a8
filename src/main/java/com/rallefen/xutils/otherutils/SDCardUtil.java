/*
 * Reads the capacity of primary external storage and builds path strings below its root, checking
 * the mount state before touching the directory. When storage is not mounted, capacities stay zero
 * and directory paths fall back to empty or relative strings.
 */
package com.rallefen.xutils.otherutils;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class SDCardUtil {
    private static final String TAG = "SDCardUtil";

    /**
     * get sd rom info
     */
    public static double[] getSDCardCapacityInfo() {
        // total, available and used bytes
        double[] sdCardChartInfo = {0, 0, 0};
        // Unmounted storage returns the array of zeros unchanged.
        if (isMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();
            // The product is computed in long before widening to double, e.g. 4096-byte blocks
            // times 1,000,000 blocks gives 4,096,000,000 bytes; used space is total minus
            // available.
            double sdCardTotal = blockSize * totalBlocks;
            double sdCardAvable = blockSize * availableBlocks;
            double sdCardUsed = sdCardTotal - sdCardAvable;
            sdCardChartInfo[0] = sdCardTotal;
            sdCardChartInfo[1] = sdCardAvable;
            sdCardChartInfo[2] = sdCardUsed;
        }

        return sdCardChartInfo;
    }

    /**
     * is mounted.
     */
    public static boolean isMounted() {
        String sdcardState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            return true;
        }
        return false;
    }

    public static String getExternalStorageDir() {

        String extMobileHealthDir;
        try {
            // Paths end with a separator so callers can append names; unmounted storage or a
            // VerifyError yields "".
            extMobileHealthDir = isMounted() ?
                    Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "mobilehealth" + File.separator
                    : "" ;
        } catch (VerifyError ve) {
            extMobileHealthDir = "";

            Log.e(TAG, "getExternalStorageDir, ", ve);
        }

        return extMobileHealthDir;
    }

    public static String getDlDownloadDir() {
        // With storage unmounted the base is empty, so this returns the relative "download" plus
        // separator.
        return getExternalStorageDir() + "download" + File.separator;
    }

    public static String getExternalStorageCacheDir() {
        String extCacheDir;
        try {
            extCacheDir = isMounted() ?
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.rallefen.mobilehealth/cache/"
                    : "";
        } catch (VerifyError ve) {
            // On VerifyError the cache path falls back to the download directory rather than an
            // empty string.
            extCacheDir = getDlDownloadDir();

            Log.e(TAG, "getExternalStorageCacheDir, ", ve);
        }
        return extCacheDir;
    }
}
