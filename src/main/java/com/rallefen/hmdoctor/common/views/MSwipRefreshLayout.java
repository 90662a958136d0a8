/*
 * SwipeRefreshLayout whose spinner uses the app's b10 color. Apart from that it is the stock
 * widget, created the same way from code or XML.
 */
package com.rallefen.hmdoctor.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rallefen.hmdoctor.R;

/**
 * 下拉刷新控件
 */
public class MSwipRefreshLayout extends SwipeRefreshLayout {

    public MSwipRefreshLayout(Context context) {
        this(context, null);
    }

    public MSwipRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.b10);
    }
}
