/*
 * Holds a list of OrgBean entries read from a server response by xUtils through RallefenParser,
 * with a plain getter and setter.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class OrgReturnBean extends ReturnBase {
    /**
     * Stays null when the response has no orgs key.
     */
    public List<OrgBean> orgs;

    public List<OrgBean> getOrgs() {
        return orgs;
    }

    public void setOrgs(List<OrgBean> orgs) {
        this.orgs = orgs;
    }
}
