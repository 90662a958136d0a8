/*
 * Holds the response for one record's report. RallefenParser fills a hint string and a nested
 * ReportBean with record ids, raw time strings, type and emergency codes, patient and person
 * details, and the report text. The accessors only store and return values. Code fields such as
 * ecgType, emergency, pacemakerInd and phycondId sit beside their display names, with no mapping
 * between a code and its name in this class.
 */
package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by RallefenParser. hint and report are set independently, so either may be null while the
 * other is present.
 */
@HttpResponse(parser = RallefenParser.class)
public class EcgRecBean extends ReturnBase {

    /**
     * hint is plain text kept as received; nothing here parses or formats it.
     */
    private String hint;
    private ReportBean report;

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public ReportBean getReport() {
        return report;
    }

    public void setReport(ReportBean report) {
        this.report = report;
    }

    /**
     * ecgRecId is an int here but a String in CollectEcgBean and DataStatsDetailBean.ReportsBean,
     * so matching them needs a conversion. For example, Integer.parseInt("42") gives 42, and it
     * throws NumberFormatException on null or non-numeric text. Every int field in this class
     * reads as 0 when unset.
     */
    public static class ReportBean {

        /**
         * ageStr is preformatted text, not a number, so any age arithmetic needs parsing first.
         */
        private String ageStr;
        /**
         * assTime, checkTime and uploadTime stay raw Strings, so ordering or reformatting them is
         * left to the caller.
         */
        private String assTime;
        private String checkTime;
        /**
         * ecgId is a String and separate from the int ecgRecId; neither is derived from the other
         * here.
         */
        private String ecgId;
        private int ecgRecId;
        /**
         * ecgType and emergency are int codes kept beside ecgTypeName and emergencyName. Each pair
         * is set separately, and nothing here checks that the code and name agree.
         */
        private int ecgType;
        private String ecgTypeName;
        private int emergency;
        private String emergencyName;
        /**
         * fileId and patientFileId are separate String fields, and nothing here makes one fall
         * back to the other when it is null.
         */
        private String fileId;
        private String memberName;
        private String mid;
        /**
         * pacemakerInd is an int code with pacemakerIndName as its text. phycondId and phycondName
         * follow the same code-plus-name pattern.
         */
        private int pacemakerInd;
        private String pacemakerIndName;
        private String patientFileId;
        /**
         * perId, perName, perRole and perRoleName are separate Strings. perRole is text, not an
         * int code like ecgType.
         */
        private String perId;
        private String perName;
        private String perRole;
        private String perRoleName;
        private int phycondId;
        private String phycondName;
        /**
         * phycondOther is free text held alongside phycondId, and no rule here ties it to any
         * particular id value.
         */
        private String phycondOther;
        private String pid;
        /**
         * reportContent is held exactly as received, with no trimming or length limit.
         */
        private String reportContent;
        private String sex;
        private String uploadTime;

        public String getAgeStr() {
            return ageStr;
        }

        public void setAgeStr(String ageStr) {
            this.ageStr = ageStr;
        }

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

        public String getEcgId() {
            return ecgId;
        }

        public void setEcgId(String ecgId) {
            this.ecgId = ecgId;
        }

        public int getEcgRecId() {
            return ecgRecId;
        }

        public void setEcgRecId(int ecgRecId) {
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

        public void setPid(String pid) {
            this.pid = pid;
        }

        public int getPacemakerInd() {
            return pacemakerInd;
        }

        public void setPacemakerInd(int pacemakerInd) {
            this.pacemakerInd = pacemakerInd;
        }

        public String getPacemakerIndName() {
            return pacemakerIndName;
        }

        public void setPacemakerIndName(String pacemakerIndName) {
            this.pacemakerIndName = pacemakerIndName;
        }

        public String getPatientFileId() {
            return patientFileId;
        }

        public void setPatientFileId(String patientFileId) {
            this.patientFileId = patientFileId;
        }

        public int getPhycondId() {
            return phycondId;
        }

        public void setPhycondId(int phycondId) {
            this.phycondId = phycondId;
        }

        public String getPhycondName() {
            return phycondName;
        }

        public void setPhycondName(String phycondName) {
            this.phycondName = phycondName;
        }

        public String getPhycondOther() {
            return phycondOther;
        }

        public void setPhycondOther(String phycondOther) {
            this.phycondOther = phycondOther;
        }

        public String getPid() {
            return pid;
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

        public String getPerId() {
            return perId;
        }

        public void setPerId(String perId) {
            this.perId = perId;
        }

        public String getPerName() {
            return perName;
        }

        public void setPerName(String perName) {
            this.perName = perName;
        }

        public String getPerRole() {
            return perRole;
        }

        public void setPerRole(String perRole) {
            this.perRole = perRole;
        }

        public String getPerRoleName() {
            return perRoleName;
        }

        public void setPerRoleName(String perRoleName) {
            this.perRoleName = perRoleName;
        }
    }
}
