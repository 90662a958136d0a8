/*
 * Serializable record of a hang-up: a flag for whether the call was hung up, plus a text reason,
 * each with a plain getter and setter.
 */
package com.jalrovik.sdk.sample.bean;

import java.io.Serializable;

public class VideoHangUpItem implements Serializable {

    private boolean hangUp;

    //挂断原因
    private String reason;

    public boolean getHangUp() {
        return hangUp;
    }

    public void setHangUp(boolean hangUp) {
        this.hangUp = hangUp;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
