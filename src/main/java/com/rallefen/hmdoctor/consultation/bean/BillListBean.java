package com.rallefen.hmdoctor.consultation.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 会诊详情获取账单列表
 */
@HttpResponse(parser = RallefenParser.class)
public class BillListBean extends ReturnBase {

    /**
     * Records come from the response through RallefenParser. The list is null if the response leaves
     * it out, and may be empty when the consultation has no bills.
     */
    private List<ConsultChargeItem> records;

    public List<ConsultChargeItem> getRecords() {
        return records;
    }

    public void setRecords(List<ConsultChargeItem> records) {
        this.records = records;
    }
}
