/*
 * Adds a BigDecimal ms and two strings, ic and ip, to ReturnBase as plain get/set properties.
 * Nothing is validated, so any of them may be null until its setter runs.
 */
package com.rallefen.hmdoctor.commission.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;

import java.math.BigDecimal;

public class MessageBean extends ReturnBase {
    private BigDecimal ms;
    private String ic;
    private String ip;

    public BigDecimal getMs() {
        return ms;
    }

    public void setMs(BigDecimal ms) {
        this.ms = ms;
    }

    public String getIc() {
        return ic;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
