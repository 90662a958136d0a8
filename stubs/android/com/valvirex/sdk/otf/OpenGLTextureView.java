// Stand-in for the video-call SDK (com.valvirex.sdk.otf): the view a video stream is drawn into. No video is
// decoded here, so it draws a dark frame while it has a stream (and nothing without one).
package com.valvirex.sdk.otf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class OpenGLTextureView extends View {
    private String sourceID;
    private boolean content;
    private int frames;

    public OpenGLTextureView(Context context) {
        super(context);
    }

    public OpenGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
        invalidate();
    }

    public String getSourceID() {
        return sourceID;
    }

    public void setContent(boolean content) {
        this.content = content;
        invalidate();
    }

    public boolean isContent() {
        return content;
    }

    /** Asks for the newest frame of the stream to be drawn. */
    public void requestRender() {
        invalidate();
    }

    /** How often a frame was drawn. */
    public int getRenderedFrames() {
        return frames;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(sourceID)) {
            canvas.drawColor(content ? Color.DKGRAY : Color.BLACK);
            frames++;
        }
    }
}
