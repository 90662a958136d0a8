/*
 * Response body listing the doctor's groups with their patients, parsed by RallefenParser into two
 * nested levels: GroupsBean holds a name and a list of PatientsBean. Each patient carries the
 * admission record id, member id and display fields. There are no setters.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 医生的分组及组内患者（选择发送对象用）。
 */
@HttpResponse(parser = RallefenParser.class)
public class MyPatientsBean extends ReturnBase {

    private List<GroupsBean> groups;

    public List<GroupsBean> getGroups() {
        return groups;
    }

    public static class GroupsBean {
        private String groupName;//分组名称
        /**
         * Stays null if the response omits it, so a group without patients may arrive as null
         * rather than as an empty list.
         */
        private List<PatientsBean> patients;//组内患者

        public String getGroupName() {
            return groupName;
        }

        public List<PatientsBean> getPatients() {
            return patients;
        }

        public static class PatientsBean {
            /**
             * Unlike the patients in the grouped query, this row has no pid or perRecId;
             * inhosRecId and mid identify it.
             */
            private String inhosRecId;//住院记录id
            private String mid;//会员id
            private String remark;//备注
            private String fileId;//头像文件ID
            private String memberName;//患者姓名
            private String sex;
            private String ageStr;
            /**
             * As an int, this reads 0 when absent; inhosStatusName carries the matching display
             * text.
             */
            private int inhosStatus;//住院状态编码
            private String inhosStatusName;//住院状态描述
            private String inhosTime;//入院时间

            public String getInhosRecId() {
                return inhosRecId;
            }

            public String getMid() {
                return mid;
            }

            public String getRemark() {
                return remark;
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
}
