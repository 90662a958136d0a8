// Stand-in for the Zoom meeting SDK (com.zipow.videobox.view.video): the meeting's video area. No video is shown
// here (a dark area); a touch on it is reported to its listener (the meeting screen).
package com.zipow.videobox.view.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class VideoView extends FrameLayout {

    public interface Listener {
        void onVideoViewDown(MotionEvent e);
    }

    private Listener listener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setClickable(true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onVideoViewDown(event);
        }
        return super.onTouchEvent(event);
    }
}
