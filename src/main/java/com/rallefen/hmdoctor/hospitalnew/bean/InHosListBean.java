/*
 * Response body for a patient's admissions, parsed by RallefenParser into inhoses. Each
 * InhosesBean holds the hospital, department, doctor, dates, diagnosis and discharge summary, plus
 * lists of progress logs and materials. LogsBean and MateralsBean are separate types in this
 * package.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 患者的历次住院（queryInHospitals）。
 */
@HttpResponse(parser = RallefenParser.class)
public class InHosListBean extends ReturnBase {

    /**
     * Declared as ArrayList, so the getter returns a concrete type that callers can pass wherever
     * an ArrayList is required.
     */
    private ArrayList<InhosesBean> inhoses;

    public ArrayList<InhosesBean> getInhoses() {
        return inhoses;
    }

    /**
     * 一次住院的记录。inhosRecId 为字符串，直接作为 intent 的字符串参数传给当前诊断界面。
     */
    public static class InhosesBean {
        private String inhosRecId;//住院记录id
        private String orgName;//医院
        private String deptName;//科室
        private String doctorId;//主管医生id
        private String doctorName;//主管医生
        private String inhosTime;//入院时间
        private String outTime;//出院时间
        private String desconText;//诊断信息
        private String disAbs;//出院小结
        /**
         * Both lists stay null unless the response includes them, so check them before iterating.
         */
        private List<LogsBean> logs;//病程记录集合
        private List<MateralsBean> materals;//资料集合

        public String getInhosRecId() {
            return inhosRecId;
        }

        public String getOrgName() {
            return orgName;
        }

        public String getDeptName() {
            return deptName;
        }

        public String getDoctorId() {
            return doctorId;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public String getInhosTime() {
            return inhosTime;
        }

        public String getOutTime() {
            return outTime;
        }

        public String getDesconText() {
            return desconText;
        }

        public String getDisAbs() {
            return disAbs;
        }

        public List<LogsBean> getLogs() {
            return logs;
        }

        public List<MateralsBean> getMaterals() {
            return materals;
        }
    }
}
