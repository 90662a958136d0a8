/*
 * One doctor who can be invited, as returned in a doctor-list response; it is Serializable so
 * whole items can travel in Intent extras.
 */
package com.rallefen.hmdoctor.chat.beans;

import java.io.Serializable;

/**
 * 可邀请的医生（queryVfDocList 的 records）
 */
public class InviteItem implements Serializable {

    /**
     * Every field, ids included, is a string and stays null until set.
     */
    private String docId;
    private String docName;
    private String imageId;
    private String jobTitle;
    private String orgName;
    private String sectionName;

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

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }
}
