package com.selvovel.glass3.core.key.client;

/** A key of the glasses changed: its code and extra value (press type). */
public interface KeyEventListener {
    void onKeyChanged(int keyCode, int extra);
}
