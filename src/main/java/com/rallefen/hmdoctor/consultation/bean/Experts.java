package com.rallefen.hmdoctor.consultation.bean;

import java.io.Serializable;

/**
 * An expert doctor that can be invited to a consultation, as found by the expert search, with the
 * fee chosen for the consultation. Passed between the picker and the forms as "selectDoc".
 */
public class Experts implements Serializable {
    private String doctorId;// 医生ID
    private String doctorName;// 医生姓名
    private String titleId;// 职称ID
    private String titleName;// 职称
    private String busdeptName;// 所属科室
    private String orgName;// 所属机构
    private String fileId;// 头像
    private String feeId;// 服务费用ID, empty when the doctor has none
    private String feeName;// 服务费用名称
    private String price;// 服务费用 (元)
    private boolean select;// already chosen before the picker opened
    private boolean checked;// ticked in the picker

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

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getBusdeptName() {
        return busdeptName;
    }

    public void setBusdeptName(String busdeptName) {
        this.busdeptName = busdeptName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
