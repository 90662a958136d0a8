/*
 * Holds one coupon with a BigDecimal amount, so values like 10.00 keep their exact decimal scale,
 * and with its coupon ids kept as strings.
 */
package com.rallefen.hmdoctor.main.bean;

import java.math.BigDecimal;

public class WechatCoupon {
    /**
     * amount : 10.00
     * couponCollectId : 2
     * couponNo : 12
     */

    private BigDecimal amount;
    /**
     * The sample values 2 and 12 are numeric, but both ids are stored as strings.
     */
    private String couponCollectId;
    private String couponNo;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCouponCollectId() {
        return couponCollectId;
    }

    public void setCouponCollectId(String couponCollectId) {
        this.couponCollectId = couponCollectId;
    }

    public String getCouponNo() {
        return couponNo;
    }

    public void setCouponNo(String couponNo) {
        this.couponNo = couponNo;
    }
}
