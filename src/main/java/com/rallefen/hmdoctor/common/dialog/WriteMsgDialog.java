/*
 * Centered text entry dialog with OK and Cancel buttons, whose outcomes a subclass handles through
 * onSubmit and onCancelClicked. The constructor stores the prefill text, character limit, hint and
 * input type. init then sizes the window from the screen, configures the field and keeps the soft
 * keyboard showing. The limit is enforced by a length filter, and a watcher toasts when the
 * trimmed text reaches it. Neither button dismisses the dialog itself, so closing is left to the
 * subclass callbacks.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import com.rallefen.hmdoctor.R;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;

/**
 * 填写留言对话框
 */
public abstract class WriteMsgDialog extends Dialog {
    private String msg;
    private int maxLength;
    private String hint;
    private int inputType;

    private EditText inputEdit;
    private Button okButton;
    private Button cancelButton;

    /**
     * Shorthand that passes input type 1 to the full constructor.
     */
    public WriteMsgDialog(Context context, String msg, int maxLength, String hint) {
        this(context, msg, maxLength, hint, 1);
    }

    /**
     * Both setters act on inputEdit, which init assigns during construction, so they work as soon
     * as the constructor returns.
     */
    public void setInputGravity(int gravity){
        inputEdit.setGravity(gravity);
    }

    public void setSingleLine(boolean isSingle){
        inputEdit.setSingleLine(isSingle);
    }

    /**
     * 构造方法 输入并提交
     *
     * @param context   上下文
     * @param msg       before
     * @param maxLength 最大字数
     * @param hint      提示
     */
    public WriteMsgDialog(Context context, String msg, int maxLength, String hint, int inputType) {
        super(context);
        this.msg = msg;
        this.maxLength = maxLength;
        this.hint = hint;
        this.inputType = inputType;
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_writemsg);
        // The context is cast to Activity to reach its display, so passing a non-Activity context
        // throws ClassCastException here.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        LayoutParams p = getWindow().getAttributes();
        p.height = LayoutParams.WRAP_CONTENT;
        Point wSize = new Point();
        display.getSize(wSize);

        int s_width = wSize.x;
        int s_height = wSize.y;

        // The width is the screen width minus 136 pixels; a 1080-pixel-wide screen gives a
        // 944-pixel dialog.
        int dialogWidth = s_width;
        p.width = dialogWidth - 136;
        getWindow().setAttributes(p);

        inputEdit = (EditText) findViewById(R.id.text_message_writemsg);
        inputEdit.setInputType(inputType);
        okButton = (Button) findViewById(R.id.btn_ok_writemsg);
        cancelButton = (Button) findViewById(R.id.btn_cancel_writemsg);

        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's EditText take input method focus, and
        // the soft input mode then keeps the keyboard showing.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        inputEdit.setHint(hint);
        // Only a non-empty, non-null message is prefilled, with the cursor placed after its last
        // character.
        if (!"".equals(msg) && msg != null) {
            inputEdit.setText(msg);
            inputEdit.setSelection(msg.length());
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The submitted text is trimmed, so surrounding spaces are dropped and all-space
                // input arrives as an empty string.
                LogUtil.i("-----" + inputEdit.getText().toString().trim());
                onSubmit(inputEdit.getText().toString().trim());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });

        // LengthFilter caps the raw length at maxLength. The trimmed length in the watcher
        // therefore equals maxLength only when the text has no leading or trailing spaces. The
        // toast is skipped when inputType is 3.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() == maxLength && inputType != 3) {
                    ToastUtils.toast(context, "已达到最大字数！");
                }
            }
        });
    }

    public abstract void onCancelClicked();

    public abstract void onSubmit(String msg);
}
