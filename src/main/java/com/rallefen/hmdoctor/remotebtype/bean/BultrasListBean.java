/*
 * Response holder that adds three things to the ReturnBase fields: one record, a list of records
 * and a total count, each kept as set.
 */
package com.rallefen.hmdoctor.remotebtype.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Filled by RallefenParser through the xUtils response annotation, on top of the ReturnBase fields.
 */
@HttpResponse(parser = RallefenParser.class)
public class BultrasListBean extends ReturnBase {
    /**
     * The single record and the list are independent fields, and either may be null when not set.
     */
    private BultrasBean bultra;//申请信息
    /**
     * This count is not computed from the list size. It stays 0 if never set, even when bultras
     * has items.
     */
    private int totalCount;
    private List<BultrasBean> bultras;//b超列表

    public BultrasBean getBultra() {
        return bultra;
    }

    public void setBultra(BultrasBean bultra) {
        this.bultra = bultra;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<BultrasBean> getBultras() {
        return bultras;
    }

    public void setBultras(List<BultrasBean> bultras) {
        this.bultras = bultras;
    }
}
