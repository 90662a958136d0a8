/*
 * Holds a statistics detail response built by RallefenParser. It has two parts: a StatisticsBean
 * of count strings and a list of ReportsBean rows. Each row carries record ids, raw time strings,
 * int type and emergency codes with their display names, and String identifiers. The summary and
 * the list are set independently, so one can be present without the other. Nothing here parses the
 * count strings, orders the rows or filters them.
 */
package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by RallefenParser; holds one statistics summary plus a list of report rows.
 */
@HttpResponse(parser = RallefenParser.class)
public class DataStatsDetailBean extends ReturnBase{

    /**
     * Null until it is set; the counts inside are Strings, not ints.
     */
    private StatisticsBean statistics;
    /**
     * Null when never set, which is different from an empty list, so check for null before
     * iterating.
     */
    private List<ReportsBean> reports;

    public StatisticsBean getStatistics() {
        return statistics;
    }

    public void setStatistics(StatisticsBean statistics) {
        this.statistics = statistics;
    }

    public List<ReportsBean> getReports() {
        return reports;
    }

    public void setReports(List<ReportsBean> reports) {
        this.reports = reports;
    }

    /**
     * The counts arrive as Strings, so arithmetic needs Integer.parseInt. For example,
     * parseInt("12") gives 12, and it throws NumberFormatException on null, empty or non-numeric
     * text. totalCount is stored as received, and nothing here checks that it equals the sum of
     * the other four counts.
     */
    public static class StatisticsBean {

        private String commonCount;
        private String totalCount;
        private String unassessCount;
        private String urgencyCount;
        private String urgentCount;

        public String getCommonCount() {
            return commonCount;
        }

        public void setCommonCount(String commonCount) {
            this.commonCount = commonCount;
        }

        public String getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(String totalCount) {
            this.totalCount = totalCount;
        }

        public String getUnassessCount() {
            return unassessCount;
        }

        public void setUnassessCount(String unassessCount) {
            this.unassessCount = unassessCount;
        }

        public String getUrgencyCount() {
            return urgencyCount;
        }

        public void setUrgencyCount(String urgencyCount) {
            this.urgencyCount = urgencyCount;
        }

        public String getUrgentCount() {
            return urgentCount;
        }

        public void setUrgentCount(String urgentCount) {
            this.urgentCount = urgentCount;
        }
    }

    /**
     * One report row, held in whatever order the list was filled. ecgRecId is a String here, while
     * EcgRecBean.ReportBean holds it as an int. Matching a row to a fetched report therefore needs
     * a conversion, e.g. String.valueOf(42) gives "42".
     */
    public static class ReportsBean {

        /**
         * assTime, checkTime and uploadTime are kept as raw Strings with no date parsing or
         * time-zone handling. Sorting them compares text unless the caller parses them first.
         */
        private String assTime;
        private String checkTime;
        private String ecgRecId;
        /**
         * ecgType and emergency are int codes kept next to their display names ecgTypeName and
         * emergencyName. Each code and its name are set separately, and nothing keeps them in
         * step. An unset code reads as 0.
         */
        private int ecgType;
        private String ecgTypeName;
        private int emergency;
        private String emergencyName;
        private String fileId;
        /**
         * mid and pid are String identifiers passed through unchanged.
         */
        private String mid;
        private String pid;
        private String perName;
        /**
         * reportContent is held exactly as received, with no trimming or length limit.
         */
        private String reportContent;
        private String uploadTime;
        private String memberName;

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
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

        public String getPerName() {
            return perName;
        }

        public void setPerName(String perName) {
            this.perName = perName;
        }

        public String getReportContent() {
            return reportContent;
        }

        public void setReportContent(String reportContent) {
            this.reportContent = reportContent;
        }

        public String getUploadTime() {
            return uploadTime;
        }

        public void setUploadTime(String uploadTime) {
            this.uploadTime = uploadTime;
        }
    }
}
