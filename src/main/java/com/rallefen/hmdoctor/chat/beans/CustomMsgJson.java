package com.rallefen.hmdoctor.chat.beans;

import java.io.Serializable;
import java.util.Map;

/**
 * 自定义消息内容：{"t": 类型码, "d": {字段: 值}}
 * Carried as the data of a TIMCustomElem and passed between screens as an extra.
 */
public class CustomMsgJson implements Serializable {

    private int t;
    private Map<String, String> d;

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public Map<String, String> getD() {
        return d;
    }

    public void setD(Map<String, String> d) {
        this.d = d;
    }
}
