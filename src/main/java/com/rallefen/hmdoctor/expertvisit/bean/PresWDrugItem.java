/*
 * Holds one drug line of a prescription; every field is a String except saleUnitNum and treate,
 * which are doubles that read 0.0 when never set. It is Serializable, so it can be stored in
 * PresWDrugBeans and serialized with it.
 */
package com.rallefen.hmdoctor.expertvisit.bean;

import java.io.Serializable;

/**
 * 西药处方回参实体
 */
public class PresWDrugItem implements Serializable {
    public String basicUnit;  // 基本单位
    public String basicUnitId;  // 基本单位ID
    public String days;  // 天数
    public String drugId;  // 药品ID
    public String drugName;  // 药品名称
    public String firstNum;  // 首次用量
    public String medrouteId;  // 用药途径ID
    public String medrouteName;  // 用药途径名称
    public String production;  // 厂商
    public String quanlity;  // 总量
    public double saleUnitNum;  // 出售单位转换
    public String spec;  // 规格
    public double treate;  // 疗程
    public String treateRateId;  // 嘱托ID
    public String treateRateName;  // 嘱托名称
    public String unitId;  // 使用单位ID
    public String unitName;  // 使用单位名称
    public String unitNum;  // 每次剂量

    /**
     * Lists all 18 fields in a fixed order of its own: Strings are wrapped in single quotes and
     * the two doubles are not, and a null String prints as 'null'. For example, drugId "12",
     * drugName null and treate 3.0 give PresWDrugItem{drugId='12', drugName='null', ...,
     * treate=3.0, ...}.
     */
    @Override
    public String toString() {
        return "PresWDrugItem{" +
                "drugId='" + drugId + '\'' +
                ", drugName='" + drugName + '\'' +
                ", medrouteId='" + medrouteId + '\'' +
                ", medrouteName='" + medrouteName + '\'' +
                ", unitNum='" + unitNum + '\'' +
                ", quanlity='" + quanlity + '\'' +
                ", days='" + days + '\'' +
                ", treateRateId='" + treateRateId + '\'' +
                ", treateRateName='" + treateRateName + '\'' +
                ", treate=" + treate +
                ", unitId='" + unitId + '\'' +
                ", unitName='" + unitName + '\'' +
                ", basicUnitId='" + basicUnitId + '\'' +
                ", basicUnit='" + basicUnit + '\'' +
                ", firstNum='" + firstNum + '\'' +
                ", spec='" + spec + '\'' +
                ", production='" + production + '\'' +
                ", saleUnitNum=" + saleUnitNum +
                '}';
    }
}
