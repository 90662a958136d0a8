/*
 * Plain Serializable holder for a bill, carrying ids, state, parties, amounts, times and charged
 * items, with no logic beyond getters and setters. Status fields are typed differently:
 * payStatusId is a String compared as text, while conStatusId and payWay are ints that read 0 when
 * absent. Money is held in BigDecimal so amounts stay exact, and each time is kept as the text
 * received, not parsed. Being Serializable, it can be put whole into an Intent extra, which also
 * needs every BillScript in billScripts to serialize.
 */
package com.rallefen.hmdoctor.consultation.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * One bill (账单) of a service order, as listed by the bill lists and shown by BillsDetailActivity.
 */
public class ConsultChargeItem implements Serializable {
    private String billId;
    private String billCode;// 账单编号
    private String billDesc;// 账单说明
    private String billType;
    private String saleOrderId;
    /**
     * Compare as text, for example "16".equals(getServiceTypeId()), since this is a String and may
     * be null.
     */
    private String serviceTypeId;// 服务类型, "16" = 代付
    private String createTime;// 账单创建时间
    private String payStatus;// 支付状态名
    /**
     * A String, unlike conStatusId; test it with "1".equals(...) rather than ==, which compares
     * references.
     */
    private String payStatusId;// "1" 待支付, "2" 待结算, ...
    /**
     * An int, so an absent status reads as 0.
     */
    private int conStatusId;// 会诊状态
    private String relaName;// 付款方
    private String memberName;// 患者姓名
    /**
     * The four amounts are null when not set, so check for null before calling a BigDecimal
     * method. Compare them with compareTo, since equals also weighs scale, so 2.0 and 2.00 differ.
     */
    private BigDecimal actAmount;// 实收款
    private BigDecimal disAmount;// 优惠券金额
    private BigDecimal dueAmount;// 实际交易额
    private BigDecimal tkActAmount;// 退款金额
    private String cancleTime;// 取消时间
    private String refuTime;// 退款时间
    private String payTime;// 支付完成时间
    private String payName;// 支付人
    /**
     * An int; an absent payment way reads as 0.
     */
    private int payWay;// 支付方式
    private String receiptPeo;// 收款人
    /**
     * Null when no items were set; check for null before iterating.
     */
    private List<BillScript> billScripts;// 收费项目

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public String getBillDesc() {
        return billDesc;
    }

    public void setBillDesc(String billDesc) {
        this.billDesc = billDesc;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getSaleOrderId() {
        return saleOrderId;
    }

    public void setSaleOrderId(String saleOrderId) {
        this.saleOrderId = saleOrderId;
    }

    public String getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(String serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getPayStatusId() {
        return payStatusId;
    }

    public void setPayStatusId(String payStatusId) {
        this.payStatusId = payStatusId;
    }

    public int getConStatusId() {
        return conStatusId;
    }

    public void setConStatusId(int conStatusId) {
        this.conStatusId = conStatusId;
    }

    public String getRelaName() {
        return relaName;
    }

    public void setRelaName(String relaName) {
        this.relaName = relaName;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public BigDecimal getActAmount() {
        return actAmount;
    }

    public void setActAmount(BigDecimal actAmount) {
        this.actAmount = actAmount;
    }

    public BigDecimal getDisAmount() {
        return disAmount;
    }

    public void setDisAmount(BigDecimal disAmount) {
        this.disAmount = disAmount;
    }

    public BigDecimal getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(BigDecimal dueAmount) {
        this.dueAmount = dueAmount;
    }

    public BigDecimal getTkActAmount() {
        return tkActAmount;
    }

    public void setTkActAmount(BigDecimal tkActAmount) {
        this.tkActAmount = tkActAmount;
    }

    public String getCancleTime() {
        return cancleTime;
    }

    public void setCancleTime(String cancleTime) {
        this.cancleTime = cancleTime;
    }

    public String getRefuTime() {
        return refuTime;
    }

    public void setRefuTime(String refuTime) {
        this.refuTime = refuTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public int getPayWay() {
        return payWay;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public String getReceiptPeo() {
        return receiptPeo;
    }

    public void setReceiptPeo(String receiptPeo) {
        this.receiptPeo = receiptPeo;
    }

    public List<BillScript> getBillScripts() {
        return billScripts;
    }

    public void setBillScripts(List<BillScript> billScripts) {
        this.billScripts = billScripts;
    }
}
