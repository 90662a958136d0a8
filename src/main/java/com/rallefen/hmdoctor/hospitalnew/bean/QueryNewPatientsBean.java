/*
 * Response body for newly admitted patients, parsed by RallefenParser into PatientsBean rows keyed
 * by admission record id. Each row has display fields and an acceptance status given both as a
 * code and as text.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 新入院患者（queryNewPatients）。
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryNewPatientsBean extends ReturnBase {

    private List<PatientsBean> patients;

    public List<PatientsBean> getPatients() {
        return patients;
    }

    public static class PatientsBean {
        private String inhosRecId;//住院记录id
        private String fileId;//头像文件ID
        private String memberName;//患者姓名
        private String sex;
        private String ageStr;
        private String inhosTime;//入院时间
        /**
         * As an int, an absent status reads 0. No code meanings are fixed here, so applyStatusName
         * is the text that can be shown as it was sent.
         */
        private int applyStatus;//接收状态编码
        private String applyStatusName;//接收状态描述

        public String getInhosRecId() {
            return inhosRecId;
        }

        public String getFileId() {
            return fileId;
        }

        public String getMemberName() {
            return memberName;
        }

        public String getSex() {
            return sex;
        }

        public String getAgeStr() {
            return ageStr;
        }

        public String getInhosTime() {
            return inhosTime;
        }

        public int getApplyStatus() {
            return applyStatus;
        }

        public String getApplyStatusName() {
            return applyStatusName;
        }
    }
}
