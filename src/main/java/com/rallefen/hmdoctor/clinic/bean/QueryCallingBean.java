/*
 * Response type that xUtils parses through RallefenParser, adding one regRecId string to
 * ReturnBase.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 查询叫号bean
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryCallingBean extends ReturnBase {
	/**
	 * The field is public and also wrapped by the accessors, so a direct write and setRegRecId
	 * change the same value.
	 */
	public String regRecId;

	public String getRegRecId() {
		return regRecId;
	}

	public void setRegRecId(String regRecId) {
		this.regRecId = regRecId;
	}
}
