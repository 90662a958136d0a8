/*
 * Response carrying a single EventsBean, the same type RemindDetailBean lists, so an event parsed
 * here can go through the same code as list entries.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 提醒事件
 */
@HttpResponse(parser = RallefenParser.class)
public class RemindEventBean extends ReturnBase {

    private EventsBean event;

    public EventsBean getEvent() {
        return event;
    }

    public void setEvent(EventsBean event) {
        this.event = event;
    }


}
