/*
 * Base class for server responses. Every bean that extends it gets status, errMsg and upnotice,
 * and its HttpResponse annotation tells xUtils to parse it with RallefenParser. The subclasses
 * shown here repeat that annotation on themselves.
 */
package com.rallefen.hmdoctor.common.bean;

import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.io.Serializable;

import org.xutils.http.annotation.HttpResponse;

/**
 * 所有接口返回的公共部分：status（是否成功）、errMsg（失败原因）、upnotice（需升级时的提示）。
 * 各接口的数据字段与这些字段并列，由子类声明。
 */
@HttpResponse(parser = RallefenParser.class)
public class ReturnBase implements Serializable {
    /**
     * These fields are public as well as having accessors. A boolean defaults to false, so a
     * response the parser never fills reads as a failure.
     */
    public boolean status;
    public String errMsg;
    /**
     * Stays null unless the parser fills it.
     */
    public UpNotice upnotice;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public UpNotice getUpnotice() {
        return upnotice;
    }

    public void setUpnotice(UpNotice upnotice) {
        this.upnotice = upnotice;
    }

    /**
     * 升级提示
     */
    public static class UpNotice implements Serializable {
        /**
         * The three text parts of the notice, all optional and unchecked.
         */
        private String mainTitle;
        private String subTitle;
        private String noticeContent;

        public String getMainTitle() {
            return mainTitle;
        }

        public void setMainTitle(String mainTitle) {
            this.mainTitle = mainTitle;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getNoticeContent() {
            return noticeContent;
        }

        public void setNoticeContent(String noticeContent) {
            this.noticeContent = noticeContent;
        }
    }
}
