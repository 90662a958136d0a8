/*
 * Stand-in for com.selvovel.support.uvc (UVC camera preview renderer): renderer life-cycle events.
 */
package com.selvovel.support.uvc.render;

import android.view.Surface;

public interface RenderListener {
    /** The renderer's input surface is ready (again after a resize). */
    void onCreate(Surface surface);

    /** A new camera frame reached the renderer and was copied to the output surfaces. */
    void onFrameAvailable();

    void onDestroy();
}
