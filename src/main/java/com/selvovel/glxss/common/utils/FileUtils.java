/*
 * Static file helpers built on java.io.File: existence checks, creating directories and files
 * along with missing parents, recursive deletion, and copying a file or directory tree out of the
 * app assets. Null or empty paths return false instead of throwing, and copyAssets recurses
 * through the directory and file creators.
 */
package com.selvovel.glxss.common.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件操作帮助类
 */
public class FileUtils {
    /**
     * 文件/目录是否存在
     *
     * @param path 文件路径
     * @return true 存在
     */
    public static boolean isExist(String path) {
        if (path == null || "".equals(path)) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * 创建多层目录
     *
     * @param dir 目录
     * @return true 创建成功
     */
    public static boolean createDirectory(File dir) {
        if (dir == null) {
            return false;
        }
        // An existing path counts as success even if it is a regular file rather than a directory.
        if (dir.exists()) {
            return true;
        }
        return dir.mkdirs();
    }

    /**
     * 创建多层目录
     *
     * @param path 目录路径
     * @return true 创建成功
     */
    public static boolean createDirectory(String path) {
        if (path == null || "".equals(path)) {
            return false;
        }
        File dir = new File(path);
        return createDirectory(dir);
    }

    /**
     * 创建文件（如果父目录不存在会自动创建）
     *
     * @param file 文件句柄
     * @return true 创建/文件已存在成功
     * @throws IOException 文件创建失败
     */
    public static boolean createFileWithParents(File file) throws IOException {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        // A name with no parent part has no parent File, so only the file itself is created.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        return file.createNewFile();
    }

    /**
     * 创建文件（自动创建目录）
     *
     * @param filePath 文件路径
     * @return true 创建/文件已存在成功
     * @throws IOException 文件创建失败
     */
    public static boolean createFile(String filePath) throws IOException {
        if (filePath == null || "".equals(filePath)) {
            return false;
        }
        return createFileWithParents(new File(filePath));
    }

    /**
     * 删除目录/文件, 包含所有子目录/文件
     *
     * @param file 目录/文件句柄
     * @return true 删除成功
     */
    public static boolean deleteRecursively(File file) {
        // A missing path returns false, so deleteFile reports false for a file that was never
        // there.
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // Children go first because File.delete fails on a non-empty directory; their results
            // are ignored and only the final delete decides the return value.
            for (File inner : file.listFiles()) {
                deleteRecursively(inner);
            }
        }
        return file.delete();
    }

    /**
     * 删除文件
     *
     * @param path 文件路径
     * @return true 删除成功
     */
    public static boolean deleteFile(String path) {
        if (path == null || "".equals(path)) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    public static boolean copyAssets(AssetManager assetManager, String fromAssetPath, String newPath) throws IOException {
        if (assetManager == null || TextUtils.isEmpty(fromAssetPath)
                || TextUtils.isEmpty(newPath)) {
            return false;
        }
        boolean res = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // AssetManager.list gives the child names of an asset directory and an empty array for
            // a single file, which is how the two branches are told apart.
            String[] fileNames = assetManager.list(fromAssetPath);
            if (fileNames.length > 0) {// 如果是目录
                // If the directory can't be created, res stays false and the method returns false.
                if (createDirectory(newPath)) {
                    for (String fileName : fileNames) {
                        // res holds the latest child's result. For children a and b, if a copies
                        // and b fails, b's paths are logged and false is returned at once; if both
                        // succeed, res ends true.
                        if (res = copyAssets(assetManager, fromAssetPath + File.separator + fileName,
                                newPath + File.separator + fileName)) {
                            continue;
                        } else {
                            Logger.w("The copy of file failed：" + fromAssetPath
                                    + File.separator + fileName + ""
                                    + newPath + File.separator + fileName);
                            return false;
                        }
                    }
                }
            } else {// 如果是文件
                if (createFile(newPath)) {
                    is = assetManager.open(fromAssetPath);
                    // FileOutputStream truncates an existing target, so an earlier copy is
                    // overwritten rather than appended to.
                    fos = new FileOutputStream(newPath);
                    int byteCount;
                    byte[] buffer = new byte[1024];
                    // Copies in 1024-byte chunks: a 2500-byte asset takes reads of 1024, 1024 and
                    // 452 bytes, then -1 ends the loop.
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                    res = true;
                }
            }
        } finally {
            // Streams are closed even when the copy throws, and the IOException still reaches the
            // caller.
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        return res;
    }
}
