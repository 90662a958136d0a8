/*
 * Response body for the notices already sent for one admission, parsed by RallefenParser into a
 * single InhoseBean with the patient's details and the list of sent notices. NoticesBean only
 * subclasses NoticeDetailBean.NoticeBean, so each sent notice has exactly the fields of that type.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 某次住院已发送的须知（querySendNoticeInfo）：患者信息与发给他的须知。
 */
@HttpResponse(parser = RallefenParser.class)
public class NoticeHisDetailBean extends ReturnBase {

    /**
     * A single object, not a list, and null unless the response fills it.
     */
    private InhoseBean inhose;

    public InhoseBean getInhose() {
        return inhose;
    }

    /**
     * inhosRecId 为字符串，直接作为 intent 的字符串参数传给须知详情界面。
     */
    public static class InhoseBean {
        private String inhosRecId;//住院记录id
        private String mid;//会员id
        private String fileId;//头像文件ID
        private String memberName;//患者姓名
        private String sex;
        private String ageStr;
        private String inhosTime;//入院时间
        /**
         * Stays null if absent, so an admission with no notices may come back as null rather than
         * as an empty list.
         */
        private List<NoticesBean> notices;//已发送的须知

        public String getInhosRecId() {
            return inhosRecId;
        }

        public String getMid() {
            return mid;
        }

        public String getFileId() {
            return fileId;
        }

        public String getMemberName() {
            return memberName;
        }

        public String getSex() {
            return sex;
        }

        public String getAgeStr() {
            return ageStr;
        }

        public String getInhosTime() {
            return inhosTime;
        }

        public List<NoticesBean> getNotices() {
            return notices;
        }

        /**
         * 一条已发送的须知，字段与须知详情相同（标题、内容、发送时间、发送记录id）。
         */
        public static class NoticesBean extends NoticeDetailBean.NoticeBean {
        }
    }
}
