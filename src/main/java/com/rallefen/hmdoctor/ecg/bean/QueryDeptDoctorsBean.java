/*
 * Holds one parsed reply of the department-doctor query, filled by the parser named in the xUtils
 * annotation, as a list of DocsBean rows; each row has a doctor id and name plus a checked flag.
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
 * Answer of queryDeptDoctorsUrl: the doctors of a department, used as a filter.
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryDeptDoctorsBean extends ReturnBase {

    /**
     * Declared as ArrayList, which is Serializable, so the whole list of Serializable DocsBean
     * rows can be put into an Intent or Bundle as one extra; it is null until the parser sets it.
     */
    private ArrayList<DocsBean> docs;

    public ArrayList<DocsBean> getDocs() {
        return docs;
    }

    public void setDocs(ArrayList<DocsBean> docs) {
        this.docs = docs;
    }

    /**
     * One doctor; checked is only kept on the client (selection state of the filter).
     */
    public static class DocsBean implements Serializable {

        private String doctorId;
        private String doctorName;
        /**
         * Starts false on every newly parsed row, so a fresh query shows no selection unless the
         * caller copies the earlier flags over.
         */
        private boolean checked;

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

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
