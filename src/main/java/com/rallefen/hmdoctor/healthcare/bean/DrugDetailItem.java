/*
 * Plain holder for one drug line, read and written only through its getters and setters, with
 * every field a String.
 */
package com.rallefen.hmdoctor.healthcare.bean;

/**
 * 药品明细：querySiDetail 返回的 goods 中的一条（名称、规格、数量、单位）。
 */
public class DrugDetailItem {
    private String feeName;// 药品名称
    private String spec;// 规格
    /**
     * The quantity is text, not a number, so any total needs parsing first.
     */
    private String quanlity;// 数量
    private String unit;// 单位

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getQuanlity() {
        return quanlity;
    }

    public void setQuanlity(String quanlity) {
        this.quanlity = quanlity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
