/*
 * Holds the send-record response of a discharge reminder. RallefenParser fills ReturnBase's status
 * fields and one inpatient record. That record reuses the inpatient fields of
 * InHosDetailBean.InhosBean and adds the send record id and the reminder events that were sent.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 某次出院提醒的发送记录（querySendRemindEvent）：患者信息与已发送的提醒事件。
 */
@HttpResponse(parser = RallefenParser.class)
public class RemindHisBean extends ReturnBase {

    /**
     * There is no setter, so the value comes only from parsing the response.
     */
    private InhoseBean inhose;

    public InhoseBean getInhose() {
        return inhose;
    }

    /**
     * 住院患者记录，另带发送记录id和提醒事件。
     */
    public static class InhoseBean extends InHosDetailBean.InhosBean {
        private String sendremindRecId;//提醒发送记录id
        private List<EventsBean> events;//提醒事件

        public String getSendremindRecId() {
            return sendremindRecId;
        }

        public List<EventsBean> getEvents() {
            return events;
        }
    }
}
