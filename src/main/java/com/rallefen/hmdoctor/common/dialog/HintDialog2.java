/*
 * Shows a two-button confirm box with an optional title, a message and abstract callbacks for
 * confirm and cancel. init runs in the constructor, stretches the window to full width with
 * content height, centers it and wires both buttons, so every setter can be called once the
 * constructor returns. No cast to Activity is made here, since the screen size is not read.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;

/**
 * 编辑与删除，或取消与确认
 */
public abstract class HintDialog2 extends Dialog {
    private Button okButton, cancelButton;
    private TextView text_message, titleText;

    public HintDialog2(Context context) {
        super(context);
        init(context);
    }

    /**
     * A null or empty title leaves the title view as the layout defines it; a non-empty one makes
     * it visible and sets the text. Once shown, a later empty title does not hide it again.
     */
    public void setGreenTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
    }

    public void setCancelText(String cancelBtn) {
        cancelButton.setText(cancelBtn);
    }

    public void setMessage(String message) {
        text_message.setText(message);
    }

    public void setMessageGravity(int Gravity) {
        text_message.setGravity(Gravity);
    }

    public void setOkText(String okBtn) {
        okButton.setText(okBtn);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_editordelete);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        getWindow().setGravity(Gravity.CENTER);

        titleText = (TextView) findViewById(R.id.tv_title_green);

        //消息
        text_message = (TextView) findViewById(R.id.text_message_dialog_hint2);

        //确定按钮
        okButton = (Button) findViewById(R.id.btn_ok_dialog_hint2);
        cancelButton = (Button) findViewById(R.id.btn_cancel_dialog_hint2);
        // Neither click dismisses the dialog; the callbacks decide.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
    }

    public abstract void onOkClicked();

    public abstract void onCancelClicked();

}
