package com.rallefen.hmdoctor.expertvisit.bean;

/**
 * 西药品信息查询回参实体
 */
public class PresWDrugSearchItem {
    public String drugId;  //药品ID
    public String drugName;  //药品名称
    /**
     * medrouteId is an int that reads 0 when absent. PresWDrugItem keeps the same field as a
     * String.
     */
    public int medrouteId;  //给药途径
    public String production;  //生产厂商
    public String spec;  //规格
}
