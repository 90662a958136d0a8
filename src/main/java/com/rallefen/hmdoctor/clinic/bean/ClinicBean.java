/*
 * Carries one doctor's clinic entry as flat fields: hospital, title, waiting count, doctor,
 * department, fee and schedule ids, each with a plain getter and setter. Every field but hasDoc is
 * a String, so number-like values such as the waiting count and the fee arrive and leave as text
 * and need parsing before any arithmetic. No method checks or converts a value; whatever is set is
 * returned as is, and unset fields stay null, except hasDoc, which stays 0.
 */
package com.rallefen.hmdoctor.clinic.bean;

/**
 * 坐诊信息
 *
 */
public class ClinicBean {

    private String orgName;          //所属医院
    private String titleName;        //职称
    /**
     * Kept as text, and null rather than zero when unset, so parse it with a null check before
     * comparing or adding.
     */
    private String waitNum;          //待诊人数
    private String doctorId;         //医生Id
    private String doctorName;       //医生名称
    private String docFileId;        //医生头像
    /**
     * This field and ondutyStatusNa carry the same note but are two independent strings; setting
     * one never updates the other.
     */
    private String ondutyStatus;     //是否出诊
    private String ondutyStatusNa;   //是否出诊
    /**
     * The only int field, so it reads 0 when never set, which matches the first of the two values
     * its note lists.
     */
    private int hasDoc;              //是否视频 0 排班单独开通,1 同步预约平台
    /**
     * Stored as a String even though its note mentions 0 and T/F; nothing here turns it into a
     * boolean, so compare the raw text.
     */
    private String hasOver;          //pc端设置的是 0 平台开通T/F
    private String goodAt;           //擅长科室：
    /**
     * feeId and fee are separate fields; changing one leaves the other as it was.
     */
    private String feeId;            //费用Id
    /**
     * A price held as text; parse it before arithmetic and expect null when unset.
     */
    private String fee;              //费用价格
    private String roomId;           //科室ID
    private String roomName;         //科室名称
    private String roomFileId;       //科室图标
    private String ondutyId;          //排班ID
    private String titleId;           //职称ID

    public String getGoodAt() {
        return goodAt;
    }

    public void setGoodAt(String goodAt) {
        this.goodAt = goodAt;
    }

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

    public String getRoomFileId() {
        return roomFileId;
    }

    public void setRoomFileId(String roomFileId) {
        this.roomFileId = roomFileId;
    }

    public int getHasDoc() {
        return hasDoc;
    }

    public void setHasDoc(int hasDoc) {
        this.hasDoc = hasDoc;
    }

    public String getWaitNum() {
        return waitNum;
    }

    public void setWaitNum(String waitNum) {
        this.waitNum = waitNum;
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

    public String getDocFileId() {
        return docFileId;
    }

    public void setDocFileId(String docFileId) {
        this.docFileId = docFileId;
    }

    public String getOndutyStatus() {
        return ondutyStatus;
    }

    public void setOndutyStatus(String ondutyStatus) {
        this.ondutyStatus = ondutyStatus;
    }

    public String getOndutyStatusNa() {
        return ondutyStatusNa;
    }

    public void setOndutyStatusNa(String ondutyStatusNa) {
        this.ondutyStatusNa = ondutyStatusNa;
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

    public String getHasOver() {
        return hasOver;
    }

    public void setHasOver(String hasOver) {
        this.hasOver = hasOver;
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
}
