/*
 * Response bean, parsed by RallefenParser as its xUtils annotation sets, that extends ReturnBase
 * with a single nested RecBean. RecBean keeps patient and doctor text fields, a sexId code and an
 * end time, all behind plain accessors with no checks or conversion.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * xUtils builds this response with RallefenParser. rec is null until set.
 */
@HttpResponse(parser = RallefenParser.class)
public class OutPatDetEval extends ReturnBase {

    private RecBean rec;

    public RecBean getRec() {
        return rec;
    }

    public void setRec(RecBean rec) {
        this.rec = rec;
    }

    /**
     * Static nested, so a RecBean can be built on its own without an OutPatDetEval.
     */
    public static class RecBean {

        private String titleName;
        private String memberName;
        /**
         * This field is spelled with an uppercase V, while its accessors are getVisitTime and
         * setVisitTime, so any code that looks the field up by name must use VisitTime.
         */
        private String VisitTime;
        private String regDocName;
        private String regOrgName;
        private String sex;
        private String ageStr;
        /**
         * sexId is stored apart from sex; setting one leaves the other unchanged, and sexId reads
         * 0 until set.
         */
        private int sexId;
        /**
         * endTime is a String with no parsing here; callers comparing times must parse it.
         */
        private String endTime;

        public String getTitleName() {
            return titleName;
        }

        public void setTitleName(String titleName) {
            this.titleName = titleName;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getVisitTime() {
            return VisitTime;
        }

        public void setVisitTime(String VisitTime) {
            this.VisitTime = VisitTime;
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

        public int getSexId() {
            return sexId;
        }

        public void setSexId(int sexId) {
            this.sexId = sexId;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }
}
