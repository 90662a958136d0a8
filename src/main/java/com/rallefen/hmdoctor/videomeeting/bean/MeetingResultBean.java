package com.rallefen.hmdoctor.videomeeting.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by RallefenParser. meetings stays null when not set, and MeetingListAdapter calls size() on
 * it.
 */
@HttpResponse(parser = RallefenParser.class)
public class MeetingResultBean extends ReturnBase
{
    private ArrayList<MeetingBean> meetings;

    public ArrayList<MeetingBean> getMeetings()
    {
        return meetings;
    }

    public void setMeetings(ArrayList<MeetingBean> meetings)
    {
        this.meetings = meetings;
    }
}
