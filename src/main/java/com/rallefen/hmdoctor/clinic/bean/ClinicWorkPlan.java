/*
 * Holds one row of values: a day date and several duty fields as Strings, plus two int codes, each
 * read and replaced through plain accessors without checks.
 */
package com.rallefen.hmdoctor.clinic.bean;

public class ClinicWorkPlan {
    /**
     * The day date is a String, so its format is whatever the caller supplied, and no date parsing
     * happens here.
     */
    private String dayDate;
    private String duDocId;
    private String duDocName;
    private String duDocImgId;
    private String duTitleName;
    private String duOrgName;
    /**
     * ondutyPeriod and isOpen are int codes that read 0 until set, so an unset entry looks the
     * same as one set to 0.
     */
    private int ondutyPeriod;
    private int isOpen;

    public int getOndutyPeriod() {
        return ondutyPeriod;
    }

    public void setOndutyPeriod(int ondutyPeriod) {
        this.ondutyPeriod = ondutyPeriod;
    }

    public String getDayDate() {
        return dayDate;
    }

    public void setDayDate(String dayDate) {
        this.dayDate = dayDate;
    }

    public String getDuDocId() {
        return duDocId;
    }

    public void setDuDocId(String duDocId) {
        this.duDocId = duDocId;
    }

    public String getDuDocName() {
        return duDocName;
    }

    public void setDuDocName(String duDocName) {
        this.duDocName = duDocName;
    }

    public String getDuDocImgId() {
        return duDocImgId;
    }

    public void setDuDocImgId(String duDocImgId) {
        this.duDocImgId = duDocImgId;
    }

    public String getDuTitleName() {
        return duTitleName;
    }

    public void setDuTitleName(String duTitleName) {
        this.duTitleName = duTitleName;
    }

    public String getDuOrgName() {
        return duOrgName;
    }

    public void setDuOrgName(String duOrgName) {
        this.duOrgName = duOrgName;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }
}
