/*
 * Abstract dialog that offers retry, help and disconnect actions: construction removes the title,
 * loads dialog_unconnect and routes each of its three buttons to an abstract handler that every
 * subclass must implement.
 */
package com.rallefen.hmdoctor.ecg.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.rallefen.hmdoctor.R;

public abstract class UnConnectDialog extends Dialog {
    public UnConnectDialog(Context context) {
        super(context);
        // The three button ids must exist in dialog_unconnect, otherwise findViewById returns null
        // and construction fails on setOnClickListener.
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        //设置为无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //装载布局文件
        setContentView(R.layout.dialog_unconnect);

        //重试按钮
        View tryAgainBtn = findViewById(R.id.btn_tryagain_unconnect);
        tryAgainBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks only forward to the subclass; the dialog is not dismissed here, so each
                // handler decides whether to close it.
                onTryAgainClick();
            }
        });

        //帮助按钮
        View helpBtn = findViewById(R.id.btn_help_unconnect);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHelpClick();
            }
        });

        //断开连接按钮
        View disconnectBtn = findViewById(R.id.btn_disconnect_unconnect);
        disconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDisconnectClick();
            }
        });
    }

    /**
     * 重试
     */
    public abstract void onTryAgainClick();

    /**
     * 查看帮助
     */
    public abstract void onHelpClick();

    /**
     * 取消连接
     */
    public abstract void onDisconnectClick();

}
