/*
 * Response wrapper exposing one added drug as a public field with no accessors; it starts null.
 */
package com.rallefen.hmdoctor.expertvisit.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**西药新增回参实体*/
@HttpResponse(parser = RallefenParser.class)
public class PresWDrugAddBeans extends ReturnBase {
    public PresWDrugAddItem drug;
}
