/*
 * Response body for an inpatient search, parsed by RallefenParser into PatientsBean rows. Each row
 * carries the group record id, member and patient ids, display fields and admission status. The
 * fields match the grouped patients query, except that there is no sortNo and the remark field is
 * named remark.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 住院患者搜索结果（queryInHosPatients）。
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryPatientsBean extends ReturnBase {

    /**
     * Stays null unless the response fills it, so an empty search may arrive as null rather than
     * as an empty list.
     */
    private List<PatientsBean> patients;

    public List<PatientsBean> getPatients() {
        return patients;
    }

    public static class PatientsBean {
        private String perRecId;//患者分组记录id
        private String mid;//会员id
        private String pid;//患者id
        private String fileId;//头像文件ID
        private String memberName;//患者姓名
        private String remark;//备注
        private String sex;
        private String ageStr;
        /**
         * As an int, this reads 0 when absent.
         */
        private int inhosStatus;//住院状态编码
        private String inhosStatusName;//住院状态描述
        private String inhosTime;//入院时间

        public String getPerRecId() {
            return perRecId;
        }

        public String getMid() {
            return mid;
        }

        public String getPid() {
            return pid;
        }

        public String getFileId() {
            return fileId;
        }

        public String getMemberName() {
            return memberName;
        }

        public String getRemark() {
            return remark;
        }

        public String getSex() {
            return sex;
        }

        public String getAgeStr() {
            return ageStr;
        }

        public int getInhosStatus() {
            return inhosStatus;
        }

        public String getInhosStatusName() {
            return inhosStatusName;
        }

        public String getInhosTime() {
            return inhosTime;
        }
    }
}
