/*
 * Serializable fee entry with an id, a price, a fee name, and the title id and name it applies to.
 * realPrice is a String, as in the sample 1000, so it must be parsed before any arithmetic, and an
 * absent price is null rather than zero.
 */
package com.rallefen.hmdoctor.consultation.bean;

import java.io.Serializable;

public class ExpertFee implements Serializable {
    private String feeId; //1,
    private String realPrice; //1000
    private String feeName; //一次性
    private int titleId;
    private String titleName;


    public String getFeeId() {
        return feeId;
    }

    public void setFeeId(String feeId) {
        this.feeId = feeId;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }
}
