/*
 * Shows a message with a left and a right button, each forwarded to its own abstract callback,
 * onLeftClicked or onRightClicked. The constructor's init casts the context to Activity to read
 * the display width, so it must be an Activity. It makes the window that width minus 136 pixels.
 * From outside, only the message and the right button's label can be changed; the left label comes
 * from the layout.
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
import android.widget.TextView;

import com.rallefen.hmdoctor.R;

/**
 * 提示框
 */
public abstract class HintDialog5 extends Dialog {
    private Button leftButton, rightButton;
    private TextView text_message;

    public HintDialog5(Context context) {
        super(context);
        init(context);
    }

    public void setRightText(String content) {
        rightButton.setText(content);
    }

    public void setMessage(String message) {
        text_message.setText(message);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hint5);

        //获取屏幕宽、高
        Display screenDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Point size = new Point();
        screenDisplay.getSize(size);
        int deviceWidth = size.x;
        int deviceHeight = size.y;
        // For a 1440-pixel-wide display the window becomes 1304 pixels wide, with height following
        // the content.
        lp.width = deviceWidth - 136;
        getWindow().setAttributes(lp);

        //消息
        text_message = (TextView) findViewById(R.id.text_message_dialog_hint2);

        leftButton = (Button) findViewById(R.id.btn_left_hint5);
        rightButton = (Button) findViewById(R.id.btn_right_hint5);

        // Neither click dismisses the dialog, so each callback decides whether it closes.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClicked();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClicked();
            }
        });
    }

    public abstract void onRightClicked();

    public abstract void onLeftClicked();

}
