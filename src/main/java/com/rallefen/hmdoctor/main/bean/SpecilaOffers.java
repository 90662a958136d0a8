/*
 * Holds a promotion returned by the offer queries: its id, its name, and its discount amount. It
 * is Serializable, so it can travel in an Intent or Bundle.
 */
package com.rallefen.hmdoctor.main.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 优惠活动 (querySpecialOffers.specilaOffers[i], queryPayCouponNew.specialOffer).
 * price is the discount amount of the promotion.
 */
public class SpecilaOffers implements Serializable {

    private String promotionId;
    private String promotionName;
    /**
     * BigDecimal keeps the discount exact; for example, 0.1 plus 0.2 stays 0.3, which double
     * arithmetic would not give.
     */
    private BigDecimal price;

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
