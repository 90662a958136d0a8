/*
 * Parsed response for one prescription formula: the outer bean holds a single PresCDrugTrpi, which
 * holds the formula's options and its list of Drug entries. Every option and every drug quantity
 * is stored as a String, so code that calculates with them must parse them first. Nothing here
 * checks that the id and name fields agree or that the list is non-empty.
 */
package com.rallefen.hmdoctor.expertvisit.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * 中成药方信息回参实体
 */
@HttpResponse(parser = RallefenParser.class)
public class PresCDrugTrpiBean extends ReturnBase {
    /**
     * Starts null until set, so getTrpi().getDrugs() on an unfilled bean throws
     * NullPointerException.
     */
    private PresCDrugTrpi trpi;

    public PresCDrugTrpi getTrpi() {
        return trpi;
    }

    public void setTrpi(PresCDrugTrpi trpi) {
        this.trpi = trpi;
    }

    /**
     * Static nested, so the parser or a caller can create it on its own; it groups the formula
     * settings with the drugs that make it up.
     */
    public static class PresCDrugTrpi {
        /**
         * A count kept as text, so arithmetic needs Integer.parseInt, which throws
         * NumberFormatException on null or non-numeric input; for example "7" parses to 7.
         */
        private String chmedNum;  // 帖数
        /**
         * Each option below comes as an id plus a display name with separate setters, so setting
         * one without the other leaves them out of step.
         */
        private String medDecocId;  // 煎药法ID
        private String medDecocName;  // 煎药法名称
        private String treateRateId;  // 嘱托ID
        private String treateRateName;  // 嘱托名称
        private String usageId;  // 用法ID
        private String usageName;  // 用法名称
        private String trpiId;  // 方剂ID
        private String trpiName;  // 方剂名称
        /**
         * Null until set, not an empty list; the getter returns the stored list itself, so edits
         * through it change this bean.
         */
        private ArrayList<Drug> drugs;  // 药品列表

        public String getChmedNum() {
            return chmedNum;
        }

        public void setChmedNum(String chmedNum) {
            this.chmedNum = chmedNum;
        }

        public String getMedDecocId() {
            return medDecocId;
        }

        public void setMedDecocId(String medDecocId) {
            this.medDecocId = medDecocId;
        }

        public String getMedDecocName() {
            return medDecocName;
        }

        public void setMedDecocName(String medDecocName) {
            this.medDecocName = medDecocName;
        }

        public String getTreateRateId() {
            return treateRateId;
        }

        public void setTreateRateId(String treateRateId) {
            this.treateRateId = treateRateId;
        }

        public String getTreateRateName() {
            return treateRateName;
        }

        public void setTreateRateName(String treateRateName) {
            this.treateRateName = treateRateName;
        }

        public String getUsageId() {
            return usageId;
        }

        public void setUsageId(String usageId) {
            this.usageId = usageId;
        }

        public String getUsageName() {
            return usageName;
        }

        public void setUsageName(String usageName) {
            this.usageName = usageName;
        }

        public String getTrpiId() {
            return trpiId;
        }

        public void setTrpiId(String trpiId) {
            this.trpiId = trpiId;
        }

        public String getTrpiName() {
            return trpiName;
        }

        public void setTrpiName(String trpiName) {
            this.trpiName = trpiName;
        }

        public ArrayList<Drug> getDrugs() {
            return drugs;
        }

        public void setDrugs(ArrayList<Drug> drugs) {
            this.drugs = drugs;
        }

        /**
         * Static nested entry for one drug in the formula; all of its fields are Strings.
         */
        public static class Drug {
            /**
             * basicUnitId and basicUnitName form another id and name pair that is set
             * independently.
             */
            private String basicUnitId;
            private String basicUnitName;
            private String drugId;  // 药品ID
            private String drugName;  // 药品名称
            private String footnoteId;  // 脚注ID
            private String footnoteName;  // 脚注名称
            /**
             * A dose held as text, so totals across drugs need each value parsed, and one
             * non-numeric entry makes that parse throw.
             */
            private String unitNum;  // 药品用量

            public String getBasicUnitId() {
                return basicUnitId;
            }

            public void setBasicUnitId(String basicUnitId) {
                this.basicUnitId = basicUnitId;
            }

            public String getBasicUnitName() {
                return basicUnitName;
            }

            public void setBasicUnitName(String basicUnitName) {
                this.basicUnitName = basicUnitName;
            }

            public String getDrugId() {
                return drugId;
            }

            public void setDrugId(String drugId) {
                this.drugId = drugId;
            }

            public String getDrugName() {
                return drugName;
            }

            public void setDrugName(String drugName) {
                this.drugName = drugName;
            }

            public String getFootnoteId() {
                return footnoteId;
            }

            public void setFootnoteId(String footnoteId) {
                this.footnoteId = footnoteId;
            }

            public String getFootnoteName() {
                return footnoteName;
            }

            public void setFootnoteName(String footnoteName) {
                this.footnoteName = footnoteName;
            }

            public String getUnitNum() {
                return unitNum;
            }

            public void setUnitNum(String unitNum) {
                this.unitNum = unitNum;
            }
        }
    }


}
