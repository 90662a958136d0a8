/*
 * One static, mutable list of selected images, shared by every screen that reads or changes it.
 */
package com.rallefen.hmdoctor.common.utils;

import com.rallefen.hmdoctor.common.bean.ImageItem;

import java.util.ArrayList;

/**
 * 已选图片（跨页面共享）
 */
public class Bimp {
    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
