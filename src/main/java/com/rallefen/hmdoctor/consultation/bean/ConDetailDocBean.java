/*
 * Plain Serializable holder for one invited expert, with getters and setters only and no checks or
 * conversions. The fee is kept as the text received in realPrice rather than as a number. The
 * doctor's title comes both as an id and as a display name.
 */
package com.rallefen.hmdoctor.consultation.bean;

import java.io.Serializable;

/**
 * An expert invited to a consultation, as listed by the consultation detail, with the fee and its
 * payment status.
 */
public class ConDetailDocBean implements Serializable {
    private String doctorId;// 医生ID
    private String doctorName;// 医生姓名
    private String titleId;// 职称ID
    private String jobName;// 职称
    private String deptName;// 科室
    private String feeId;// 服务费用ID
    private String feeName;// 服务费用名称
    /**
     * A string; any arithmetic on the fee needs it parsed first, and it may be null.
     */
    private String realPrice;// 费用 (元)
    /**
     * An int, so a record that never got this value reads as 0, which is neither 待支付 nor 已支付.
     */
    private int payStatusId;// 1 待支付, 2 已支付
    /**
     * Defaults to false, so every instance counts as saved until setAdd(true) marks it.
     */
    private boolean add;// added on this screen, not yet saved

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getFeeId() {
        return feeId;
    }

    public void setFeeId(String feeId) {
        this.feeId = feeId;
    }

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }

    public int getPayStatusId() {
        return payStatusId;
    }

    public void setPayStatusId(int payStatusId) {
        this.payStatusId = payStatusId;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }
}
