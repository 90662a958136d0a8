/*
 * Response body for an inpatient's detail, parsed by RallefenParser. rec holds the patient and
 * doctor summary, and inhoses holds the admissions, each with its materials tree. InhosesBean adds
 * a transient expanded flag that list code sets and reads. MateralsBean only subclasses the
 * hospitalnew materials type so this bean can name it as a nested type.
 */
package com.rallefen.hmdoctor.hospital.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 患者住院详情（queryInHospitalDetail）：rec 为患者与主管医生的信息及已购服务次数，inhoses 为历次住院。
 */
@HttpResponse(parser = RallefenParser.class)
public class RecordDetailBean extends ReturnBase {

    private InhosesMember rec;
    private List<InhosesBean> inhoses;

    public InhosesMember getRec() {
        return rec;
    }

    public List<InhosesBean> getInhoses() {
        return inhoses;
    }

    /**
     * 患者与医生信息。三项服务次数以字符串给出。
     */
    public static class InhosesMember {
        private String imAccount;//患者IM账号
        private String meName;//患者IM昵称
        private String meFileId;//患者IM头像
        private String memFileId;//患者头像文件ID
        private String memberName;//患者姓名
        private String sex;
        private String ageStr;
        private String docFileId;//医生头像文件ID
        private String doctorName;
        private String titleName;//医生职称
        /**
         * As an int, this reads 0 when absent, which is neither 1 nor 2.
         */
        private int inhosStatus;//1在院 2出院
        /**
         * Callers that need a number must parse these strings themselves and allow for null or
         * non-numeric text.
         */
        private String picCount;//图文次数
        private String videoCount;//视频次数
        private String phoneCount;//电话次数

        public String getImAccount() {
            return imAccount;
        }

        public String getMeName() {
            return meName;
        }

        public String getMeFileId() {
            return meFileId;
        }

        public String getMemFileId() {
            return memFileId;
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

        public String getDocFileId() {
            return docFileId;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public String getTitleName() {
            return titleName;
        }

        public int getInhosStatus() {
            return inhosStatus;
        }

        public String getPicCount() {
            return picCount;
        }

        public String getVideoCount() {
            return videoCount;
        }

        public String getPhoneCount() {
            return phoneCount;
        }
    }

    /**
     * 一次住院。expanded 只在列表里记录分组是否展开，不来自服务器。
     */
    public static class InhosesBean {
        private String inhosRecId;//住院记录id
        private String orgName;//医院
        private String deptName;//科室
        private String inhosTime;//入院时间
        private String outTime;//出院时间
        /**
         * Only 1 is named; callers must handle any other value, including the 0 an absent field
         * gives.
         */
        private int inhosStatusMx;//本次住院状态 1在院
        private String desconText;//诊断信息
        private List<MateralsBean> materals;//资料集合
        /**
         * Defaults to false, so a freshly parsed record starts collapsed; transient keeps it out
         * of Java serialisation.
         */
        private transient boolean expanded;

        public String getInhosRecId() {
            return inhosRecId;
        }

        public String getOrgName() {
            return orgName;
        }

        public String getDeptName() {
            return deptName;
        }

        public String getInhosTime() {
            return inhosTime;
        }

        public String getOutTime() {
            return outTime;
        }

        public int getInhosStatusMx() {
            return inhosStatusMx;
        }

        public String getDesconText() {
            return desconText;
        }

        /**
         * This is the one server field with a setter, so code holding the bean can replace the
         * diagnosis in place.
         */
        public void setDesconText(String desconText) {
            this.desconText = desconText;
        }

        public List<MateralsBean> getMaterals() {
            return materals;
        }

        public boolean isExpanded() {
            return expanded;
        }

        /**
         * Set by list code when a group is toggled; nothing here persists it.
         */
        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }

    /**
     * 资料大类，与住院服务的资料结构相同（大类 - 小类 XlListBean - 文件 ZlListBean）。
     */
    public static class MateralsBean extends com.rallefen.hmdoctor.hospitalnew.bean.MateralsBean {
    }
}
