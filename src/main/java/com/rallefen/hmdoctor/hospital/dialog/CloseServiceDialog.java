/*
 * Shows a small dialog at the top right of the window, pushed 40 dp down from the top, with three
 * buttons that each report a numeric choice to an OnCloseListener and then close the dialog. The
 * codes are 1 for btn_close_chat, 2 for btn_close_video and 3 for btn_close_phone. A caller
 * constructs it, registers a listener with setListener, then shows it.
 */
package com.rallefen.hmdoctor.hospital.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.rallefen.hmdoctor.R;

import org.xutils.common.util.DensityUtil;

public class CloseServiceDialog extends Dialog {

    /**
     * The context must be an Activity, because initView casts it to one. The layout and click
     * handlers are built here, so the dialog is complete before show is called.
     */
    public CloseServiceDialog(Context context) {
        super(context, R.style.ThemeDialoRight);
        initView(context);
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_closeservice);
        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        // dip2px turns 40 dp into pixels for the device density, so the offset looks the same on
        // every screen. With TOP gravity, a positive y moves the window down.
        params.y = DensityUtil.dip2px(40);
        window.setAttributes(params);
        ((Button) findViewById(R.id.btn_close_chat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setListener must have run before any button is tapped, because the field is read
                // here at click time.
                listener.onCloseSelected(1);
                CloseServiceDialog.this.dismiss();
            }
        });
        ((Button) findViewById(R.id.btn_close_video)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseSelected(2);
                CloseServiceDialog.this.dismiss();
            }
        });
        ((Button) findViewById(R.id.btn_close_phone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseSelected(3);
                CloseServiceDialog.this.dismiss();
            }
        });
    }

    /**
     * The field is only read inside the click handlers, so it can be set at any point after
     * construction and before the first tap.
     */
    private OnCloseListener listener;

    public void setListener(OnCloseListener listener) {
        this.listener = listener;
    }

    public interface OnCloseListener {
        void onCloseSelected(int serviceType);
    }
}
