/*
 * Carries a response's list of ECG material entries. Each entry has a file id, material id and
 * upload time as strings, plus an isSelect flag that a screen can toggle through setSelect to mark
 * the entries picked.
 */
package com.rallefen.hmdoctor.expertvisit.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by RallefenParser into the ReturnBase fields plus the ecgMaterials list, which is null when
 * absent.
 */
@HttpResponse(parser = RallefenParser.class)
public class DataEcgMaterials extends ReturnBase {

    private ArrayList<EcgMaterialsBean> ecgMaterials;

    /**
     * Returns the stored list reference, not a copy.
     */
    public ArrayList<EcgMaterialsBean> getEcgMaterials() {
        return ecgMaterials;
    }

    public void setEcgMaterials(ArrayList<EcgMaterialsBean> ecgMaterials) {
        this.ecgMaterials = ecgMaterials;
    }

    /**
     * The class is static nested, so instances can be created without an outer DataEcgMaterials.
     */
    public static class EcgMaterialsBean {
        private String fileId;
        private String materialId;
        private String uploadTime;
        /**
         * Starts false for every new entry. Its boolean getter and setter are named isSelect and
         * setSelect.
         */
        private boolean isSelect;

        public EcgMaterialsBean(){
            this.isSelect = false;
        }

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

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }
}
