/*
 * Models the reply to a guidance-library query: the ReturnBase status fields, one RecoLibrary
 * entry, and that entry's ArrayList of FileList files. Nothing here computes a value; data flows
 * in through setters and out through getters, so every field is null, 0 or false until set.
 */
package com.rallefen.hmdoctor.reguidlib.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * Response of queryRecoLibraryUrl, parsed by RallefenParser: the common ReturnBase fields plus one
 * guidance library entry with its files.
 */
@HttpResponse(parser = RallefenParser.class)
public class RecoLibraryBean extends ReturnBase {
    /**
     * Null until set, for example when a reply carries no entry, so callers must check it before
     * reading the entry's fields.
     */
    private RecoLibrary recoLibrary;

    public RecoLibrary getRecoLibrary() {
        return recoLibrary;
    }

    public void setRecoLibrary(RecoLibrary recoLibrary) {
        this.recoLibrary = recoLibrary;
    }

    /**
     * One guidance library entry. It is passed between screens as "result.item", so it is
     * Serializable together with its files.
     */
    public static class RecoLibrary implements Serializable {
        private String libraryId;
        private String recoTitle;
        private String recoComment;
        private String doctorId;
        private String doctorName;
        /**
         * The update date is kept as text exactly as received; no date parsing happens here.
         */
        private String updateDate;
        private int deptShareFlag; // 是否共享到科室库（共享：1，不共享：0）
        /**
         * Declared as ArrayList, which is Serializable, so the entry and its files serialize
         * together; the list is null until set.
         */
        private ArrayList<FileList> fileList;

        public String getLibraryId() {
            return libraryId;
        }

        public void setLibraryId(String libraryId) {
            this.libraryId = libraryId;
        }

        public String getRecoTitle() {
            return recoTitle;
        }

        public void setRecoTitle(String recoTitle) {
            this.recoTitle = recoTitle;
        }

        public String getRecoComment() {
            return recoComment;
        }

        public void setRecoComment(String recoComment) {
            this.recoComment = recoComment;
        }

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

        public String getUpdateDate() {
            return updateDate;
        }

        public void setUpdateDate(String updateDate) {
            this.updateDate = updateDate;
        }

        /**
         * Reads 0, meaning not shared, when the flag was never set.
         */
        public int getDeptShareFlag() {
            return deptShareFlag;
        }

        public void setDeptShareFlag(int deptShareFlag) {
            this.deptShareFlag = deptShareFlag;
        }

        /**
         * Returns the stored list, not a copy, so adding or removing files changes the entry
         * itself.
         */
        public ArrayList<FileList> getFileList() {
            return fileList;
        }

        public void setFileList(ArrayList<FileList> fileList) {
            this.fileList = fileList;
        }

        /**
         * One file of an entry. A server file is named by fileId, a file picked on the device by
         * path. fileType 1 is a picture, 4 a video; fileLength is the video length in seconds.
         */
        public static class FileList implements Serializable {
            /**
             * fileId and path both start as null; code that shows a file must pick whichever one
             * is set.
             */
            private String fileId;
            private String path;
            private int fileType;
            /**
             * fileLength is a long that reads 0 until set; for example, 90 stands for a video of 1
             * min 30 s.
             */
            private long fileLength;

            public String getFileId() {
                return fileId;
            }

            public void setFileId(String fileId) {
                this.fileId = fileId;
            }

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public int getFileType() {
                return fileType;
            }

            public void setFileType(int fileType) {
                this.fileType = fileType;
            }

            public long getFileLength() {
                return fileLength;
            }

            public void setFileLength(long fileLength) {
                this.fileLength = fileLength;
            }
        }
    }
}
