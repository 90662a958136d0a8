/*
 * Takes raw touch events, reports whether a scale gesture is in progress, and accepts one gesture
 * listener.
 */
package com.rallefen.filemanager.imagebrowser.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
