/*
 * Response model for the wallet summary: the default card number, WeChat nickname and flag,
 * balance and pay-password flag, on top of ReturnBase, parsed through RallefenParser.
 */
package com.rallefen.hmdoctor.commission.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.math.BigDecimal;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class CommissionManagerBean extends ReturnBase {
    private String defaultCardNo;//银行卡号
    private String nickName;
    /**
     * An int flag; an unset value reads as 0.
     */
    private int wechatFlag;
    /**
     * BigDecimal keeps the balance exact; the getter returns null until the field is set.
     */
    private BigDecimal balanceAmount;
    /**
     * Like wechatFlag, this is an int, and 0 is what an unset field reads as.
     */
    private int hasPayPwd; //是否有支付密码

    public String getDefaultCardNo() {
        return defaultCardNo;
    }

    public void setDefaultCardNo(String defaultCardNo) {
        this.defaultCardNo = defaultCardNo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getWechatFlag() {
        return wechatFlag;
    }

    public void setWechatFlag(int wechatFlag) {
        this.wechatFlag = wechatFlag;
    }

    public BigDecimal getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(BigDecimal balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public int getHasPayPwd() {
        return hasPayPwd;
    }

    public void setHasPayPwd(int hasPayPwd) {
        this.hasPayPwd = hasPayPwd;
    }
}
