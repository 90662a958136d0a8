/*
 * Response carrying one patient record, parsed through RallefenParser and marked Serializable so
 * it can be passed where Java serialization is used; patNew is null until set.
 */
package com.rallefen.hmdoctor.healthcheck.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.io.Serializable;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class SavePatientBean extends ReturnBase implements Serializable {

    private PatientInfoBean patNew;

    public PatientInfoBean getPatNew() {
        return patNew;
    }

    public void setPatNew(PatientInfoBean patNew) {
        this.patNew = patNew;
    }
}
