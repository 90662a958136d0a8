/*
 * Holds one coupon: a string collect id and an amount, with setters storing values without checks.
 */
package com.rallefen.hmdoctor.clinic.bean;

import java.math.BigDecimal;

public class ClinicRegCouponItem {
    private String couponCollectId;//领取id
    /**
     * BigDecimal keeps the amount as an exact decimal value rather than a binary floating point
     * one.
     */
    private BigDecimal amount;// 优惠卷金额

    public String getCouponCollectId() {
        return couponCollectId;
    }

    public void setCouponCollectId(String couponCollectId) {
        this.couponCollectId = couponCollectId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
