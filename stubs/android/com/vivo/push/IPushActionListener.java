// Stand-in for vivo push (com.vivo.push): result of turning push on or off (state 0 = success).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
