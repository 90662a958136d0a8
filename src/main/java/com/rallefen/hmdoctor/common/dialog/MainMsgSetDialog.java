/*
 * Builds a title-less dialog from the dialog_mainmsgset layout. Its window spans the screen width,
 * is as tall as its content, sits at the bottom edge and uses the AnimBottom animation. All setup
 * happens in the constructor, which ends by looking up three image views and three linear layouts
 * and storing them in fields.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallefen.hmdoctor.R;

public class MainMsgSetDialog extends Dialog {

    // 确认按钮
    private Button btnOk;

    private ImageView imgNo;
    private ImageView imgNoCall;
    private ImageView imgOk;

    private LinearLayout layoutNo;
    private LinearLayout layoutNoCall;
    private LinearLayout layoutOk;


    public MainMsgSetDialog(Context context) {
        super(context);
        init(context);
    }

    /**
     * 初始化
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_mainmsgset);
        // The window's attribute object is edited and then passed back through setAttributes so
        // that the new width and height take effect.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.AnimBottom);

        imgNo = (ImageView) findViewById(R.id.img_no);
        imgNoCall = (ImageView) findViewById(R.id.img_nocall);
        imgOk = (ImageView) findViewById(R.id.img_ok);

        layoutNo = (LinearLayout) findViewById(R.id.layout_no);
        layoutNoCall = (LinearLayout) findViewById(R.id.layout_nocall);
        layoutOk = (LinearLayout) findViewById(R.id.layout_ok);

    }


}
