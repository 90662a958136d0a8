/*
 * Response of the expert main-page request. The parser named in @HttpResponse fills the inherited
 * ReturnBase envelope and the nested DocBean with the doctor's details. The outer class holds only
 * doc, so a caller reads getDoc() and then its fields. Nothing sets a default, so a caller checks
 * for null first.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * An expert's main page (queryDocMainpage): the doctor in doc.
 */
@HttpResponse(parser = RallefenParser.class)
public class DoctorDetailBean extends ReturnBase {
    /**
     * Null until set, so callers check it before reading the doctor's fields.
     */
    private DocBean doc;

    public DocBean getDoc() {
        return doc;
    }

    public void setDoc(DocBean doc) {
        this.doc = doc;
    }

    /**
     * Static, so it can be built on its own without an enclosing DoctorDetailBean instance.
     */
    public static class DocBean {
        /**
         * An identifier string for the doctor's file, not image data. Loading anything from it is
         * left to the caller.
         */
        private String fileId;
        private String doctorName;
        private String sex;
        private String titleName;
        private String orgName;
        private String deptName;
        /**
         * goodAt and docProfile are free text held as set, with no length limit or trimming here.
         */
        private String goodAt;
        private String docProfile;

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getTitleName() {
            return titleName;
        }

        public void setTitleName(String titleName) {
            this.titleName = titleName;
        }

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public String getDeptName() {
            return deptName;
        }

        public void setDeptName(String deptName) {
            this.deptName = deptName;
        }

        public String getGoodAt() {
            return goodAt;
        }

        public void setGoodAt(String goodAt) {
            this.goodAt = goodAt;
        }

        public String getDocProfile() {
            return docProfile;
        }

        public void setDocProfile(String docProfile) {
            this.docProfile = docProfile;
        }
    }
}
