/*
 * Holds the full detail of one meeting: the same core fields as a list entry, plus the template
 * name and the Doctors taking part. It implements Serializable so it can travel in an Intent or
 * Bundle. That works only if the doctors list and every Doctors element are serializable too. It
 * is returned nested in both VideoMeetingDetailBean and MeetingTemplets.
 */
package com.rallefen.hmdoctor.videomeeting.bean;

import java.io.Serializable;
import java.util.List;

public class MeetingDetailBean implements Serializable {
    /**
     * A String here, unlike the int vconId in MeetingBean.
     */
    private String vconId;
    private String vconTheme;
    private String vconStartTime;
    private String doctorId;
    /**
     * 发起人
     */
    private String vconSponsor;
    /**
     * A String here, unlike the int sponsor in MeetingBean; vconSponsor is the value shown to the
     * user.
     */
    private String sponsor;
    private String meetingNo;
    private String meetingPw;
    /**
     * Int id paired with vconFreqName, which holds the text for the same frequency.
     */
    private int vconFreqId;
    private String vconFreqName;
    private String weekName;

    /**
     * Matches the field of the same name in MeetingModel.
     */
    private String vconmodelName;
    private int vconStatus;
    private String vconStatusName;
    /**
     * Null until set, for example when the response carries no doctors.
     */
    private List<Doctors> doctors;

    public String getVconmodelName() {
        return vconmodelName;
    }

    public void setVconmodelName(String vconmodelName) {
        this.vconmodelName = vconmodelName;
    }

    public String getVconStatusName() {
        return vconStatusName;
    }

    public void setVconStatusName(String vconStatusName) {
        this.vconStatusName = vconStatusName;
    }

    public int getVconFreqId() {
        return vconFreqId;
    }

    public void setVconFreqId(int vconFreqId) {
        this.vconFreqId = vconFreqId;
    }

    public String getVconFreqName() {
        return vconFreqName;
    }

    public void setVconFreqName(String vconFreqName) {
        this.vconFreqName = vconFreqName;
    }

    public String getWeekName() {
        return weekName;
    }

    public void setWeekName(String weekName) {
        this.weekName = weekName;
    }

    public String getVconId() {
        return vconId;
    }

    public void setVconId(String vconId) {
        this.vconId = vconId;
    }

    public String getVconTheme() {
        return vconTheme;
    }

    public void setVconTheme(String vconTheme) {
        this.vconTheme = vconTheme;
    }

    public String getVconStartTime() {
        return vconStartTime;
    }

    public void setVconStartTime(String vconStartTime) {
        this.vconStartTime = vconStartTime;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getVconSponsor() {
        return vconSponsor;
    }

    public void setVconSponsor(String vconSponsor) {
        this.vconSponsor = vconSponsor;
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

    public int getVconStatus() {
        return vconStatus;
    }

    public void setVconStatus(int vconStatus) {
        this.vconStatus = vconStatus;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public List<Doctors> getDoctors() {
        return doctors;
    }

    public void setDoctors(List<Doctors> doctors) {
        this.doctors = doctors;
    }
}
