/*
 * Sizes a camera preview view and relays its drawing surface. Measuring takes the size the parent
 * allows, then shrinks one side so width/height matches the ratio. The view listens to its own
 * SurfaceTexture events and wraps each new texture in one Surface, which every callback receives
 * until the texture is destroyed and the Surface is released. A callback set after the texture is
 * available misses onSurfaceCreated.
 */
package com.selvovel.glxss.common.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * TextureView for a camera preview: keeps the given aspect ratio (width / height) when measured and
 * reports its Surface to a SurfaceCallback.
 */
public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * A value of zero or below leaves measuring to TextureView; the initial -1 means no ratio has
     * been set.
     */
    private double aspectRatio = -1;
    private SurfaceCallback surfaceCallback;
    private Surface surface;

    public CameraTextureView(Context context) {
        this(context, null);
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public void setAspectRatio(double ratio) {
        if (ratio < 0) {
            throw new IllegalArgumentException("ratio must be >= 0");
        }
        // Only a real change requests a new layout, so setting the same ratio again costs no
        // layout pass.
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    public void setSurfaceCallback(SurfaceCallback callback) {
        surfaceCallback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (width > 0 && height > 0) {
                // The side that would overflow is shrunk and rounded to nearest: measured
                // 1080x1920 at 0.75 gives 1080 < 1440, so height becomes 1080/0.75+0.5 = 1440.5,
                // cut to 1440.
                if (width < height * aspectRatio) {
                    height = (int) (width / aspectRatio + 0.5);
                } else {
                    width = (int) (height * aspectRatio + 0.5);
                }
                setMeasuredDimension(width, height);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Created is followed at once by changed, so the callback learns the starting size without
        // waiting for a separate event.
        surface = new Surface(texture);
        if (surfaceCallback != null) {
            surfaceCallback.onSurfaceCreated(surface);
            surfaceCallback.onSurfaceChanged(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        if (surfaceCallback != null && surface != null) {
            surfaceCallback.onSurfaceChanged(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (surfaceCallback != null && surface != null) {
            surfaceCallback.onSurfaceDestroy(surface);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the view release the SurfaceTexture itself, after the Surface
        // wrapper has been released above.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        if (surfaceCallback != null && surface != null) {
            surfaceCallback.onSurfaceUpdate(surface);
        }
    }
}
