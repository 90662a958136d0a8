/*
 * Response model that adds one bankInfoId string to the common ReturnBase fields, with
 * RallefenParser named as its parser through the xUtils annotation.
 */
package com.rallefen.hmdoctor.commission.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class BankCardAddBean extends ReturnBase {
    private String bankInfoId;

    public String getBankInfoId() {
        return bankInfoId;
    }

    public void setBankInfoId(String bankInfoId) {
        this.bankInfoId = bankInfoId;
    }
}
