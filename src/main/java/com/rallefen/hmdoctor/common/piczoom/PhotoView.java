/*
 * Enables zoom at construction and reports single taps to the given handler as an empty MSG_CLICK
 * message; other gestures stay with the base class.
 */
package com.rallefen.hmdoctor.common.piczoom;

import android.content.Context;
import android.os.Handler;

/**
 * 可缩放的图片（图片浏览页的每一页），单击时向handler发送消息4096
 */
public class PhotoView extends com.rallefen.hmdoctor.common.photoview.PhotoView {
    public static final int MSG_CLICK = 4096;

    private final Handler handler;

    public PhotoView(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        enable();
    }

    @Override
    protected void onSingleTap() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_CLICK);
        }
    }
}
