/*
 * Data holder for a blood pressure check response: the parser named in the class annotation fills
 * it through the setters, and callers read it back through the getters, with no checks or
 * conversion in between. The detailed reading keeps its numbers as BigDecimal, while each list
 * entry keeps its values as strings. Code that compares or charts list values must therefore parse
 * them itself. Every object field stays null until a setter is called.
 */
package com.rallefen.hmdoctor.healthcheck.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * xUtils hands HTTP responses requested for this type to RallefenParser. Beyond ReturnBase it holds
 * one patient, one single reading and a list of readings.
 */
@HttpResponse(parser = RallefenParser.class)
public class CheckBloodPressureBean extends ReturnBase {

    /**
     * Same PatientInfoBean type that the blood sugar and save-patient responses carry; null until
     * set.
     */
    private PatientInfoBean patNew;

    public PatientInfoBean getPatNew() {
        return patNew;
    }

    public void setPatNew(PatientInfoBean patNew) {
        this.patNew = patNew;
    }

    /**
     * Null until set; the getter hands back this same instance, so edits made through it change
     * the bean.
     */
    private PressureBean pressure;

    public PressureBean getPressure() {
        return pressure;
    }

    public void setPressure(PressureBean pressure) {
        this.pressure = pressure;
    }

    /**
     * The getter returns this list itself rather than a copy, so adding or removing entries
     * through it changes what every other reader of this bean sees; it is null, not empty, until a
     * list is set.
     */
    private ArrayList<PressuresBean> pressures;

    public ArrayList<PressuresBean> getPressures() {
        return pressures;
    }

    public void setPressures(ArrayList<PressuresBean> pressures) {
        this.pressures = pressures;
    }

    /**
     * One entry of the reading list. Its values are strings, unlike the BigDecimal values in
     * PressureBean, so callers parse them before doing arithmetic and must handle null or
     * non-numeric text.
     */
    public static class PressuresBean{

        private String brId;
        private String dpValue;
        private String hrValue;
        private String spValue;
        private String expNotice;
        /**
         * isJr and resultStatus are ints, so each reads 0 until set, and a value never set cannot
         * be told apart from a 0 that was sent.
         */
        private int isJr;
        private String measureTime;
        private int resultStatus;
        /**
         * Holds text beside the resultStatus code; nothing here keeps the code and the text
         * consistent with each other.
         */
        private String resultStatusName;

        public String getBrId() {
            return brId;
        }

        public void setBrId(String brId) {
            this.brId = brId;
        }

        public String getDpValue() {
            return dpValue;
        }

        public void setDpValue(String dpValue) {
            this.dpValue = dpValue;
        }

        public String getHrValue() {
            return hrValue;
        }

        public void setHrValue(String hrValue) {
            this.hrValue = hrValue;
        }

        public String getSpValue() {
            return spValue;
        }

        public void setSpValue(String spValue) {
            this.spValue = spValue;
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

    /**
     * Detailed form of one reading. BigDecimal keeps decimal values exact, and because it is
     * immutable the getters can hand out the stored instance without risk of it being changed. The
     * dp and sp groups each have a value plus Num1, Num2, ZcNum1 and ZcNum2, and nothing here
     * orders or checks these against each other.
     */
    public static class PressureBean{
        private String brId;
        /**
         * Any of these BigDecimal fields may be null if never set, so callers need a null check
         * before compareTo or arithmetic, which would otherwise throw a NullPointerException.
         */
        private BigDecimal dpNum1;
        private BigDecimal dpNum2;
        private BigDecimal dpValue;
        private BigDecimal dpZcNum1;
        private BigDecimal dpZcNum2;
        /**
         * BigDecimal here but a String in PressuresBean, so moving a value between the two forms
         * needs an explicit conversion.
         */
        private BigDecimal hrValue;
        /**
         * A plain string; no date format is imposed or checked here.
         */
        private String measureTime;
        private BigDecimal spNum1;
        private BigDecimal spNum2;
        private BigDecimal spValue;
        private BigDecimal spZcNum1;
        private BigDecimal spZcNum2;

        public String getMeasureTime() {
            return measureTime;
        }

        public void setMeasureTime(String measureTime) {
            this.measureTime = measureTime;
        }

        public String getBrId() {
            return brId;
        }

        public void setBrId(String brId) {
            this.brId = brId;
        }

        public BigDecimal getDpNum1() {
            return dpNum1;
        }

        public void setDpNum1(BigDecimal dpNum1) {
            this.dpNum1 = dpNum1;
        }

        public BigDecimal getDpNum2() {
            return dpNum2;
        }

        public void setDpNum2(BigDecimal dpNum2) {
            this.dpNum2 = dpNum2;
        }

        public BigDecimal getDpValue() {
            return dpValue;
        }

        public void setDpValue(BigDecimal dpValue) {
            this.dpValue = dpValue;
        }

        public BigDecimal getDpZcNum1() {
            return dpZcNum1;
        }

        public void setDpZcNum1(BigDecimal dpZcNum1) {
            this.dpZcNum1 = dpZcNum1;
        }

        public BigDecimal getDpZcNum2() {
            return dpZcNum2;
        }

        public void setDpZcNum2(BigDecimal dpZcNum2) {
            this.dpZcNum2 = dpZcNum2;
        }

        public BigDecimal getHrValue() {
            return hrValue;
        }

        public void setHrValue(BigDecimal hrValue) {
            this.hrValue = hrValue;
        }

        public BigDecimal getSpNum1() {
            return spNum1;
        }

        public void setSpNum1(BigDecimal spNum1) {
            this.spNum1 = spNum1;
        }

        public BigDecimal getSpNum2() {
            return spNum2;
        }

        public void setSpNum2(BigDecimal spNum2) {
            this.spNum2 = spNum2;
        }

        public BigDecimal getSpValue() {
            return spValue;
        }

        public void setSpValue(BigDecimal spValue) {
            this.spValue = spValue;
        }

        public BigDecimal getSpZcNum1() {
            return spZcNum1;
        }

        public void setSpZcNum1(BigDecimal spZcNum1) {
            this.spZcNum1 = spZcNum1;
        }

        public BigDecimal getSpZcNum2() {
            return spZcNum2;
        }

        public void setSpZcNum2(BigDecimal spZcNum2) {
            this.spZcNum2 = spZcNum2;
        }

    }

}
