/*
 * Plain data holder for one consultation's detail: patient, responsible doctor, applicant,
 * reviewer, scheduling, meeting and billing values. It has no constructor and no logic. Each field
 * has a getter and setter pair, and the public ones can also be assigned directly; both paths
 * reach the same storage. Nothing validates or converts values, so every String starts null, every
 * int at 0 and amount at 0.0 until a parser or caller sets them.
 */
package com.rallefen.hmdoctor.consultation.bean;

import java.util.ArrayList;

public class ConsulationDetailItem {
    public String conPurpose; // '会诊目的',
    public String mid; // '患者id',
    public String fileId; // '患者头像id',
    public String memberName; // '患者姓名',
    public String sexName; // 'sexname',
    /**
     * A numeric code held apart from sexName; this class does not derive one from the other, so
     * each must be set on its own.
     */
    public int sexId;
    public String ageStr; // '年龄str',
    public String treatSituation; // '诊疗情况',
    public String disOverview; // '病情概述',
    public String lxrName; // '联系人姓名',
    private String historyPre; // '现病史',
    private String historyPast; // '既往史',
    public String doctorName; // '患者责任医生名称',
    public String doctorId; // '患者责任医生id',
    public String titleName; // '患者责任医生职称',
    public String contime; // '会诊时间',
    /**
     * As with sexId, the form id and conFormName arrive as separate values and are not kept in
     * step here.
     */
    public int conFormId; // '会诊形式ID',
    public String conFormName; // '会诊形式名称',
    public String hopeTime; // '建议申请时间',
    public String conLevelName; // '会诊级别名称',
    public String cjzjStr; // '承接专家str',
    public String conAddr; // '会诊地点',
    public String yyzjStr; // '约会专家',
    /**
     * Status is held both as an int id and as conStatusName text; code that branches on status can
     * compare the id, which reads 0 when unset.
     */
    public int conStatusId; // '会诊状态ID',
    public String conStatusName; // '会诊状态名称',
    public String dImageId; // '患者电子病历ID',
    public String pid; // '会诊交易ID',
    private String billType; // '账单类型',
    public String imid; // '信息ID',
    /**
     * Unlike most ids here this one is an int, so an absent value reads as 0 rather than null; its
     * name text is in treatRecName, declared further down.
     */
    public int treatRecId; // '患者电子病历ID',
    public String hzfileId; // '患者电子病历ID',

    /**
     * The four applicant fields from here on are private, so outside this class they are reached
     * only through their accessors.
     */
    private String appPeoId; //申请人id
    private String appPeoName; //申请人姓名
    private String appFileId; //申请人fileId
    private String appJob; //申请人职称

    /**
     * Reviewer name, title and organisation are plain display strings with private access and no
     * derived values.
     */
    private String dlDocName; //审核人名字
    private String dlTitleName; //审核人职称
    private String dlOrgName; //审核人所属机构

    /**
     * Meeting number and password are kept as plain Strings; no formatting or checking happens in
     * this class.
     */
    private String meetingNo; // '会议号',
    private String meetingPw; // '会议密码',
    /**
     * An int with no named values in this class; it reads 0 until set.
     */
    private int flag; // '标识',
    /**
     * Stays null until set. The list is stored and returned by reference, so a caller that edits
     * the list from getExperts edits this item's list too.
     */
    private ArrayList<ConDetailDocBean> experts; // '专家信息（区分金额用）',

    private String finshTime; // '结束时间'
    private String demand; // '会诊要求',
    private String descText;//特殊要求

    /**
     * A double, so amounts such as 0.1 plus 0.2 sum to 0.30000000000000004; round or format before
     * showing or comparing totals.
     */
    private double amount; // '账单金额',

    /**
     * Sale order and bill ids are plain Strings that stay null until set; billType above is also a
     * String, with no fixed set of values here.
     */
    private String saleOrderId; // '销售订单',
    private String billId; // '账单id',

    public String getHzfileId() {
        return hzfileId;
    }

    public void setHzfileId(String hzfileId) {
        this.hzfileId = hzfileId;
    }

    public String getAppPeoId() {
        return appPeoId;
    }

    public void setAppPeoId(String appPeoId) {
        this.appPeoId = appPeoId;
    }

    public String getAppPeoName() {
        return appPeoName;
    }

    public void setAppPeoName(String appPeoName) {
        this.appPeoName = appPeoName;
    }

    public String getAppFileId() {
        return appFileId;
    }

    public void setAppFileId(String appFileId) {
        this.appFileId = appFileId;
    }

    public String getAppJob() {
        return appJob;
    }

