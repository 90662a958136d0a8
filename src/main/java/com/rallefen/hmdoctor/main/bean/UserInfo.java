/*
 * Carries the logged-in doctor's profile, organisation, department, flags and meeting settings as
 * one Serializable object. Values go in through setters and come back out through getters; no
 * method derives or checks anything. The two nested list types keep the role and
 * department-service lists part of the same serializable object, so the whole session profile can
 * be serialized in one piece.
 */
package com.rallefen.hmdoctor.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 登录医生信息 (docLogin of doctorlogin / doctorWechatLogin), kept in HmApplication for the session.
 * comFlag 1 = basic info complete; docroleList holds the roles that open the services.
 */
public class UserInfo implements Serializable {

    /**
     * The identity and signature strings are stored exactly as given and are null until set.
     */
    private String docId;
    private String userId;
    private String userIdSign;
    private String imUserSign;
    private String loginUser;
    private String accountNum;
    private String docName;
    private String imageId;
    private String jobTitle;
    private String sectionName;
    private String goodAt;
    /**
     * orgId is held as an int while deptId is a String, so ids matched against other beans must be
     * compared in the matching form.
     */
    private int orgId;
    private String orgName;
    private String deptId;
    private String deptName;
    private String docpostName;
    /**
     * The int flags default to 0 until set, so an object built before login data arrives reads as
     * comFlag 0, meaning basic info is not complete.
     */
    private int comFlag;
    private int adminFlag;
    private int collectMode;
    private int uploadStatus;
    private int msgSet;
    /**
     * Meeting number and password are stored as given; meetingType is an int that reads 0 until
     * setMeetingType is called.
     */
    private String meetingNo;
    private String meetingPw;
    private int meetingType;
    /**
     * showMoney is the only field with a non-default starting value: it stays true unless
     * setShowMoney(false) is called.
     */
    private boolean showMoney = true;
    /**
     * Both lists are public and start as null, so readers must null-check before iterating; they
     * can be changed directly as well as through the setters.
     */
    public List<DocroleListBean> docroleList;
    public List<deptBuslistBean> deptBuslist;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserIdSign() {
        return userIdSign;
    }

    public void setUserIdSign(String userIdSign) {
        this.userIdSign = userIdSign;
    }

    public String getImUserSign() {
        return imUserSign;
    }

    public void setImUserSign(String imUserSign) {
        this.imUserSign = imUserSign;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(String loginUser) {
        this.loginUser = loginUser;
    }

    public String getAccountNum() {
        return accountNum;
    }

    public void setAccountNum(String accountNum) {
        this.accountNum = accountNum;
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

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public void setGoodAt(String goodAt) {
        this.goodAt = goodAt;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDocpostName() {
        return docpostName;
    }

    public void setDocpostName(String docpostName) {
        this.docpostName = docpostName;
    }

    public int getComFlag() {
        return comFlag;
    }

    public void setComFlag(int comFlag) {
        this.comFlag = comFlag;
    }

    public int getAdminFlag() {
        return adminFlag;
    }

    public void setAdminFlag(int adminFlag) {
        this.adminFlag = adminFlag;
    }

    public int getCollectMode() {
        return collectMode;
    }

    public void setCollectMode(int collectMode) {
        this.collectMode = collectMode;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public int getMsgSet() {
        return msgSet;
    }

    public void setMsgSet(int msgSet) {
        this.msgSet = msgSet;
    }

    public String getMeetingNo() {
        return meetingNo;
    }

    public void setMeetingNo(String meetingNo) {
        this.meetingNo = meetingNo;
    }

    public String getMeetingPw() {
        return meetingPw;
    }

    public void setMeetingPw(String meetingPw) {
        this.meetingPw = meetingPw;
    }

    public int getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(int meetingType) {
        this.meetingType = meetingType;
    }

    public boolean isShowMoney() {
        return showMoney;
    }

    public void setShowMoney(boolean showMoney) {
        this.showMoney = showMoney;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes roles changes
     * this object's roles.
     */
    public List<DocroleListBean> getDocroleList() {
        return docroleList;
    }

    public void setDocroleList(List<DocroleListBean> docroleList) {
        this.docroleList = docroleList;
    }

    /**
     * Also returns the live list; it is null if the login data carried no department services.
     */
    public List<deptBuslistBean> getDeptBuslist() {
        return deptBuslist;
    }

    public void setDeptBuslist(List<deptBuslistBean> deptBuslist) {
        this.deptBuslist = deptBuslist;
    }

    /**
     * 医生角色
     */
    public static class DocroleListBean implements Serializable {
        /**
         * Must stay Serializable: UserInfo is Serializable and holds lists of these, so
         * serializing a UserInfo whose role list held a non-serializable element would fail.
         */
        public int doctorroleId;

        /**
         * Reads 0 for a role whose id was never set.
         */
        public int getDoctorroleId() {
            return doctorroleId;
        }

        public void setDoctorroleId(int doctorroleId) {
            this.doctorroleId = doctorroleId;
        }
    }

    /**
     * 科室开通的业务
     */
    public static class deptBuslistBean implements Serializable {
        /**
         * Serializable for the same reason as the role bean, because deptBuslist is part of the
         * serialized UserInfo.
         */
        public int serviceTypeId;

        /**
         * Reads 0 when the service type id was never set.
         */
        public int getServiceTypeId() {
            return serviceTypeId;
        }

        public void setServiceTypeId(int serviceTypeId) {
            this.serviceTypeId = serviceTypeId;
        }
    }
}
