/*
 * Holds an oxygen response in three parts: a patient info object, one detailed entry and a list of
 * display rows. The detailed OxygenBean keeps its readings and bound pairs as BigDecimal. Each
 * OxygensBean row keeps its values as Strings alongside an int resultStatus, a status name, an
 * expNotice text and an isJr flag. Nothing here links the single entry to the list, and each part
 * is set independently.
 */
package com.rallefen.hmdoctor.healthcheck.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by RallefenParser. Carries patient info, a single oxygen entry and a list of entries. Each
 * object field stays null when the response omits it, so callers must check before use.
 */
@HttpResponse(parser = RallefenParser.class)
public class CheckBloodOxygenBean extends ReturnBase {

    private PatientInfoBean patNew;
    private OxygenBean oxygen;
    /**
     * Declared as ArrayList rather than List, so setters must be given an ArrayList. The getter
     * returns the stored list itself, so changes a caller makes to it show up in this bean.
     */
    private ArrayList<OxygensBean> oxygens;

    public PatientInfoBean getPatNew() {
        return patNew;
    }

    public void setPatNew(PatientInfoBean patNew) {
        this.patNew = patNew;
    }

    public OxygenBean getOxygen() {
        return oxygen;
    }

    public void setOxygen(OxygenBean oxygen) {
        this.oxygen = oxygen;
    }

    public ArrayList<OxygensBean> getOxygens() {
        return oxygens;
    }

    public void setOxygens(ArrayList<OxygensBean> oxygens) {
        this.oxygens = oxygens;
    }

    /**
     * BigDecimal keeps decimal readings exact, but comparing them needs compareTo, because equals
     * also compares scale: 98.0 and 98 are unequal under equals yet compareTo returns 0.
     */
    public static class OxygenBean {

        private String boId;
        private BigDecimal boNum1;
        private BigDecimal boValue;
        private BigDecimal boZcNum1;
        private BigDecimal boZcNum2;
        /**
         * Kept as the raw String from the response, so any formatting or date parsing is left to
         * the caller.
         */
        private String measureTime;
        private BigDecimal pulserateNum1;
        private BigDecimal pulserateNum2;
        private BigDecimal pulserateValue;
        private BigDecimal pulserateZcNum1;
        private BigDecimal pulserateZcNum2;

        public String getBoId() {
            return boId;
        }

        public void setBoId(String boId) {
            this.boId = boId;
        }

        public BigDecimal getBoNum1() {
            return boNum1;
        }

        public void setBoNum1(BigDecimal boNum1) {
            this.boNum1 = boNum1;
        }

        public BigDecimal getBoValue() {
            return boValue;
        }

        public void setBoValue(BigDecimal boValue) {
            this.boValue = boValue;
        }

        public BigDecimal getBoZcNum1() {
            return boZcNum1;
        }

        public void setBoZcNum1(BigDecimal boZcNum1) {
            this.boZcNum1 = boZcNum1;
        }

        public BigDecimal getBoZcNum2() {
            return boZcNum2;
        }

        public void setBoZcNum2(BigDecimal boZcNum2) {
            this.boZcNum2 = boZcNum2;
        }

        public BigDecimal getPulserateNum1() {
            return pulserateNum1;
        }

        public void setPulserateNum1(BigDecimal pulserateNum1) {
            this.pulserateNum1 = pulserateNum1;
        }

        public BigDecimal getPulserateNum2() {
            return pulserateNum2;
        }

        public void setPulserateNum2(BigDecimal pulserateNum2) {
            this.pulserateNum2 = pulserateNum2;
        }

        public BigDecimal getPulserateValue() {
            return pulserateValue;
        }

        public void setPulserateValue(BigDecimal pulserateValue) {
            this.pulserateValue = pulserateValue;
        }

        public BigDecimal getPulserateZcNum1() {
            return pulserateZcNum1;
        }

        public void setPulserateZcNum1(BigDecimal pulserateZcNum1) {
            this.pulserateZcNum1 = pulserateZcNum1;
        }

        public BigDecimal getPulserateZcNum2() {
            return pulserateZcNum2;
        }

        public void setPulserateZcNum2(BigDecimal pulserateZcNum2) {
            this.pulserateZcNum2 = pulserateZcNum2;
        }

        public String getMeasureTime() {
            return measureTime;
        }

        public void setMeasureTime(String measureTime) {
            this.measureTime = measureTime;
        }
    }

    /**
     * Unlike OxygenBean, the readings here are Strings, so any numeric comparison or arithmetic
     * needs parsing first, and a value that is not a number is stored without complaint.
     */
    public static class OxygensBean {

        private String boId;
        private String boValue;
        private String expNotice;
        /**
         * isJr and resultStatus are primitive ints, so a row missing either reads as 0. In the
         * blood pressure adapter, a 0 in the same-named row fields means no delete icon and the
         * normal, arrow-free styling.
         */
        private int isJr;
        private String measureTime;
        private String pulserateValue;
        private int resultStatus;
        private String resultStatusName;

        public String getBoId() {
            return boId;
        }

        public void setBoId(String boId) {
            this.boId = boId;
        }

        public String getBoValue() {
            return boValue;
        }

        public void setBoValue(String boValue) {
            this.boValue = boValue;
        }

        public String getPulserateValue() {
            return pulserateValue;
        }

        public void setPulserateValue(String pulserateValue) {
            this.pulserateValue = pulserateValue;
        }

        public String getExpNotice() {
            return expNotice;
        }

        public void setExpNotice(String expNotice) {
            this.expNotice = expNotice;
        }

        public int getIsJr() {
            return isJr;
        }

        public void setIsJr(int isJr) {
            this.isJr = isJr;
        }

        public String getMeasureTime() {
            return measureTime;
        }

        public void setMeasureTime(String measureTime) {
            this.measureTime = measureTime;
        }

        public int getResultStatus() {
            return resultStatus;
        }

        public void setResultStatus(int resultStatus) {
            this.resultStatus = resultStatus;
        }

        public String getResultStatusName() {
            return resultStatusName;
        }

        public void setResultStatusName(String resultStatusName) {
            this.resultStatusName = resultStatusName;
        }
    }
}
