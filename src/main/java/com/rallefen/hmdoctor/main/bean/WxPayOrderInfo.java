/*
 * Carries one WeChat payment order as strings: the values a WeChat PayReq needs, plus the doctor
 * app's own app and partner ids. The getters and setters pass values through unchanged, and the
 * class is Serializable so the whole order can be serialized as one object.
 */
package com.rallefen.hmdoctor.main.bean;

import java.io.Serializable;

/**
 * 微信支付订单 (sweepPay.wxOrderInfo): the fields of a WeChat PayReq; docAppId/docPartnerId are the doctor app's ids.
 */
public class WxPayOrderInfo implements Serializable {

    /**
     * appId/partnerId and docAppId/docPartnerId are separate pairs; this class does not choose
     * which pair a payment request uses.
     */
    private String appId;
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    /**
     * timeStamp is kept as a String, so it is passed on exactly as received, with no numeric
     * conversion.
     */
    private String timeStamp;
    /**
     * The signature is stored as received; it is not recomputed or checked against the other
     * fields here.
     */
    private String sign;
    private String docAppId;
    private String docPartnerId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getDocAppId() {
        return docAppId;
    }

    public void setDocAppId(String docAppId) {
        this.docAppId = docAppId;
    }

    public String getDocPartnerId() {
        return docPartnerId;
    }

    public void setDocPartnerId(String docPartnerId) {
        this.docPartnerId = docPartnerId;
    }
}
