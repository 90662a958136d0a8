package com.valvirex.sample.bean;

/**
 * 旧版通话界面（BusinessActivity）启动数据业务的参数。
 * 与 com.jalrovik.sdk.sample.bean.VideoCallBean 是同一份数据，这里只是旧版的叫法：
 * data = share, startAction = callId, extraKey = callName。
 */
public class VideoCallBean extends com.jalrovik.sdk.sample.bean.VideoCallBean {

    public boolean isData() {
        return getShare();
    }

    public void setData(boolean data) {
        setShare(data);
    }

    public String getStartAction() {
        return getCallId();
    }

    public void setStartAction(String startAction) {
        setCallId(startAction);
    }

    public String getExtraKey() {
        return getCallName();
    }

    public void setExtraKey(String extraKey) {
        setCallName(extraKey);
    }
}
