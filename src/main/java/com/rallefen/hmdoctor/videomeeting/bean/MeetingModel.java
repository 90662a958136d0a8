/*
 * Describes one meeting template as listed in MeetingTemplets: its id and name, a frequency name
 * and an int flag isBr, with plain accessors and no logic.
 */
package com.rallefen.hmdoctor.videomeeting.bean;

public class MeetingModel {
    /**
     * Kept as a String, like vconId in MeetingDetailBean.
     */
    private String vconmodelId;
    private String vconmodelName;
    private String vconFreqName;
    private int isBr;


    public String getVconmodelId() {
        return vconmodelId;
    }

    public void setVconmodelId(String vconmodelId) {
        this.vconmodelId = vconmodelId;
    }

    public String getVconmodelName() {
        return vconmodelName;
    }

    public void setVconmodelName(String vconmodelName) {
        this.vconmodelName = vconmodelName;
    }

    public String getVconFreqName() {
        return vconFreqName;
    }

    public void setVconFreqName(String vconFreqName) {
        this.vconFreqName = vconFreqName;
    }

    public int getIsBr() {
        return isBr;
    }

    public void setIsBr(int isBr) {
        this.isBr = isBr;
    }
}
