package com.rallefen.hmdoctor.picturevideoviewer.bean;

import java.io.Serializable;

/**
 * One picture or video of the viewer. A server file is named by fileId (filePath empty), a local
 * one by filePath. fileType 1 is a picture, any other value a video; isBr 1 marks a file the
 * doctor may delete (materialId names it on the server).
 */
public class PicOrVideoItemBean implements Serializable {
    public String fileId;
    public String filePath;
    public int isBr;
    public int fileType;
    public int fileLength;
    public String materialId;
    public String time;
    public String title1;
    public String title2;
    private String mscUniqueId;

    public String getFileId() {
        return fileId;
    }

    public int getFileType() {
        return fileType;
    }

    public String getMscUniqueId() {
        return mscUniqueId;
    }

    public void setMscUniqueId(String mscUniqueId) {
        this.mscUniqueId = mscUniqueId;
    }
}
