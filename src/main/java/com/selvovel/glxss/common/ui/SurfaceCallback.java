package com.selvovel.glxss.common.ui;

import android.view.Surface;

/**
 * Life of the Surface behind a CameraTextureView.
 */
public interface SurfaceCallback {
    void onSurfaceCreated(Surface surface);

    void onSurfaceChanged(Surface surface, int width, int height);

    void onSurfaceDestroy(Surface surface);

    void onSurfaceUpdate(Surface surface);
}
