/*
 * Builds a timestamped .jpg path inside a given directory and creates the directory first when it
 * does not exist. formatsDirectory is a default folder under external storage, fixed when the
 * class loads.
 */
package com.rallefen.hmdoctor.common.utils;

import android.content.Context;
import android.os.Environment;

import com.rallefen.xutils.otherutils.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xutils.common.util.LogUtil;

/**
 * 工具类
 *
 */

public class ImageFileUtil {

    /**
     * 本地的目录
     */
    public static String formatsDirectory = Environment.getExternalStorageDirectory() + "/formats/";


    /**
     * 创建图片格式文件
     *
     * @param context
     * @param fileFormatsDirectory 文件存放的路径
     * @return 创建好的File
     */
    public static File createImageFile(Context context, String fileFormatsDirectory) {

        File fileDir = new File(fileFormatsDirectory);
        if (!FileUtil.isExist(fileFormatsDirectory)) {
            fileDir.mkdirs();
        }


        // Names change only once per second, so two calls within the same second return the same
        // path. Only the File object is made here; the image file itself is not created.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imageFileName = "im_to_" + timeStamp;
        LogUtil.i(fileFormatsDirectory + imageFileName + ".jpg");
        return new File(fileFormatsDirectory, imageFileName + ".jpg");
    }
}
