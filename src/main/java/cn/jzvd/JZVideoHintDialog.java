/*
 * Shows a centred, full-width, untitled dialog with a message and two buttons, and leaves what
 * each button does to the subclass. The constructor builds every view once through init, so the
 * three setters only change text and work at any time after construction.
 */
package cn.jzvd;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public abstract class JZVideoHintDialog extends Dialog {
    private TextView text_message;
    private Button leftButton;
    private Button rightButton;

    public JZVideoHintDialog(Context context) {
        super(context);
        init(context);
    }

    /**
     * @param txt right button text
     */
    public void setRightText(String txt) {
        rightButton.setText(txt);
    }

    public void setMessage(String msg) {
        text_message.setText(msg);
    }

    /**
     * @param txt left button text
     */
    public void setLeftText(String txt) {
        leftButton.setText(txt);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_plvideohint_jz);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
        getWindow().setGravity(Gravity.CENTER);

        text_message = (TextView) findViewById(R.id.text_message_dialog_hint2);
        leftButton = (Button) findViewById(R.id.btn_left_xy);
        rightButton = (Button) findViewById(R.id.btn_right_xy);

        // A click only calls the abstract hook and does not dismiss the dialog, so a subclass that
        // wants it closed must call dismiss itself.
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onLeftClick();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onRightClick();
            }
        });

    }

    public abstract void onRightClick();

    public abstract void onLeftClick();
}
