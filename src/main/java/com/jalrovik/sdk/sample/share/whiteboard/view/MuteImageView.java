/*
 * Image view that shows one of two drawables depending on a muted flag. The drawables come from
 * the constructor that takes them or from the mutePhoto and unmutePhoto XML attributes, and
 * setMuted swaps the displayed image.
 */
package com.jalrovik.sdk.sample.share.whiteboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.rallefen.hmdoctor.R;

public class MuteImageView extends androidx.appcompat.widget.AppCompatImageView {

    private volatile boolean muted = false;
    private Drawable mutedDrawable = null;
    private Drawable unmutedDrawable = null;


    /**
     * Both drawables stay null here, so setMuted clears the image.
     */
    public MuteImageView(Context context) {
        super(context);
    }

    /**
     * Nothing is shown until setMuted is called.
     */
    public MuteImageView(Context context, Drawable mutedDrawable, Drawable unmutedDrawable) {
        super(context);
        this.mutedDrawable = mutedDrawable;
        this.unmutedDrawable = unmutedDrawable;
    }

    public MuteImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
        readAttributes(context, attrs);
    }

    public MuteImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MuteImageView);
        mutedDrawable = array.getDrawable(R.styleable.MuteImageView_mutePhoto);
        unmutedDrawable = array.getDrawable(R.styleable.MuteImageView_unmutePhoto);
        // Runs after both drawables are read, so the initial image matches isMute, which defaults
        // to false.
        setMuted(array.getBoolean(R.styleable.MuteImageView_isMute, false));
        // Returns the TypedArray to the framework, so it must not be used afterwards.
        array.recycle();
    }

    public void setMuted(boolean mute){
        this.muted = mute;
        setImageDrawable(this.muted ? mutedDrawable : unmutedDrawable);
    }
}
