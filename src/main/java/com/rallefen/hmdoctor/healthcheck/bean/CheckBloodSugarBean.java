/*
 * Carries a blood sugar check response: the annotated parser fills it through the setters, and
 * screens read the same objects back through the getters, with no checks in between. The detailed
 * reading keeps its numbers as BigDecimal while each list item keeps resultNum as a string, so the
 * two forms need conversion before they are compared.
 */
package com.rallefen.hmdoctor.healthcheck.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.math.BigDecimal;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed through RallefenParser like the other response beans here. Pairs a single SugarBean with
 * the list of CheckBloodSugarsItemBean readings.
 */
@HttpResponse(parser = RallefenParser.class)
public class CheckBloodSugarBean extends ReturnBase {

    private PatientInfoBean patNew;

    public PatientInfoBean getPatNew() {
        return patNew;
    }

    public void setPatNew(PatientInfoBean patNew) {
        this.patNew = patNew;
    }

    private SugarBean sugar;

    public SugarBean getSugar() {
        return sugar;
    }

    public void setSugar(SugarBean sugar) {
        this.sugar = sugar;
    }

    /**
     * Declared as List, not ArrayList as in the blood pressure bean; the getter returns the stored
     * list itself and gives null until a list is set.
     */
    private List<CheckBloodSugarsItemBean> sugars;

    public List<CheckBloodSugarsItemBean> getSugars() {
        return sugars;
    }

    public void setSugars(List<CheckBloodSugarsItemBean> sugars) {
        this.sugars = sugars;
    }

    /**
     * The numeric fields are BigDecimal, which keeps decimals exact; each may be null, so check
     * before calling compareTo or doing arithmetic on them.
     */
    public static class SugarBean{
        private String bsId;
        private String measureTime;
        /**
         * Only the name is held here, while the list items carry a numeric tiId next to their
         * tiName.
         */
        private String tiName;
        private BigDecimal num1;
        private BigDecimal num2;
        private BigDecimal resultNum;
        private BigDecimal zcNum1;
        private BigDecimal zcNum2;

        public String getBsId() {
            return bsId;
        }

        public void setBsId(String bsId) {
            this.bsId = bsId;
        }

        public String getMeasureTime() {
            return measureTime;
        }

        public void setMeasureTime(String measureTime) {
            this.measureTime = measureTime;
        }

        public String getTiName() {
            return tiName;
        }

        public void setTiName(String tiName) {
            this.tiName = tiName;
        }

        public BigDecimal getNum1() {
            return num1;
        }

        public void setNum1(BigDecimal num1) {
            this.num1 = num1;
        }

        public BigDecimal getNum2() {
            return num2;
        }

        public void setNum2(BigDecimal num2) {
            this.num2 = num2;
        }

        public BigDecimal getResultNum() {
            return resultNum;
        }

        public void setResultNum(BigDecimal resultNum) {
            this.resultNum = resultNum;
        }

        public BigDecimal getZcNum1() {
            return zcNum1;
        }

        public void setZcNum1(BigDecimal zcNum1) {
            this.zcNum1 = zcNum1;
        }

        public BigDecimal getZcNum2() {
            return zcNum2;
        }

        public void setZcNum2(BigDecimal zcNum2) {
            this.zcNum2 = zcNum2;
        }
    }

}
