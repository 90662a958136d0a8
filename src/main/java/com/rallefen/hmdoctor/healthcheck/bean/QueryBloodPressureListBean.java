/*
 * Holds the blood pressure list response: the annotated parser fills it through the setter, and
 * callers read it back through the getters, with no conversion between them. All three measured
 * values are strings here. Code that plots or compares them has to parse them and handle a null or
 * non-numeric value itself.
 */
package com.rallefen.hmdoctor.healthcheck.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Response listing blood pressure readings, parsed through RallefenParser. Each entry has the fields
 * of CheckBloodPressureBean.PressuresBean except brId and isJr.
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryBloodPressureListBean extends ReturnBase {
    /**
     * Returned as the stored list itself, so changes through the getter change the bean; it is
     * null, not empty, until set, so callers check for null before iterating.
     */
    private List<BloodPressureListBean> bloodPressureList;

    public List<BloodPressureListBean> getBloodPressureList() {
        return bloodPressureList;
    }

    public void setBloodPressureList(List<BloodPressureListBean> bloodPressureList) {
        this.bloodPressureList = bloodPressureList;
    }

    public static class BloodPressureListBean {
        private String dpValue; //舒张压值
        private String expNotice; //预警提示
        private String hrValue; //心率值
        private String measureTime; //测量时间
        /**
         * An int code that reads 0 until set; resultStatusName is a separate string, and nothing
         * here ties the two together.
         */
        private int resultStatus;    //结果状态
        private String resultStatusName;
        /**
         * Declared after the others but read alongside dpValue; neither value is checked against
         * the other here.
         */
        private String spValue; //收缩压值

        public String getDpValue() {
            return dpValue;
        }

        public void setDpValue(String dpValue) {
            this.dpValue = dpValue;
        }

        public String getExpNotice() {
            return expNotice;
        }

        public void setExpNotice(String expNotice) {
            this.expNotice = expNotice;
        }

        public String getHrValue() {
            return hrValue;
        }

        public void setHrValue(String hrValue) {
            this.hrValue = hrValue;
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

        public String getSpValue() {
            return spValue;
        }

        public void setSpValue(String spValue) {
            this.spValue = spValue;
        }
    }
}
