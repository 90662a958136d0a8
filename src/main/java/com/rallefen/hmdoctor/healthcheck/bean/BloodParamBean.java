/*
 * Carries a server response whose payload is one nested object of sixteen int bounds, grouped by
 * the prefixes dp, hr, ox and sp. Each prefix has a Highest and Lowest pair and a ZcHighest and
 * ZcLowest pair, read and written only through plain getters and setters. The outer class adds
 * nothing beyond that one nested field and the status fields it inherits from ReturnBase.
 */
package com.rallefen.hmdoctor.healthcheck.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by RallefenParser. Callers should check the ReturnBase status before reading htParamBean,
 * which stays null unless the response sets it.
 */
@HttpResponse(parser = RallefenParser.class)
public class BloodParamBean extends ReturnBase {


    private HtParamBean htParamBean;

    public HtParamBean getHtParamBean() {
        return htParamBean;
    }

    public void setHtParamBean(HtParamBean htParamBean) {
        this.htParamBean = htParamBean;
    }

    /**
     * Being static, it can be instantiated without an outer instance. Every field is a primitive
     * int, so a bound missing from the response reads as 0 rather than null, and callers cannot
     * tell an absent bound from a real 0.
     */
    public static class HtParamBean {

        /**
         * All four groups follow this pattern, e.g. dpHighest, dpLowest, dpZcHighest and
         * dpZcLowest. Nothing here checks that a Lowest stays below its Highest or that the Zc
         * pair lies inside the other pair.
         */
        private int dpHighest;
        private int dpLowest;
        private int dpZcHighest;
        private int dpZcLowest;
        private int hrHighest;
        private int hrLowest;
        private int hrZcHighest;
        private int hrZcLowest;
        private int oxHighest;
        private int oxLowest;
        private int oxZcHighest;
        private int oxZcLowest;
        private int spHighest;
        private int spLowest;
        private int spZcHighest;
        private int spZcLowest;

        /**
         * The accessors only copy values in and out with no range checks or conversion, so
         * whatever the parser or a caller stores is returned unchanged.
         */
        public int getDpHighest() {
            return dpHighest;
        }

        public void setDpHighest(int dpHighest) {
            this.dpHighest = dpHighest;
        }

        public int getDpLowest() {
            return dpLowest;
        }

        public void setDpLowest(int dpLowest) {
            this.dpLowest = dpLowest;
        }

        public int getDpZcHighest() {
            return dpZcHighest;
        }

        public void setDpZcHighest(int dpZcHighest) {
            this.dpZcHighest = dpZcHighest;
        }

        public int getDpZcLowest() {
            return dpZcLowest;
        }

        public void setDpZcLowest(int dpZcLowest) {
            this.dpZcLowest = dpZcLowest;
        }

        public int getHrHighest() {
            return hrHighest;
        }

        public void setHrHighest(int hrHighest) {
            this.hrHighest = hrHighest;
        }

        public int getHrLowest() {
            return hrLowest;
        }

        public void setHrLowest(int hrLowest) {
            this.hrLowest = hrLowest;
        }

        public int getHrZcHighest() {
            return hrZcHighest;
        }

        public void setHrZcHighest(int hrZcHighest) {
            this.hrZcHighest = hrZcHighest;
        }

        public int getHrZcLowest() {
            return hrZcLowest;
        }

        public void setHrZcLowest(int hrZcLowest) {
            this.hrZcLowest = hrZcLowest;
        }

        public int getOxHighest() {
            return oxHighest;
        }

        public void setOxHighest(int oxHighest) {
            this.oxHighest = oxHighest;
        }

        public int getOxLowest() {
            return oxLowest;
        }

        public void setOxLowest(int oxLowest) {
            this.oxLowest = oxLowest;
        }

        public int getOxZcHighest() {
            return oxZcHighest;
        }

        public void setOxZcHighest(int oxZcHighest) {
            this.oxZcHighest = oxZcHighest;
        }

        public int getOxZcLowest() {
            return oxZcLowest;
        }

        public void setOxZcLowest(int oxZcLowest) {
            this.oxZcLowest = oxZcLowest;
        }

        public int getSpHighest() {
            return spHighest;
        }

        public void setSpHighest(int spHighest) {
            this.spHighest = spHighest;
        }

        public int getSpLowest() {
            return spLowest;
        }

        public void setSpLowest(int spLowest) {
            this.spLowest = spLowest;
        }

        public int getSpZcHighest() {
            return spZcHighest;
        }

        public void setSpZcHighest(int spZcHighest) {
            this.spZcHighest = spZcHighest;
        }

        public int getSpZcLowest() {
            return spZcLowest;
        }

        public void setSpZcLowest(int spZcLowest) {
            this.spZcLowest = spZcLowest;
        }
    }
}
