/*
 * Decodes an image file into a Bitmap shrunk by a power-of-two sample size so that neither side
 * exceeds 1000 pixels. It reads the file twice, once for its dimensions and once for the pixels.
 */
package com.rallefen.hmdoctor.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rallefen.hmdoctor.common.bean.ImageItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageFileDecoder {
    /*图片资源列表*/
    public static List<ImageItem> images = new ArrayList<>();
    /**
     * Process-wide static lists; decodeSampledBitmap neither reads nor writes them.
     */
    public static List<String> imagePaths = new ArrayList<String>();
    /**
     * 降低采样率解析图片
     * @param imgPath 图片文件路径
     * */
    public static Bitmap decodeSampledBitmap(String imgPath) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(imgPath)));
        BitmapFactory.Options options = new BitmapFactory.Options();//解析图片的辅助类
        /*
         *inJustDecodeBounds如果设置为true，将不获得图片而只获得图片的宽高
        */
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bis, null, options);
        bis.close();
        /*
            inSampleSize 采样率 按照规则 2的幂 2 4 8...
            缩小宽高直到都不超过1000，避免内存溢出
        */
        int scale = 0;
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        // Each shift halves both sides until both fit. A 4000x3000 image fails at scale 0 and at
        // scale 1 (2000x1500), then stops at scale 2 (1000x750), giving inSampleSize 4. If the
        // bounds could not be read, both sizes are -1, so the loop stops at scale 0.
        while (true) {
            if(originalWidth >> scale <= 1000 && originalHeight >> scale <= 1000){
                break;
            }
            scale += 1;
        }
        // The bounds-only decode consumed the first stream, so the file is opened again for the
        // real decode.
        bis = new BufferedInputStream(new FileInputStream(new File(imgPath)));
        options.inSampleSize = (int)Math.pow(2, scale); //inSampleSize应该是2的n次幂
        options.inJustDecodeBounds = false;
        Bitmap bmp;
        try {
            bmp = BitmapFactory.decodeStream(bis, null, options);
        } finally {
            bis.close();
        }
        return bmp;
    }

}
