/*
 * Holds one invited expert's id, name, title, department, fee and payment status, set and read
 * through plain accessors with no checks.
 */
package com.rallefen.hmdoctor.remoteroom.bean;

import java.math.BigDecimal;

/**
 * 受邀专家：远程查房的 docs 与远程B超的 exports 中的一条（姓名、职称、科室、费用、付款状态）。
 */
public class DocBean {
    private String doctorId;// 医生ID
    private String doctorName;// 医生姓名
    private String titleName;// 职称
    private String deptName;// 科室
    /**
     * price is a BigDecimal, so a fee such as 12.50 keeps exact cents; it is null until set, so
     * check it before comparing or formatting.
     */
    private BigDecimal price;// 费用 (元)
    /**
     * Reads 0 until set, which is neither of the two listed statuses.
     */
    private int payStatusId;// 1 待付款, 2 已付款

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

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public int getPayStatusId() {
        return payStatusId;
    }

    public void setPayStatusId(int payStatusId) {
        this.payStatusId = payStatusId;
    }
}
