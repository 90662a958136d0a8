/*
 * Models one parsed response as a three-level tree: the bean holds a single PresWDrugTrpi, which
 * holds an id, a name and a list of TrpiGroup entries, and each group holds its own days, route,
 * rate and frequency values plus a list of Drug entries. Every method reads or writes one field,
 * with no validation or copying, so nothing here ties values together or fixes a call order. The
 * parser fills the fields, and callers then walk down the levels, checking each one for null.
 */
package com.rallefen.hmdoctor.expertvisit.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * Response body parsed by RallefenParser through xUtils. The nesting is trpi, then its groups, then
 * each group's drugs. Any level the response never sets stays null.
 */
@HttpResponse(parser = RallefenParser.class)
public class PresWDrugTrpiBean extends ReturnBase {

    /**
     * The only field this subclass adds; groups and drugs can be reached only through it, so a
     * response without it leaves the whole tree unreachable.
     */
    private PresWDrugTrpi trpi;

    public PresWDrugTrpi getTrpi() {
        return trpi;
    }

    public void setTrpi(PresWDrugTrpi trpi) {
        this.trpi = trpi;
    }

    public static class PresWDrugTrpi {

        private String trpiId;
        private String trpiName;
        /**
         * The getter returns this same list object, so adding or removing entries through it
         * changes the bean itself; entries keep the order they were set in.
         */
        private ArrayList<TrpiGroup> groups;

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

        public ArrayList<TrpiGroup> getGroups() {
            return groups;
        }

        public void setGroups(ArrayList<TrpiGroup> groups) {
            this.groups = groups;
        }

        /**
         * One group inside a trpi; its route, rate, days and frequency are stored once here per
         * group, not repeated on each Drug.
         */
        public static class TrpiGroup {

            private String groupNo;
            /**
             * Kept as text, so a caller that needs a number must parse it and handle null or
             * non-numeric values itself.
             */
            private String days;
            /**
             * Route and rate each come as an id and name pair; the setters accept them
             * independently, so nothing keeps a name matching its id.
             */
            private String medrouteId;
            private String medrouteName;
            private String treateRateId;
            private String treateRateName;
            /**
             * Primitive, unlike the other fields: when the response leaves it out it reads 0, so
             * an absent frequency and a frequency of 0 look the same.
             */
            private int frequency;

            /**
             * Same list-sharing rule as groups: getDrugs returns the stored list itself, and it
             * stays null when no drugs were set.
             */
            private ArrayList<Drug> drugs;

            public String getDays() {
                return days;
            }

            public void setDays(String days) {
                this.days = days;
            }

            public String getGroupNo() {
                return groupNo;
            }

            public void setGroupNo(String groupNo) {
                this.groupNo = groupNo;
            }

            public String getMedrouteId() {
                return medrouteId;
            }

            public void setMedrouteId(String medrouteId) {
                this.medrouteId = medrouteId;
            }

            public String getMedrouteName() {
                return medrouteName;
            }

            public void setMedrouteName(String medrouteName) {
                this.medrouteName = medrouteName;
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

            public int getFrequency() {
                return frequency;
            }

            public void setFrequency(int frequency) {
                this.frequency = frequency;
            }

            public ArrayList<Drug> getDrugs() {
                return drugs;
            }

            public void setDrugs(ArrayList<Drug> drugs) {
                this.drugs = drugs;
            }

            /**
             * A single drug line; every field is a String, including counts such as firstNum,
             * unitNum and saleUnitNum, so any arithmetic on them needs parsing first.
             */
            public static class Drug {

                private String rownr;
                private String drugId;
                private String drugName;
                private String quanlity;
                private String spec;
                private String firstNum;
                private String unitNum;
                private String saleUnitNum;
                /**
                 * Two unit pairs are kept side by side, unitId and unitName next to basicUnitId
                 * and basicUnitName; nothing here converts between them or checks that they agree.
                 */
                private String unitId;
                private String unitName;
                private String basicUnitId;
                private String basicUnitName;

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

                public String getFirstNum() {
                    return firstNum;
                }

                public void setFirstNum(String firstNum) {
                    this.firstNum = firstNum;
                }

                public String getQuanlity() {
                    return quanlity;
                }

                public void setQuanlity(String quanlity) {
                    this.quanlity = quanlity;
                }

                public String getRownr() {
                    return rownr;
                }

                public void setRownr(String rownr) {
                    this.rownr = rownr;
                }

                public String getSaleUnitNum() {
                    return saleUnitNum;
                }

                public void setSaleUnitNum(String saleUnitNum) {
                    this.saleUnitNum = saleUnitNum;
                }

                public String getSpec() {
                    return spec;
                }

                public void setSpec(String spec) {
                    this.spec = spec;
                }

                public String getUnitNum() {
                    return unitNum;
                }

                public void setUnitNum(String unitNum) {
                    this.unitNum = unitNum;
                }

                public String getUnitId() {
                    return unitId;
                }

                public void setUnitId(String unitId) {
                    this.unitId = unitId;
                }

                public String getUnitName() {
                    return unitName;
                }

                public void setUnitName(String unitName) {
                    this.unitName = unitName;
                }
            }
        }

    }
}
