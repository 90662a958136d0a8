/*
 * Builds the full path of a file kept by name in the app's cache directory, and checks whether
 * that file already exists; both calls need the application context.
 */
package com.rallefen.hmdoctor.common.utils;

import com.rallefen.hmdoctor.HmApplication;

import java.io.File;

/**
 * 聊天图片等缓存文件（应用缓存目录下按文件名存放）
 */
public class FileUtil {

    /**
     * 缓存文件的完整路径
     */
    public static String getCacheFilePath(String fileName) {
        return HmApplication.getContext().getCacheDir().getAbsolutePath() + File.separator + fileName;
    }

    /**
     * 缓存文件是否已存在
     */
    public static boolean isCacheFileExist(String fileName) {
        return new File(getCacheFilePath(fileName)).exists();
    }
}
