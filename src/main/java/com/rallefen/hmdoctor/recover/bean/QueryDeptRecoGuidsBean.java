/*
 * Plain data holder with no logic: every accessor reads or writes its field directly, with no
 * checks or conversion. The five counters are primitive ints, so any counter never set reads as 0,
 * while the list and every string start as null. Each entry in the list is one RecoGuidsBean. An
 * entry pairs numeric codes with their display names, and carries visit, doctor and patient
 * details as raw strings. The class-level HttpResponse annotation lets xUtils pick the parser by
 * type, so this bean needs no parsing code of its own.
 */
package com.rallefen.hmdoctor.recover.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Built from the HTTP response by RallefenParser. It holds per-status counts plus the application
 * list.
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryDeptRecoGuidsBean extends ReturnBase {
    /**
     * 评价次数
     */
    private int evalCount;
    /**
     * 已取消次数
     */
    private int cancelCount;
    /**
     * 已完成次数
     */
    private int finishCount;
    /**
     * 全部申请次数
     */
    private int totalCount;
    /**
     * 待指导次数
     */
    private int unGuidCount;

    /**
     * All five counters share this rule: a value missing from the response cannot be told apart
     * from a real 0, because an int field has no null state.
     */
    public int getEvalCount() {
        return evalCount;
    }

    public void setEvalCount(int evalCount) {
        this.evalCount = evalCount;
    }

    public int getCancelCount() {
        return cancelCount;
    }

    public void setCancelCount(int cancelCount) {
        this.cancelCount = cancelCount;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    /**
     * totalCount is kept exactly as set and is never worked out from the other four counters, so
     * nothing here makes it equal their sum.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * The accessor names keep the field's spelling, unGuidCount, so any code that maps by name
     * must use that exact form.
     */
    public int getUnGuidCount() {
        return unGuidCount;
    }

    public void setUnGuidCount(int unGuidCount) {
        this.unGuidCount = unGuidCount;
    }

    /**
     * Returns the stored list object itself, not a copy. It is null until setRecoGuids is called,
     * so check it before iterating or calling size().
     */
    public List<RecoGuidsBean> getRecoGuids() {
        return recoGuids;
    }

    /**
     * Stores the reference it is given, so later changes to that list are seen through
     * getRecoGuids.
     */
    public void setRecoGuids(List<RecoGuidsBean> recoGuids) {
        this.recoGuids = recoGuids;
    }

    /**
     * 申请列表
     */
    private List<RecoGuidsBean> recoGuids;

    /**
     * Static nested type for one entry of recoGuids. QueryDocRecoRegistsBean has its own nested
     * class with this same simple name, and the two are not interchangeable.
     */
    public static class RecoGuidsBean {
        /**
         * 住院状态
         */
        private String inhosStatusName;
        /**
         * 住院状态码
         */
        private int inhosStaus;
        /**
         * 下次就诊时间
         */
        private String nextTime;
        /**
         * 年龄
         */
        private String ageStr;
        /**
         * 申请时间
         */
        private String appuserTime;
        /**
         * 诊断
         */
        private String curDiag;
        /**
         * 关联的医生Id
         */
        private String doctorId;
        /**
         * 关联的医生 姓名
         */
        private String doctorName;
        /**
         * 指导ID
         */
        private int guidRecId;
        /**
         * 指导状态码
         */
        private int guidStatus;
        /**
         * 申请状态名称
         */
        private String guidStatusName;
        /**
         * 住院服务类型Id
         */
        private int inhosServicetypeId;
        /**
         * 服务类型名称
         */
        private String inhosServicetypeName;
        /**
         * 患者姓名
         */
        private String memberName;
        /**
         * 患者Mid
         */
        private String mid;
        /**
         * 分诊码
         */
        private String pid;
        /**
         * 申请人就诊日期
         */
        private String registDate;
        /**
         * 就诊流水号
         */
        private int    registId;
        /**
         * 用户性别
         */
        private String sex;

        /**
         * inhosStatusName and the code from getInhosStaus are set separately, and nothing here
         * keeps the name in step with the code.
         */
        public String getInhosStatusName() {
            return inhosStatusName;
        }

        public void setInhosStatusName(String inhosStatusName) {
            this.inhosStatusName = inhosStatusName;
        }

        /**
         * The field and both accessors are spelled inhosStaus, unlike inhosStatus in
         * QueryDocRecoRegistsBean, so code shared between the two beans must use the matching
         * name.
         */
        public int getInhosStaus() {
            return inhosStaus;
        }

        public void setInhosStaus(int inhosStaus) {
            this.inhosStaus = inhosStaus;
        }

        /**
         * Times and dates in this class are held as unparsed strings, so callers do any formatting
         * or comparison themselves, and a null means the value was never set.
         */
        public String getNextTime() {
            return nextTime;
        }

        public void setNextTime(String nextTime) {
            this.nextTime = nextTime;
        }

        public String getAgeStr() {
            return ageStr;
        }

        public void setAgeStr(String ageStr) {
            this.ageStr = ageStr;
        }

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

        public String getDoctorId() {
            return doctorId;
        }

        public void setDoctorId(String doctorId) {
            this.doctorId = doctorId;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        /**
         * guidRecId and registId are ints, so an entry without them reports 0 instead of null.
         */
        public int getGuidRecId() {
            return guidRecId;
        }

        public void setGuidRecId(int guidRecId) {
            this.guidRecId = guidRecId;
        }

        /**
         * guidStatus is a bare int code, and guidStatusName is its separately stored text; neither
         * is checked against the other.
         */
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

        /**
         * sex is free text, and no fixed set of values is enforced here.
         */
        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }
    }
}
