/*
 * Holds one meeting entry from a list response: id, theme, start time, status code and display
 * name, sponsor data, meeting number and password, and frequency and weekday names. It has no
 * logic beyond its accessors. MeetingListAdapter reads the status, names, start time and id to
 * build each row.
 */
package com.rallefen.hmdoctor.videomeeting.bean;

public class MeetingBean
{
    /**
     * An int here, while MeetingDetailBean keeps vconId as a String; the list adapter converts it
     * with Integer.toString before passing it on.
     */
    private int vconId;
    private String vconTheme;
    /**
     * When it contains a space, the list adapter splits it into a date part and a time part and
     * puts the weekday between them.
     */
    private String vconStartTime;
    /**
     * Values 1, 2 and 3 pick the status colour in the list adapter; the text shown comes from
     * vconStatusName.
     */
    private int vconStatus;
    private String vconStatusName;
    private String doctorId;
    /** 发起人 */
    private String vconSponsor;
    private String docs;
    /**
     * An int, unlike the String sponsor in MeetingDetailBean; vconSponsor holds the sponsor shown
     * to the user.
     */
    private int sponsor;
    private String meetingNo;
    private String meetingPw;
    private int vconFreqId;
    /**
     * Empty means the time line gets no bracketed suffix.
     */
    private String vconFreqName;
    /**
     * Placed between date and time only when vconStartTime contains a space.
     */
    private String weekName;

    public int getVconId()
    {
        return vconId;
    }

    public void setVconId(int vconId)
    {
        this.vconId = vconId;
    }

    public String getVconTheme()
    {
        return vconTheme;
    }

    public void setVconTheme(String vconTheme)
    {
        this.vconTheme = vconTheme;
    }

    public String getVconStartTime()
    {
        return vconStartTime;
    }

    public void setVconStartTime(String vconStartTime)
    {
        this.vconStartTime = vconStartTime;
    }

    public String getDoctorId()
    {
        return doctorId;
    }

    public void setDoctorId(String doctorId)
    {
        this.doctorId = doctorId;
    }

    public String getVconSponsor()
    {
        return vconSponsor;
    }

    public void setVconSponsor(String vconSponsor)
    {
        this.vconSponsor = vconSponsor;
    }

    public String getDocs()
    {
        return docs;
    }

    public void setDocs(String docs)
    {
        this.docs = docs;
    }

    public String getMeetingNo()
    {
        return meetingNo;
    }

    public void setMeetingNo(String meetingNo)
    {
        this.meetingNo = meetingNo;
    }

    public String getMeetingPw()
    {
        return meetingPw;
    }

    public void setMeetingPw(String meetingPw)
    {
        this.meetingPw = meetingPw;
    }

    public int getVconFreqId()
    {
        return vconFreqId;
    }

    public void setVconFreqId(int vconFreqId)
    {
        this.vconFreqId = vconFreqId;
    }

    public String getVconFreqName()
    {
        return vconFreqName;
    }

    public void setVconFreqName(String vconFreqName)
    {
        this.vconFreqName = vconFreqName;
    }

    public int getVconStatus()
    {
        return vconStatus;
    }

    public void setVconStatus(int vconStatus)
    {
        this.vconStatus = vconStatus;
    }

    public String getVconStatusName()
    {
        return vconStatusName;
    }

    public void setVconStatusName(String vconStatusName)
    {
        this.vconStatusName = vconStatusName;
    }

    public int getSponsor()
    {
        return sponsor;
    }

    public void setSponsor(int sponsor)
    {
        this.sponsor = sponsor;
    }

    public String getWeekName() {
        return weekName;
    }

    public void setWeekName(String weekName) {
        this.weekName = weekName;
    }
}
