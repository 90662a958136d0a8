/*
 * Holds the parsed result of an expert-visit record request: the xUtils @HttpResponse annotation
 * names RallefenParser as the parser that turns a response into this class, on top of the
 * inherited ReturnBase part. Callers read getRec() for the visit and getZlCount() for the count of
 * attached material. No accessor computes anything, so each returns whatever was last stored: null
 * for rec and 0 for zlCount before any set.
 */
package com.rallefen.hmdoctor.expertvisit.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 专家就诊记录基本信息
 */
@HttpResponse(parser = RallefenParser.class)
public class ExpertRecordBasicBean extends ReturnBase{
    /**
     * Starts null and stays null until setRec runs or the parser assigns it, so
     * getRec().getAgeStr() on an unfilled bean throws NullPointerException; check it first.
     */
    private RecBean rec;
    /**
     * An int, so a count that was never set reads as 0, the same as a real count of zero; this
     * field alone cannot tell the two apart.
     */
    private int zlCount;  // 资料数量

    public RecBean getRec() {
        return rec;
    }

    public void setRec(RecBean rec) {
        this.rec = rec;
    }

    public int getZlCount() {
        return zlCount;
    }

    public void setZlCount(int zlCount) {
        this.zlCount = zlCount;
    }

    /**
     * Static nested, so it can be created without an outer ExpertRecordBasicBean instance. Most
     * fields are Strings, including dates, times and several ids, so no format or range is checked
     * here; every int field reads 0 until set.
     */
    public static class RecBean {
        private String ageStr;  // 年龄
        private String applyDocName;  // 转诊医生
        private String applyOrgName;  // 转诊机构
        private String cancleRegTime;  // 取消申请时间
        /**
         * Kept apart from regRecNo below; the bean neither links nor compares the two numbers, so
         * callers choose which one to show or send.
         */
        private String currentRegRecNo;  // 流水号
        private String demand;  // 需求
        private String descText;  // 成员描述
        private String docFileId;  // 资料文件id
        private String endTime;  // 就诊结束时间
        private String expertSuggest;  // 专家建议
        /**
         * The first-visit and return-visit ids are Strings while regRecId in this class is an int,
         * so matching this record against either needs a conversion, e.g. regRecId 105 becomes
         * "105" through String.valueOf(regRecId).
         */
        private String firRegRecId;  // 初诊专家门诊登记ID
        private String firstExpertSuggest;  // 首诊专家建议
        private String historyPast;  // 既往史
        private String historyPre;  // 现病史
        /**
         * No codes are defined in this class; an unset value reads as 0.
         */
        private int hosType;  // 接诊机构类型
        private int isAllowReg;  // 是否允许退号
        /**
         * An unset value reads as 0, which under the 1/0 coding given beside it looks the same as
         * a first visit.
         */
        private int isReturn;  // 是否复诊 是：1 否：0
        /**
         * meetingNo and meetingPw are set independently, with no check that they come as a pair,
         * so one can be present while the other is null.
         */
        private String meetingNo;  // 会议号
        private String meetingPw;  // 会议号密匙
        private String memFileId;  // 专家意见的文件上传
        private String memberName;  // 成员姓名
        private String regDate;  // 就诊日期
        private int regDeptId;  // 就诊科室ID
        private String regDocId;  // 就诊医生ID
        private String regDocName;  // 就诊医生姓名
        private String regOrgName;  // 就诊机构名称
        /**
         * An int here but a String in ExpertRecordsBean.ExpertRecorItem and
         * OutPatDetForMaterial.RecBean, so passing an id between these beans needs
         * Integer.parseInt or String.valueOf; parseInt throws NumberFormatException on null or
         * non-numeric text.
         */
        private int regRecId;  // 专家门诊登记ID
        private String regRecNo;  // 专家门诊编号
        private String returnRegRecId;  // 复诊就诊记录ID
        private String roomName;  // 会议室名称
        /**
         * sex and sexId are stored separately and nothing keeps the text and the code in step, so
         * a bean may carry one without the other or with values that disagree.
         */
        private String sex;  // 性别
        private int sexId;  // 性别1=男;2=女
        private String titleName;  // 医生职称
        /**
         * visitStatus and visitStatusName are set independently; changing the code does not update
         * the name, so code that edits one must also set the other.
         */
        private int visitStatus;  // 就诊状态
        private String visitStatusName;  // 就诊状态换中文名称
        private String visitTime;  // 就诊时间
        /**
         * The accessors below only read or write their own field, with no copying, trimming or
         * validation.
         */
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
        public String getCancleRegTime() {
            return cancleRegTime;
        }
        public void setCancleRegTime(String cancleRegTime) {
            this.cancleRegTime = cancleRegTime;
        }
        public String getCurrentRegRecNo() {
            return currentRegRecNo;
        }
        public void setCurrentRegRecNo(String currentRegRecNo) {
            this.currentRegRecNo = currentRegRecNo;
        }
        public String getDemand() {
            return demand;
        }
        public void setDemand(String demand) {
            this.demand = demand;
        }
        public String getDescText() {
            return descText;
        }
        public void setDescText(String descText) {
            this.descText = descText;
        }
        public String getEndTime() {
            return endTime;
        }
        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
        public String getExpertSuggest() {
            return expertSuggest;
        }
        public void setExpertSuggest(String expertSuggest) {
            this.expertSuggest = expertSuggest;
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
        public int getHosType() {
            return hosType;
        }
        public void setHosType(int hosType) {
            this.hosType = hosType;
        }
        public int getIsAllowReg() {
            return isAllowReg;
        }
        public void setIsAllowReg(int isAllowReg) {
            this.isAllowReg = isAllowReg;
        }
        public int getIsReturn() {
            return isReturn;
        }
        public void setIsReturn(int isReturn) {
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
        public String getMemberName() {
            return memberName;
        }
        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }
        public String getRegDate() {
            return regDate;
        }
        public void setRegDate(String regDate) {
            this.regDate = regDate;
        }
        public int getRegDeptId() {
            return regDeptId;
        }
        public void setRegDeptId(int regDeptId) {
            this.regDeptId = regDeptId;
        }
        public String getRegDocId() {
            return regDocId;
        }
        public void setRegDocId(String regDocId) {
            this.regDocId = regDocId;
        }
        public String getRegDocName() {
            return regDocName;
        }
        public void setRegDocName(String regDocName) {
            this.regDocName = regDocName;
        }
        public String getRegOrgName() {
            return regOrgName;
        }
        public void setRegOrgName(String regOrgName) {
            this.regOrgName = regOrgName;
        }
        public int getRegRecId() {
            return regRecId;
        }
        public void setRegRecId(int regRecId) {
            this.regRecId = regRecId;
        }
        public String getRegRecNo() {
            return regRecNo;
        }
        public void setRegRecNo(String regRecNo) {
            this.regRecNo = regRecNo;
        }
        public String getReturnRegRecId() {
            return returnRegRecId;
        }
        public void setReturnRegRecId(String returnRegRecId) {
            this.returnRegRecId = returnRegRecId;
        }
        public String getRoomName() {
            return roomName;
        }
        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }
        public String getSex() {
            return sex;
        }
        public void setSex(String sex) {
            this.sex = sex;
        }
        public int getSexId() {
            return sexId;
        }
        public void setSexId(int sexId) {
            this.sexId = sexId;
        }
        public String getTitleName() {
            return titleName;
        }
        public void setTitleName(String titleName) {
            this.titleName = titleName;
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
        public String getVisitTime() {
            return visitTime;
        }
        public void setVisitTime(String visitTime) {
            this.visitTime = visitTime;
        }

    }

}
