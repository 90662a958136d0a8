/*
 * Sets up Universal Image Loader for the app. The constructor builds display options and a loader
 * configuration, then initialises the shared ImageLoader singleton with them.
 */
package com.rallefen.filemanager;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageLoaderUtil {

	/** ImageLoader的显示配置信息选项 */
	public static DisplayImageOptions options;

	/**
	 * Each construction replaces the static options field, which other code can read as the
	 * default display settings.
	 */
	public ImageLoaderUtil(Context context) {
		// The same error drawable is shown while loading, for an empty URI and on failure. RGB_565
		// decoding uses two bytes per pixel instead of four, and images fade in over 100 ms.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.sfm_default_error)// 在ImageView加载过程中显示图片
				.showImageForEmptyUri(R.drawable.sfm_default_error)// 图片Uri为空时显示图片
				.showImageOnFail(R.drawable.sfm_default_error)// 加载失败
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.considerExifParams(true).displayer(new FadeInBitmapDisplayer(100)).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		// Caps the size of bitmaps kept in the memory cache at 480 by 800 pixels and turns on the
		// library's debug logging.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(480, 800).defaultDisplayImageOptions(options)
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}
}
