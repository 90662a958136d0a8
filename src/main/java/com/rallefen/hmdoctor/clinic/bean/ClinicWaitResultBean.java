package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * xUtils builds this response with RallefenParser. hosWaits is null, not an empty list, when never
 * set, so check it before iterating.
 */
@HttpResponse(parser = RallefenParser.class)
public class ClinicWaitResultBean extends ReturnBase {

    private List<ClinicWaitBean> hosWaits;

    public List<ClinicWaitBean> getHosWaits() {
        return hosWaits;
    }

    public void setHosWaits(List<ClinicWaitBean> hosWaits) {
        this.hosWaits = hosWaits;
    }

}
