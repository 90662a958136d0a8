/*
 * Loads one of eight filter images from drawable resources by a numeric type, decoding each at its
 * own resource density, and scales a value by a slider position.
 */
package com.rallefen.hmdoctor.chat.call;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import com.rallefen.hmdoctor.R;

/**
 * 通过普通方式加载滤镜
 */

public class FilterBitmapFactory {


    /**
     * 缩放图片
     * @param cursor 滑块位置
     * @param maxValue 最大值
     * @param orgValue 原始值
     */
    public static int scaleSize(int cursor, int maxValue,int orgValue) {
        // Multiplying before dividing loses less to integer division: cursor 30, maxValue 100,
        // orgValue 200 gives 6000 / 100 = 60; cursor 1, maxValue 3, orgValue 10 gives 3. A
        // maxValue of 0 throws ArithmeticException.
        return orgValue * cursor / maxValue;
    }

    private static Bitmap decodeResource(Resources resources, int id){
        TypedValue value = new TypedValue();
        // Fills value with the density of the folder the resource lives in.
        resources.openRawResource(id, value);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With the target density equal to the source density, BitmapFactory does not scale to the
        // screen's density, so the bitmap keeps the file's pixel size.
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }

    /**
     * 加载滤镜
     */
    public static Bitmap loadFilter(Resources resources, int type) {
        Bitmap bitmap = null;
        // Any type outside 1 to 8 matches no case and null is returned.
        switch (type){

            case 1:
                bitmap = decodeResource(resources,R.drawable.filter_langman);

                break;
            case 2:
                bitmap = decodeResource(resources, R.drawable.filter_qingxin);
                break;
            case 3:
                bitmap = decodeResource(resources, R.drawable.filter_weimei);
                break;
            case 4:
                bitmap = decodeResource(resources, R.drawable.filter_fennen);
                break;
            case 5:
                bitmap = decodeResource(resources, R.drawable.filter_huaijiu);
                break;
            case 6:
                bitmap = decodeResource(resources, R.drawable.filter_landiao);
                break;
            case 7:
                bitmap = decodeResource(resources, R.drawable.filter_qingliang);
                break;
            case 8:
                bitmap = decodeResource(resources, R.drawable.filter_rixi);
                break;
        }
        return bitmap;
    }

}
