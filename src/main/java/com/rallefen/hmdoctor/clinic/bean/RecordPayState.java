/*
 * Response type that xUtils fills through RallefenParser, adding two int status fields to
 * ReturnBase; both read 0 until they are set.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 问诊记录支付状态
 */
@HttpResponse(parser = RallefenParser.class)
public class RecordPayState extends ReturnBase {
	/**
	 * The same two names, payStatusId and visitStatus, also appear as int fields in
	 * RegisterBInfo.RecBean.
	 */
	private int payStatusId;
	private int visitStatus;

	public int getPayStatusId() {
		return payStatusId;
	}

	public void setPayStatusId(int payStatusId) {
		this.payStatusId = payStatusId;
	}

	public int getVisitStatus() {
		return visitStatus;
	}

	public void setVisitStatus(int visitStatus) {
		this.visitStatus = visitStatus;
	}
}
