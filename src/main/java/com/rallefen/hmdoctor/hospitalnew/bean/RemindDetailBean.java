/*
 * Detail response holding one RemindBean, whose events list holds EventsBean values, the same type
 * RemindEventBean carries singly.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.io.Serializable;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 提醒详情
 */
@HttpResponse(parser = RallefenParser.class)
public class RemindDetailBean extends ReturnBase {

    /**
     * Null until set, so check it before reading the title or events.
     */
    private RemindBean remind;

    public RemindBean getRemind() {
        return remind;
    }

    public void setRemind(RemindBean remind) {
        this.remind = remind;
    }

    /**
     * Serializable, and EventsBean is too, but List is an interface. Serializing succeeds only if
     * the list object itself is serializable, as ArrayList is.
     */
    public static class RemindBean implements Serializable{

        private String remindModeId;
        private String remindTitle;
        private int remindType;
        /**
         * Null until set; a null list and an empty list both leave nothing to show, so check for
         * both.
         */
        private List<EventsBean> events;

        public String getRemindModeId() {
            return remindModeId;
        }

        public void setRemindModeId(String remindModeId) {
            this.remindModeId = remindModeId;
        }

        public String getRemindTitle() {
            return remindTitle;
        }

        public void setRemindTitle(String remindTitle) {
            this.remindTitle = remindTitle;
        }

        public int getRemindType() {
            return remindType;
        }

        public void setRemindType(int remindType) {
            this.remindType = remindType;
        }

        public List<EventsBean> getEvents() {
            return events;
        }

        public void setEvents(List<EventsBean> events) {
            this.events = events;
        }
    }
}
