/*
 * Bottom sheet menu for a video, with download, delete and cancel rows. The constructor stores the
 * context and listener and then calls initView, which inflates the layout, sizes the window to the
 * full display width at the bottom of the screen, and wires the rows. Download and delete call the
 * matching VideoMenuListener method and then dismiss; cancel only dismisses. initView never
 * changes the visibility of any row. The context must be an Activity, because initView casts it to
 * read the display width.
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

public class VideoMenuDialog extends Dialog {

    private Context context;
    private LinearLayout downloadLayout;
    private LinearLayout deleteLayout;
    private LinearLayout cancelLayout;
    private VideoMenuListener listener;

    public interface VideoMenuListener {
        void onDownload();

        void onDelete();
    }

    public VideoMenuDialog(Context context, VideoMenuListener listener) {
        super(context, R.style.HMDialogStyleBottom);
        this.context = context;
        this.listener = listener;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_video_viewer);
        Window win = this.getWindow();
        win.setGravity(Gravity.BOTTOM);

        // 拿到Activity对象中的Window窗体的显示的界面
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The width comes from the display rather than the dialog style, so the sheet spans the
        // screen edge to edge.
        lp.width = d.getWidth();
        win.setAttributes(lp);


        downloadLayout = (LinearLayout) findViewById(R.id.layout_download);
        deleteLayout = (LinearLayout) findViewById(R.id.layout_delete);
        cancelLayout = (LinearLayout) findViewById(R.id.layout_cancle);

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
