package com.selvovel.glass3.core.key;

// Key presses on the glasses.
interface IKeyEventListener {
    void onKeyChanged(int keyCode, int extra);
}
