/*
 * Response body for the other family members under the same member, parsed by RallefenParser into
 * patients, each giving only a name and an admission time.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 同一会员下其他在管的家庭成员（queryFamilyMems），删除患者前提示用。
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryFamilyMemsBean extends ReturnBase {

    private List<PatientsBean> patients;

    public List<PatientsBean> getPatients() {
        return patients;
    }

    public static class PatientsBean {
        private String memberName;//患者姓名
        /**
         * The time stays a string; callers that compare or reformat it must parse this pattern
         * themselves.
         */
        private String inhosTime;//入院时间 yyyy-MM-dd HH:mm:ss

        public String getMemberName() {
            return memberName;
        }

        public String getInhosTime() {
            return inhosTime;
        }
    }
}
