package com.symetia.ecg.axd.lib.playback.views;

/**
 * Told when a LinkageHScrollView scrolls, so linked views can follow.
 */
public interface ScrollViewListener {
    void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldx, int oldy);
}
