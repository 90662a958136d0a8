/*
 * Detail response holding one NoticeBean, parsed by xUtils through RallefenParser. notice stays
 * null until set, so check it before reading.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.io.Serializable;

import org.xutils.http.annotation.HttpResponse;

/**
 * 通知详情
 */
@HttpResponse(parser = RallefenParser.class)
public class NoticeDetailBean extends ReturnBase {

    private NoticeBean notice;

    public NoticeBean getNotice() {
        return notice;
    }

    public void setNotice(NoticeBean notice) {
        this.notice = notice;
    }

    /**
     * Serializable, so a parsed notice can be put in an Intent extra whole. With no
     * serialVersionUID declared, changing the fields changes the derived version.
     */
    public static class NoticeBean implements Serializable {

        /**
         * A String here, though MineNoticeListBean entries hold it as an int. Compare them through
         * Integer.parseInt or String.valueOf, for example "7" against 7.
         */
        private String noteModeId;
        private String mainTitle;
        private String noteContent;
        /**
         * An int whose values this class does not define; sendTime below stays a raw string with
         * no date parsing.
         */
        private int noticeType;
        private String sendTime;
        private String sendnoteRecId;

        public String getSendnoteRecId() {
            return sendnoteRecId;
        }

        public void setSendnoteRecId(String sendnoteRecId) {
            this.sendnoteRecId = sendnoteRecId;
        }

        public String getSendTime() {
            return sendTime;
        }

        public void setSendTime(String sendTime) {
            this.sendTime = sendTime;
        }

        public String getNoteModeId() {
            return noteModeId;
        }

        public void setNoteModeId(String noteModeId) {
            this.noteModeId = noteModeId;
        }

        public String getMainTitle() {
            return mainTitle;
        }

        public void setMainTitle(String mainTitle) {
            this.mainTitle = mainTitle;
        }

        public String getNoteContent() {
            return noteContent;
        }

        public void setNoteContent(String noteContent) {
            this.noteContent = noteContent;
        }

        public int getNoticeType() {
            return noticeType;
        }

        public void setNoticeType(int noticeType) {
            this.noticeType = noticeType;
        }
    }
}
