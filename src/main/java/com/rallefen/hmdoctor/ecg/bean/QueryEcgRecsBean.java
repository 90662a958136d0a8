/*
 * Holds the result of an ECG record query: the shared status fields inherited from ReturnBase plus
 * a list of ReportsBean entries, one per record. Nothing here computes or checks values. Each
 * getter returns exactly what its setter or the parser last stored, so a field left unset reads as
 * null for objects and 0 for ints.
 */
package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Response body for the ECG record query. The annotation makes xUtils pass the raw response to
 * RallefenParser, which fills this object. The shared fields come from ReturnBase.
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryEcgRecsBean extends ReturnBase {

    /**
     * Null until set, which differs from an empty list, so a loop over getReports() needs a null
     * check first.
     */
    private List<ReportsBean> reports;

    public List<ReportsBean> getReports() {
        return reports;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getReports().
     */
    public void setReports(List<ReportsBean> reports) {
        this.reports = reports;
    }

    /**
     * One ECG record row; being static, it can be created without an enclosing QueryEcgRecsBean
     * instance.
     */
    public static class ReportsBean {

        private String perName;
        private String mid;
        private String pid;
        private String ecgRecId;
        private String assTime;
        private String checkTime;
        private String uploadTime;
        /**
         * ecgType and ecgTypeName are stored separately and nothing here keeps them in step; an
         * absent ecgType reads as 0, the same as an explicit 0.
         */
        private int ecgType;
        private String ecgTypeName;
        /**
         * Same pairing as ecgType: emergency is a plain int defaulting to 0, and emergencyName is
         * an independent string.
         */
        private int emergency;
        private String emergencyName;
        private String fileId;
        private String explainUrl;
        private String ageStr;
        private String patientFileId;
        private String sex;
        private String memberName;

        /**
         * Held as one plain string; any structure inside the report text is not parsed here.
         */
        private String reportContent;

        public String getPerName() {
            return perName;
        }

        public void setPerName(String perName) {
            this.perName = perName;
        }

        public String getAgeStr() {
            return ageStr;
        }

        public void setAgeStr(String ageStr) {
            this.ageStr = ageStr;
        }

        /**
         * assTime, checkTime and uploadTime stay strings; nothing here parses or compares them, so
         * ordering records by time needs parsing by the caller.
         */
        public String getAssTime() {
            return assTime;
        }

        public void setAssTime(String assTime) {
            this.assTime = assTime;
        }

        public String getCheckTime() {
            return checkTime;
        }

        public void setCheckTime(String checkTime) {
            this.checkTime = checkTime;
        }

        public String getEcgRecId() {
            return ecgRecId;
        }

        public void setEcgRecId(String ecgRecId) {
            this.ecgRecId = ecgRecId;
        }

        public int getEcgType() {
            return ecgType;
        }

        public void setEcgType(int ecgType) {
            this.ecgType = ecgType;
        }

        public String getEcgTypeName() {
            return ecgTypeName;
        }

        public void setEcgTypeName(String ecgTypeName) {
            this.ecgTypeName = ecgTypeName;
        }

        public int getEmergency() {
            return emergency;
        }

        public void setEmergency(int emergency) {
            this.emergency = emergency;
        }

        public String getEmergencyName() {
            return emergencyName;
        }

        public void setEmergencyName(String emergencyName) {
            this.emergencyName = emergencyName;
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

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getPatientFileId() {
            return patientFileId;
        }

        public void setPatientFileId(String patientFileId) {
            this.patientFileId = patientFileId;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getReportContent() {
            return reportContent;
        }

        public void setReportContent(String reportContent) {
            this.reportContent = reportContent;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getUploadTime() {
            return uploadTime;
        }

        public void setUploadTime(String uploadTime) {
            this.uploadTime = uploadTime;
        }

        public String getExplainUrl() {
            return explainUrl;
        }

        public void setExplainUrl(String explainUrl) {
            this.explainUrl = explainUrl;
        }
    }
}
