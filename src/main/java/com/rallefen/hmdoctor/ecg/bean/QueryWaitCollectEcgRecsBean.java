/*
 * Holds one parsed reply of the waiting-record query, filled by the parser named in the xUtils
 * annotation, as a list of ReportsBean rows. Each row joins a record key with the patient's name,
 * sex, birth date, age text and phone. It also holds the payment facts: fee name, due and actual
 * amounts, pay type, pay time and creation date.
 */
package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Answer of queryWaitCollectEcgRecsUrl: paid ECG records still waiting for a collection.
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryWaitCollectEcgRecsBean extends ReturnBase {

    /**
     * Never initialised here, so it stays null if the reply has no reports field; check for null
     * before iterating.
     */
    private List<ReportsBean> reports;

    public List<ReportsBean> getReports() {
        return reports;
    }

    public void setReports(List<ReportsBean> reports) {
        this.reports = reports;
    }

    /**
     * One waiting record.
     */
    public static class ReportsBean implements Serializable {

        /**
         * The record key is kept as text like the other ids, so its format passes through
         * unchanged.
         */
        private String ecgRecId;
        private String pid;
        private String mid;
        private String memberName;
        /**
         * Sex arrives both as sexId and as sex text. The two are stored separately, and nothing
         * here keeps them consistent.
         */
        private String sexId;
        private String sex;
        /**
         * Birth date and age are separate strings. ageStr is not computed from birthDate here;
         * both come only from the reply.
         */
        private String birthDate;
        private String ageStr;
        private String telNo;
        private String feeName;
        /**
         * Both amounts are BigDecimal for exact decimal values, and either is null when never set.
         * Compare them with compareTo, since equals also weighs scale (5.0 vs 5.00).
         */
        private BigDecimal dueAmount;
        private BigDecimal actAmount;
        private String payTypeName;
        /**
         * Pay time and creation date stay as received strings.
         */
        private String payTime;
        private String createDate;

        public String getEcgRecId() {
            return ecgRecId;
        }

        public void setEcgRecId(String ecgRecId) {
            this.ecgRecId = ecgRecId;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getSexId() {
            return sexId;
        }

        public void setSexId(String sexId) {
            this.sexId = sexId;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getBirthDate() {
            return birthDate;
        }

        public void setBirthDate(String birthDate) {
            this.birthDate = birthDate;
        }

        public String getAgeStr() {
            return ageStr;
        }

        public void setAgeStr(String ageStr) {
            this.ageStr = ageStr;
        }

        public String getTelNo() {
            return telNo;
        }

        public void setTelNo(String telNo) {
            this.telNo = telNo;
        }

        public String getFeeName() {
            return feeName;
        }

        public void setFeeName(String feeName) {
            this.feeName = feeName;
        }

        public BigDecimal getDueAmount() {
            return dueAmount;
        }

        public void setDueAmount(BigDecimal dueAmount) {
            this.dueAmount = dueAmount;
        }

        public BigDecimal getActAmount() {
            return actAmount;
        }

        public void setActAmount(BigDecimal actAmount) {
            this.actAmount = actAmount;
        }

        public String getPayTypeName() {
            return payTypeName;
        }

        public void setPayTypeName(String payTypeName) {
            this.payTypeName = payTypeName;
        }

        public String getPayTime() {
            return payTime;
        }

        public void setPayTime(String payTime) {
            this.payTime = payTime;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }
    }
}
