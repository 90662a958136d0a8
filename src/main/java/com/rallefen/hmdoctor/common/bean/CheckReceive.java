/*
 * Holds the server's reply to the receive-patient check. It adds a meeting number, a meeting
 * password and an on-duty id to the base status fields, and the annotation tells xUtils to fill it
 * from the response through RallefenParser.
 */
package com.rallefen.hmdoctor.common.bean;

import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class CheckReceive extends ReturnBase {
    private String meetingNo;
    private String meetingPw;
    private String ondutyId;
    public String getOndutyId() {
        return ondutyId;
    }
    public void setOndutyId(String ondutyId) {
        this.ondutyId = ondutyId;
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
}
