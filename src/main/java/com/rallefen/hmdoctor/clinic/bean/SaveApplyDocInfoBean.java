/*
 * Response to saving an expert application. The annotated parser fills the envelope, the order and
 * bill identifiers, and the amount due.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.math.BigDecimal;

import org.xutils.http.annotation.HttpResponse;

/**
 * The order made for an expert application (saveApplyDocInfo): the order and bill to pay and the
 * amount due.
 */
@HttpResponse(parser = RallefenParser.class)
public class SaveApplyDocInfoBean extends ReturnBase {
    private String orderId;
    private String billId;
    /**
     * A BigDecimal keeps the money amount exact, and it is null until set. Compare amounts with
     * compareTo, because equals treats 1.0 and 1.00 as different.
     */
    private BigDecimal dueAmount;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public BigDecimal getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(BigDecimal dueAmount) {
        this.dueAmount = dueAmount;
    }
}
