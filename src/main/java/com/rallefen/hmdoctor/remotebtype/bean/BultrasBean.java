/*
 * Plain data holder for one ultrasound request record, with only private fields and matching
 * getters and setters and no logic. Values are stored exactly as set: times stay strings, the fee
 * stays a BigDecimal and the attached doctor list is kept by reference. BultrasListBean holds
 * these records both as one single record and as a list.
 */
package com.rallefen.hmdoctor.remotebtype.bean;

import com.rallefen.hmdoctor.remoteroom.bean.DocBean;

import java.math.BigDecimal;
import java.util.ArrayList;

//b超列表bean
public class BultrasBean {
    /**
     * The age is kept as ready-made text rather than a number, so nothing here can compute with it
     * or check it.
     */
    private String ageStr;//年龄
    /**
     * BigDecimal keeps the fee exact and is null until set; this bean does no rounding, so any
     * display scale is up to the caller.
     */
    private BigDecimal amount;//费用
    /**
     * Like conTime and hopeTime, this time is a raw string with no parsing or format check, so it
     * holds whatever form the source supplied.
     */
    private String applyTime;//申请时间
    private String billId;//账单id
    private String bultRecId;//b超记录标识
    /**
     * An int defaults to 0 when never set. The matching status name is a separate field, and
     * nothing here keeps the id and the name in step.
     */
    private int bultStatusId;//状态id
    private String bultStatusName;//状态名称
    private String conTime;//连接时长
    private String curDiag;//临床诊断
    private String dlDocId;//影像医生id
    private String dlDocName;//影像医生姓名
    private String fileId;//申请单标识
    /**
     * The meeting number and meetingPw form a pair, and each setter changes only its own field.
     */
    private String meetingNo;//会议室号
    private String meetingPw;//会议室密码
    private String memberName;//姓名
    private String mid;//A端标识
    private String orderId;//订单号
    private String pid;//成员标识
    /**
     * Also an int, so it reads as 0 until a value is set.
     */
    private int roleFlag;//身份类型
    private String sex;//性别
    private String examsiteName;//检查部位名称
    private String repContent;//报告内容
    private String hopeTime;//期望截止时间


    /**
     * Null until setExports is called. The setter stores the caller's list reference, so later
     * changes to that list show through getExports.
     */
    private ArrayList<DocBean> exports;

    public ArrayList<DocBean> getExports() {
        return exports;
    }

    public void setExports(ArrayList<DocBean> exports) {
        this.exports = exports;
    }

    public String getHopeTime() {
        return hopeTime;
    }

    public void setHopeTime(String hopeTime) {
        this.hopeTime = hopeTime;
    }

    public String getAgeStr() {
        return ageStr;
    }

    public void setAgeStr(String ageStr) {
        this.ageStr = ageStr;
    }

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

    public String getBultRecId() {
        return bultRecId;
    }

    public void setBultRecId(String bultRecId) {
        this.bultRecId = bultRecId;
    }

    public int getBultStatusId() {
        return bultStatusId;
    }

    public void setBultStatusId(int bultStatusId) {
        this.bultStatusId = bultStatusId;
    }

    public String getBultStatusName() {
        return bultStatusName;
    }

    public void setBultStatusName(String bultStatusName) {
        this.bultStatusName = bultStatusName;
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

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getRoleFlag() {
        return roleFlag;
    }

    public void setRoleFlag(int roleFlag) {
        this.roleFlag = roleFlag;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getExamsiteName() {
        return examsiteName;
    }

    public void setExamsiteName(String examsiteName) {
        this.examsiteName = examsiteName;
    }

    public String getRepContent() {
        return repContent;
    }

    public void setRepContent(String repContent) {
        this.repContent = repContent;
    }
}
