/*
 * Response type for the referral-detail request, parsed by RallefenParser; besides the ReturnBase
 * fields it holds one ClinicReferralBean.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 转诊详情
 *
 */
@HttpResponse(parser = RallefenParser.class)
public class ClinicReferralResultBean extends ReturnBase {

    private ClinicReferralBean rec;

    public ClinicReferralBean getRec() {
        return rec;
    }

    public void setRec(ClinicReferralBean rec) {
        this.rec = rec;
    }
}
