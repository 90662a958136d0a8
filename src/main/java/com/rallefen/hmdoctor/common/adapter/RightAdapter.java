/*
 * Reuses the left-side department adapter for the right-hand list, changing only the row
 * background.
 */
package com.rallefen.hmdoctor.common.adapter;

import android.content.Context;
import android.graphics.Color;

import com.rallefen.hmdoctor.common.dao.beans.DicBusdeptItem;

import java.util.ArrayList;

/**
 * 科室选择：右侧二级科室列表，白底，选中项文字高亮
 */
public class RightAdapter extends LeftAdapter {

    public RightAdapter(Context context, ArrayList<DicBusdeptItem> list) {
        super(context, list);
    }

    @Override
    protected int backgroundColor(boolean selected) {
        // White whether or not the row is selected, so selection cannot change the background
        // here.
        return Color.WHITE;
    }
}
