package com.rallefen.hmdoctor.common.piczoom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoom browsers' pager under the package they import: common.views.ViewPagerFixed, which ignores the
 * pointerIndex errors that pinch zoom raises.
 */
public class ViewPagerFixed extends com.rallefen.hmdoctor.common.views.ViewPagerFixed {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
