/*
 * File-system helpers that delete, create, rename, measure, test and list files and directories,
 * given a path string or a File. Several String overloads reject empty paths through
 * MyTextUtils.isEmpty and then delegate to the File overload. Most failures come back as false, 0
 * or null, usually with a LogHelper warning under TAG. Both createDirectory overloads first
 * require SDCardUtil.isMounted().
 */
package com.rallefen.xutils.otherutils;

import java.io.File;
import java.io.IOException;

public class FileUtil {
    /**
     * Tag passed to every LogHelper call in this class.
     */
    private static final String TAG = "FileUtil";

    /**
     * 删除指定目录及其下面的所有文件
     * @param filePath 文件路径
     * @return true：删除成功 false： 删除失败;
     * 如果该目录或文件的子文件也是目录，也会将其删除。
     */
    @SuppressWarnings("UnusedReturnValue")
    public static boolean deleteDir(String filePath) {
        if (MyTextUtils.isEmpty(filePath)) {
            LogHelper.w(TAG, "deleteDir, path is null.");
            return false;
        }
        return deleteDir(new File(filePath));
    }

    /**
     * 删除指定目录及其下面的所有文件
     * @param file 文件
     * @return true：删除成功 false： 删除失败;
     * 如果该目录或文件的子文件也是目录，也会将其删除。
     */
    public static boolean deleteDir(File file) {
        // A missing path returns false, so deleting something already gone counts as a failure.
        if (file == null || !file.exists()) {
            LogHelper.w(TAG, "deleteDir, path: " + (file == null ? null : file.getAbsolutePath()) + " not exits.");
            return false;
        }
        if (file.isFile()) {
            // Plain files are deleted directly without recursion.
            return file.delete();
        }
        // result starts true and is ANDed with every child's outcome, so all children are still
        // attempted but one failure makes the whole call false. With three children where the
        // second fails, the directory itself stays non-empty, its delete also fails, and false is
        // returned.
        boolean result = true;
        if (file.isDirectory()) {
            // listFiles gives null on an I/O error; that case is treated like an empty directory
            // and only the directory delete is tried.
            File[] fileList = file.listFiles();
            if (fileList == null || fileList.length == 0) {
                result = file.delete();
            } else {
                for (int i = 0; i < fileList.length; i++) {
                    // 递规的方式删除文件夹
                    result &= deleteDir(fileList[i]);
                }
                // The directory is deleted last because File.delete fails on a directory that
                // still has entries.
                result &= file.delete();
            }
        }
        // A path that exists but is neither a file nor a directory returns true without anything
        // being deleted.
        return result;
    }

