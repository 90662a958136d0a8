/*
 * Holds the parsed response for a doctor's credential records: a top-level checkStatus, docId and
 * failReason plus a list of CertsBean entries, each with its own status, file id and ordering
 * value. @HttpResponse names RallefenParser, so xUtils runs that parser to fill this object. The
 * class itself only stores and returns the values.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 医生证件接口
 */
@HttpResponse(parser = RallefenParser.class)
public class AptitudeBean extends ReturnBase {

    /**
     * Int fields stay 0 when never set, so a 0 status cannot be told apart from a missing one
     * here.
     */
    private int checkStatus;
    private String docId;
    private String failReason;

    /**
     * Null until set. getCerts returns this same list reference, so a caller's changes to the list
     * show up in the bean.
     */
    private List<CertsBean> certs;

    public int getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public List<CertsBean> getCerts() {
        return certs;
    }

    public void setCerts(List<CertsBean> certs) {
        this.certs = certs;
    }

    /**
     * One credential entry; it repeats checkStatus for each entry and keeps checkStatusName beside
     * it as a separate String.
     */
    public static class CertsBean {

        private String checkStatusName;
        private int checkStatus;
        private String fileId;
        private int docqualId;
        private String docqualName;
        /**
         * Stored as received; nothing in this class sorts certs by it.
         */
        private int sortNo;

        public String getCheckStatusName() {
            return checkStatusName;
        }

        public void setCheckStatusName(String checkStatusName) {
            this.checkStatusName = checkStatusName;
        }

        public int getCheckStatus() {
            return checkStatus;
        }

        public void setCheckStatus(int checkStatus) {
            this.checkStatus = checkStatus;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public int getDocqualId() {
            return docqualId;
        }

        public void setDocqualId(int docqualId) {
            this.docqualId = docqualId;
        }

        public String getDocqualName() {
            return docqualName;
        }

        public void setDocqualName(String docqualName) {
            this.docqualName = docqualName;
        }

        public int getSortNo() {
            return sortNo;
        }

        public void setSortNo(int sortNo) {
            this.sortNo = sortNo;
        }
    }
}
