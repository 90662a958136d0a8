package com.rallefen.hmdoctor.consultation.bean;

import java.io.Serializable;

/**
 * One file of a consultation material.
 */
public class ConsultDatas implements Serializable {
    private String fileId;// 文件ID

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
