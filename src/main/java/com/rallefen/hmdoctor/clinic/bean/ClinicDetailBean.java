/*
 * Response type for the clinic-detail request: RallefenParser builds it, and besides the
 * ReturnBase fields it holds one ClinicRecord.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 坐诊详情
 *
 */
@HttpResponse(parser = RallefenParser.class)
public class ClinicDetailBean extends ReturnBase {

    private ClinicRecord record;

    public ClinicRecord getRecord() {
        return record;
    }

    public void setRecord(ClinicRecord record) {
        this.record = record;
    }
}
