package com.rallefen.hmdoctor.common.views;

import android.content.Context;
import android.widget.ImageView;

/**
 * 评分控件中单个评分图标（如星星）的样式
 */
public interface IRatingView {

    /**
     * 第position个图标的View
     */
    ImageView getRatingView(Context context, int position, int childState);

    /**
     * 分值为value时第position个图标的状态：0 空，1 半个，2 满
     */
    int getCurrentState(float value, int position, int lastIndex, boolean isHalf);

    /**
     * 状态对应的图片资源
     */
    int getStateRes(int position, int childState);
}
