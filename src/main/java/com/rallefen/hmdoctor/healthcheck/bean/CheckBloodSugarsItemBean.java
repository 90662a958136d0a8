/*
 * One blood sugar reading as listed in CheckBloodSugarBean. It has no parser annotation and no
 * logic of its own, and gets its values only through the setters. resultNum is a string, so
 * callers parse it before any arithmetic.
 */
package com.rallefen.hmdoctor.healthcheck.bean;

public class CheckBloodSugarsItemBean {
    private String bsId;
    private String expNotice;
    /**
     * isJr, resultStatus and tiId are ints, so each reads 0 until set, and a missing value looks
     * the same as a 0 that was sent.
     */
    private int isJr;
    private String measureTime;
    private String resultNum;
    private int resultStatus;
    private String resultStatusName;
    private int tiId;

    public String getBsId() {
        return bsId;
    }

    public void setBsId(String bsId) {
        this.bsId = bsId;
    }

    public String getExpNotice() {
        return expNotice;
    }

    public void setExpNotice(String expNotice) {
        this.expNotice = expNotice;
    }

    public int getIsJr() {
        return isJr;
    }

    public void setIsJr(int isJr) {
        this.isJr = isJr;
    }

    public String getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }

    public String getResultNum() {
        return resultNum;
    }

    public void setResultNum(String resultNum) {
        this.resultNum = resultNum;
    }

    public int getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(int resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getResultStatusName() {
        return resultStatusName;
    }

    public void setResultStatusName(String resultStatusName) {
        this.resultStatusName = resultStatusName;
    }

    public int getTiId() {
        return tiId;
    }

    public void setTiId(int tiId) {
        this.tiId = tiId;
    }

    public String getTiName() {
        return tiName;
    }

    public void setTiName(String tiName) {
        this.tiName = tiName;
    }

    /**
     * Declared after its accessors but behaves like the other fields; it is null until set.
     */
    private String tiName;

}
