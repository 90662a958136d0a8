package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * Coupon response parsed by RallefenParser. It holds a single coupon in rec, not a list.
 */
@HttpResponse(parser = RallefenParser.class)
public class ClinicRegCouponBean extends ReturnBase {

    private ClinicRegCouponItem rec;

    public ClinicRegCouponItem getRec() {
        return rec;
    }

    public void setRec(ClinicRegCouponItem rec) {
        this.rec = rec;
    }
}
