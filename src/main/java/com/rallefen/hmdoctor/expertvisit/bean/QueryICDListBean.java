/*
 * Carries a list of diagnosis entries, each holding only an icd10Id and a sickName, as the parsed
 * body of a response.
 */
package com.rallefen.hmdoctor.expertvisit.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.io.Serializable;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Response parsed by RallefenParser; diagnosis stays null if the response never sets it.
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryICDListBean extends ReturnBase {

    /**
     * The getter hands back this list itself, so a caller that changes it changes the bean.
     */
    private List<DiagnosisBean> diagnosis;

    public List<DiagnosisBean> getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(List<DiagnosisBean> diagnosis) {
        this.diagnosis = diagnosis;
    }

    /**
     * Implements Serializable so a single entry, made of two Strings, can be written with Java
     * serialization, for example as an Intent extra; no serialVersionUID is declared, so the
     * default computed one is used.
     */
    public static class DiagnosisBean implements Serializable {

        private String icd10Id;
        private String sickName;

        public String getIcd10Id() {
            return icd10Id;
        }

        public void setIcd10Id(String icd10Id) {
            this.icd10Id = icd10Id;
        }

        public String getSickName() {
            return sickName;
        }

        public void setSickName(String sickName) {
            this.sickName = sickName;
        }
    }
}
