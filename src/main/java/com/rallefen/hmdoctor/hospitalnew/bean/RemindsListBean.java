/*
 * Holds a reminder-template search response. RallefenParser fills ReturnBase's status fields and
 * the list of templates. Each template reuses the fields of RemindDetailBean.RemindBean and adds
 * the names of its institution and department.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 提醒模板搜索结果（queryRemindsByParams）。
 */
@HttpResponse(parser = RallefenParser.class)
public class RemindsListBean extends ReturnBase {

    private List<RemindsBean> reminds;

    public List<RemindsBean> getReminds() {
        return reminds;
    }

    /**
     * 提醒模板，另带所属机构与科室。
     */
    public static class RemindsBean extends RemindDetailBean.RemindBean {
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
