/*
 * Extends ReturnBase with a BigDecimal balance and a pwdStatus string, both plain properties with
 * no checks, so either stays null until its setter runs.
 */
package com.rallefen.hmdoctor.commission.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;

import java.math.BigDecimal;

public class WalletBalanceBean extends ReturnBase {

    /**
     * BigDecimal keeps the balance as an exact decimal, avoiding float rounding of money values.
     */
    private BigDecimal balance;

    private String pwdStatus;

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public String getPwdStatus() {
        return pwdStatus;
    }

    public void setPwdStatus(String pwdStatus) {
        this.pwdStatus = pwdStatus;
    }
}
