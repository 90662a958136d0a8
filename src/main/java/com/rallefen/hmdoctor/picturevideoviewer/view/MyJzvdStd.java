package com.rallefen.hmdoctor.picturevideoviewer.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;

import cn.jzvd.JzvdStd;

/**
 * The viewer's video player: the standard jzvd player with a close button and, on the right of
 * its top bar, a menu button and download / delete texts that VideoFragment shows as the file
 * allows.
 */
public class MyJzvdStd extends JzvdStd {
    public ImageView iv_close;
    public ImageView iv_more;
    public TextView tv_download;
    public TextView tv_delete;

    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // The buttons sit in one row at the right end of the top bar (the title stays on the left).
        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topContainer.addView(buttonRow, rowParams);

        tv_download = createText(context, "下载");
        tv_delete = createText(context, "删除");
        iv_more = new ImageView(context);
        iv_more.setImageResource(R.mipmap.icon_more);
        iv_more.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv_more.setVisibility(View.GONE);
        iv_close = new ImageView(context);
        iv_close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        iv_close.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        buttonRow.addView(tv_download, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        buttonRow.addView(tv_delete, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        buttonRow.addView(iv_more, new LinearLayout.LayoutParams(dp(40), dp(40)));
        buttonRow.addView(iv_close, new LinearLayout.LayoutParams(dp(40), dp(40)));
    }

    private TextView createText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(10), 0, dp(10), 0);
        view.setVisibility(View.GONE);
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Pauses a playing video (the page was left or hidden); other states are left as they are.
     */
    public void palyPause() {
        if (state == STATE_PLAYING && mediaInterface != null) {
            mediaInterface.pause();
            onStatePause();
        }
    }

    /**
     * Shows the loading indicator while the player buffers (after a seek past the buffer, too).
     */
    public void showProgress() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.INVISIBLE);
    }
}
