/*
 * Carries the full detail of one lease record as plain mutable fields with matching getters and
 * setters. Unlike the response beans in this package, it neither extends ReturnBase nor carries
 * the parser annotation; it reaches callers nested inside RentListBean as its rentRec field.
 * Monetary values use BigDecimal, so amounts keep exact decimal digits, while dates, times and
 * most identifiers stay strings and status values are ints. No getter substitutes defaults, so
 * unset objects read as null and unset ints as 0.
 */
package com.rallefen.hmdoctor.ecg.bean;

import java.math.BigDecimal;

/**
 * Equality is the inherited identity check, since no equals or hashCode is defined here, so two
 * instances with the same leaseRecId are not equal in collections.
 */
public class RentDetailBean {

    private String desc;
    private String devicelistName;
    /**
     * firstFlag, overdue and useFlag are ints with no range check; any value the source supplies
     * is stored, and a missing one becomes 0.
     */
    private int firstFlag;
    private String giveSendDesc;
    /**
     * leaseDate, returnDate, backTime and payTime are unparsed strings, so comparing them as dates
     * needs parsing by the caller.
     */
    private String leaseDate;
    private String leaseLengthStr;
    /**
     * leaseRecId, orderId and billId are strings. RentDeviceBean carries the same three names, but
     * nothing here links the two types, so values move between them only by explicit copying.
     */
    private String leaseRecId;
    /**
     * leaseStatus and leaseStatusName are set independently, so a caller that changes one must
     * change the other to keep them describing the same state.
     */
    private int leaseStatus;
    private String leaseStatusName;
    private String memberName;
    private String mid;
    private String orderId;
    private int overdue;
    private String pid;
    private String returnAmountDesc;
    private String returnDate;
    private String serialNo;
    private String sex;
    /**
     * telNo is kept as a string, which preserves leading zeros and symbols that a numeric type
     * would drop.
     */
    private String telNo;
    private int useFlag;
    private String buySendDesc;
    private String backTime;
    private String deviceId;
    private String ageStr;
    /**
     * amount, deductAmount, deviceDeposit and refundAmount may each be null. Unlike
     * ServicePackDetail.PkgBean, these getters do not fall back to BigDecimal.ZERO, so arithmetic
     * such as amount.subtract(deductAmount) throws NullPointerException when either is missing.
     */
    private BigDecimal amount;
    private String billId;
    private BigDecimal deductAmount;
    private BigDecimal deviceDeposit;
    private String memFileId;
    private BigDecimal refundAmount;
    private String payTime;

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    /**
     * Returns the stored reference; BigDecimal is immutable, so sharing it with callers cannot
     * change this bean's value.
     */
    public BigDecimal getDeductAmount() {
        return deductAmount;
    }

    public void setDeductAmount(BigDecimal deductAmount) {
        this.deductAmount = deductAmount;
    }

    public String getAgeStr() {
        return ageStr;
    }

    public void setAgeStr(String ageStr) {
        this.ageStr = ageStr;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getBackTime() {
        return backTime;
    }

    public void setBackTime(String backTime) {
        this.backTime = backTime;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBuySendDesc() {
        return buySendDesc;
    }

    public void setBuySendDesc(String buySendDesc) {
        this.buySendDesc = buySendDesc;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public BigDecimal getDeviceDeposit() {
        return deviceDeposit;
    }

    public void setDeviceDeposit(BigDecimal deviceDeposit) {
        this.deviceDeposit = deviceDeposit;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDevicelistName() {
        return devicelistName;
    }

    public void setDevicelistName(String devicelistName) {
        this.devicelistName = devicelistName;
    }

    public int getFirstFlag() {
        return firstFlag;
    }

    public void setFirstFlag(int firstFlag) {
        this.firstFlag = firstFlag;
    }

    public String getGiveSendDesc() {
        return giveSendDesc;
    }

    public void setGiveSendDesc(String giveSendDesc) {
        this.giveSendDesc = giveSendDesc;
    }

    public String getLeaseDate() {
        return leaseDate;
    }

    public void setLeaseDate(String leaseDate) {
        this.leaseDate = leaseDate;
    }

    public String getLeaseLengthStr() {
        return leaseLengthStr;
    }

    public void setLeaseLengthStr(String leaseLengthStr) {
        this.leaseLengthStr = leaseLengthStr;
    }

    public String getLeaseRecId() {
        return leaseRecId;
    }

    public void setLeaseRecId(String leaseRecId) {
        this.leaseRecId = leaseRecId;
    }

    public int getLeaseStatus() {
        return leaseStatus;
    }

    public void setLeaseStatus(int leaseStatus) {
        this.leaseStatus = leaseStatus;
    }

    public String getLeaseStatusName() {
        return leaseStatusName;
    }

    public void setLeaseStatusName(String leaseStatusName) {
        this.leaseStatusName = leaseStatusName;
    }

    public String getMemFileId() {
        return memFileId;
    }

    public void setMemFileId(String memFileId) {
        this.memFileId = memFileId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getOverdue() {
        return overdue;
    }

    public void setOverdue(int overdue) {
        this.overdue = overdue;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getReturnAmountDesc() {
        return returnAmountDesc;
    }

    public void setReturnAmountDesc(String returnAmountDesc) {
        this.returnAmountDesc = returnAmountDesc;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTelNo() {
        return telNo;
    }

    public void setTelNo(String telNo) {
        this.telNo = telNo;
    }

    public int getUseFlag() {
        return useFlag;
    }

    public void setUseFlag(int useFlag) {
        this.useFlag = useFlag;
    }
}
