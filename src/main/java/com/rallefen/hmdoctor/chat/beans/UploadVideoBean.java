/*
 * Response of the file upload, parsed by RallefenParser: a list of uploaded files, each with an id
 * and a name.
 */
package com.rallefen.hmdoctor.chat.beans;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * uploadFiles 的返回：files[{fileId, fileName}]，fileId 之后由 downloadFile 取回
 */
@HttpResponse(parser = RallefenParser.class)
public class UploadVideoBean extends ReturnBase {

    /**
     * Starts as an empty list, so getFiles returns null only after setFiles(null).
     */
    private List<FilesBean> files = new ArrayList<>();

    public List<FilesBean> getFiles() {
        return files;
    }

    public void setFiles(List<FilesBean> files) {
        this.files = files;
    }

    /**
     * One uploaded file as named by the server.
     */
    public static class FilesBean {
        private String fileId;
        private String fileName;

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }
}
