/*
 * Abstract hint dialog showing a message with one or two buttons; subclasses decide what the
 * buttons do by implementing onLeftClick and onRightClick. The constructor builds all views at
 * once, so setMessage, setLeftText and setRightText can be called as soon as the object exists.
 * The hasLeft flag chooses between a two-button and a single-button layout.
 */
package com.jalrovik.sdk.sample.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;

/**
 * 弹框提示信息基类
 */
public abstract class BaseHintDialog extends Dialog {

    public BaseHintDialog(Context context, boolean hasLeft) {
        super(context);
        initView(context, hasLeft);
    }


    private Button leftButton;
    private Button rightButton;
    private TextView text_message;
    private View divider;

    /**
     * 设置右面按钮文案
     */
    public void setRightText(String message) {
        rightButton.setText(message);
    }

    /**
     * 设置文案
     */
    public void setMessage(String message) {
        text_message.setText(message);

    }

    /**
     * 设置左边边文案
     */
    public void setLeftText(String message) {
        leftButton.setText(message);

    }

    @TargetApi(13)
    private void initView(Context context, boolean hasLeft) {
        // The no-title feature must be requested before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_xyhint);

        // The window is stretched across the screen width, its height is sized to the content, and
        // it is centred.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);

        text_message = (TextView) findViewById(R.id.text_message_dialog_hint2);

        leftButton = (Button) findViewById(R.id.btn_left_xy);

        divider = findViewById(R.id.v_line);

        // When hasLeft is false, the left button and its divider are GONE, so they take no space
        // and the right button is the only choice. The left listener is still attached but cannot
        // be reached.
        if (hasLeft) {
            leftButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        rightButton = (Button) findViewById(R.id.btn_right_xy);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLeftClick();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightClick();
            }
        });
    }

    public abstract void onLeftClick();

    public abstract void onRightClick();
}
