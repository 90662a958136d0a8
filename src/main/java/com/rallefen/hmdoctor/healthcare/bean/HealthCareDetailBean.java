/*
 * Response parsed by RallefenParser that holds a single HealthCareDetailItem; the field appointRec
 * is read and written through getAppoint and setAppoint, and it stays null until it is set.
 */
package com.rallefen.hmdoctor.healthcare.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class HealthCareDetailBean extends ReturnBase {
    private HealthCareDetailItem appointRec;

    public HealthCareDetailItem getAppoint() {
        return appointRec;
    }

    public void setAppoint(HealthCareDetailItem appoint) {
        this.appointRec = appoint;
    }
}
