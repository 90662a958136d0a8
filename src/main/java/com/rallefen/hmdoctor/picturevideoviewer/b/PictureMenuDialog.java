/*
 * Builds the bottom sheet menu shown over a picture. The constructor stores its arguments and then
 * calls initView, which inflates the layout, stretches the window to the display width, shows or
 * hides the download and delete rows by the flags, and wires each row. Rotate-left, rotate-right,
 * download and delete each call the matching PictureMenuListener method and then dismiss the
 * dialog; cancel only dismisses. The context must be an Activity, because initView casts it to
 * read the display size. The listener must be non-null, because every option but cancel calls it.
 */
package com.rallefen.hmdoctor.picturevideoviewer.b;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.rallefen.hmdoctor.R;

public class PictureMenuDialog extends Dialog {

    private Context context;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private LinearLayout downloadLayout;
    private LinearLayout deleteLayout;
    private LinearLayout cancelLayout;
    private PictureMenuListener listener;
    private boolean canDownload;

    /**
     * Only the value 1 matters here; any other value, such as 0 or 2, hides the delete row.
     */
    private int mode;

    public interface PictureMenuListener {
        void onRotateLeft();

        void onRotateRight();

        void onDownload();

        void onDelete();
    }

    /**
     * @param context
     * @param listener
     * @param canDownload
     * @param mode        为 1 时显示删除选项
     */
    public PictureMenuDialog(Context context, PictureMenuListener listener, boolean canDownload, int mode) {
        super(context, R.style.HMDialogStyleBottom);
        this.context = context;
        this.listener = listener;
        this.canDownload = canDownload;
        this.mode = mode;
        // Runs last so that canDownload, mode and listener are already set when initView reads
        // them.
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_picture_viewer);
        Window win = this.getWindow();
        win.setGravity(Gravity.BOTTOM);

        // 拿到Activity对象中的Window窗体的显示的界面
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Full display width with wrapped height, together with bottom gravity, makes the window
        // span the bottom edge of the screen.
        lp.width = d.getWidth();
        win.setAttributes(lp);


        leftLayout = (LinearLayout) findViewById(R.id.layout_left);
        rightLayout = (LinearLayout) findViewById(R.id.layout_right);
        downloadLayout = (LinearLayout) findViewById(R.id.layout_download);
        deleteLayout = (LinearLayout) findViewById(R.id.layout_delete);
        cancelLayout = (LinearLayout) findViewById(R.id.layout_cancle);
        if (canDownload) {
            downloadLayout.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }

        if (mode == 1) {
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }

        leftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs first and then the dialog closes; the download and delete rows
                // keep the same order.
                listener.onRotateLeft();
                dismiss();
            }
        });

        rightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onRotateRight();
                dismiss();
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onDownload();
                dismiss();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onDelete();
                dismiss();
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

}
