/*
 * Describes one coupon with ids, BigDecimal amount and xamount, validity times, descriptive texts
 * and a useFlag with its useFlagStr text. It has every field of NewCouponItem with the same name
 * and type, plus serviceTypeId, couponScope, useFlag and useFlagStr, but neither class extends the
 * other. It is Serializable and holds only primitive, String and BigDecimal fields, so it can be
 * written with Java serialization.
 */
package com.rallefen.hmdoctor.main.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class CouponBean implements Serializable {

    private String couponId;
    /**
     * couponTypeId, serviceTypeId and couponScope default to 0 when never set, so a 0 also covers
     * a missing value.
     */
    private int couponTypeId;
    private int serviceTypeId;
    private int couponScope;
    /**
     * Unlike MyServiceBean, these getters have no zero fallback: amount and xamount return null
     * when never set.
     */
    private BigDecimal amount;
    private BigDecimal xamount;
    private String couponName;
    /**
     * Times are kept as Strings exactly as set; comparing them as dates requires parsing by the
     * caller.
     */
    private String useEndTime;
    private String couponDesc;
    /**
     * useFlag is the number and useFlagStr is kept separately; setting one never updates the
     * other.
     */
    private int useFlag;
    private String useFlagStr;
    private String couponTypeDesc;
    private String sendScriptId;
    private String useStartTime;

    public String getSendScriptId() {
        return sendScriptId;
    }

    public void setSendScriptId(String sendScriptId) {
        this.sendScriptId = sendScriptId;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public int getCouponTypeId() {
        return couponTypeId;
    }

    public void setCouponTypeId(int couponTypeId) {
        this.couponTypeId = couponTypeId;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public int getCouponScope() {
        return couponScope;
    }

    public void setCouponScope(int couponScope) {
        this.couponScope = couponScope;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getXamount() {
        return xamount;
    }

    public void setXamount(BigDecimal xamount) {
        this.xamount = xamount;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getUseEndTime() {
        return useEndTime;
    }

    public void setUseEndTime(String useEndTime) {
        this.useEndTime = useEndTime;
    }

    public String getCouponDesc() {
        return couponDesc;
    }

    public void setCouponDesc(String couponDesc) {
        this.couponDesc = couponDesc;
    }

    public int getUseFlag() {
        return useFlag;
    }

    public void setUseFlag(int useFlag) {
        this.useFlag = useFlag;
    }

    public String getUseFlagStr() {
        return useFlagStr;
    }

    public void setUseFlagStr(String useFlagStr) {
        this.useFlagStr = useFlagStr;
    }

    public String getCouponTypeDesc() {
        return couponTypeDesc;
    }

    public void setCouponTypeDesc(String couponTypeDesc) {
        this.couponTypeDesc = couponTypeDesc;
    }

    public String getUseStartTime() {
        return useStartTime;
    }

    public void setUseStartTime(String useStartTime) {
        this.useStartTime = useStartTime;
    }
}
