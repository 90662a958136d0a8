/*
 * Response entity that RallefenParser fills, adding a public list of ReturnVisitItem entries,
 * hfBeans, to the ReturnBase fields.
 */
package com.rallefen.hmdoctor.consultation.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class ReturnVisitBean extends ReturnBase {
	public ArrayList<ReturnVisitItem> hfBeans;
}
