/*
 * Generic response bean that adds a public list of records of element type T to ReturnBase.
 */
package com.rallefen.hmdoctor.common.bean;

import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class ReturnRecords<T> extends ReturnBase {
	public List<T> records;
}
