/*
 * Response bean that xUtils parses with RallefenParser, adding two lists to ReturnBase: orgs,
 * whose entries pair an org name and id, and busdepts, whose entries pair a busdept name and id.
 * Both lists are declared as ArrayList, so the parser and the setters must supply that concrete
 * type, and each stays null until set.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class OrgsAndDeptsBean extends ReturnBase {

    private ArrayList<OrgsBean> orgs;
    private ArrayList<RecsBean> busdepts;

    public ArrayList<OrgsBean> getOrgs() {
        return orgs;
    }

    /**
     * The setter stores the given list object itself, so changes made to that list later appear
     * through getOrgs.
     */
    public void setOrgs(ArrayList<OrgsBean> orgs) {
        this.orgs = orgs;
    }

    public ArrayList<RecsBean> getBusdepts() {
        return busdepts;
    }

    public void setBusdepts(ArrayList<RecsBean> busdepts) {
        this.busdepts = busdepts;
    }

    public static class OrgsBean {

        private String orgName;
        private String orgId;

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public String getOrgId() {
            return orgId;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }
    }

    /**
     * A static nested class, so entries are created without any OrgsAndDeptsBean instance; the
     * note below lists sample keys.
     */
    public static class RecsBean {
        /**
         * busdeptName : 呼吸与危重症医学科
         * busdeptId : 909d4803297f42a6994434e96629a6e6
         */

        private String busdeptName;
        private String busdeptId;

        public String getBusdeptName() {
            return busdeptName;
        }

        public void setBusdeptName(String busdeptName) {
            this.busdeptName = busdeptName;
        }

        public String getBusdeptId() {
            return busdeptId;
        }

        public void setBusdeptId(String busdeptId) {
            this.busdeptId = busdeptId;
        }
    }
}
