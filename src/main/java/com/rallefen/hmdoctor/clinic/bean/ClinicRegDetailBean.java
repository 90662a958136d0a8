/*
 * Carries the values of one detailed registration record as private fields, each read by a getter
 * and replaced by a setter, with no checks, conversion or derived values.
 * ClinicRegDetailResultBean keeps one instance in its rec field, so a parsed response reaches
 * callers through that field. Numeric codes are int fields that read 0 until set. Text, ids and
 * times are String fields that stay null until set. Paired code and name fields, such as a status
 * and its status name, are stored separately, and setting one never updates the other.
 */
package com.rallefen.hmdoctor.clinic.bean;

public class ClinicRegDetailBean {
    //申请ID
    private String applyDocId;
    //评价id
    private String evaluateId;
    //评价状态
    private int evaStatus;
    //评价状态名称
    private String evaStatusName;
    //上轮专家号id
    private String firRegRecId;
    //上轮专家意见
    private String firstExpertSuggest;

    /**
     * Stored as an int rather than a boolean, so it can hold any integer code; it reads 0 until
     * setHasOther is called.
     */
    private int hasOther;
    //回复号id
    private String returnRegRecId;
    //病历简要
    private String descText;
    //会诊目的
    private String demand;

    /**
     * Unlike firRegRecId and returnRegRecId, which are Strings, this id is an int, so comparing it
     * with those ids needs a conversion first; it is 0 until set.
     */
    private int regRecId;
    //申请专家
    private String regDocName;
    //申请医院
    private String applyOrgName;

    private String roomName;

    private String fileId;
    //挂号号码
    private String regRecNo;
    //回复号
    private int isReturn;
    //患者姓名
    private String memberName;
    //性别id
    private int sexId;
    //性别名称
    private String sex;
    //年龄字符串
    private String ageStr;
    //病历数
    private int patientCount;
    //会议号
    private String meetingNo;
    //会议密码
    private String meetingPw;
    //派位顺序
    private String sortNo;
    //职称
    private String titleName;
    //医生头像
    private String docFileId;
    //患者头像
    private String memFileId;
    //会诊
    private String regDate;
    //申请医生
    private String applyDocName;
    //回复号挂号号码
    private String currentRegRecNo;
    //会诊状态
    private int visitStatus;
    //会诊状态描述
    private String visitStatusName;

    /**
     * ondutyId, endTime, cancleRegTime and the other time fields below are kept as Strings, so
     * this class does no date parsing or format check; callers that compare times must parse them
     * themselves.
     */
    private String ondutyId;

    private String endTime;

    private String cancleRegTime;

    /**
     * isAllowReg, hosType and isAppuser are int codes that start at 0, so reading one here cannot
     * tell an unset value from a real 0.
     */
    private int isAllowReg;

    private int hosType;

    /**
     * Kept apart from firstExpertSuggest; setting one never copies into or clears the other.
     */
    private String expertSuggest;

    private String visitTime;

    /**
     * Stored independently of visitTime: setVisitTime does not refresh this text, so when the time
     * changes both setters must be called to keep the two in step.
     */
    private String visitTimeStr;

    private int isAppuser;

    private String regOrgName;//医院

    public String getApplyDocId() {
        return applyDocId;
    }

    public void setApplyDocId(String applyDocId) {
        this.applyDocId = applyDocId;
    }

    public String getEvaluateId() {
        return evaluateId;
    }

    public void setEvaluateId(String evaluateId) {
        this.evaluateId = evaluateId;
    }

    public int getEvaStatus() {
        return evaStatus;
    }

    /**
     * Only the numeric status changes here; evaStatusName keeps its old text until
     * setEvaStatusName is called.
     */
    public void setEvaStatus(int evaStatus) {
        this.evaStatus = evaStatus;
    }

    public String getEvaStatusName() {
        return evaStatusName;
    }

    public void setEvaStatusName(String evaStatusName) {
        this.evaStatusName = evaStatusName;
    }

    public String getFirRegRecId() {
        return firRegRecId;
    }

    public void setFirRegRecId(String firRegRecId) {
        this.firRegRecId = firRegRecId;
    }

    public String getFirstExpertSuggest() {
        return firstExpertSuggest;
    }

    public void setFirstExpertSuggest(String firstExpertSuggest) {
        this.firstExpertSuggest = firstExpertSuggest;
    }

    public int getHasOther() {
        return hasOther;
    }

    public void setHasOther(int hasOther) {
        this.hasOther = hasOther;
    }

    public String getReturnRegRecId() {
        return returnRegRecId;
    }

    public void setReturnRegRecId(String returnRegRecId) {
        this.returnRegRecId = returnRegRecId;
    }

    public String getDescText() {
        return descText;
    }

    public void setDescText(String descText) {
        this.descText = descText;
    }

