/*
 * Describes a coupon with an id, a couponTypeId, BigDecimal amount and xamount, start and end
 * times as Strings, a name, a description, a sendScriptId and a couponTypeDesc. Its fields are a
 * subset of CouponBean's with identical names and types. The two classes are unrelated, so moving
 * data between them is done field by field. CoupChoosedBean holds one as its coupon.
 */
package com.rallefen.hmdoctor.main.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable, and every field is an int, String or BigDecimal, so Java serialization needs
 * nothing more.
 */
public class NewCouponItem implements Serializable {

    private String couponId;
    private int couponTypeId;
    /**
     * amount and xamount return null when never set; there is no zero fallback as in
     * MyServiceBean.
     */
    private BigDecimal amount;
    private BigDecimal xamount;
    private String couponName;
    /**
     * Times are stored as given; comparing them as dates needs parsing.
     */
    private String useStartTime;
    private String useEndTime;
    private String couponDesc;
    private String sendScriptId;
    private String couponTypeDesc;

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

    public String getUseStartTime() {
        return useStartTime;
    }

    public void setUseStartTime(String useStartTime) {
        this.useStartTime = useStartTime;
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

    public String getSendScriptId() {
        return sendScriptId;
    }

    public void setSendScriptId(String sendScriptId) {
        this.sendScriptId = sendScriptId;
    }

    public String getCouponTypeDesc() {
        return couponTypeDesc;
    }

    public void setCouponTypeDesc(String couponTypeDesc) {
        this.couponTypeDesc = couponTypeDesc;
    }

}
