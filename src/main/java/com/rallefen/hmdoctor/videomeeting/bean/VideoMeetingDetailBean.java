/*
 * Response for one meeting's detail, parsed by RallefenParser. It wraps a single MeetingDetailBean
 * in meeting, which stays null when the response does not set it.
 */
package com.rallefen.hmdoctor.videomeeting.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class VideoMeetingDetailBean extends ReturnBase
{
    private MeetingDetailBean meeting;

    public MeetingDetailBean getMeeting()
    {
        return meeting;
    }

    public void setMeeting(MeetingDetailBean meeting)
    {
        this.meeting = meeting;
    }

}
