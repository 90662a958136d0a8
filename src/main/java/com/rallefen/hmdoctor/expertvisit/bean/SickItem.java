/*
 * Holds the data for one patient entry as plain fields with getters and setters: identity values,
 * display text for name, age and sex, the applying doctor and hospital, registration and visit
 * fields, a meeting number and password, and two int values. Setters store values as given with no
 * checks, so callers must handle null Strings and the default 0 themselves.
 */
package com.rallefen.hmdoctor.expertvisit.bean;

public class SickItem {
    private String pid;
    private String imId;
    private String memberName;  // 姓名
    /**
     * Age is kept as a String, so nothing here computes or compares ages numerically.
     */
    private String ageStr;
    private String sex;  // 性别
    /**
     * sex and sexId are set separately; nothing keeps the display text in step with the id.
     */
    private String sexId;
    private String applyDocName;  // 申请医生
    private String applyOrgName;  // 申请医院
    private String regRecId;
    private String regRecNo;
    private String visitStatus;
    /**
     * Stored as text: if entries are sorted by this value as a String, "10" comes before "9", so
     * numeric order needs parsing first.
     */
    private String sortNo;
    private String mid;

    /**
     * The meeting number and password are independent fields; a caller that needs both must check
     * each for null, since either can be set without the other.
     */
    private String meetingNo;
    private String meetingPw;

    /**
     * Both are primitives, so an item whose value was never set reads 0, which cannot be told
     * apart from an explicit 0.
     */
    private int isReturn;
    private int hosType;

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

    public String getApplyOrgName() {
        return applyOrgName;
    }

    public void setApplyOrgName(String applyOrgName) {
        this.applyOrgName = applyOrgName;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSexId() {
        return sexId;
    }

    public void setSexId(String sexId) {
        this.sexId = sexId;
    }

    public String getSortNo() {
        return sortNo;
    }

    public void setSortNo(String sortNo) {
        this.sortNo = sortNo;
    }

    public String getVisitStatus() {
        return visitStatus;
    }

    public void setVisitStatus(String visitStatus) {
        this.visitStatus = visitStatus;
    }

    public int getIsReturn() {
        return isReturn;
    }

    public void setIsReturn(int isReturn) {
        this.isReturn = isReturn;
    }

    public int getHosType() {
        return hosType;
    }

    public void setHosType(int hosType) {
        this.hosType = hosType;
    }
}
