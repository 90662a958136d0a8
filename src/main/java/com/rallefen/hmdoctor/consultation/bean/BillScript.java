/*
 * Holds one bill line as plain properties. The price is a BigDecimal so decimal amounts stay
 * exact, and an unset quantity reads as 0. It is Serializable because ConsultChargeItem, itself
 * Serializable, holds a list of these.
 */
package com.rallefen.hmdoctor.consultation.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One charged item of a bill: name, unit price and quantity.
 */
public class BillScript implements Serializable {
    private String goodName;// 收费项目
    private BigDecimal price;// 单价
    private int quantity;// 数量

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
