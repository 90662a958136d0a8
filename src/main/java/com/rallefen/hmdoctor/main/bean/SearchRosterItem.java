/*
 * Holds one searchable conversation entry: the IM identifier, the display name with its pinyin,
 * the face image id, and the last message's text and time.
 */
package com.rallefen.hmdoctor.main.bean;

import java.io.Serializable;

/**
 * 会话搜索条目: built from a conversation for SearchRosterActivity; time is the last message time in seconds.
 */
public class SearchRosterItem implements Serializable {

    /**
     * The IM identifier; the other fields only describe the entry.
     */
    private String identify;
    private String name;
    private String pinYin;
    private String faceId;
    private String msg;
    /**
     * In seconds, not milliseconds, so multiply by 1000 before any millisecond-based time API; for
     * example, 60 s becomes 60000 ms.
     */
    private long time;

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
