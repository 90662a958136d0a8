/*
 * Carries the meeting number, meeting password and check count from the response to a request that
 * opens a temporary meeting. The xUtils HttpResponse annotation makes the HTTP layer parse the raw
 * body with RallefenParser before these fields are filled, and the rest of the response shape
 * comes from ReturnBase.
 */
package com.rallefen.hmdoctor.remoteroom.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 开启临时会议
 *
 */
@HttpResponse(parser = RallefenParser.class)
public class StartWardRoundBean extends ReturnBase {

    /**
     * Same meeting number and password pair that WardRoundBean holds, so a started meeting can be
     * matched to a listed ward round.
     */
    private String meetingNo;
    private String meetingPw;
    private String checkNum;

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

    public String getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(String checkNum) {
        this.checkNum = checkNum;
    }
}
