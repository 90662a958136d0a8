/*
 * Holds the parsed reply that creates a pay order for one ECG record. The parser named in the
 * xUtils annotation fills the record key, the sale order and bill ids, and the amount.
 */
package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Answer of saveSinglePayInfoUrl: the pay-per-collection order made for one ECG record.
 */
@HttpResponse(parser = RallefenParser.class)
public class SaveSinglePayInfoBean extends ReturnBase {

    /**
     * Ids are kept as text, so their format passes through unchanged.
     */
    private String ecgRecId;
    private String saleOrderId;
    private String billId;
    /**
     * BigDecimal keeps the amount exact; it is null if the reply has no amount.
     */
    private BigDecimal amount;

    public String getEcgRecId() {
        return ecgRecId;
    }

    public void setEcgRecId(String ecgRecId) {
        this.ecgRecId = ecgRecId;
    }

    public String getSaleOrderId() {
        return saleOrderId;
    }

    public void setSaleOrderId(String saleOrderId) {
        this.saleOrderId = saleOrderId;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
