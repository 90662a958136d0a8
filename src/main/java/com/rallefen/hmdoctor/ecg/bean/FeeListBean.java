/*
 * Carries a fee response with one FeeBean in fee and a list of FeeBean items in feeList. The two
 * are set independently, so either may be null.
 */
package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class FeeListBean extends ReturnBase {


    private FeeBean fee;
    /**
     * Null when never set, which is different from an empty list, so check for null before
     * iterating.
     */
    private List<FeeBean> feeList;

    public FeeBean getFee() {
        return fee;
    }

    public void setFee(FeeBean fee) {
        this.fee = fee;
    }

    public List<FeeBean> getFeeList() {
        return feeList;
    }

    public void setFeeList(List<FeeBean> feeList) {
        this.feeList = feeList;
    }

}
