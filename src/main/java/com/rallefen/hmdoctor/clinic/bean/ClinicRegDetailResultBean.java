package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * xUtils builds this response with RallefenParser. rec is null until set.
 */
@HttpResponse(parser = RallefenParser.class)
public class ClinicRegDetailResultBean extends ReturnBase {

    private ClinicRegDetailBean rec;

    public ClinicRegDetailBean getRec() {
        return rec;
    }

    public void setRec(ClinicRegDetailBean rec) {
        this.rec = rec;
    }

}
