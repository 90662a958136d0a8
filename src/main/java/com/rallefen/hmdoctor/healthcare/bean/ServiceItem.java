/*
 * Holds one chargeable service: its fee id, name, spec, unit and unit id, a BigDecimal unit price
 * and a locally chosen quantity. Every field type is Serializable, so the whole item can be
 * carried in an Intent extra.
 */
package com.rallefen.hmdoctor.healthcare.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 服务费项：queryTdFees 返回的一条收费项目，选中后带着数量提交到 saveTdAddFees。
 * Passed between screens as a Serializable extra ("extra.serviceitem").
 */
public class ServiceItem implements Serializable {
    private int feeId;// 费项ID
    private String feeName;// 费项名称
    private String spec;// 规格
    private String unit;// 单位
    private String unitId;// 单位ID
    /**
     * BigDecimal keeps the unit price exact; it is null until set, so multiplying it by num needs
     * a null check.
     */
    private BigDecimal realPrice;// 单价
    /**
     * 数量（本地选择），新选中的项目从 1 开始；减少按钮不会低于 1。
     */
    private int num = 1;

    public int getFeeId() {
        return feeId;
    }

    public void setFeeId(int feeId) {
        this.feeId = feeId;
    }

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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public BigDecimal getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(BigDecimal realPrice) {
        this.realPrice = realPrice;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        // Stores the value as given; no lower bound is applied here.
        this.num = num;
    }
}
