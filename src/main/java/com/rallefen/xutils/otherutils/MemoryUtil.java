/*
 * Builds paths in the app's private internal storage from a Context: the files directory, the
 * cache directory, and a fixed image file path inside the cache directory. Only
 * getSecurityCodePath is public, and it builds on getDiskCacheDir.
 */
package com.rallefen.xutils.otherutils;

import android.content.Context;

import java.io.File;

/**
 * 内存相关的方法
 */
public class MemoryUtil {
    private static final String TAG = "MemoryUtil";

    /**
     * 获取私有程序的文件目录，程序删除时会同时删除，类似<br/>
     * <span>"/data/data/&lt;application package&gt;/files/"</span>
     */
    private static String getDiskFilesDir(Context context) {
        return context.getFilesDir().getPath();
    }

    /**
     * 获取私有程序的缓存文件目录，程序删除时会同时删除，类似<br/>
     * <span>"/data/data/&lt;application package&gt;/cache/"</span>
     */
    private static String getDiskCacheDir(Context context) {
        return context.getCacheDir().getPath();
    }

    /**
     * 获取验证码的图片路径
     */
    public static String getSecurityCodePath(Context context) {
        // Only joins a path string, "yzm.png" under the cache directory; no file is read or
        // created.
        return getDiskCacheDir(context) + File.separator + "yzm.png";
    }
}
