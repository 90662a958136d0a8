/*
 * Plain holder for one consultation record in the recs list of SupportCenterBean. It stores ids, a
 * waiting count, the meeting number and password, a status, and room and IM details. Each value
 * has its own getter and setter, and none of them checks what it stores.
 */
package com.rallefen.hmdoctor.main.bean;

public class SupportCenterItem {

    private String customerFileId;  //客户Id
    /**
     * This id is an int, unlike the string ids customerFileId and fileId, so a missing value shows
     * as 0 rather than null.
     */
    private int supportMainId;  //邀约ID
    /**
     * As an int it reads 0 when the response omits it, the same value as no one waiting.
     */
    private int waitNum;  //等待人数
    private String meetingNo; //召开的会议号
    /**
     * Held as plain text and returned unchanged by getMeetingPwd.
     */
    private String meetingPwd; //会议密码
    /**
     * Per its comment, 1 means in progress and 2 means completed; when unset it holds 0, which
     * matches neither value.
     */
    private int status; //会诊状态(1进行中2已完成)
    private String roomNo; //房间号
    private String fileId; //用户ID
    private String imAccount; //副会诊IM账号
    private String customerNikname; //副会诊昵称


    public String getCustomerFileId() {
        return customerFileId;
    }

    public void setCustomerFileId(String customerFileId) {
        this.customerFileId = customerFileId;
    }

    public int getSupportMainId() {
        return supportMainId;
    }

    public void setSupportMainId(int supportMainId) {
        this.supportMainId = supportMainId;
    }

    public int getWaitNum() {
        return waitNum;
    }

    public void setWaitNum(int waitNum) {
        this.waitNum = waitNum;
    }

    public String getMeetingNo() {
        return meetingNo;
    }

    public void setMeetingNo(String meetingNo) {
        this.meetingNo = meetingNo;
    }

    public String getMeetingPwd() {
        return meetingPwd;
    }

    public void setMeetingPwd(String meetingPwd) {
        this.meetingPwd = meetingPwd;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getImAccount() {
        return imAccount;
    }

    public void setImAccount(String imAccount) {
        this.imAccount = imAccount;
    }

    public String getCustomerNikname() {
        return customerNikname;
    }

    public void setCustomerNikname(String customerNikname) {
        this.customerNikname = customerNikname;
    }

}
