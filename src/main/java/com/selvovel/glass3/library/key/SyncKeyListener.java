package com.selvovel.glass3.library.key;

/** Key state read from the glasses: the key code and its extra value (press type). */
public interface SyncKeyListener {
    void onKeyChanged(int keyCode, int extra);
}
