package com.miterix.xphotoview;

/**
 * 图片查看控件的回调
 */
public interface IXphotoView {

    /**
     * 点击回调：ss() 单击，st() 长按
     */
    interface a_2 {
        void st();

        void ss();
    }
}
