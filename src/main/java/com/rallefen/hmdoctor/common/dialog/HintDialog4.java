/*
 * Shows two separate message lines above one confirm button; each line is set on its own and the
 * click goes to onOkClicked. The constructor runs init, which reads the display width by casting
 * the context to Activity and sizes the window to that width minus 136 pixels at content height.
 * Both text views are found during init, so setFirstMessage and setSecondMessage may be called any
 * time after construction.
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
 * 双行文字
 */
public abstract class HintDialog4 extends Dialog {
    private Button okButton;
    private TextView firstMessageText, secondMessageText;

    public HintDialog4(Context context) {
        super(context);
        init(context);
    }

    public void setFirstMessage(String msg) {
        firstMessageText.setText(msg);
    }

    public void setSecondMessage(String msg) {
        secondMessageText.setText(msg);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hint4);

        //获取屏幕宽、高
        Display screenDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Point size = new Point();
        screenDisplay.getSize(size);
        int deviceWidth = size.x;
        int deviceHeight = size.y;
        lp.width = deviceWidth - 136;
        getWindow().setAttributes(lp);

        //消息
        firstMessageText = (TextView) findViewById(R.id.text_message_dialog_hint);
        secondMessageText = (TextView) findViewById(R.id.text_message_dialog_hint2);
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
