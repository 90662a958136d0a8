/*
 * Carries the blood oxygen list response: the annotated parser fills it through the setter, and
 * callers read the same list back through the getter. Entries keep boValue and pulserateValue as
 * strings, so charting or comparing them needs parsing first. The status code and its name are
 * separate fields, and nothing here keeps them in step.
 */
package com.rallefen.hmdoctor.healthcheck.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Response holding a list of blood oxygen readings, parsed through RallefenParser.
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryBloodOxygenListBean extends ReturnBase {
    /**
     * The getter returns this list itself, not a copy, and null rather than an empty list until
     * one is set, so callers check for null before iterating.
     */
    private List<BloodOxygenListBean> bloodOxygenList;

    public List<BloodOxygenListBean> getBloodOxygenList() {
        return bloodOxygenList;
    }

    public void setBloodOxygenList(List<BloodOxygenListBean> bloodOxygenList) {
        this.bloodOxygenList = bloodOxygenList;
    }

    public static class BloodOxygenListBean {

        /**
         * No unit or format is enforced; the string is stored exactly as passed to the setter.
         */
        private String boValue;
        private String expNotice; //预警提示
        private String measureTime; //测量时间
        private String pulserateValue; //脉率值
        /**
         * An int, so it reads 0 until set, and an unset status cannot be told apart from one sent
         * as 0.
         */
        private int resultStatus;    //结果状态
        private String resultStatusName;

        public String getBoValue() {
            return boValue;
        }

        public void setBoValue(String boValue) {
            this.boValue = boValue;
        }

        public String getExpNotice() {
            return expNotice;
        }

        public void setExpNotice(String expNotice) {
            this.expNotice = expNotice;
        }

        public String getMeasureTime() {
            return measureTime;
        }

        public void setMeasureTime(String measureTime) {
            this.measureTime = measureTime;
        }

        public String getPulserateValue() {
            return pulserateValue;
        }

        public void setPulserateValue(String pulserateValue) {
            this.pulserateValue = pulserateValue;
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
