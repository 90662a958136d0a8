package com.rallefen.hmdoctor.expertvisit.bean;

public class PresWDrugAddItem {
    public String basicUnitId;  //基本单位ID
    public String basicUnitName;  //基本单位名称
    public String drugId;  //药品ID
    public String drugName;  //药品名称
    /**
     * Codes 2 and 3 are swapped relative to preskindId below: drugTypeId 2 is Chinese patent
     * medicine, while preskindId 2 is herbal.
     */
    public String drugTypeId;  //药品类型ID：1西药;2中成药;3中草药(不区分大小写)
    public String drugTypeName;  //药品类型名称
    public String indica;  //适应症
    public String instruction;  //说明
    /**
     * Only codes 1, 4 and 5 are listed; 2 and 3 have no meaning here.
     */
    public String paykindId;  //支付方式ID：1自费;4刷卡;5报销(不区分大小写)
    public String paykindName; //支付方式名称
    public String preskindId;  //处方种类ID：1西药;2中草药;3中成药(不区分大小写)
    public String preskindName;  //处方种类名称
    public String price;  //价格
    public String production;  //厂商
    public String saleUnitId;  //出售单位ID
    public String saleUnitName;  //出售单位名称
    public String saleUnitNum;  //出售单位转换
    public String spec;  //规格

}
