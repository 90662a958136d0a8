/*
 * Resolves storage paths for a file picker: the filesystem root, the primary external storage
 * directory, and removable volumes found in the kernel mount table. The removable scan keeps vfat,
 * exfat, sdcardfs or fuse mounts under /storage/ or /mnt/. It then drops the primary path and
 * system-internal names, and returns readable directories without repeats.
 */
package com.rallefen.filemanager.fileselect;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储路径：根目录、内置SD卡、外置存储卡
 */
public class StorageUtils {

	/**
	 * 手机内存（文件系统根目录）
	 */
	public static String getRootPath() {
		return File.separator;
	}

	/**
	 * 内置SD卡路径
	 */
	public static String getInnerSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 外置存储卡路径（读取挂载表，除去内置SD卡），没有时返回空列表
	 */
	public static List<String> getExtSDCardPath() {
		List<String> list = new ArrayList<String>();
		String inner = getInnerSDCardPath();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each mount line is space-separated as device, mount point, filesystem type, then
				// options, so lines with fewer than three fields are skipped.
				String[] items = line.split(" ");
				if (items.length < 3) {
					continue;
				}
				String mountPoint = items[1];
				String type = items[2];
				if (!(type.equals("vfat") || type.equals("exfat") || type.equals("sdcardfs") || type.startsWith("fuse"))) {
					continue;
				}
				if (!(mountPoint.startsWith("/storage/") || mountPoint.startsWith("/mnt/"))) {
					continue;
				}
				if (mountPoint.equals(inner) || mountPoint.contains("emulated") || mountPoint.contains("self")
						|| mountPoint.contains("secure") || mountPoint.contains("asec") || mountPoint.contains("obb")
						|| mountPoint.contains("runtime") || mountPoint.contains("media_rw")) {
					continue;
				}
				File dir = new File(mountPoint);
				// The same mount point can appear on several lines, so it is added only once.
				if (dir.isDirectory() && dir.canRead() && !list.contains(mountPoint)) {
					list.add(mountPoint);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If reading the mount table fails, the paths collected so far are returned, which may be
		// an empty list.
		return list;
	}
}
