/*
 * Carries one StatisticsBean of seven int counters alongside whatever ReturnBase holds. Every
 * member is a plain getter or setter, and nothing computes or checks the counts.
 */
package com.rallefen.hmdoctor.recover.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class QueryRecoStatistisBean extends ReturnBase {
    /**
     * Null until setStatistics runs, so reading any counter through getStatistics() before then
     * throws NullPointerException.
     */
    private StatisticsBean statistics;

    public StatisticsBean getStatistics() {
        return statistics;
    }

    public void setStatistics(StatisticsBean statistics) {
        this.statistics = statistics;
    }

    /**
     * The counters fall into guid-prefixed and rigist-prefixed groups. No method totals or relates
     * them, so any sum falls to the caller: a guidFinishCount of 3 plus a guidCancelCount of 2
     * gives 5.
     */
    public static class StatisticsBean {

        /**
         * Each counter is an int that reads 0 when never set, so an unset counter and a real zero
         * look the same. Nothing here rejects negative values.
         */
        private int guidUnEvaCount;
        private int rigistUnEvaCount;
        private int guidCancelCount;
        private int guidFinishCount;
        private int guidUnGuidCount;
        private int rigistFinishCount;
        private int rigistUnGuidCount;

        public int getGuidUnEvaCount() {
            return guidUnEvaCount;
        }

        public void setGuidUnEvaCount(int guidUnEvaCount) {
            this.guidUnEvaCount = guidUnEvaCount;
        }

        public int getRigistUnEvaCount() {
            return rigistUnEvaCount;
        }

        public void setRigistUnEvaCount(int rigistUnEvaCount) {
            this.rigistUnEvaCount = rigistUnEvaCount;
        }

        public int getGuidCancelCount() {
            return guidCancelCount;
        }

        public void setGuidCancelCount(int guidCancelCount) {
            this.guidCancelCount = guidCancelCount;
        }

        public int getGuidFinishCount() {
            return guidFinishCount;
        }

        public void setGuidFinishCount(int guidFinishCount) {
            this.guidFinishCount = guidFinishCount;
        }

        public int getGuidUnGuidCount() {
            return guidUnGuidCount;
        }

        public void setGuidUnGuidCount(int guidUnGuidCount) {
            this.guidUnGuidCount = guidUnGuidCount;
        }

        public int getRigistFinishCount() {
            return rigistFinishCount;
        }

        public void setRigistFinishCount(int rigistFinishCount) {
            this.rigistFinishCount = rigistFinishCount;
        }

        public int getRigistUnGuidCount() {
            return rigistUnGuidCount;
        }

        public void setRigistUnGuidCount(int rigistUnGuidCount) {
            this.rigistUnGuidCount = rigistUnGuidCount;
        }
    }
}
