package com.rallefen.hmdoctor.common.views;

import android.widget.ImageView;

/**
 * 拖动组建内部保存item信息
 */
public class DragItemInfo {
    /**
     * 保存拖动的控件
     */
    public ImageView dragImgView;
    /**
     * 自己data
     */
    public Object obj;
}
