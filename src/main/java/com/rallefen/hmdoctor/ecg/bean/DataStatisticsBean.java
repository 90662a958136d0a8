/*
 * Carries a statistics response that xUtils builds through RallefenParser. The outer bean's only
 * field is a nested StatisticsBean. That nested bean holds nine int counters, each read back
 * through a plain getter. The counters share no logic, and nothing here sums them or checks them
 * against each other.
 */
package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * xUtils reads this annotation to pick RallefenParser for a response whose result type is
 * DataStatisticsBean.
 */
@HttpResponse(parser = RallefenParser.class)
public class DataStatisticsBean extends ReturnBase {

    /**
     * Stays null until it is set, so check it before reading any counter.
     */
    private StatisticsBean statistics;

    public StatisticsBean getStatistics() {
        return statistics;
    }

    public void setStatistics(StatisticsBean statistics) {
        this.statistics = statistics;
    }

    /**
     * Every counter is a primitive int, so a counter that is never set reads as 0 and looks the
     * same as a real zero. The same-named class in DataStatsDetailBean keeps its counts as
     * Strings, so the two nested classes cannot be swapped for each other.
     */
    public static class StatisticsBean {

        /**
         * Each counter is stored as it was set and none is derived from another. For example,
         * rentTotalCount is not computed from rentingCount plus returnCount, so the three may
         * disagree.
         */
        private int mineCollectCount;
        private int patientColCount;
        private int rentTotalCount;
        private int rentingCount;
        private int returnCount;
        private int commonCount;    // 一般类
        private int unassessCount;  // 待评估
        private int urgencyCount;   // 急症类
        private int urgentCount;    // 紧急类

        public int getMineCollectCount() {
            return mineCollectCount;
        }

        public void setMineCollectCount(int mineCollectCount) {
            this.mineCollectCount = mineCollectCount;
        }

        public int getPatientColCount() {
            return patientColCount;
        }

        public void setPatientColCount(int patientColCount) {
            this.patientColCount = patientColCount;
        }

        public int getRentTotalCount() {
            return rentTotalCount;
        }

        public void setRentTotalCount(int rentTotalCount) {
            this.rentTotalCount = rentTotalCount;
        }

        public int getRentingCount() {
            return rentingCount;
        }

        public void setRentingCount(int rentingCount) {
            this.rentingCount = rentingCount;
        }

        public int getReturnCount() {
            return returnCount;
        }

        public void setReturnCount(int returnCount) {
            this.returnCount = returnCount;
        }

        public int getCommonCount() {
            return commonCount;
        }

        public void setCommonCount(int commonCount) {
            this.commonCount = commonCount;
        }

        public int getUnassessCount() {
            return unassessCount;
        }

        public void setUnassessCount(int unassessCount) {
            this.unassessCount = unassessCount;
        }

        public int getUrgencyCount() {
            return urgencyCount;
        }

        public void setUrgencyCount(int urgencyCount) {
            this.urgencyCount = urgencyCount;
        }

        public int getUrgentCount() {
            return urgentCount;
        }

        public void setUrgentCount(int urgentCount) {
            this.urgentCount = urgentCount;
        }
    }
}
