/*
 * Abstract text-entry dialog. Subclasses supply btnOkClick, which receives the trimmed text, and
 * btnCancelClick. Every constructor stores its settings before calling init, because init reads
 * msg, hintText, inputType and maxLenth to configure the EditText once. Neither button closes the
 * dialog here, so dismissing is left to the subclass callbacks. The setters only relabel or refill
 * views that init has created, so they work at any time after construction.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.rallefen.hmdoctor.R;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;

public abstract class WriteMsgDialog2 extends Dialog {

    // 文本框
    private EditText text_message;
    // 确认按钮
    private Button btn_ok;
    // 取消按钮
    private Button btn_cancel;

    private String msg;

    /**
     * Maximum character count, enforced by a LengthFilter and used to trigger the limit toast; the
     * protected constructor sets it to Integer.MAX_VALUE.
     */
    private int maxLenth;

    /**
     * An InputType constant applied to the EditText; an exact match with TYPE_CLASS_PHONE also
     * turns off the limit toast.
     */
    private int inputType;

    private String hintText;

    /**
     * Leaves msg and hintText null, with plain text input and no length cap.
     */
    protected WriteMsgDialog2(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.maxLenth = Integer.MAX_VALUE;
        this.inputType = InputType.TYPE_CLASS_TEXT;
        init(context);
    }

    public WriteMsgDialog2(Context context, String msg, int maxLenth, String hintText) {
        this(context, msg, maxLenth, hintText, InputType.TYPE_CLASS_TEXT);
    }

    public WriteMsgDialog2(Context context, String msg, int maxLenth, String hintText, int inputType) {
        super(context);
        this.msg = msg;
        this.maxLenth = maxLenth;
        this.hintText = hintText;
        this.inputType = inputType;
        init(context);
    }

    public void setCancelBtnText(String text) {
        btn_cancel.setText(text);
    }

    public void setMessage(String text) {
        text_message.setText(text);
    }

    public void setMessageGravity(int g) {
        text_message.setGravity(g);
    }

    public void setBtnText(String text) {
        btn_ok.setText(text);
    }

    public abstract void btnOkClick(String str);

    public abstract void btnCancelClick();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(final Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_writemsg2);

        // Casts the context to Activity to read the display size, so a context that is not an
        // Activity throws ClassCastException.
        WindowManager m = ((Activity) context).getWindowManager();
        Display display = m.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow()
                .getAttributes();

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The dialog is 136 pixels narrower than the screen, for example 944 on a 1080-pixel-wide
        // display, and has no minimum width.
        layoutParams.width = width - 136;

        this.getWindow().setAttributes(layoutParams);

        text_message = (EditText) findViewById(R.id.text_message_writemsg);
        text_message.setInputType(inputType);
        btn_ok = (Button) findViewById(R.id.btn_ok_writemsg);
        btn_cancel = (Button) findViewById(R.id.btn_cancel_writemsg);
        // Clearing FLAG_ALT_FOCUSABLE_IM and setting SOFT_INPUT_STATE_ALWAYS_VISIBLE requests that
        // the soft keyboard be shown when the dialog window gets focus.
        this.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        text_message.setHint(hintText);
        // A null or empty msg leaves the field blank so that only the hint shows; otherwise the
        // caret is placed after the prefilled text.
        if (!"".equals(msg) && null != msg) {
            text_message.setText(msg);
            text_message.setSelection(msg.length());
        }
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.i("-----" + text_message.getText().toString().trim
                        ());
                // The text is trimmed before the callback, so input made only of spaces arrives as
                // an empty string.
                btnOkClick(text_message.getText().toString().trim());

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnCancelClick();

            }
        });
        // The filter stops input beyond maxLenth characters, pasted text included, so the length
        // can reach the limit but not pass it.
        text_message.setFilters(new InputFilter[]{new InputFilter
                .LengthFilter
                (maxLenth)});
        text_message.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int
                    before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int
                    count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares the trimmed length, so trailing spaces do not count: with maxLenth 10,
                // ten letters trigger the toast, but eight letters followed by two spaces do not.
                if (s.toString().trim().length() == maxLenth) {
                    if (inputType != InputType.TYPE_CLASS_PHONE) {
                        ToastUtils.toast(context, "已达到最大字数！");
                    }

                }
            }

        });
    }

}
