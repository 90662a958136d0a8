/*
 * Response body for the doctor's groups with their patients, parsed by RallefenParser. Each
 * GroupsBean has a name, two counts and a PatientsBean list. Each patient adds a group record id,
 * a remark and a pin marker to the usual identity and status fields. There are no setters, so
 * every value comes from parsing.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 分组及组内患者（queryGroupsAndPatients）。
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryGroupsAndPatientsBean extends ReturnBase {

    private List<GroupsBean> groups;

    public List<GroupsBean> getGroups() {
        return groups;
    }

    public static class GroupsBean {
        private String groupName;//分组名称
        /**
         * Both counts are taken as sent and are not derived from patients here; nothing checks
         * them against patients.size().
         */
        private int inhosCount;//在院人数
        private int groupCount;//组内人数
        private List<PatientsBean> patients;

        public String getGroupName() {
            return groupName;
        }

        public int getInhosCount() {
            return inhosCount;
        }

        public int getGroupCount() {
            return groupCount;
        }

        public List<PatientsBean> getPatients() {
            return patients;
        }

        public static class PatientsBean {
            private String perRecId;//患者分组记录id
            private String mid;//会员id
            private String pid;//患者id
            private String fileId;//头像文件ID
            private String memberName;//患者姓名
            /**
             * This field is named remarks here but remark in QueryPatientsBean and MyPatientsBean,
             * so the same data has different field names across these responses.
             */
            private String remarks;//备注
            private String sex;
            private String ageStr;
            /**
             * As an int, this reads 0 when absent.
             */
            private int inhosStatus;//住院状态编码
            private String inhosStatusName;//住院状态描述
            private String inhosTime;//入院时间
            /**
             * As a string, testing whether a patient is pinned means checking for null or empty
             * text, not comparing a number.
             */
            private String sortNo;//组内置顶序号，非空即置顶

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

            public String getRemarks() {
                return remarks;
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

            public String getSortNo() {
                return sortNo;
            }
        }
    }
}
