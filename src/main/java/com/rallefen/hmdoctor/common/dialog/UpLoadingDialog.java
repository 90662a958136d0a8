/*
 * Shows an upload message and a progress line, both set by the caller through setMessage and
 * setProgress; no buttons are wired, so the caller closes it.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;

/**
 * 上传进度提示框
 */
public abstract class UpLoadingDialog extends Dialog {
    private TextView text_message, progressText;

    public UpLoadingDialog(Context context) {
        super(context);
        init(context);
    }

    public void setMessage(String message) {
        text_message.setText(message);
    }

    /**
     * The text is shown as given, so callers format it themselves, for example "45%".
     */
    public void setProgress(String progress) {
        progressText.setText(progress);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_uploading);
        //消息
        text_message = (TextView) findViewById(R.id.text_uploading_dialog);
        progressText = (TextView) findViewById(R.id.text_progress_uploading_dialog);
    }
}
