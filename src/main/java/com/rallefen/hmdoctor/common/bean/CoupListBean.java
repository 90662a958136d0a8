/*
 * A coupon-list reply, filled through RallefenParser, that adds a list of coupons to the base
 * status fields.
 */
package com.rallefen.hmdoctor.common.bean;

import com.rallefen.hmdoctor.common.request.RallefenParser;
import com.rallefen.hmdoctor.main.bean.CouponBean;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class CoupListBean extends ReturnBase {

    private List<CouponBean> couponList;

    /**
     * The getter and setter use a raw List, so callers get no element type and must cast each item
     * to CouponBean.
     */
    public List getCouponList() {
        return couponList;
    }

    public void setCouponList(List couponList) {
        this.couponList = couponList;
    }
}
