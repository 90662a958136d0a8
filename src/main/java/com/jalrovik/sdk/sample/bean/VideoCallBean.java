/*
 * Serializable holder for a call's id, name, extra value and share flag. Each field has its own
 * getter and setter, and share stays false until setShare changes it.
 */
package com.jalrovik.sdk.sample.bean;

import java.io.Serializable;

public class VideoCallBean implements Serializable{

    private String callId;
    private String callName;
    private String extraValue;
    private boolean share = false;

    public boolean getShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCallName() {
        return callName;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }
}
