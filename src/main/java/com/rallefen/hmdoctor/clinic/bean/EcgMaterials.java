/*
 * Extends ReturnBase with a list of EcgMaterialsBean entries; each entry keeps a file id, a
 * material id and an upload time as plain Strings with no parsing.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * xUtils builds this response with RallefenParser. ecgMaterials is null when never set.
 */
@HttpResponse(parser = RallefenParser.class)
public class EcgMaterials extends ReturnBase {
    private List<EcgMaterialsBean> ecgMaterials;

    public List<EcgMaterialsBean> getEcgMaterials() {
        return ecgMaterials;
    }

    /**
     * The setter keeps the caller's list object itself, so later changes to that list show through
     * getEcgMaterials.
     */
    public void setEcgMaterials(List<EcgMaterialsBean> ecgMaterials) {
        this.ecgMaterials = ecgMaterials;
    }

    public static class EcgMaterialsBean {
        private String fileId;
        private String materialId;
        /**
         * uploadTime is a String, so a caller that orders entries by time must parse it first.
         */
        private String uploadTime;

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getMaterialId() {
            return materialId;
        }

        public void setMaterialId(String materialId) {
            this.materialId = materialId;
        }

        public String getUploadTime() {
            return uploadTime;
        }

        public void setUploadTime(String uploadTime) {
            this.uploadTime = uploadTime;
        }
    }
}
