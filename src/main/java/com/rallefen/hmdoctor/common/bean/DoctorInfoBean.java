/*
 * Serializable holder for one doctor's basic profile. Every field is a String, so the birth date
 * and sex id arrive unparsed and any conversion is left to callers. Two fields, imageId and
 * goodAt, are public as well as having accessors, so code may set them directly and the accessors
 * will see the change.
 */
package com.rallefen.hmdoctor.common.bean;

import java.io.Serializable;

/**
 * 医生基本信息（queryDocBasicInfo的record）
 */
public class DoctorInfoBean implements Serializable {
    /**
     * No setter validates its input, so null is allowed for every field.
     */
    private String docId;
    private String docName;
    /**
     * Public and also exposed by getImageId/setImageId; both routes touch the same field.
     */
    public String imageId;
    /**
     * Kept as text, in whatever format the server sends.
     */
    private String birthDate;
    /**
     * Kept separately from sexId; nothing here keeps the two consistent.
     */
    private String sex;
    private String sexId;
    private String mobieTel;
    private String orgName;
    private String jobTitle;
    private String sectionName;
    private String docProfile;
    /**
     * Public like imageId, alongside getGoodAt/setGoodAt.
     */
    public String goodAt;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSexId() {
        return sexId;
    }

    public void setSexId(String sexId) {
        this.sexId = sexId;
    }

    public String getMobieTel() {
        return mobieTel;
    }

    public void setMobieTel(String mobieTel) {
        this.mobieTel = mobieTel;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getDocProfile() {
        return docProfile;
    }

    public void setDocProfile(String docProfile) {
        this.docProfile = docProfile;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public void setGoodAt(String goodAt) {
        this.goodAt = goodAt;
    }
}
