/*
 * Plain holder for one patient waiting in a clinic section's queue. Each field has a getter and a
 * setter, and neither checks nor converts the value.
 */
package com.rallefen.hmdoctor.clinic.bean;

/**
 * One waiting patient of a clinic section (roomWaits of ClinicSectaWaitBean).
 */
public class ClinicSectaWaitItem {
    /**
     * Every field except visitStatus is a String, so numbers and dates stay as text and are never
     * parsed here.
     */
    private String regRecId;
    private String regRecNo;
    private String regDate;
    private String memberName;
    private String sex;
    private String ageStr;
    private String applyDocName;
    /**
     * Held on each waiting item, so every item of a list can carry its own copy of the current
     * call number.
     */
    private String currCallNo;
    /**
     * A String, not a boolean, so the value is whatever text was set, and callers must compare
     * that text.
     */
    private String isReturn;
    /**
     * The meeting number and meetingPw are carried as plain strings alongside the patient data.
     */
    private String meetingNo;
    private String meetingPw;
    /**
     * The only int field: when it is never set it reads as 0, while the String fields read as
     * null.
     */
    private int visitStatus;
    /**
     * Display text that goes with visitStatus. Nothing in this class keeps the two in step.
     */
    private String visitStatusName;

    public String getRegRecId() {
        return regRecId;
    }

    public void setRegRecId(String regRecId) {
        this.regRecId = regRecId;
    }

    public String getRegRecNo() {
        return regRecNo;
    }

    public void setRegRecNo(String regRecNo) {
        this.regRecNo = regRecNo;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAgeStr() {
        return ageStr;
    }

    public void setAgeStr(String ageStr) {
        this.ageStr = ageStr;
    }

    public String getApplyDocName() {
        return applyDocName;
    }

    public void setApplyDocName(String applyDocName) {
        this.applyDocName = applyDocName;
    }

    public String getCurrCallNo() {
        return currCallNo;
    }

    public void setCurrCallNo(String currCallNo) {
        this.currCallNo = currCallNo;
    }

    public String getIsReturn() {
        return isReturn;
    }

    public void setIsReturn(String isReturn) {
        this.isReturn = isReturn;
    }

    public String getMeetingNo() {
        return meetingNo;
    }

    public void setMeetingNo(String meetingNo) {
        this.meetingNo = meetingNo;
    }

    public String getMeetingPw() {
        return meetingPw;
    }

    public void setMeetingPw(String meetingPw) {
        this.meetingPw = meetingPw;
    }

    public int getVisitStatus() {
        return visitStatus;
    }

    public void setVisitStatus(int visitStatus) {
        this.visitStatus = visitStatus;
    }

    public String getVisitStatusName() {
        return visitStatusName;
    }

    public void setVisitStatusName(String visitStatusName) {
        this.visitStatusName = visitStatusName;
    }
}
