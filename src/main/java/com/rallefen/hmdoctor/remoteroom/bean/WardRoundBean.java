/*
 * Plain data holder for one ward round record, read and written only through matching getter and
 * setter pairs with no logic between them. It groups patient details, meeting credentials, status,
 * timing, an amount and a list of DocBean case documents. It has no HttpResponse annotation, so it
 * is filled as a nested object, as WardRoundsBean does with its single and list fields.
 */
package com.rallefen.hmdoctor.remoteroom.bean;

import java.math.BigDecimal;
import java.util.ArrayList;

public class WardRoundBean {

    private String orderId;

    private String ageStr;

    /**
     * BigDecimal keeps a decimal amount's exact digits, which a double could round; it stays null
     * when the response omits it.
     */
    private BigDecimal amount;

    private String applyTime;

    private String billId;

    private String conTime;

    private String curDiag;

    private String dlDocId;

    private String dlDocName;

    private String fileId;

    /**
     * The meeting number and password travel together; StartWardRoundBean returns the same pair
     * when a meeting is opened.
     */
    private String meetingNo;

    private String meetingPw;

    private String memberName;

    private String sex;

    private String wrRecId;

    /* 查房状态 */
    private int wrStatusId;

    /**
     * Text counterpart of the numeric wrStatusId; that int reads 0 when never set, while this
     * String stays null.
     */
    private String wrStatusName;

    /**
     * Being an int, this reads 0 rather than null when the response leaves it out, so absence and
     * a real 0 cannot be told apart.
     */
    private int roleFlag;

    /**
     * 预约病例个数
     */
    private int checkNum;

    /**
     * 病历内容
     */
    private ArrayList<DocBean> docs;

    /* 期望时间 */
    private String hopeTime;

    /**
     * 代理成员id
     */
    private String mid;
    /**
     * 代理机构id
     */
    private String pid;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAgeStr() {
        return ageStr;
    }

    public void setAgeStr(String ageStr) {
        this.ageStr = ageStr;
    }

    /**
     * May return null, since nothing gives the field a default.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getConTime() {
        return conTime;
    }

    public void setConTime(String conTime) {
        this.conTime = conTime;
    }

    public String getCurDiag() {
        return curDiag;
    }

    public void setCurDiag(String curDiag) {
        this.curDiag = curDiag;
    }

    public String getDlDocId() {
        return dlDocId;
    }

    public void setDlDocId(String dlDocId) {
        this.dlDocId = dlDocId;
    }

    public String getDlDocName() {
        return dlDocName;
    }

    public void setDlDocName(String dlDocName) {
        this.dlDocName = dlDocName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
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

    public String getWrRecId() {
        return wrRecId;
    }

    public void setWrRecId(String wrRecId) {
        this.wrRecId = wrRecId;
    }

    /**
     * Returns 0 for a record whose status was never set.
     */
    public int getWrStatusId() {
        return wrStatusId;
    }

    public void setWrStatusId(int wrStatusId) {
        this.wrStatusId = wrStatusId;
    }

    public String getWrStatusName() {
        return wrStatusName;
    }

    public void setWrStatusName(String wrStatusName) {
        this.wrStatusName = wrStatusName;
    }

    public int getRoleFlag() {
        return roleFlag;
    }

    public void setRoleFlag(int roleFlag) {
        this.roleFlag = roleFlag;
    }

    /**
     * Count of booked cases; 0 both when none are booked and when the value is missing.
     */
    public int getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(int checkNum) {
        this.checkNum = checkNum;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes items changes this bean;
     * null until setDocs has been called.
     */
    public ArrayList<DocBean> getDocs() {
        return docs;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list show up
     * here.
     */
    public void setDocs(ArrayList<DocBean> docs) {
        this.docs = docs;
    }

    public String getHopeTime() {
        return hopeTime;
    }

    public void setHopeTime(String hopeTime) {
        this.hopeTime = hopeTime;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
