/*
 * Formats byte counts as readable sizes and picks a list icon from a file name, treating a name as
 * a picture only by its suffix.
 */
package com.rallefen.filemanager.fileselect;

import android.content.Context;

import com.rallefen.filemanager.R;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 文件大小格式化、按文件名选择图标
 */
public class FileUtil {

	private static final String[] PICTURE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

	/**
	 * 格式化文件大小，例如 1536 -> 1.50KB
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Each branch divides by the unit just below its limit; 5,242,880 is under 1024³, so it
		// prints 5.00MB. Negative sizes fall into the byte branch.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		} else {
			return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
		}
	}

	/**
	 * 根据文件名返回列表中使用的图标，图片文件返回图片图标（列表中再加载缩略图）
	 */
	public static int setImage(Context context, String fileName) {
		if (isPicture(fileName)) {
			return R.drawable.sfm_file_icon_picture;
		}
		return R.drawable.sfm_file_icon_file;
	}

	/**
	 * 按后缀判断是否为图片
	 */
	public static boolean isPicture(String fileName) {
		if (fileName == null) {
			return false;
		}
		// Lowercasing makes the suffix test case-insensitive; a null name has already returned
		// false above.
		String name = fileName.toLowerCase(Locale.getDefault());
		for (String suffix : PICTURE_SUFFIXES) {
			if (name.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}
}
