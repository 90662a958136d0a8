/*
 * Shows a title-less loading animation that runs while the dialog is visible. onStart starts it
 * each time the dialog is shown, and dismiss stops it after closing the window.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.Window;

import com.rallefen.hmdoctor.R;

import org.xutils.common.util.LogUtil;

/**
 * Loading提示框
 */
public abstract class LoadingDialog extends Dialog {
    private AnimationDrawable animation;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Uses R.style.ThemeDialog when no theme is passed.
     */
    public LoadingDialog(Context context) {
        super(context, R.style.ThemeDialog);
        init(context);
    }

    public void setMessage(String message) {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        // The cast needs iv_loading's background in the layout to be an animation-list; any other
        // drawable type throws ClassCastException here.
        animation = (AnimationDrawable) findViewById(R.id.iv_loading).getBackground();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i("onStart");
        animation.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        LogUtil.i("dismiss");
        animation.stop();
    }
}
