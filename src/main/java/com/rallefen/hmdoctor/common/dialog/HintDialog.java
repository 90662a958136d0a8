/*
 * Shows a title-less message box with a single confirm button whose click goes to the abstract
 * onOkClicked. init runs in the constructor and looks up the views, so the setters work any time
 * after construction, before or after show().
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;

/**
 * 提示框
 * 只有确定按钮
 */
public abstract class HintDialog extends Dialog {
    private Button okButton;
    private TextView text_message;

    public HintDialog(Context context) {
        super(context);
        init(context);
    }

    public void setMessage(String message) {
        text_message.setText(message);
    }

    public void setSpannedMessage(Spanned message) {
        text_message.setText(message);
    }

    public void setOkText(String okBtn) {
        okButton.setText(okBtn);
    }

    /**
     * Takes Gravity constants such as Gravity.CENTER and replaces the message's current gravity.
     */
    public void setMessageGravity(int Gravity) {
        text_message.setGravity(Gravity);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hint);
        //消息
        text_message = (TextView) findViewById(R.id.text_message_dialog_hint);
        // Lets the message scroll inside its view when the text is taller than the view.
        text_message.setMovementMethod(ScrollingMovementMethod.getInstance());
        //确定按钮
        okButton = (Button) findViewById(R.id.btn_ok_dialog_hint);
        // The click does not dismiss the dialog; onOkClicked must do so if needed.
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });
    }

    public abstract void onOkClicked();
}
