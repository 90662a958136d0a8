/*
 * Response model for the withdrawal form. It holds the total, withdrawable and unavailable
 * amounts, the default bank card, the minimum amount and WeChat binding details, on top of
 * ReturnBase, parsed through RallefenParser. All members are plain getters and setters.
 */
package com.rallefen.hmdoctor.commission.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.math.BigDecimal;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class TakeMoneyApplyBean extends ReturnBase {
    /**
     * The three amounts arrive independently; this bean neither computes nor checks any relation
     * between balance, available and unavailable.
     */
    private BigDecimal balanceAmount;
    private BigDecimal availableAmount;       //可提现余额
    private BigDecimal unAvailableAmount;
    private String bankInfoId;          //默认银行卡ID
    private String defaultBankName;      //默认银行卡名称
    /**
     * The card number as received; no masking or formatting happens here.
     */
    private String defaultCardNo;
    private BigDecimal minAmount;             //最低提现额度
    private String nickName;            //拓展信息，微信呢称
    /**
     * Sent beside nickName for the WeChat binding; it is stored as is.
     */
    private String openId;
    /**
     * An int flag that reads as 0 when never set.
     */
    private int wechatFlag;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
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

    public BigDecimal getAvailableAmount() {
        return availableAmount;
    }

    public void setAvailableAmount(BigDecimal availableAmount) {
        this.availableAmount = availableAmount;
    }

    public String getBankInfoId() {
        return bankInfoId;
    }

    public void setBankInfoId(String bankInfoId) {
        this.bankInfoId = bankInfoId;
    }

    public String getDefaultBankName() {
        return defaultBankName;
    }

    public void setDefaultBankName(String defaultBankName) {
        this.defaultBankName = defaultBankName;
    }

    public String getDefaultCardNo() {
        return defaultCardNo;
    }

    public void setDefaultCardNo(String defaultCardNo) {
        this.defaultCardNo = defaultCardNo;
    }

    /**
     * Returns null when absent, so check for null before calling compareTo against an entered
     * amount.
     */
    public BigDecimal getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(BigDecimal minAmount) {
        this.minAmount = minAmount;
    }

    public BigDecimal getUnAvailableAmount() {
        return unAvailableAmount;
    }

    public void setUnAvailableAmount(BigDecimal unAvailableAmount) {
        this.unAvailableAmount = unAvailableAmount;
    }
}
