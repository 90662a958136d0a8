/*
 * Holds the full detail of one doctor's clinic session, delivered inside ClinicDetailBean. It
 * repeats most of ClinicBean's fields under the same names (hospital, title, waiting count,
 * doctor, fee, department, schedule and title ids, hasOver). It adds a profile text, two parallel
 * groups describing the current and the next patient, and a list of ClinicWorkPlan entries. It
 * lacks ClinicBean's on-duty status, hasDoc, goodAt and department image fields. All values are
 * plain Strings set and returned unchanged, so numbers such as the waiting count or queue numbers
 * need parsing, and unset fields are null.
 */
package com.rallefen.hmdoctor.clinic.bean;

import java.util.ArrayList;

/**
 * 坐诊记录
 *
 */
public class ClinicRecord {

    private String orgName;
    private String titleName;
    private String waitNum;
    private String doctorId;
    private String doctorName;
    /**
     * Named differently from ClinicBean's docFileId, so code copying between the two classes has
     * to map these names by hand.
     */
    private String docImgId;
    /**
     * Not present in ClinicBean; a record built from a ClinicBean leaves it null.
     */
    private String docProfile;
    private String fee;
    private String feeId;
    private String hasOver;
    /**
     * The curr* and next* fields form two parallel groups of four. Each field is set on its own,
     * so nothing here makes the two groups describe neighbouring queue positions or keeps any
     * group complete.
     */
    private String currNo;                     //当前序号
    private String currName;                   //当前名称
    private String currSex;                    //当前性别
    private String currAge;                    //当前年龄
    /**
     * Like currNo, this number is text, so comparing the two numerically needs parsing first.
     */
    private String nextNo;                     //下一个序号
    private String nextName;                   //下一个名称
    private String nextSex;                    //下一个性别
    private String nextAge;                    //下一个年龄
    private String roomId;
    private String roomName;
    private String ondutyId;
    private String titleId;

    /**
     * Null until set; the getter returns this same list object, so a caller that adds or removes
     * entries changes the record itself.
     */
    private ArrayList<ClinicWorkPlan> currWeekArrange;

    public String getFeeId() {
        return feeId;
    }

    public void setFeeId(String feeId) {
        this.feeId = feeId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDocImgId() {
        return docImgId;
    }

    public void setDocImgId(String docImgId) {
        this.docImgId = docImgId;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getDocProfile() {
        return docProfile;
    }

    public void setDocProfile(String docProfile) {
        this.docProfile = docProfile;
    }

    public String getWaitNum() {
        return waitNum;
    }

    public void setWaitNum(String waitNum) {
        this.waitNum = waitNum;
    }

    public String getCurrNo() {
        return currNo;
    }

    public void setCurrNo(String currNo) {
        this.currNo = currNo;
    }

    public String getCurrName() {
        return currName;
    }

    public void setCurrName(String currName) {
        this.currName = currName;
    }

    public String getCurrSex() {
        return currSex;
    }

    public void setCurrSex(String currSex) {
        this.currSex = currSex;
    }

    public String getCurrAge() {
        return currAge;
    }

    public void setCurrAge(String currAge) {
        this.currAge = currAge;
    }

    public String getNextNo() {
        return nextNo;
    }

    public void setNextNo(String nextNo) {
        this.nextNo = nextNo;
    }

    public String getNextName() {
        return nextName;
    }

    public void setNextName(String nextName) {
        this.nextName = nextName;
    }

    public String getNextSex() {
        return nextSex;
    }

    public void setNextSex(String nextSex) {
        this.nextSex = nextSex;
    }

    public String getNextAge() {
        return nextAge;
    }

    public void setNextAge(String nextAge) {
        this.nextAge = nextAge;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getOndutyId() {
        return ondutyId;
    }

    public void setOndutyId(String ondutyId) {
        this.ondutyId = ondutyId;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    /**
     * Text as in ClinicBean, with no conversion to a boolean.
     */
    public String getHasOver() {

        return hasOver;
    }

    public void setHasOver(String hasOver) {
        this.hasOver = hasOver;
    }

    public ArrayList<ClinicWorkPlan> getCurrWeekArrange() {
        return currWeekArrange;
    }

    public void setCurrWeekArrange(ArrayList<ClinicWorkPlan> currWeekArrange) {
        this.currWeekArrange = currWeekArrange;
    }
}
