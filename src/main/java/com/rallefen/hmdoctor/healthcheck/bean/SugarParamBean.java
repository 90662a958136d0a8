/*
 * Holds one blood-glucose time slot's allowed range and normal range as four BigDecimal bounds.
 */
package com.rallefen.hmdoctor.healthcheck.bean;

import java.math.BigDecimal;

/**
 * 血糖参数：一个时段类别的取值范围与正常范围（本地字典 T_HA_DIC_TIME_INTERVAL_TYPE）
 */
public class SugarParamBean {

    /**
     * Nothing here checks that min is at most max or that the normal bounds fall inside the
     * allowed ones; all four stay null until set.
     */
    private BigDecimal minValue;
    private BigDecimal maxValue;
    /**
     * Compare these with compareTo, because BigDecimal.equals also compares scale: 5.0 and 5.00
     * are not equal.
     */
    private BigDecimal minNormalValue;
    private BigDecimal maxNormalValue;

    public BigDecimal getMinValue() {
        return minValue;
    }

    public void setMinValue(BigDecimal minValue) {
        this.minValue = minValue;
    }

    public BigDecimal getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(BigDecimal maxValue) {
        this.maxValue = maxValue;
    }

    public BigDecimal getMinNormalValue() {
        return minNormalValue;
    }

    public void setMinNormalValue(BigDecimal minNormalValue) {
        this.minNormalValue = minNormalValue;
    }

    public BigDecimal getMaxNormalValue() {
        return maxNormalValue;
    }

    public void setMaxNormalValue(BigDecimal maxNormalValue) {
        this.maxNormalValue = maxNormalValue;
    }
}
