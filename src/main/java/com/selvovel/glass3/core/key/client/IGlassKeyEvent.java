package com.selvovel.glass3.core.key.client;

import com.selvovel.glass3.library.IDeviceAbility;

/**
 * The keys of a glasses device: raw key events, or clicks, double clicks and long presses of the
 * function key.
 */
public interface IGlassKeyEvent extends IDeviceAbility {
    interface OnGlxssClickListener {
        void onClick(int keyCode);
    }

    interface OnGlxssDoubleClickListener {
        void onDoubleClick(int keyCode);
    }

    interface OnGlxssLongClickListener {
        void onLongClick(int keyCode);
    }

    boolean registerKeyEventLister(KeyEventListener listener);

    boolean unregisterKeyEventListener(KeyEventListener listener);

    void setOnGlxssFnClickListener(OnGlxssClickListener listener);

    void setOnGlxssFnDoubleClickListener(OnGlxssDoubleClickListener listener);

    void setOnGlxssFnLongClickListener(OnGlxssLongClickListener listener);
}
