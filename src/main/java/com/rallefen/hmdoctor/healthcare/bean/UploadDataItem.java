/*
 * Plain mutable holder of three strings: a type code, its paired name and a file id. It has
 * getters and setters but no checks, so each field may be null.
 */
package com.rallefen.hmdoctor.healthcare.bean;

public class UploadDataItem {
    private String rereqType;
    private String rereqTypeNa;
    private String fileId;

    public String getRereqType() {
        return rereqType;
    }

    public void setRereqType(String rereqType) {
        this.rereqType = rereqType;
    }

    public String getRereqTypeNa() {
        return rereqTypeNa;
    }

    public void setRereqTypeNa(String rereqTypeNa) {
        this.rereqTypeNa = rereqTypeNa;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
