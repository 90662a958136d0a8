package com.rallefen.hmdoctor.commission.bean;

import java.io.Serializable;

/**
 * One bound bank card of the doctor. Serializable because it is passed between screens as an
 * intent extra ("extra.bankcarditem"). isDefault is 1 for the default card.
 */
public class BankCardManagerItem implements Serializable {
    private String bankInfoId;
    private String bankName;
    private String cardNo;
    private int isDefault;

    public String getBankInfoId() {
        return bankInfoId;
    }

    public void setBankInfoId(String bankInfoId) {
        this.bankInfoId = bankInfoId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
