/*
 * Lets outside code refresh or clear a paged list fragment.
 */
package com.rallefen.hmdoctor.common.fragment;

/**
 * 类描述：MyListViewFragment 的接口
 */
public interface IMyListViewFragment {

    //表示是否同时刷新底部按钮
    void refresh(boolean request);

    void clear();
}