    /**
     * Reads historyPre, which is declared further down the class; Java resolves fields by name, so
     * the declaration order has no effect here.
     */
    public String getHistoryPre() {
        return historyPre;
    }

    public void setHistoryPre(String historyPre) {
        this.historyPre = historyPre;
    }

    public String getHistoryPast() {
        return historyPast;
    }

    public void setHistoryPast(String historyPast) {
        this.historyPast = historyPast;
    }

    /**
     * Declared after the accessors that use it, which Java allows; both history fields start as
     * null like the other Strings.
     */
    private String historyPre;

    private String historyPast;

    public String getDemand() {
        return demand;
    }

    public void setDemand(String demand) {
        this.demand = demand;
    }

    public int getRegRecId() {
        return regRecId;
    }

    public void setRegRecId(int regRecId) {
        this.regRecId = regRecId;
    }

    public String getRegDocName() {
        return regDocName;
    }

    public void setRegDocName(String regDocName) {
        this.regDocName = regDocName;
    }

    public String getApplyOrgName() {
        return applyOrgName;
    }

    public void setApplyOrgName(String applyOrgName) {
        this.applyOrgName = applyOrgName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getRegRecNo() {
        return regRecNo;
    }

    public void setRegRecNo(String regRecNo) {
        this.regRecNo = regRecNo;
    }

    /**
     * isReturn is an int code stored on its own; returnRegRecId and currentRegRecNo are not set or
     * cleared when it changes.
     */
    public int getIsReturn() {
        return isReturn;
    }

    public void setIsReturn(int isReturn) {
        this.isReturn = isReturn;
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

    /**
     * setSexId leaves the sex text unchanged, so the code and the name can disagree unless both
     * are set.
     */
    public void setSexId(int sexId) {
        this.sexId = sexId;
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

    /**
     * Returns the int count as stored; it is 0 until set, and nothing here derives it from other
     * fields.
     */
    public int getPatientCount() {
        return patientCount;
    }

    public void setPatientCount(int patientCount) {
        this.patientCount = patientCount;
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

    public String getSortNo() {
        return sortNo;
    }

    public void setSortNo(String sortNo) {
        this.sortNo = sortNo;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getDocFileId() {
        return docFileId;
    }

    public void setDocFileId(String docFileId) {
        this.docFileId = docFileId;
    }

    public String getMemFileId() {
        return memFileId;
    }

    public void setMemFileId(String memFileId) {
        this.memFileId = memFileId;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getApplyDocName() {
        return applyDocName;
    }

    public void setApplyDocName(String applyDocName) {
        this.applyDocName = applyDocName;
    }

    /**
     * currentRegRecNo is a second registration number held beside regRecNo; neither setter touches
     * the other.
     */
    public String getCurrentRegRecNo() {
        return currentRegRecNo;
    }

    public void setCurrentRegRecNo(String currentRegRecNo) {
        this.currentRegRecNo = currentRegRecNo;
    }

    public int getVisitStatus() {
        return visitStatus;
    }

    /**
     * Only the numeric visit status changes; visitStatusName is separate and must be set on its
     * own.
     */
    public void setVisitStatus(int visitStatus) {
        this.visitStatus = visitStatus;
    }

    public String getVisitStatusName() {
        return visitStatusName;
    }

    public void setVisitStatusName(String visitStatusName) {
        this.visitStatusName = visitStatusName;
    }

    public String getOndutyId() {
        return ondutyId;
    }

    public void setOndutyId(String ondutyId) {
        this.ondutyId = ondutyId;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCancleRegTime() {
        return cancleRegTime;
    }

    public void setCancleRegTime(String cancleRegTime) {
        this.cancleRegTime = cancleRegTime;
    }

    public int getIsAllowReg() {
        return isAllowReg;
    }

    public void setIsAllowReg(int isAllowReg) {
        this.isAllowReg = isAllowReg;
    }

    public int getHosType() {
        return hosType;
    }

    public void setHosType(int hosType) {
        this.hosType = hosType;
    }

    public String getExpertSuggest() {
        return expertSuggest;
    }

    public void setExpertSuggest(String expertSuggest) {
        this.expertSuggest = expertSuggest;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    public int getIsAppuser() {
        return isAppuser;
    }

    public void setIsAppuser(int isAppuser) {
        this.isAppuser = isAppuser;
    }

    public String getVisitTimeStr() {
        return visitTimeStr;
    }

    public void setVisitTimeStr(String visitTimeStr) {
        this.visitTimeStr = visitTimeStr;
    }

    public String getRegOrgName() {
        return regOrgName;
    }

    /**
     * regOrgName is separate from applyOrgName; each setter changes only its own field.
     */
    public void setRegOrgName(String regOrgName) {
        this.regOrgName = regOrgName;
    }
}
