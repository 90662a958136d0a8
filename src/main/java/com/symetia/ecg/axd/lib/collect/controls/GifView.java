/*
 * Decodes a raw GIF resource into an android.graphics.Movie and sizes the view to the movie's
 * frame. On each draw it shows the frame for the time since the first draw, wrapped by the movie's
 * duration. While the view is visible, each draw requests the next one, which keeps the loop
 * running.
 */
package com.symetia.ecg.axd.lib.collect.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF (raw resource) in a loop, e.g. the loading animation.
 */
public class GifView extends View {
    private Movie movie;
    /**
     * 0 means not started yet; onDraw stores the uptime of the first draw here.
     */
    private long movieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMovieResource(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        // Restarts timing so a newly set animation begins at its first frame.
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            // resolveSize keeps the GIF's size unless the spec forbids it. For example, a
            // 200-pixel-wide GIF under an AT_MOST 150 spec measures 150 wide.
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A zero duration would make the modulo below divide by zero, so a 1000 ms period is used
        // instead.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // Example: start 10000, now 13500 and duration 1200 give a frame time of 3500 % 1200 =
        // 1100 ms.
        movie.setTime((int) ((now - movieStart) % duration));
        movie.draw(canvas, 0, 0);
        if (getVisibility() == VISIBLE) {
            invalidate();
        }
    }
}
