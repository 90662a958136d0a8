/*
 * Describes one fee item with two BigDecimal prices and four text fields. RallefenParser can build
 * it as a whole response, and FeeListBean reuses it both for a single fee and for list elements.
 */
package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.math.BigDecimal;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class FeeBean extends ReturnBase {

    private String feeId;
    private String feeName;
    /**
     * Compare prices with compareTo, not equals, because BigDecimal.equals also compares scale.
     * For example, new BigDecimal("9.9") and new BigDecimal("9.90") are not equal, yet compareTo
     * returns 0. Nothing here ties realPrice to refPrice or checks that either is present.
     */
    private BigDecimal realPrice;
    private BigDecimal refPrice;
    private String validStr;
    private String xdNumStr;

    public String getFeeId() {
        return feeId;
    }

    public void setFeeId(String feeId) {
        this.feeId = feeId;
    }

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public BigDecimal getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(BigDecimal realPrice) {
        this.realPrice = realPrice;
    }

    public BigDecimal getRefPrice() {
        return refPrice;
    }

    public void setRefPrice(BigDecimal refPrice) {
        this.refPrice = refPrice;
    }

    public String getValidStr() {
        return validStr;
    }

    public void setValidStr(String validStr) {
        this.validStr = validStr;
    }

    public String getXdNumStr() {
        return xdNumStr;
    }

    public void setXdNumStr(String xdNumStr) {
        this.xdNumStr = xdNumStr;
    }
}
