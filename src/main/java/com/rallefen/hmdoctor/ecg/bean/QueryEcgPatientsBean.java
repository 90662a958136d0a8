/*
 * Holds one parsed reply of the patient keyword search, filled by the parser named in the xUtils
 * annotation, as a list of PatientsBean rows. Each row carries only pid, name, sex text, age text
 * and phone.
 */
package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Answer of queryEcgPatientsUrl: patients matching the typed keyword.
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryEcgPatientsBean extends ReturnBase {

    /**
     * Never initialised here, so it stays null if the reply has no patients field.
     */
    private List<PatientsBean> patients;

    public List<PatientsBean> getPatients() {
        return patients;
    }

    public void setPatients(List<PatientsBean> patients) {
        this.patients = patients;
    }

    /**
     * One matching patient.
     */
    public static class PatientsBean implements Serializable {

        /**
         * This PatientsBean is a separate class from QueryEcgPatientListBean.PatientsBean with the
         * same simple name and fewer fields. A row from one list cannot be passed where the other
         * type is expected.
         */
        private String pid;
        private String memberName;
        private String sexName;
        private String ageStr;
        private String telNo;

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getSexName() {
            return sexName;
        }

        public void setSexName(String sexName) {
            this.sexName = sexName;
        }

        public String getAgeStr() {
            return ageStr;
        }

        public void setAgeStr(String ageStr) {
            this.ageStr = ageStr;
        }

        public String getTelNo() {
            return telNo;
        }

        public void setTelNo(String telNo) {
            this.telNo = telNo;
        }
    }
}
