package com.rallefen.hmdoctor.commission.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * One page of wallet records with the totals of income (totalIn) and withdrawals (totalOut) and
 * the number of matching records (totalCount). Amounts may be null.
 */
@HttpResponse(parser = RallefenParser.class)
public class CommissionDetailBean extends ReturnBase {
    private ArrayList<CommissionBean> recs;
    private BigDecimal totalIn;
    private BigDecimal totalOut;
    private int totalCount;

    public ArrayList<CommissionBean> getRecs() {
        return recs;
    }

    public void setRecs(ArrayList<CommissionBean> recs) {
        this.recs = recs;
    }

    public BigDecimal getTotalIn() {
        return totalIn;
    }

    public void setTotalIn(BigDecimal totalIn) {
        this.totalIn = totalIn;
    }

    public BigDecimal getTotalOut() {
        return totalOut;
    }

    public void setTotalOut(BigDecimal totalOut) {
        this.totalOut = totalOut;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
