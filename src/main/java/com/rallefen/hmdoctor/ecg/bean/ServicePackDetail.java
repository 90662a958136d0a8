/*
 * Response bean wrapping a single PkgBean with the fee name, payment labels, two prices, a send
 * time and a send id. The price getters are the only logic: they turn a null price into
 * BigDecimal.ZERO, so code reading prices through them never meets null. Every other field comes
 * back exactly as stored.
 */
package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.math.BigDecimal;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class ServicePackDetail extends ReturnBase {

    /**
     * Null until set; getPkg() has no fallback, so callers must check it before reading prices.
     */
    private PkgBean pkg;

    public PkgBean getPkg() {
        return pkg;
    }

    public void setPkg(PkgBean pkg) {
        this.pkg = pkg;
    }

    public static class PkgBean {

        private String feeName;
        private String payName;
        private String payStatusName;
        private BigDecimal realPrice;
        private BigDecimal refPrice;
        private String sendTime;
        private int sendId;

        public String getFeeName() {
            return feeName;
        }

        public void setFeeName(String feeName) {
            this.feeName = feeName;
        }

        public String getPayName() {
            return payName;
        }

        public void setPayName(String payName) {
            this.payName = payName;
        }

        public String getPayStatusName() {
            return payStatusName;
        }

        public void setPayStatusName(String payStatusName) {
            this.payStatusName = payStatusName;
        }

        public BigDecimal getRealPrice() {
            // A missing price becomes zero. For example, with realPrice unset,
            // getRealPrice().subtract(getRefPrice()) gives 0 minus refPrice instead of a
            // NullPointerException, so a real zero and a missing price look alike.
            return realPrice == null ? BigDecimal.ZERO : realPrice;
        }

        public void setRealPrice(BigDecimal realPrice) {
            this.realPrice = realPrice;
        }

        public BigDecimal getRefPrice() {
            return refPrice == null ? BigDecimal.ZERO : refPrice;
        }

        public void setRefPrice(BigDecimal refPrice) {
            this.refPrice = refPrice;
        }

        public String getSendTime() {
            return sendTime;
        }

        public void setSendTime(String sendTime) {
            this.sendTime = sendTime;
        }

        public int getSendId() {
            return sendId;
        }

        public void setSendId(int sendId) {
            this.sendId = sendId;
        }
    }
}
