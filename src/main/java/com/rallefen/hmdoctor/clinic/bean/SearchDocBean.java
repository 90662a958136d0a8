/*
 * One page of an expert search. The annotated parser fills the inherited envelope and the DocItem
 * list in datas. Each DocItem holds a doctor's id, a file id and the text for one result row, all
 * as plain strings with no checks. The class keeps no paging state, so the page number and the end
 * of the list are the caller's concern.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * Experts found by queryFamousDoctors, one page in datas.
 */
@HttpResponse(parser = RallefenParser.class)
public class SearchDocBean extends ReturnBase {
    /**
     * Null until set, so a missing list and an empty page are two different cases for the caller.
     */
    private ArrayList<DocItem> datas;

    public ArrayList<DocItem> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<DocItem> datas) {
        this.datas = datas;
    }

    /**
     * Shares most fields with DoctorDetailBean.DocBean, but adds doctorId and lacks sex and
     * docProfile. The two are separate types.
     */
    public static class DocItem {
        private String doctorId;
        private String doctorName;
        private String fileId;
        private String titleName;
        private String orgName;
        private String deptName;
        private String goodAt;

        public String getDoctorId() {
            return doctorId;
        }

        public void setDoctorId(String doctorId) {
            this.doctorId = doctorId;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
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
    }
}
