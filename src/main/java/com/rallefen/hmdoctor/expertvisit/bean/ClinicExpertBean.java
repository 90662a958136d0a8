/*
 * Holds one clinic expert's details as plain fields with getters and setters: room, file id,
 * doctor name, title, organisation, goodat text, duty fields, meetingNo and meetingPw, plus a list
 * of ExpertWorkPlan entries. ClinicExpertBaseBean carries one of these as its export field, and
 * ClinicExpertWorksBean holds the same ExpertWorkPlan type. No setter checks or copies its
 * argument.
 */
package com.rallefen.hmdoctor.expertvisit.bean;

import java.util.ArrayList;

public class ClinicExpertBean {
    private String roomName;
    private String fileId;
    private String doctorName;
    private String titleName;
    private String orgName;
    private String goodat;
    /**
     * This is an int, unlike the other duty fields, so it reads 0 when never set while the String
     * fields read null.
     */
    private int hasDuty;
    private String ondutyStatus;
    private String ondutyId;
    private String ondutyDate;
    private String ondutyPeriod;
    private String meetingNo;
    private String meetingPw;

    /**
     * Stays null until setWorks is called, so callers cannot assume an empty list.
     */
    private ArrayList<ExpertWorkPlan> works;


    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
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

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getGoodat() {
        return goodat;
    }

    public void setGoodat(String goodat) {
        this.goodat = goodat;
    }

    public int getHasDuty() {
        return hasDuty;
    }

    public void setHasDuty(int hasDuty) {
        this.hasDuty = hasDuty;
    }

    public String getOndutyStatus() {
        return ondutyStatus;
    }

    public void setOndutyStatus(String ondutyStatus) {
        this.ondutyStatus = ondutyStatus;
    }

    public String getOndutyId() {
        return ondutyId;
    }

    public void setOndutyId(String ondutyId) {
        this.ondutyId = ondutyId;
    }

    public String getOndutyDate() {
        return ondutyDate;
    }

    public void setOndutyDate(String ondutyDate) {
        this.ondutyDate = ondutyDate;
    }

    public String getOndutyPeriod() {
        return ondutyPeriod;
    }

    public void setOndutyPeriod(String ondutyPeriod) {
        this.ondutyPeriod = ondutyPeriod;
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

    /**
     * Returns the stored list itself, so changes to it change this bean.
     */
    public ArrayList<ExpertWorkPlan> getWorks() {
        return works;
    }

    /**
     * Stores the reference as given, so later changes made by the caller show through.
     */
    public void setWorks(ArrayList<ExpertWorkPlan> works) {
        this.works = works;
    }
}
