/*
 * Plain data holder whose only field is a list of entries, each made of status codes, display
 * names, dates kept as strings and patient identifiers. Its nested RecoGuidsBean differs from the
 * one in QueryDeptRecoGuidsBean: it adds applyStatus and appuserType, has no doctor fields, and
 * spells the admission status field inhosStatus rather than inhosStaus. Because of this, entries
 * from the two beans cannot be passed to the same code without mapping field by field. Every
 * accessor copies a value in or out directly.
 */
package com.rallefen.hmdoctor.recover.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed through RallefenParser like QueryDeptRecoGuidsBean, but it carries only the application
 * list and no per-status counts.
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryDocRecoRegistsBean extends ReturnBase {

    /**
     * Null until set, so a response without the list leaves callers with null rather than an empty
     * list.
     */
    private List<RecoGuidsBean> recoGuids;

    /**
     * Returns the stored reference, not a copy, so a caller's changes alter this bean's list.
     */
    public List<RecoGuidsBean> getRecoGuids() {
        return recoGuids;
    }

    public void setRecoGuids(List<RecoGuidsBean> recoGuids) {
        this.recoGuids = recoGuids;
    }

    /**
     * Entry type for recoGuids. Its int fields default to 0 and its string fields to null whenever
     * a value is not set.
     */
    public static class RecoGuidsBean {
        /**
         * 住院状态
         */
        private int inhosStatus;
        /**
         * 住院状态
         */
        private String inhosStatusName;
        /**
         * 年龄
         */
        private String ageStr;
        /**
         * 指导申请的状态
         */
        private int applyStatus;
        /**
         * 指导申请时间
         */
        private String appuserTime;
        /**
         * 申请人类型
         */
        private int appuserType;
        /**
         * 主诊断
         */
        private String curDiag;
        /**
         * 当前状态
         */
        private int guidStatus;
        /**
         * 目前的状态描述
         */
        private String guidStatusName;
        /**
         * 住院服务id
         */
        private int inhosServicetypeId;
        /**
         * 服务类型
         */
        private String inhosServicetypeName;
        /**
         * 姓名
         */
        private String memberName;

        /**
         * 下次就诊时间
         */
        private String nextTime;

        /**
         * 指导ID
         */
        private int guidRecId;
        /**
         * MID
         */
        private String mid;
        /**
         * 分诊码
         */
        private String pid;
        /**
         * 就诊日期
         */
        private String registDate;
        /**
         * 就诊流水号
         */
        private int registId;
        /**
         * 用户性别
         */
        private String sex;

        /**
         * Spelled inhosStatus here, while the other bean uses inhosStaus. Accessor names differ
         * between the two beans for this reason.
         */
        public int getInhosStatus() {
            return inhosStatus;
        }

        public void setInhosStatus(int inhosStatus) {
            this.inhosStatus = inhosStatus;
        }

        public String getInhosStatusName() {
            return inhosStatusName;
        }

        public void setInhosStatusName(String inhosStatusName) {
            this.inhosStatusName = inhosStatusName;
        }

        public String getAgeStr() {
            return ageStr;
        }

        public void setAgeStr(String ageStr) {
            this.ageStr = ageStr;
        }

        /**
         * applyStatus and guidStatus are two separate int codes, and nothing here relates them to
         * each other or to guidStatusName.
         */
        public int getApplyStatus() {
            return applyStatus;
        }

        public void setApplyStatus(int applyStatus) {
            this.applyStatus = applyStatus;
        }

        /**
         * appuserTime, nextTime and registDate are kept as raw strings, and no date parsing or
         * validation happens in this class.
         */
        public String getAppuserTime() {
            return appuserTime;
        }

        public void setAppuserTime(String appuserTime) {
            this.appuserTime = appuserTime;
        }

        public String getCurDiag() {
            return curDiag;
        }

        public void setCurDiag(String curDiag) {
            this.curDiag = curDiag;
        }

        /**
         * guidRecId reads as 0 when it was never set, the same as the other int identifiers here.
         */
        public int getGuidRecId() {
            return guidRecId;
        }

        public void setGuidRecId(int guidRecId) {
            this.guidRecId = guidRecId;
        }

        public int getGuidStatus() {
            return guidStatus;
        }

        public void setGuidStatus(int guidStatus) {
            this.guidStatus = guidStatus;
        }

        public String getGuidStatusName() {
            return guidStatusName;
        }

        public void setGuidStatusName(String guidStatusName) {
            this.guidStatusName = guidStatusName;
        }

        public int getInhosServicetypeId() {
            return inhosServicetypeId;
        }

        public void setInhosServicetypeId(int inhosServicetypeId) {
            this.inhosServicetypeId = inhosServicetypeId;
        }

        public String getInhosServicetypeName() {
            return inhosServicetypeName;
        }

        public void setInhosServicetypeName(String inhosServicetypeName) {
            this.inhosServicetypeName = inhosServicetypeName;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getNextTime() {
            return nextTime;
        }

        public void setNextTime(String nextTime) {
            this.nextTime = nextTime;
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

        public String getRegistDate() {
            return registDate;
        }

        public void setRegistDate(String registDate) {
            this.registDate = registDate;
        }

        public int getRegistId() {
            return registId;
        }

        public void setRegistId(int registId) {
            this.registId = registId;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        /**
         * appuserType has no matching name field, unlike the status codes above, so any display
         * text for it must come from elsewhere.
         */
        public int getAppuserType() {
            return appuserType;
        }

        public void setAppuserType(int appuserType) {
            this.appuserType = appuserType;
        }
    }
}
