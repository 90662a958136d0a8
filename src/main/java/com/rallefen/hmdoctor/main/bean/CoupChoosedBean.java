/*
 * Holds the parsed response for a chosen discount: an int payWay and couponType, together with one
 * slot each for a special offer, a NewCouponItem coupon, a WechatCoupon and a BillItem.
 * RallefenParser fills it through the xUtils @HttpResponse annotation.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 选中优惠
 */
@HttpResponse(parser = RallefenParser.class)
public class CoupChoosedBean extends ReturnBase {

    private int payWay;
    private SpecilaOffers specialOffer;
    private int couponType;
    /**
     * Uses NewCouponItem rather than CouponBean. The two share field names but are unrelated
     * types, so converting between them has to be done field by field.
     */
    private NewCouponItem coupon;
    private WechatCoupon wechatCoupon;
    private BillItem bill;

    public int getPayWay() {
        return payWay;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public SpecilaOffers getSpecialOffer() {
        return specialOffer;
    }

    public void setSpecialOffer(SpecilaOffers specialOffer) {
        this.specialOffer = specialOffer;
    }

    public NewCouponItem getCoupon() {
        return coupon;
    }

    public void setCoupon(NewCouponItem coupon) {
        this.coupon = coupon;
    }

    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public WechatCoupon getWechatCoupon() {
        return wechatCoupon;
    }

    public void setWechatCoupon(WechatCoupon wechatCoupon) {
        this.wechatCoupon = wechatCoupon;
    }

    public BillItem getBill() {
        return bill;
    }

    public void setBill(BillItem bill) {
        this.bill = bill;
    }
}
