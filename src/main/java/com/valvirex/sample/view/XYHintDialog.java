/*
 * Base confirm dialog with a message and two buttons, shown without a title and sized to half the
 * screen width. Each constructor calls init, which inflates the layout and wires OK and Cancel to
 * the abstract btnOkClick and btnCancelClick. A subclass supplies only the two actions, and the
 * setters can be used right after construction.
 */
package com.valvirex.sample.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valvirex.sample.R;

public abstract class XYHintDialog extends Dialog {

    private TextView text_message;
    private Button btn_ok, btn_cancel;

    public XYHintDialog(Context context) {
        super(context);
        init(context);

    }

    protected XYHintDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    public XYHintDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }


    public void setCancelBtnText(String text){
        btn_cancel.setText(text);
    }

    public void setMessage(String message) {
        text_message.setText(message);
    }

    public void setMessageGravity(int gravity) {
        text_message.setGravity(gravity);
    }

    public void setBtnText(String text) {
        btn_ok.setText(text);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_xyhint);
        // The context is cast to Activity, so these constructors need an Activity context; any
        // other context throws ClassCastException here.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        Point size=new Point();
        display.getSize(size);
        int width=size.x;
        int height=size.y;
        // Width is half the display width, for example 540 px on a 1080 px wide screen, and height
        // wraps the content.
        lp.width=width/2;
        getWindow().setAttributes(lp);
        // Zero decor padding lets the content layout reach the edges of the window sized above.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        text_message = (TextView) findViewById(R.id.text_message_dialog_hint2);

        btn_ok = (Button) findViewById(R.id.btn_ok_dialog_hint2);
        btn_cancel=(Button) findViewById(R.id.btn_cancel_dialog_hint2);

        // The buttons only call the abstract hooks, and the dialog does not dismiss itself here,
        // so implementations call dismiss when they need it.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnOkClick();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnCancelClick();
            }
        });
    }

    public  abstract void btnOkClick();
    public  abstract void btnCancelClick();
}
