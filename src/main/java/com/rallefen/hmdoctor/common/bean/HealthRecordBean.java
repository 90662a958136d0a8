/*
 * Response bean that adds one HealthRecord to the ReturnBase fields; getRecord returns whatever
 * was last set, possibly null, without copying it.
 */
package com.rallefen.hmdoctor.common.bean;

import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * RallefenParser converts the response, like the other ReturnBase beans.
 */
@HttpResponse(parser = RallefenParser.class)
public class HealthRecordBean extends ReturnBase {

    private HealthRecord record;

    public HealthRecord getRecord() {
        return record;
    }

    public void setRecord(HealthRecord record) {
        this.record = record;
    }

}
