package com.rallefen.hmdoctor.consultation.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One consultation material (资料) and its files, shown page by page in GalleryActivity.
 */
public class ConsultDataBean implements Serializable {
    private List<ConsultDatas> files;// 文件

    public List<ConsultDatas> getFiles() {
        return files;
    }

    public void setFiles(List<ConsultDatas> files) {
        this.files = files;
    }
}
