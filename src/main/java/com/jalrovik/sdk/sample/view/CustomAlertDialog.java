/*
 * Builds and shows a modal dialog with an optional title, an optional message and up to two
 * buttons. The constructor only captures the default display, so build() must be called next: it
 * inflates the layout and creates the Dialog, and every setter depends on the views or the dialog
 * it assigns. Setters record what was configured in boolean flags, and show() turns those flags
 * into visibility just before displaying, adding a fallback title or button when none was set.
 * Each button click runs the caller's listener, if one was given, and then dismisses the dialog.
 */
package com.jalrovik.sdk.sample.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;

public class CustomAlertDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout bgLayout;
    private Display display;
    private TextView titleView;
    private TextView msgView;
    private Button posButton;
    private Button negButton;
    /**
     * These flags are set by the setters and read only when visibility is resolved, so they decide
     * which parts appear.
     */
    private boolean titleSet = false;
    private boolean msgSet = false;
    private boolean posSet = false;
    private boolean negSet = false;

    public CustomAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public CustomAlertDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
        bgLayout = view.findViewById(R.id.lLayout_bg);
        titleView = view.findViewById(R.id.txt_title);
        // All four parts start hidden so that only the configured ones are revealed when the
        // dialog is shown.
        titleView.setVisibility(View.GONE);
        msgView = view.findViewById(R.id.txt_msg);
        msgView.setVisibility(View.GONE);
        negButton = view.findViewById(R.id.btn_neg);
        negButton.setVisibility(View.GONE);
        posButton = view.findViewById(R.id.btn_pos);
        posButton.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // The card is sized to 45 percent of the display width, for example 1080 px becomes (int)
        // 486.0 = 486 px, and its height wraps its content.
        bgLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.45), ViewGroup.LayoutParams.WRAP_CONTENT));

        return this;
    }


    public CustomAlertDialog setTitle(String title) {
        titleSet = true;
        // An empty string falls back to fixed placeholder text, while a null title is passed to
        // setText unchanged.
        if ("".equals(title)) {
            titleView.setText("标题");
        } else {
            titleView.setText(title);
        }
        return this;
    }

    public CustomAlertDialog setMessage(String msg) {
        msgSet = true;
        if ("".equals(msg)) {
            msgView.setText("内容");
        } else {
            msgView.setText(msg);
        }
        return this;
    }

    /**
     * This must follow build(), which creates the dialog; calling it earlier throws a
     * NullPointerException.
     */
    public CustomAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        posSet = true;
        if ("".equals(text)) {
            posButton.setText("确定");
        } else {
            posButton.setText(text);
        }
        // Calling this setter again replaces the click handler, so only the last listener is kept.
        posButton.setOnClickListener(v -> onPositiveClicked(listener, v));
        return this;
    }

    private void onPositiveClicked(View.OnClickListener listener, View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        // The dialog is dismissed after the listener returns, so the listener runs while the
        // dialog is still showing.
        dialog.dismiss();
    }

    public CustomAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        negSet = true;
        if ("".equals(text)) {
            negButton.setText("取消");
        } else {
            negButton.setText(text);
        }
        negButton.setOnClickListener(v -> onNegativeClicked(listener, v));
        return this;
    }

    private void onNegativeClicked(View.OnClickListener listener, View v) {
        if (listener != null) {
            listener.onClick(v);
        }
        dialog.dismiss();
    }

    // Shows only the parts that were configured; falls back to a default title and OK button.
    private void updateVisibility() {
        // With neither a title nor a message set, a fixed fallback title is shown so the dialog is
        // never blank.
        if (!titleSet && !msgSet) {
            titleView.setText("提示");
            titleView.setVisibility(View.VISIBLE);
        }

        if (titleSet) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (msgSet) {
            msgView.setVisibility(View.VISIBLE);
        }


        // With no buttons configured, the positive button gets fallback text and a handler that
        // only dismisses, so the user can still close the dialog.
        if (!posSet && !negSet) {
            posButton.setText("确定");
            posButton.setVisibility(View.VISIBLE);
            posButton.setOnClickListener(v -> onDefaultClicked(v));
        }

        if (posSet && negSet) {
            posButton.setVisibility(View.VISIBLE);
            negButton.setVisibility(View.VISIBLE);
        }

        if (posSet && !negSet) {
            posButton.setVisibility(View.VISIBLE);
        }

        if (!posSet && negSet) {
            negButton.setVisibility(View.VISIBLE);
        }

    }

    private void onDefaultClicked(View v) {
        dialog.dismiss();
    }

    public void show() {
        // Visibility is resolved here rather than in the setters, so the setters may be called in
        // any order before show().
        updateVisibility();
        dialog.show();
    }

}
