/*
 * Models a call status query response as an int msgSet plus a list of CallTimesBean time windows,
 * filled by xUtils through RallefenParser. The nested type is a plain holder for one window, and
 * nothing here checks or converts its values.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by xUtils through RallefenParser. msgSet is an int, so a response without that key leaves
 * it at 0, the same as an explicit 0.
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryCallStatusInfoBean extends ReturnBase {
    /**
     * msgSet : 1
     * callTimes : [{"remesSetId":47,"startTime":"15:00","endTime":"17:00","remesStatus":1,"isEveryday":0,"days":"0100000","dayNames":"星期一"}]
     */

    private int msgSet;

    public int getMsgSet() {
        return msgSet;
    }

    public void setMsgSet(int msgSet) {
        this.msgSet = msgSet;
    }

    /**
     * A response without callTimes leaves this null, and getCallTimes returns it as is, so callers
     * must check before iterating.
     */
    private List<CallTimesBean> callTimes;

    public List<CallTimesBean> getCallTimes() {
        return callTimes;
    }

    public void setCallTimes(List<CallTimesBean> callTimes) {
        this.callTimes = callTimes;
    }

    /**
     * One time window from the callTimes array, shaped after the sample above, with ids and flags
     * as ints and times and day data as strings.
     */
    public static class CallTimesBean {
        /**
         * remesSetId : 47
         * startTime : 15:00
         * endTime : 17:00
         * remesStatus : 1
         * isEveryday : 0
         * days : 0100000
         * dayNames : 星期一
         */

        private int remesSetId;
        /**
         * Times stay as text such as "15:00"; nothing here parses them or checks that startTime
         * comes before endTime.
         */
        private String startTime;
        private String endTime;
        private int remesStatus;
        private int isEveryday;
        /**
         * The sample pairs "0100000" with dayNames 星期一; the string is kept as is, with no check on
         * its length or characters.
         */
        private String days;
        private String dayNames;

        public int getRemesSetId() {
            return remesSetId;
        }

        public void setRemesSetId(int remesSetId) {
            this.remesSetId = remesSetId;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public int getRemesStatus() {
            return remesStatus;
        }

        public void setRemesStatus(int remesStatus) {
            this.remesStatus = remesStatus;
        }

        public int getIsEveryday() {
            return isEveryday;
        }

        public void setIsEveryday(int isEveryday) {
            this.isEveryday = isEveryday;
        }

        public String getDays() {
            return days;
        }

        public void setDays(String days) {
            this.days = days;
        }

        public String getDayNames() {
            return dayNames;
        }

        public void setDayNames(String dayNames) {
            this.dayNames = dayNames;
        }
    }
}
