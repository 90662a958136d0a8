/*
 * Parsed response carrying a list of expert-visit records, one ExpertRecorItem per entry, with
 * RallefenParser named in the xUtils annotation as the parser for the whole response. The getter
 * returns the stored list itself, so changes a caller makes to it are seen by every other holder
 * of this bean.
 */
package com.rallefen.hmdoctor.expertvisit.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * 专家就诊记录列表
 */
@HttpResponse(parser = RallefenParser.class)
public class ExpertRecordsBean extends ReturnBase{
    /**
     * Starts null rather than empty, so iterate only after a null check.
     */
    private ArrayList<ExpertRecorItem> regRecs;

    public ArrayList<ExpertRecorItem> getRegRecs() {
        return regRecs;
    }

    public void setRegRecs(ArrayList<ExpertRecorItem> regRecs) {
        this.regRecs = regRecs;
    }

    /**
     * Static nested row type holding the summary fields of one record; it can be created without
     * an outer ExpertRecordsBean instance.
     */
    public static class ExpertRecorItem{
        private String ageStr;  //年龄
        private String applyDocName;  //转诊医生
        private String applyOrgName;  //转诊机构
        private String expertSuggest;  //专家建议
        private int hosType;  //接诊机构类型
        /**
         * An int flag that reads 0 when never set.
         */
        private int isAppuser;  //是否为APP用户
        /**
         * The comments on this field and on ExpertRecordBasicBean.RecBean's isReturn list
         * different codes, so the same name should not be taken to carry the same values in both
         * beans; an unset value here reads as 0, which is none of the three codes listed.
         */
        private int isReturn;  // 是否复诊1=复诊专家门诊;2=专家门诊邀请;3=加号
        private String memberName;  //成员姓名
        /**
         * mid and pid are separate String ids, and nothing in this class relates one to the other.
         */
        private String mid;  //登陆APP用户id
        private String pid;  //成员id
        /**
         * A String here but an int in ExpertRecordBasicBean.RecBean, so handing this id to that
         * bean needs Integer.parseInt, e.g. "105" becomes 105.
         */
        private String regRecId;  //专家门诊登记ID
        private String sex;  //性别
        private int sexId;  //性别编码,1=男;2=女
        /**
         * Kept as text with no parsing, so any date comparison or sorting has to parse it first.
         */
        private String visitTime;  //就诊日期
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
        public String getExpertSuggest() {
            return expertSuggest;
        }
        public void setExpertSuggest(String expertSuggest) {
            this.expertSuggest = expertSuggest;
        }
        public int getHosType() {
            return hosType;
        }
        public void setHosType(int hosType) {
            this.hosType = hosType;
        }
        public int getIsAppuser() {
            return isAppuser;
        }
        public void setIsAppuser(int isAppuser) {
            this.isAppuser = isAppuser;
        }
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
        public String getVisitTime() {
            return visitTime;
        }
        public void setVisitTime(String visitTime) {
            this.visitTime = visitTime;
        }
    }
}
