/*
 * Holds one parsed reply of the ECG patient list, filled by the parser named in the xUtils
 * annotation, as a list of PatientsBean rows. Each row keeps the patient's name, sex text, age
 * text, phone, the fileId and leaseRecId keys and the upload time, all as strings.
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
 * Answer of queryEcgPatientListUrl: one page of patients with ECG records.
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryEcgPatientListBean extends ReturnBase {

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
     * One patient row.
     */
    public static class PatientsBean implements Serializable {

        /**
         * This row type has fileId, leaseRecId and uploadTime on top of the fields of
         * QueryEcgPatientsBean.PatientsBean. The two nested classes share a simple name, so
         * imports must name the outer class.
         */
        private String pid;
        private String memberName;
        private String sexName;
        /**
         * Age is display text, so sorting by it compares strings: "9" comes after "10".
         */
        private String ageStr;
        private String telNo;
        private String fileId;
        private String leaseRecId;
        /**
         * Upload time is the received string and is not parsed here.
         */
        private String uploadTime;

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

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getLeaseRecId() {
            return leaseRecId;
        }

        public void setLeaseRecId(String leaseRecId) {
            this.leaseRecId = leaseRecId;
        }

        public String getUploadTime() {
            return uploadTime;
        }

        public void setUploadTime(String uploadTime) {
            this.uploadTime = uploadTime;
        }
    }
}
