package com.rallefen.hmdoctor.main.bean;

import java.io.Serializable;

/**
 * 医院 (机构): orgs[i] of the hospital queries; passed between screens as a Serializable extra.
 */
public class OrgBean implements Serializable {

    public String orgId;
    public String orgName;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
