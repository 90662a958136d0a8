package com.rallefen.hmdoctor.expertvisit.bean;

/**
 * 中成药品信息查询回参实体
 */
public class PresCDrugItem {
    public String drugAlias;  //药品别名
    public String drugId;  //药品ID
    public String drugName;  //药品名称
    public String footnoteId;  //脚注ID
    public String footnoteName;  //脚注名称
    /**
     * The quantity is held as a String, so parse it before doing arithmetic.
     */
    public String unitNum;  //单位数量
}
