/*
 * Carries a bill from the payment-coupon query: a description and its charged items, each with a
 * name, a unit price as BigDecimal, and a quantity. Both classes are Serializable, so instances
 * can be put into a Bundle or Intent extra.
 */
package com.rallefen.hmdoctor.main.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 账单 (queryPayCouponNew.bill): a description and one row per charged item.
 */
public class BillItem implements Serializable {

    private String billDesc;
    private List<BillScriptsBean> billScripts;

    public String getBillDesc() {
        return billDesc;
    }

    public void setBillDesc(String billDesc) {
        this.billDesc = billDesc;
    }

    public List<BillScriptsBean> getBillScripts() {
        return billScripts;
    }

    public void setBillScripts(List<BillScriptsBean> billScripts) {
        this.billScripts = billScripts;
    }

    /**
     * 收费项目: name, unit price and quantity.
     */
    public static class BillScriptsBean implements Serializable {
        private String goodName;
        /**
         * BigDecimal avoids binary rounding of amounts such as 0.1.
         */
        private BigDecimal price;
        /**
         * The unit count of the item; as an int, it reads 0 unless it is set.
         */
        private int quanlity;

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

        public int getQuanlity() {
            return quanlity;
        }

        public void setQuanlity(int quanlity) {
            this.quanlity = quanlity;
        }
    }
}
