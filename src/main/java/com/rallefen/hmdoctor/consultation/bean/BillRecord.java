/*
 * Carries one ConsultChargeItem that RallefenParser decodes from a server reply, beside the status
 * fields inherited from ReturnBase; record stays null if the reply leaves it out.
 */
package com.rallefen.hmdoctor.consultation.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 会诊详情添加账单
 */
@HttpResponse(parser = RallefenParser.class)
public class BillRecord extends ReturnBase {

    private ConsultChargeItem record;

    public ConsultChargeItem getRecord() {
        return record;
    }

    public void setRecord(ConsultChargeItem record) {
        this.record = record;
    }
}
