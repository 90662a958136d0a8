/*
 * Decodes a reply carrying two lists on top of ReturnBase's fields: organisations as OrgBean and
 * department categories as SubjectBean. Each list is null if the reply omits it.
 */
package com.rallefen.hmdoctor.consultation.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;
import com.rallefen.hmdoctor.main.bean.OrgBean;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 机构科室获取类别列表
 */
@HttpResponse(parser = RallefenParser.class)
public class OrgSubjectBean extends ReturnBase {

    private List<OrgBean> orgs;
    private List<SubjectBean> recs;

    public List<OrgBean> getOrgs() {
        return orgs;
    }

    public void setOrgs(List<OrgBean> orgs) {
        this.orgs = orgs;
    }

    public List<SubjectBean> getRecs() {
        return recs;
    }

    public void setRecs(List<SubjectBean> recs) {
        this.recs = recs;
    }
}
