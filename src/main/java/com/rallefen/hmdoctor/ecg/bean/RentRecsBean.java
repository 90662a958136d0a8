/*
 * Holds one summary row of a lease list, used as the element type of RentListBean.rentRecs. It is
 * a plain mutable holder without ReturnBase or the parser annotation, so it is only filled as part
 * of an enclosing response. Its fields overlap RentDetailBean, with leaseDesc appearing only here,
 * and neither class refers to the other.
 */
package com.rallefen.hmdoctor.ecg.bean;

public class RentRecsBean {

    /**
     * ageStr is a string, not a number, so it cannot be used in arithmetic without parsing.
     */
    private String ageStr;
    private String backTime;
    private String leaseDate;
    private String leaseDesc;
    private String leaseRecId;
    /**
     * An unset status reads as 0; leaseStatusName is a separate string, so the two can disagree if
     * only one is updated.
     */
    private int leaseStatus;
    private String leaseStatusName;
    private String memberName;
    private String mid;
    private String pid;
    /**
     * returnDate and backTime are independent strings; nothing here compares them or derives one
     * from the other.
     */
    private String returnDate;
    private String sex;

    public String getAgeStr() {
        return ageStr;
    }

    public void setAgeStr(String ageStr) {
        this.ageStr = ageStr;
    }

    public String getBackTime() {
        return backTime;
    }

    public void setBackTime(String backTime) {
        this.backTime = backTime;
    }

    public String getLeaseDate() {
        return leaseDate;
    }

    public void setLeaseDate(String leaseDate) {
        this.leaseDate = leaseDate;
    }

    public String getLeaseDesc() {
        return leaseDesc;
    }

    public void setLeaseDesc(String leaseDesc) {
        this.leaseDesc = leaseDesc;
    }

    public String getLeaseRecId() {
        return leaseRecId;
    }

    public void setLeaseRecId(String leaseRecId) {
        this.leaseRecId = leaseRecId;
    }

    public int getLeaseStatus() {
        return leaseStatus;
    }

    public void setLeaseStatus(int leaseStatus) {
        this.leaseStatus = leaseStatus;
    }

    public String getLeaseStatusName() {
        return leaseStatusName;
    }

    public void setLeaseStatusName(String leaseStatusName) {
        this.leaseStatusName = leaseStatusName;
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

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
