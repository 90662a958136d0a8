/*
 * Measures and clears the app's cache in three places: the StorageUtils directory, the internal
 * cache directory and, when external storage is mounted, the external cache directory.
 * getTotalCacheSize adds up their sizes through the recursive getDirSize and turns the byte count
 * into text with formatSize. clearAllCache removes the same three places through the recursive
 * deleteDir.
 */
package com.rallefen.hmdoctor.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存操纵类
 *
 * @description 缓存计算和删除
 */
public class CacheUtil {

    /**
     * 计算指定上下文缓存数据大小
     * @return String 返回计算结果
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getDirSize(new File(StorageUtils.getStorageDir(context)));
        cacheSize += getDirSize(context.getCacheDir());
        // The external cache is only counted while external storage reports MEDIA_MOUNTED, the
        // same check clearAllCache uses before deleting it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getDirSize(context.getExternalCacheDir());
        }
        return formatSize(cacheSize);
    }

    /**
     * 清空缓存数据
     * @param context 应用程序上下文
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
        deleteDir(new File(StorageUtils.getStorageDir(context)));
    }

    /**
     * Deletes depth first, removing the children before the directory itself, because File.delete
     * cannot remove a directory that still has entries. The first child that fails to delete stops
     * the walk and returns false, and the remaining entries stay in place.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    /**
     * 递归计算指定数据大小
     * @param dir 需要计算的数据目录
     * @return long 返回目录的大小
     */
    public static long getDirSize(File dir) throws Exception {
        long dirSize = 0;
        // Any exception while listing or walking is printed and swallowed, so the sum gathered so
        // far is returned. A directory that cannot be listed adds nothing.
        try {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    dirSize += getDirSize(files[i]);
                } else {
                    dirSize += files[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dirSize;
    }

    /**
     * 根据数据大小格式化数据
     * @param size 数据大小
     * @return String 格式化后的字符串
     */
    public static String formatSize(double size) {

        // Each step divides by 1024, and the result is shown with two decimals, rounded half up.
        // Example: 1536 bytes is 1.5 kilobytes and prints as 1.50K, while anything under 1024
        // bytes prints 0K.
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

}
