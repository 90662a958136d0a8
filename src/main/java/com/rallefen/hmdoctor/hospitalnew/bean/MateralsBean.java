/*
 * A three-level tree of stay materials. Each MateralsBean is a top-level type with an id, a name
 * and a list of XlListBean. Each XlListBean is a subtype with its own list of ZlListBean, and each
 * ZlListBean describes one file. InHosDetailBean holds a list of these, so the files are reached
 * through three nested loops. For example, 2 top types with 3 subtypes each and 4 files per
 * subtype give 24 ZlListBean leaves.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import java.util.List;

/**
 * None of the three classes is Serializable, so this tree can't be passed in a Bundle as a
 * Serializable value.
 */
public class MateralsBean {

    private int bigMaterialTypeId;
    private String bigMaterialTypeName;
    /**
     * Each list level starts null, so guard every level; a missing xlList or zlList would throw a
     * NullPointerException in a plain for-each.
     */
    private List<XlListBean> xlList;

    public int getBigMaterialTypeId() {
        return bigMaterialTypeId;
    }

    public void setBigMaterialTypeId(int bigMaterialTypeId) {
        this.bigMaterialTypeId = bigMaterialTypeId;
    }

    public String getBigMaterialTypeName() {
        return bigMaterialTypeName;
    }

    public void setBigMaterialTypeName(String bigMaterialTypeName) {
        this.bigMaterialTypeName = bigMaterialTypeName;
    }

    public List<XlListBean> getXlList() {
        return xlList;
    }

    public void setXlList(List<XlListBean> xlList) {
        this.xlList = xlList;
    }

    public static class XlListBean {

        private int materialTypeId;
        private String materialTypeName;
        private List<ZlListBean> zlList;

        public int getMaterialTypeId() {
            return materialTypeId;
        }

        public void setMaterialTypeId(int materialTypeId) {
            this.materialTypeId = materialTypeId;
        }

        public String getMaterialTypeName() {
            return materialTypeName;
        }

        public void setMaterialTypeName(String materialTypeName) {
            this.materialTypeName = materialTypeName;
        }

        public List<ZlListBean> getZlList() {
            return zlList;
        }

        public void setZlList(List<ZlListBean> zlList) {
            this.zlList = zlList;
        }

        public static class ZlListBean {

            private int fileType;
            /**
             * An int, so lengths above 2147483647 can't be held here.
             */
            private int fileLength;
            private String fileId;
            private String materialDate;
            private String materialId;
            private int isBr;

            public int getFileType() {
                return fileType;
            }

            public void setFileType(int fileType) {
                this.fileType = fileType;
            }

            public int getFileLength() {
                return fileLength;
            }

            public void setFileLength(int fileLength) {
                this.fileLength = fileLength;
            }

            public String getMaterialDate() {
                return materialDate;
            }

            public void setMaterialDate(String materialDate) {
                this.materialDate = materialDate;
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

            public int getIsBr() {
                return isBr;
            }

            public void setIsBr(int isBr) {
                this.isBr = isBr;
            }
        }
    }
}
