/*
 * Carries the report id from a save reply, decoded by RallefenParser beside ReturnBase's fields;
 * the sample shows a number, but it is kept here as a String.
 */
package com.rallefen.hmdoctor.consultation.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class ConDetailReportSaveBean extends ReturnBase {
    /**
     * repId : 29
     */

    private String repId;

    public String getRepId() {
        return repId;
    }

    public void setRepId(String repId) {
        this.repId = repId;
    }
}