    /**
     * 删除文件夹中指定的文件
     * @param filePath 文件路径
     */
    @SuppressWarnings("UnusedReturnValue")
    public static boolean deleteFile(String filePath) {
        if (MyTextUtils.isEmpty(filePath)) {
            return false;
        }
        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            LogHelper.w(TAG, "the file is not exist while delete the file");
            return false;
        }
        // Existence is checked before permissions, so a missing file is logged as missing, not as
        // unreadable.
        if (!fileDir.canRead() || !fileDir.canWrite()) {
            LogHelper.w(TAG, "has no permission to can or write while delete the file");
            return false;
        }
        // Directories are refused here; deleteDir handles them.
        if (!fileDir.isFile()) {
            LogHelper.w(TAG, "the file does not represents a file on the underlying file system");
            return false;
        }
        return fileDir.delete();
    }

    /**
     * 文件是否存在
     * @param fileName 文件名称（全路径）
     * @return 是否存在
     */
    public static boolean isExist(String fileName) {
        if (MyTextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 文件重命名
     * @param oldPath 旧文件名称（全路径）
     * @param newPath 新文件名称（全路径）
     * @return 是否改名成功
     * 使用renameTo(dest)方法来移动文件
     */
    public static boolean renameFile(String oldPath, String newPath) {
        File oldPathFile = new File(oldPath);
        // oldPath must include a parent directory, because getParentFile() is dereferenced here
        // and returns null for a bare name such as "a.txt".
        if (!oldPathFile.getParentFile().exists()) {
            LogHelper.w(TAG, "renameFile, directory: " + oldPathFile.getParentFile().getAbsolutePath() + " is not exists.");
            return false;
        }
        if (!oldPathFile.exists()) {
            LogHelper.w(TAG, "renameFile, file: " + oldPathFile.getAbsolutePath() + " is not exists.");
            return false;
        }
        // renameTo also moves the file between directories; whether it succeeds, for example
        // across file systems or onto an existing target, depends on the platform.
        boolean result = oldPathFile.renameTo(new File(newPath));
        LogHelper.d(TAG, "renameFile, oldPath: " + oldPath + " ,newPath: " + newPath + " ,result: " + result);
        return result;
    }

    /**
     * 获取文件大小
     * @param filePath 文件名（全路径）
     * @return 获取文件大小（byte），如果返回值为0则认为文件不存在
     */
    public static long getFileLength(String filePath) {
        if (MyTextUtils.isEmpty(filePath)) {
            LogHelper.w(TAG, "getFileLength, fileName is null.");
            // 0 is returned for an empty path, a missing file and a directory alike, so it cannot
            // be told apart from a real empty file.
            return 0;
        }
        long fileSize = 0;
        File file = new File(filePath);
        if (!file.exists()) {
            LogHelper.w(TAG, "getFileLength, fileName: " + filePath + " is not exists");
            return 0;
        }
        if (file.isFile()) {
            fileSize = file.length();
        }
        return fileSize;
    }

    /**
     * 判断文件目录是否存在，如果不存在则创建目录
     * @param file 文件
     * @return 创建目录是否成功
     */
    public static boolean createDirectory(File file) {
        // The mount check comes before anything else, so any path fails while storage is
        // unmounted.
        if (!SDCardUtil.isMounted()) {
            LogHelper.w(TAG, "createDirectory, sdcard was unmounted.");
            return false;
        }
        if (file == null) {
            LogHelper.w(TAG, "createDirectory, file is null.");
            return false;
        }
        // 如果指定目录不存在
        if (!file.exists()) {
            // mkdirs creates missing parents too; an existing path returns true even if it is a
            // regular file.
            return file.mkdirs();
        }
        return true;
    }

    /**
     * 判断文件目录是否存在，如果不存在则创建目录
     * @param dirs 路径
     * @return 创建目录是否成功
     */
    @SuppressWarnings("UnusedReturnValue")
    public static boolean createDirectory(String dirs) {
        if (!SDCardUtil.isMounted()) {
            LogHelper.w(TAG, "createDirectory, sdcard was unmounted.");
            return false;
        }
        if (MyTextUtils.isEmpty(dirs)) {
            LogHelper.w(TAG, "createDirectory, dirs is null.");
            return false;
        }
        // The File overload repeats the mount check.
        return createDirectory(new File(dirs));
    }

    /**
     * 判断文件夹是否存在，如果目录不存在则创建文件和目录
     * @param fileName 文件名称（全路径）
     * @return 文件是否创建成功
     */
    @SuppressWarnings("UnusedReturnValue")
    public static boolean createFile(String fileName) {
        if (MyTextUtils.isEmpty(fileName)) {
            LogHelper.w(TAG, "createFile, fileName is null.");
            return false;
        }
        File file = new File(fileName);
        // result stays true when the parent already exists, so only a failed mkdirs stops the
        // method early.
        boolean result = true;
        // 如果目录不存在
        if (!file.getParentFile().exists()) {
            result = file.getParentFile().mkdirs();
        }
        if (!result) {
            LogHelper.i(TAG, "createFile, mkdir: " + file.getParentFile().getAbsolutePath() + " --" + result);
        }
        if (!result) {
            return false;
        }
        // 如果文件不存在
        if (!file.exists()) {
            try {
                // createNewFile returns false if the file appears between the exists check and
                // this call.
                result = file.createNewFile();
            } catch (IOException e) {
                result = false;
                e.printStackTrace();
            }
        }
        if (!result) {
            LogHelper.w(TAG, "createFile, mkFile: " + file.getAbsolutePath() + " --" + result);
        }
        return result;
    }

    /**
     * 查询指定目录的所有文件 File
     * @param fileDir 文件
     * @return File []
     */
    public static File[] listFiles(File fileDir) {
        // null means the path is missing; an existing path that cannot be listed, such as a plain
        // file, gives an empty array instead.
        if (fileDir == null || !fileDir.exists()) {
            LogHelper.w(TAG, "listFiles, fileDir not exits.");
            return null;
        }
        File[] files = fileDir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        return files;
    }

    /**
     * 查询指定目录的所有文件 File
     * @param dirs 目录
     * @return File []
     */
    @SuppressWarnings("UnusedReturnValue")
    public static File[] listFiles(String dirs) {
        if (MyTextUtils.isEmpty(dirs)) {
            LogHelper.w(TAG, "listFiles, dirPath is null.");
            return null;
        }
        return listFiles(new File(dirs));
    }

    /**
     * 获取文件后缀的名字
     * @param fileName 一个文件（全路径）的名称
     * @return 文件后缀的名字
     */
    public static String getExtensionName(String fileName) {
        if ((fileName != null) && (fileName.length() > 0)) {
            // The dot must come after the last separator and must not be the last character:
            // "/a/b.tar.gz" gives "gz", "/a.b/c" gives "" and "file." gives "".
            int dot = fileName.lastIndexOf('.');
            int sep = fileName.lastIndexOf(File.separatorChar);
            if ((dot > sep) && (dot < (fileName.length() - 1))) {
                return fileName.substring(dot + 1);
            }
            return "";
        }
        // null or an empty string is returned unchanged.
        return fileName;
    }
}
