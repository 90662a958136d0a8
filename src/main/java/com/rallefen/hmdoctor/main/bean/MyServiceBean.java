/*
 * Parsed response for the service station with int flag and hasPayPwd, String serviceDays and
 * serviceTimes, and three BigDecimal amounts. The BigDecimal getters substitute BigDecimal.ZERO
 * for null, so a missing amount reads as zero instead of causing a NullPointerException in
 * arithmetic. RallefenParser fills it via xUtils.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.math.BigDecimal;

import org.xutils.http.annotation.HttpResponse;

/**
 * 我的服务站
 */
@HttpResponse(parser = RallefenParser.class)
public class MyServiceBean extends ReturnBase {

    /**
     * flag and hasPayPwd default to 0 when never set; the String fields have no fallback and stay
     * null.
     */
    private int flag;
    private int hasPayPwd;
    private String serviceDays;
    private String serviceTimes;
    private BigDecimal walletBalance;
    private BigDecimal commissionMonth;
    private BigDecimal commissionTotal;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getHasPayPwd() {
        return hasPayPwd;
    }

    public void setHasPayPwd(int hasPayPwd) {
        this.hasPayPwd = hasPayPwd;
    }

    public String getServiceDays() {
        return serviceDays;
    }

    public void setServiceDays(String serviceDays) {
        this.serviceDays = serviceDays;
    }

    public String getServiceTimes() {
        return serviceTimes;
    }

    public void setServiceTimes(String serviceTimes) {
        this.serviceTimes = serviceTimes;
    }

    public BigDecimal getWalletBalance() {
        // Example: after setWalletBalance(null), this returns BigDecimal.ZERO, whose toString is
        // "0" with scale 0, not "0.00".
        return walletBalance == null ? BigDecimal.ZERO : walletBalance;
    }

    /**
     * The setter stores null as given; only the getter applies the fallback.
     */
    public void setWalletBalance(BigDecimal walletBalance) {
        this.walletBalance = walletBalance;
    }


    public BigDecimal getCommissionMonth() {
        return commissionMonth == null ? BigDecimal.ZERO : commissionMonth;
    }

    public void setCommissionMonth(BigDecimal commissionMonth) {
        this.commissionMonth = commissionMonth;
    }

    public BigDecimal getCommissionTotal() {
        return commissionTotal == null ? BigDecimal.ZERO : commissionTotal;
    }

    public void setCommissionTotal(BigDecimal commissionTotal) {
        this.commissionTotal = commissionTotal;
    }
}
