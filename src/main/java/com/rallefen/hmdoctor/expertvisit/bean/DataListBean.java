package com.rallefen.hmdoctor.expertvisit.bean;

import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasBean.ConBeanzlBean;

import java.util.ArrayList;

/**
 * One section of the material list (病历资料 / 影像资料 / 心电资料): a title, its case-record groups or its
 * ECG files, and whether it is expanded. Both lists start empty, so a section without files can be read.
 */
public class DataListBean {
    private String title;
    private boolean expanded;
    private ArrayList<ConBeanzlBean> mList = new ArrayList<>();
    private ArrayList<DataEcgMaterials.EcgMaterialsBean> ecgMaterials = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public ArrayList<ConBeanzlBean> getmList() {
        return mList;
    }

    public void setmList(ArrayList<ConBeanzlBean> mList) {
        this.mList = mList;
    }

    public ArrayList<DataEcgMaterials.EcgMaterialsBean> getEcgMaterials() {
        return ecgMaterials;
    }

    public void setEcgMaterials(ArrayList<DataEcgMaterials.EcgMaterialsBean> ecgMaterials) {
        this.ecgMaterials = ecgMaterials;
    }
}
