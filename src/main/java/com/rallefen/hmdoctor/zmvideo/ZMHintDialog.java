/*
 * An abstract confirmation dialog that shows a message with OK and cancel buttons and leaves both
 * button actions to subclasses. Every constructor runs init, which removes the title, inflates the
 * layout, sizes the window to the screen and routes button clicks to the abstract callbacks. The
 * setters only work once init has run.
 */
package com.rallefen.hmdoctor.zmvideo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;

/**
 * 确认提示框
 *
 */
public abstract class ZMHintDialog extends Dialog {

    /**
     * These are null until init finds them, so the setters depend on the constructor having
     * finished.
     */
    private TextView text_message;
    private Button btn_ok;
    private Button btn_cancel;

    public ZMHintDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    protected ZMHintDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    public ZMHintDialog(Context context) {
        super(context);
        init(context);
    }

    public void setCancelBtnText(String cancelBtnText) {
        btn_cancel.setText(cancelBtnText);
    }

    public void setMessage(String content) {
        text_message.setText(content);
    }

    public void setMessageGravity(int gravity) {
        text_message.setGravity(gravity);
    }

    public void setBtnText(String ok) {
        btn_ok.setText(ok);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        // This must come before setContentView, or Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zm_dialog_hint);
        // The cast requires the context to be an Activity; any other context throws a
        // ClassCastException here.
        WindowManager wm = ((Activity) context).getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;

        int width = 0;
        int height = 0;

        Point outSize = new Point();
        d.getSize(outSize);
        width = outSize.x;
        height = outSize.y;

        // For example, a 1920-pixel-wide landscape screen gives 960, and a 1080-pixel-wide
        // portrait screen gives 810.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            p.width = width / 2;// 宽度设置为屏幕的1/2
        } else {
            p.width = width * 3 / 4;// 宽度设置为屏幕的3/4
        }
        // The width is only applied when the changed attributes are set back on the window.
        getWindow().setAttributes(p);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        // If an id is missing from zm_dialog_hint, the lookup returns null and setting the
        // listener below fails.
        text_message = (TextView) findViewById(R.id.text_message_dialog_hint2);
        btn_ok = (Button) findViewById(R.id.btn_ok_dialog_hint2);
        btn_cancel = (Button) findViewById(R.id.btn_cancel_dialog_hint2);

        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click does not dismiss the dialog, so the subclass must call dismiss if it
                // wants the dialog closed.
                btnOkClick();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnCancelClick();
            }
        });

    }

    /**
     * 确定
     */
    public abstract void btnOkClick();

    /**
     * 取消
     */
    public abstract void btnCancelClick();


}
