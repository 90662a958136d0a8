package com.rallefen.hmdoctor.consultation.bean;

import java.io.Serializable;

/**
 * The order and bill made for a consultation fee, as returned when the fee is to be paid.
 */
public class ConRecBean implements Serializable {
    private String saleOrderId;// 订单ID
    private String billId;// 账单ID
    private String billType;// 账单类型
    private String amount;// 金额 (元)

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

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
