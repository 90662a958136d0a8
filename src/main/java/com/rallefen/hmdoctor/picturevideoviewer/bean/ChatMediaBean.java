/*
 * Holds a media list returned by a server call. The HttpResponse annotation makes xUtils parse the
 * body with RallefenParser into this class, and the inherited ReturnBase fields carry the call's
 * status and error message.
 */
package com.rallefen.hmdoctor.picturevideoviewer.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * Response body read through RallefenParser. chatMediaList is null until it is set, so check it
 * before iterating.
 */
@HttpResponse(parser = RallefenParser.class)
public class ChatMediaBean extends ReturnBase {


    private ArrayList<ChatMedia> chatMediaList;

    public ArrayList<ChatMedia> getChatMediaList() {
        return chatMediaList;
    }

    public void setChatMediaList(ArrayList<ChatMedia> chatMediaList) {
        this.chatMediaList = chatMediaList;
    }

    /**
     * One media entry with a file id, a numeric file type, an mscUniqueId and a videoTime. When a
     * value is never set, the ints stay 0 and the strings stay null, so readers must handle those
     * defaults.
     */
    public static class ChatMedia {
        private String fileId;
        private int fileType;
        private String mscUniqueId;
        private int videoTime;

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public int getFileType() {
            return fileType;
        }

        public void setFileType(int fileType) {
            this.fileType = fileType;
        }

        public String getMscUniqueId() {
            return mscUniqueId;
        }

        public void setMscUniqueId(String mscUniqueId) {
            this.mscUniqueId = mscUniqueId;
        }

        public int getVideoTime() {
            return videoTime;
        }

        public void setVideoTime(int videoTime) {
            this.videoTime = videoTime;
        }

    }
}
