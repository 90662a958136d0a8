/*
 * Mutable commission list row with public fields. It inherits the item or section markers from
 * CommissionSelection, and CommissionBeanDateChange fills day, month and time from createTime.
 */
package com.rallefen.hmdoctor.commission.bean;

import java.math.BigDecimal;

public class CommissionBean extends CommissionSelection {

    public int progressId;
    public String walletDetailId;
    public BigDecimal recargeAmount;
    public String createTime;

    public String reType;
    public String reTypeName;
    public String reDesc;
    public String day;
    public String month;
    public String time;
    public String progressName;

}
