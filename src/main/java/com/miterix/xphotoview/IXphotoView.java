package com.miterix.xphotoview;

/**
 * 图片查看控件的回调
 */
public interface IXphotoView {

    /**
     * 点击回调：onSingleTap() 单击，onLongTap() 长按
     */
    interface OnTabListener {
        void onLongTap();

        void onSingleTap();
    }
}
