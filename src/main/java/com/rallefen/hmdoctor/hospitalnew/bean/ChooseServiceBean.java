/*
 * Holds the list of fee items in a service response, filled by xUtils through RallefenParser. Each
 * RecsBean carries one fee plus a checked flag and a quantity, which start at false and 1 and can
 * be changed through setters.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.math.BigDecimal;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by RallefenParser. recs stays null if the response does not set it.
 */
@HttpResponse(parser = RallefenParser.class)
public class ChooseServiceBean extends ReturnBase {
    private List<RecsBean> recs;

    public static class RecsBean {
        private int inhosServicetypeId;
        private int feeId;
        /**
         * BigDecimal keeps prices exact, so 0.10 plus 0.20 gives 0.30 rather than the
         * 0.30000000000000004 a double sum gives. Multiply by BigDecimal.valueOf(num) to keep
         * totals exact.
         */
        private BigDecimal price;
        private String feeName;
        private String inhosServicetypeName;
        /**
         * The accessors are named isChecked and setChecked, so bean-style tools see this as the
         * property checked.
         */
        private boolean isChecked;
        /**
         * Starts at 1, so an item never given a quantity still counts once.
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

    public List<RecsBean> getRecs() {
        return recs;
    }

    public void setRecs(List<RecsBean> recs) {
        this.recs = recs;
    }
}
