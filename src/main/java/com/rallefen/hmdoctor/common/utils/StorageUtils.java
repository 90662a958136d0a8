/*
 * Builds directory paths for the app's files under one root from getStorageDir: external storage
 * plus "hmdoctor" when it is mounted, otherwise the app's internal cache directory. Each getter
 * appends a fixed subpath to that root. The strings are only built; no directory is created here.
 */
package com.rallefen.hmdoctor.common.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.rallefen.xutils.otherutils.ToastUtils;

import java.io.File;

public class StorageUtils {

    public static String getImagePhotosPath(Context context){
        return getStorageDir(context) + "/im/photos";
    }

    public static String getVideoPath(Context context){
        return getStorageDir(context) + "/im/video";
    }

    public static String getFilePath(Context context){
        return getStorageDir(context) + "/files";
    }

    public static String getBigImagePath(Context context){
        return getStorageDir(context) + "/bigimg";
    }

    public static String getImPhotoPath(Context context){
        return getImagePhotosPath(context);
    }

    public static String getImPhotoTempPath(Context context){
        return getStorageDir(context) + "/im/photos/temp";
    }

    public static String getImFilesPath(Context context){
        return getStorageDir(context) + "/im/files";
    }

    public static String getImAudioPath(Context context){
        return getStorageDir(context) + "/im/audio";
    }

    public static String getAudioRecordPath(Context context){
        return getStorageDir(context) + "/audio";
    }


    /**
     * 获取app在存储设备上的home目录
     */
    public static String getStorageDir(Context context)
    {
        String storageDirPath;

        try{
            // The mount state is checked on every call, so the root can switch between external
            // storage and the cache directory if that state changes between calls.
            if (isMounted())
            {
                storageDirPath = new StringBuilder()
                        .append(getExternalStorageDir())
                        .append(File.separator)
                        .append("hmdoctor")
                        .toString();
            } else
            {
                storageDirPath = getDiskCacheDir(context);
            }
        }catch (VerifyError e){
            ToastUtils.toast(context,"请检查是否安装SD卡");
            Log.e("StorageUtils","getExternalStorageDir, ", e);
            storageDirPath = "";
        }

        return storageDirPath;
    }

    /**
     * Checks if external storage is available for read and write
     **/
    private static boolean isMounted()
    {
        // Only MEDIA_MOUNTED counts; read-only and all other states fall back to the cache
        // directory.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            return true;
        }
        return false;
    }

    private static String getDiskCacheDir(Context context)
    {
        return context.getCacheDir().getPath();
    }


    private static String getExternalStorageDir()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

}
