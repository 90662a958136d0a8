/*
 * Response listing a record's imaging studies. The annotated parser fills the inherited envelope,
 * the shared viewer address viewUrl and the list medvideoList. The two fields work as a pair: one
 * viewUrl serves every study, while each MedvideoBean supplies the identifiers that pick out one
 * study.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * Imaging (DICOM) studies of a record: the studies in medvideoList and, in viewUrl, the viewer page
 * a study is opened in (viewUrl?patientID=..&studyUID=..).
 */
@HttpResponse(parser = RallefenParser.class)
public class MedVideoListBean extends ReturnBase {
    private String viewUrl;
    /**
     * Declared as ArrayList rather than List. It is null until set, and no empty default exists.
     */
    private ArrayList<MedvideoBean> medvideoList;

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    public ArrayList<MedvideoBean> getMedvideoList() {
        return medvideoList;
    }

    public void setMedvideoList(ArrayList<MedvideoBean> medvideoList) {
        this.medvideoList = medvideoList;
    }

    /**
     * One imaging study. Every value is kept as the text that was set, the date, time and series
     * count included, with no parsing.
     */
    public static class MedvideoBean {
        private String patientId;
        /**
         * Goes into the studyUID parameter of the viewer address, so the field name (studyUid) and
         * the parameter name differ in case.
         */
        private String studyUid;
        private String modality;
        private String studyDesc;
        /**
         * The date and the time are separate strings, and joining or formatting them is up to the
         * caller.
         */
        private String studyDate;
        private String studyTime;
        /**
         * A String, so counting with it needs parsing first, and a non-numeric value would fail at
         * that point.
         */
        private String seriesCount;

        public String getPatientId() {
            return patientId;
        }

        public void setPatientId(String patientId) {
            this.patientId = patientId;
        }

        public String getStudyUid() {
            return studyUid;
        }

        public void setStudyUid(String studyUid) {
            this.studyUid = studyUid;
        }

        public String getModality() {
            return modality;
        }

        public void setModality(String modality) {
            this.modality = modality;
        }

        public String getStudyDesc() {
            return studyDesc;
        }

        public void setStudyDesc(String studyDesc) {
            this.studyDesc = studyDesc;
        }

        public String getStudyDate() {
            return studyDate;
        }

        public void setStudyDate(String studyDate) {
            this.studyDate = studyDate;
        }

        public String getStudyTime() {
            return studyTime;
        }

        public void setStudyTime(String studyTime) {
            this.studyTime = studyTime;
        }

        public String getSeriesCount() {
            return seriesCount;
        }

        public void setSeriesCount(String seriesCount) {
            this.seriesCount = seriesCount;
        }
    }
}
