/*
 * Holds the parsed result of a service-fee list request. RallefenParser fills a ChooseServiceBean,
 * and its recs list carries one RecsBean per selectable fee row, each with its service type, fee
 * and price. The isChecked and num fields of each row are plain mutable state that callers change
 * through setChecked and setNum.
 */
package com.rallefen.hmdoctor.hospital.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.math.BigDecimal;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Response read by RallefenParser; recs holds the service fee rows the user can pick from.
 */
@HttpResponse(parser = RallefenParser.class)
public class ChooseServiceBean extends ReturnBase{

    /**
     * Stays null until the parser or setRecs assigns it. getRecs returns this same list object, so
     * edits to the returned list change this bean.
     */
    private List<RecsBean> recs;

    public List<RecsBean> getRecs() {
        return recs;
    }

    public void setRecs(List<RecsBean> recs) {
        this.recs = recs;
    }

    public static class RecsBean {
        private int inhosServicetypeId;
        private String inhosServicetypeName;
        private int feeId;
        private String feeName;
        /**
         * BigDecimal holds the price as an exact decimal value rather than as a binary
         * floating-point one.
         */
        private BigDecimal price;
        private boolean isChecked;
        /**
         * Starts at 1 for every newly constructed row, so a count that is never set reads as 1,
         * not 0.
         */
        private int num=1;

        public int getInhosServicetypeId() {
            return inhosServicetypeId;
        }

        public void setInhosServicetypeId(int inhosServicetypeId) {
            this.inhosServicetypeId = inhosServicetypeId;
        }

        public BigDecimal getPrice() {
            return price;
        }

        public void setPrice(BigDecimal price) {
            this.price = price;
        }

        public String getFeeName() {
            return feeName;
        }

        public void setFeeName(String feeName) {
            this.feeName = feeName;
        }

        public String getInhosServicetypeName() {
            return inhosServicetypeName;
        }

        public void setInhosServicetypeName(String inhosServicetypeName) {
            this.inhosServicetypeName = inhosServicetypeName;
        }

        public int getFeeId() {
            return feeId;
        }

        public void setFeeId(int feeId) {
            this.feeId = feeId;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
