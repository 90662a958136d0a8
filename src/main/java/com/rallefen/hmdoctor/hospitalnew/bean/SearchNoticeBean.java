/*
 * Holds a notice-template search response. RallefenParser fills ReturnBase's status fields and the
 * list of templates. Each template reuses the fields of NoticeDetailBean.NoticeBean and adds the
 * names of its institution and department.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 须知模板搜索结果（queryNoticesByParams）。
 */
@HttpResponse(parser = RallefenParser.class)
public class SearchNoticeBean extends ReturnBase {

    private List<NoticesBean> notices;

    public List<NoticesBean> getNotices() {
        return notices;
    }

    /**
     * 须知模板，另带所属机构与科室。
     */
    public static class NoticesBean extends NoticeDetailBean.NoticeBean {
        private String orgName;//机构
        private String deptName;//科室

        public String getOrgName() {
            return orgName;
        }

        public String getDeptName() {
            return deptName;
        }
    }
}
