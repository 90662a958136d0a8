/*
 * A single entry of InHosDetailBean's logs list, holding an int id, a time string and a content
 * string. It is Serializable, so it can travel inside a Bundle or be written with
 * ObjectOutputStream.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import java.io.Serializable;

/**
 * 病程记录
 */
public class LogsBean implements Serializable{

    private int diselogId;
    /**
     * Kept as a raw string and never parsed into a date here.
     */
    private String diselogTime;
    private String diselogContent;

    public int getDiselogId() {
        return diselogId;
    }

    public void setDiselogId(int diselogId) {
        this.diselogId = diselogId;
    }

    public String getDiselogTime() {
        return diselogTime;
    }

    public void setDiselogTime(String diselogTime) {
        this.diselogTime = diselogTime;
    }

    public String getDiselogContent() {
        return diselogContent;
    }

    public void setDiselogContent(String diselogContent) {
        this.diselogContent = diselogContent;
    }
}
