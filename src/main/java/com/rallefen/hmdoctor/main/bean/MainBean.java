/*
 * Parsed response for the home page, holding a list of LbtsBean entries, each with a fileId and an
 * articleUrl String. RallefenParser fills it through xUtils.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 首页
 */
@HttpResponse(parser = RallefenParser.class)
public class MainBean extends ReturnBase {
    /**
     * Null until set. getLbts returns this same reference, so a caller that changes the list
     * changes the bean.
     */
    private List<LbtsBean> lbts;

    public List<LbtsBean> getLbts() {
        return lbts;
    }

    public void setLbts(List<LbtsBean> lbts) {
        this.lbts = lbts;
    }

    public static class LbtsBean {
        private String fileId;
        private String articleUrl;

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getArticleUrl() {
            return articleUrl;
        }

        public void setArticleUrl(String articleUrl) {
            this.articleUrl = articleUrl;
        }

    }
}
