/*
 * Guards a resource across processes with an exclusive FileChannel lock on a file in the app cache
 * directory or a given directory. tryLock opens the file once and tries the lock without blocking.
 * On the first success it writes the app label into the file, so readContent can show which app
 * holds it. release drops the lock but keeps the file open for a later tryLock, while destroy
 * releases, closes and deletes the file. readContent returns null until tryLock has set the file.
 */
package com.selvovel.glxss.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;

/**
 * 文件唯一锁（针对多进程）
 */

public class FileLocker {
    private String fileName;
    private String directory;
    private File lockFile;
    private RandomAccessFile randomAccessFile;
    private Context context;
    private FileChannel channel;
    private FileLock lock;
    /**
     * Set on the first successful lock and cleared only by destroy, so the label is written once
     * per file even across release and a later re-lock.
     */
    private boolean locked;

    public FileLocker(Context context, String fileName) throws IllegalArgumentException {
        if (context == null || TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("argument is null");
        }
        this.context = context;
        this.directory = this.context.getCacheDir().getPath();
        this.fileName = fileName;
    }

    /**
     * 构造函数
     *
     * @param context   上下文
     * @param directory 文件目录
     * @param fileName  文件名字
     */
    public FileLocker(Context context, String directory, String fileName) throws IllegalArgumentException {
        if (context == null || TextUtils.isEmpty(directory) || TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("argument is null");
        }
        this.context = context;
        this.directory = directory;
        this.fileName = fileName;
    }

    /**
     * 尝试锁
     *
     * @return true 锁成功
     */
    public synchronized boolean tryLock() {
        try {
            // lockFile is set before the directory check, so if creating the directory fails the
            // channel stays null and every later tryLock returns false until destroy.
            if (lockFile == null) {
                lockFile = new File(directory + File.separator + fileName);
                if (FileUtils.createDirectory(lockFile.getParentFile())) {
                    randomAccessFile = new RandomAccessFile(lockFile, "");
                    channel = randomAccessFile.getChannel();
                }
            }
            if (channel != null) {
                // FileChannel.tryLock returns null when another process holds the lock. Calling it
                // again while this instance holds the lock throws OverlappingFileLockException,
                // which is logged, and the existing lock still makes the result true.
                lock = channel.tryLock();
                if (!locked && isLocked()) {
                    locked = true;
                    // 记录which app
                    String appName = getAppLabel(context);
                    if (!TextUtils.isEmpty(appName)) {
                        byte[] bytes = appName.getBytes(Charset.forName("UTF-8"));
                        randomAccessFile.write(bytes);
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(e);
        }
        // Reports the actual lock state, so an exception above yields false unless a lock was
        // already held.
        return isLocked();
    }

    /**
     * 释放锁
     */
    public synchronized void release() {
        if (isLocked()) {
            try {
                lock.release();
                lock = null;
            } catch (Exception e) {
                Logger.w(e);
            }
        }
    }

    /**
     * 读取文件内容
     *
     * @return 读取的数据
     */
    public synchronized String readContent() {
        if (lockFile != null) {
            try {
                RandomAccessFile accessFile = new RandomAccessFile(lockFile, "");
                byte[] bytes = new byte[(int) accessFile.length()];
                accessFile.read(bytes);
                return new String(bytes);
            } catch (Exception e) {
                Logger.w(e);
            }
        }
        return null;
    }

    /**
     * 是否锁成功
     *
     * @return true 锁成功
     */
    public boolean isLocked() {
        // A FileLock turns invalid once it is released or its channel is closed.
        return lock != null && lock.isValid();
    }

    /**
     * 获取应用名称
     *
     * @return 应用名称
     */
    private String getAppLabel(Context context) {
        String name = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            CharSequence label = packageManager.getApplicationLabel(applicationInfo);
            // Falls back to the package name when the label is empty; if the lookup throws, the
            // empty result makes tryLock skip the write.
            name = TextUtils.isEmpty(label) ? context.getPackageName() : label.toString();
        } catch (Exception e) {
            Logger.w(e);
        }
        return name;
    }

    public void destroy() {
        // Released before the file is closed; afterwards lockFile is null, so the next tryLock
        // creates and opens the file anew.
        release();
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            randomAccessFile = null;
        }
        if (lockFile != null) {
            FileUtils.deleteRecursively(lockFile);
            lockFile = null;
        }
        locked = false;
    }
}
