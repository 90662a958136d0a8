/*
 * Response body for the count of newly admitted patients, parsed by RallefenParser; totalCount
 * reads 0 when the response omits it.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 新入院患者数（queryNewPatientCount）。
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryNewPatientCountBean extends ReturnBase {

    private int totalCount;

    public int getTotalCount() {
        return totalCount;
    }
}
