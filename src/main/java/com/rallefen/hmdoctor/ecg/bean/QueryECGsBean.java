/*
 * Holds one parsed reply of the ECG package query, filled by the parser named in the xUtils
 * annotation, as a list of ServiceListBean rows. Each row keeps the package's send, order and bill
 * ids, fee name, its own status code and text, two prices, the remaining count and its validity,
 * expiry and send times. The row's JSON key status is mapped onto statusX through Gson's
 * SerializedName, so the Java field and its accessors use a different name from the key.
 */
package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Answer of queryECGsUrl: the ECG service packages bought by the doctor.
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryECGsBean extends ReturnBase {

    /**
     * Never initialised here, so it stays null when the reply has no serviceList; check for null
     * before iterating.
     */
    private List<ServiceListBean> serviceList;

    public List<ServiceListBean> getServiceList() {
        return serviceList;
    }

    public void setServiceList(List<ServiceListBean> serviceList) {
        this.serviceList = serviceList;
    }

    /**
     * One bought package; surplusNum -1 means no count limit.
     */
    public static class ServiceListBean implements Serializable {

        /**
         * The ids are kept as text, so their format passes through unchanged.
         */
        private String sendId;
        private String orderId;
        private String billId;
        private String feeName;
        /**
         * The item's own "status" (package state; -1 = not paid yet, pay/cancel offered); named statusX so it
         * is not mistaken for the answer's status.
         */
        @SerializedName("status")
        private int statusX;
        private String statusName;
        /**
         * BigDecimal keeps prices exact, e.g. 0.10 stays 0.10. Compare two prices with compareTo,
         * because equals also compares scale and treats 1.0 and 1.00 as different. Either price is
         * null when the reply leaves it out.
         */
        private BigDecimal refPrice;
        private BigDecimal realPrice;
        /**
         * A primitive int, so a reply without this value leaves 0, which is distinct from the -1
         * no-limit value.
         */
        private int surplusNum;
        private String xdNum;
        /**
         * Validity, expiry and send time stay as received strings; nothing here parses them, so
         * any date arithmetic has to parse them first.
         */
        private String validStr;
        private String expireDate;
        private String sendTime;

        public String getSendId() {
            return sendId;
        }

        public void setSendId(String sendId) {
            this.sendId = sendId;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getBillId() {
            return billId;
        }

        public void setBillId(String billId) {
            this.billId = billId;
        }

        public String getFeeName() {
            return feeName;
        }

        public void setFeeName(String feeName) {
            this.feeName = feeName;
        }

        public int getStatusX() {
            return statusX;
        }

        public void setStatusX(int statusX) {
            this.statusX = statusX;
        }

        public String getStatusName() {
            return statusName;
        }

        public void setStatusName(String statusName) {
            this.statusName = statusName;
        }

        public BigDecimal getRefPrice() {
            return refPrice;
        }

        public void setRefPrice(BigDecimal refPrice) {
            this.refPrice = refPrice;
        }

        public BigDecimal getRealPrice() {
            return realPrice;
        }

        public void setRealPrice(BigDecimal realPrice) {
            this.realPrice = realPrice;
        }

        public int getSurplusNum() {
            return surplusNum;
        }

        public void setSurplusNum(int surplusNum) {
            this.surplusNum = surplusNum;
        }

        public String getXdNum() {
            return xdNum;
        }

        public void setXdNum(String xdNum) {
            this.xdNum = xdNum;
        }

        public String getValidStr() {
            return validStr;
        }

        public void setValidStr(String validStr) {
            this.validStr = validStr;
        }

        public String getExpireDate() {
            return expireDate;
        }

        public void setExpireDate(String expireDate) {
            this.expireDate = expireDate;
        }

        public String getSendTime() {
            return sendTime;
        }

        public void setSendTime(String sendTime) {
            this.sendTime = sendTime;
        }
    }
}
