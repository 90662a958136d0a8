/*
 * Shows a fixed-content notice from the dialog_hint3 layout with one confirm button routed to
 * onOkClicked. init, run by the constructor, casts the context to Activity to read the display
 * width, so it must be an Activity. It makes the window that width minus 136 pixels. There are no
 * setters; all text comes from the layout.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.rallefen.hmdoctor.R;

/**
 * 提示框
 */
public abstract class HintDialog3 extends Dialog {
    private Button okButton;

    public HintDialog3(Context context) {
        super(context);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hint3);

        //获取屏幕宽、高
        Display screenDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Point size = new Point();
        screenDisplay.getSize(size);
        int deviceWidth = size.x;
        int deviceHeight = size.y;
        // On a 720-pixel-wide display this gives 584 pixels.
        lp.width = deviceWidth - 136;
        getWindow().setAttributes(lp);
        //确定按钮
        okButton = (Button) findViewById(R.id.btn_ok_dialog_hint);
        // The click does not dismiss the dialog; onOkClicked decides.
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });
    }

    public abstract void onOkClicked();

}
