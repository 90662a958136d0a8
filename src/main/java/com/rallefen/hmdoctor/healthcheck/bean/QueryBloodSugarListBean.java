/*
 * Holds the blood sugar list response: the annotated parser fills it through the setter, and
 * callers read the list back through the getter. Each entry keeps its blood sugar value and the
 * tiName label as strings, so sorting or comparing values needs parsing first. No field is checked
 * or converted here.
 */
package com.rallefen.hmdoctor.healthcheck.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Response listing blood sugar readings, parsed through RallefenParser. Entries carry
 * CheckBloodSugarsItemBean's fields except bsId, isJr and tiId.
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryBloodSugarListBean extends ReturnBase {

    /**
     * Returned as the stored list itself, so changes made through the getter change the bean; null
     * until set.
     */
    private List<BloodSugarListBean> bloodSugarList;

    public List<BloodSugarListBean> getBloodSugarList() {
        return bloodSugarList;
    }

    public void setBloodSugarList(List<BloodSugarListBean> bloodSugarList) {
        this.bloodSugarList = bloodSugarList;
    }

    public static class BloodSugarListBean {
        private String measureTime; //测量时间
        private String expNotice; //预警提示
        /**
         * A string, unlike the BigDecimal resultNum in SugarBean, so it must be parsed before any
         * arithmetic or numeric sorting.
         */
        private String resultNum; //血糖值
        /**
         * An int, so it reads 0 until set, and that 0 cannot be told apart from a status sent as
         * 0.
         */
        private int resultStatus;    //结果状态
        private String resultStatusName;
        private String tiName; //检测性质

        public String getMeasureTime() {
            return measureTime;
        }

        public void setMeasureTime(String measureTime) {
            this.measureTime = measureTime;
        }

        public String getExpNotice() {
            return expNotice;
        }

        public void setExpNotice(String expNotice) {
            this.expNotice = expNotice;
        }

        public String getResultNum() {
            return resultNum;
        }

        public void setResultNum(String resultNum) {
            this.resultNum = resultNum;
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

        public String getTiName() {
            return tiName;
        }

        public void setTiName(String tiName) {
            this.tiName = tiName;
        }
    }
}
