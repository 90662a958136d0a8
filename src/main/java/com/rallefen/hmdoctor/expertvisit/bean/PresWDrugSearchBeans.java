/*
 * Response wrapper that exposes the list of search results as a public field with no accessors; it
 * starts null, so check it before iterating.
 */
package com.rallefen.hmdoctor.expertvisit.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * 西药品信息查询回参实体
 */
@HttpResponse(parser = RallefenParser.class)
public class PresWDrugSearchBeans extends ReturnBase {

    public ArrayList<PresWDrugSearchItem> drugs;
}