    public void setAppJob(String appJob) {
        this.appJob = appJob;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    /**
     * Returns curDiag, a public field declared further down; Java allows a method to use a field
     * declared later in the class.
     */
    public String getCurDiag() {
        return curDiag;
    }

    public void setCurDiag(String curDiag) {
        this.curDiag = curDiag;
    }

    public String getLxrName() {
        return lxrName;
    }

    public void setLxrName(String lxrName) {
        this.lxrName = lxrName;
    }

    /**
     * A public field declared among the accessors; its int counterpart illSpanId follows, and the
     * two are set independently.
     */
    public String illSpanName; // '病期名称',
    public String getIllSpanName() {
        return illSpanName;
    }

    public void setIllSpanName(String illSpanName) {
        this.illSpanName = illSpanName;
    }

    public int illSpanId; // '病期ID',

    public int getIllSpanId() {
        return illSpanId;
    }

    public void setIllSpanId(int illSpanId) {
        this.illSpanId = illSpanId;
    }

    /**
     * Declared after its accessors, which is legal for fields; the same storage backs getCurDiag
     * and direct access.
     */
    public String curDiag; // '现有诊断',

    public String getDisOverview() {
        return disOverview;
    }

    public void setDisOverview(String disOverview) {
        this.disOverview = disOverview;
    }

    public String getConPurpose() {
        return conPurpose;
    }

    public void setConPurpose(String conPurpose) {
        this.conPurpose = conPurpose;
    }

    public String getTreatSituation() {
        return treatSituation;
    }

    public void setTreatSituation(String treatSituation) {
        this.treatSituation = treatSituation;
    }

    public String getConLevelName() {
        return conLevelName;
    }

    public void setConLevelName(String conLevelName) {
        this.conLevelName = conLevelName;
    }

    public String getYyzjStr() {
        return yyzjStr;
    }

    public void setYyzjStr(String yyzjStr) {
        this.yyzjStr = yyzjStr;
    }

    public String getHopeTime() {
        return hopeTime;
    }

    public void setHopeTime(String hopeTime) {
        this.hopeTime = hopeTime;
    }

    public String getConFormName() {
        return conFormName;
    }

    public void setConFormName(String conFormName) {
        this.conFormName = conFormName;
    }

    public String getCjzjStr() {
        return cjzjStr;
    }

    public void setCjzjStr(String cjzjStr) {
        this.cjzjStr = cjzjStr;
    }

    public String getContime() {
        return contime;
    }

    public void setContime(String contime) {
        this.contime = contime;
    }

    public int getConStatusId() {
        return conStatusId;
    }

    public void setConStatusId(int conStatusId) {
        this.conStatusId = conStatusId;
    }

    public String getConStatusName() {
        return conStatusName;
    }

    public void setConStatusName(String conStatusName) {
        this.conStatusName = conStatusName;
    }

    public int getTreatRecId() {
        return treatRecId;
    }

    public void setTreatRecId(int treatRecId) {
        this.treatRecId = treatRecId;
    }

    public String getTreatRecName() {
        return treatRecName;
    }

    public void setTreatRecName(String treatRecName) {
        this.treatRecName = treatRecName;
    }

    /**
     * Text counterpart of treatRecId, also public and set independently of it.
     */
    public String treatRecName; // '患者电子病历ID',

    public String getImid() {
        return imid;
    }

    public void setImid(String imid) {
        this.imid = imid;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    /**
     * The accessor keeps the field's lower-case d, giving getdImageId and setdImageId rather than
     * getDImageId.
     */
    public String getdImageId() {
        return dImageId;
    }

    public void setdImageId(String dImageId) {
        this.dImageId = dImageId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public int getSexId() {
        return sexId;
    }

    public void setSexId(int sexId) {
        this.sexId = sexId;
    }

    public String getSexName() {
        return sexName;
    }

    public void setSexName(String sexName) {
        this.sexName = sexName;
    }

    public String getAgeStr() {
        return ageStr;
    }

    public void setAgeStr(String ageStr) {
        this.ageStr = ageStr;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getConFormId() {
        return conFormId;
    }

    public void setConFormId(int conFormId) {
        this.conFormId = conFormId;
    }

    public String getConAddr() {
        return conAddr;
    }

    public void setConAddr(String conAddr) {
        this.conAddr = conAddr;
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

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public ArrayList<ConDetailDocBean> getExperts() {
        return experts;
    }

    public void setExperts(ArrayList<ConDetailDocBean> experts) {
        this.experts = experts;
    }

    /**
     * Returns 0.0 when no amount was set, a value callers cannot tell apart from a zero bill.
     */
    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getSaleOrderId() {
        return saleOrderId;
    }

    public void setSaleOrderId(String saleOrderId) {
        this.saleOrderId = saleOrderId;
    }

    /**
     * Payment status is an int that reads 0 until set, while conLevelId just below is a String id,
     * unlike the int conFormId and conStatusId.
     */
    private int payStatusId;

    private String conLevelId;

    public String getConLevelId() {
        return conLevelId;
    }

    public void setConLevelId(String conLevelId) {
        this.conLevelId = conLevelId;
    }

    public int getPayStatusId() {
        return payStatusId;
    }

    public void setPayStatusId(int payStatusId) {
        this.payStatusId = payStatusId;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getDescText() {
        return descText;
    }

    public void setDescText(String descText) {
        this.descText = descText;
    }

    public String getDemand() {
        return demand;
    }

    public void setDemand(String demand) {
        this.demand = demand;
    }

    public String getFinshTime() {
        return finshTime;
    }

    public void setFinshTime(String finshTime) {
        this.finshTime = finshTime;
    }

    public String getHistoryPast() {
        return historyPast;
    }

    public void setHistoryPast(String historyPast) {
        this.historyPast = historyPast;
    }

    public String getHistoryPre() {
        return historyPre;
    }

    public void setHistoryPre(String historyPre) {
        this.historyPre = historyPre;
    }

    public String getDlDocName() {
        return dlDocName;
    }

    public void setDlDocName(String dlDocName) {
        this.dlDocName = dlDocName;
    }

    public String getDlTitleName() {
        return dlTitleName;
    }

    public void setDlTitleName(String dlTitleName) {
        this.dlTitleName = dlTitleName;
    }

    public String getDlOrgName() {
        return dlOrgName;
    }

    public void setDlOrgName(String dlOrgName) {
        this.dlOrgName = dlOrgName;
    }
}
