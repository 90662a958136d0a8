/*
 * Response entity that RallefenParser fills for a ConcomBean list, on top of the ReturnBase
 * fields; getRecords and setRecords read and write the doctors field.
 */
package com.rallefen.hmdoctor.consultation.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 医生会诊列表实体
 */
@HttpResponse(parser = RallefenParser.class)
public class ConcomListBean extends ReturnBase {

	private List<ConcomBean> doctors;

	public List<ConcomBean> getRecords() {
		return doctors;
	}

	public void setRecords(List<ConcomBean> records) {
		this.doctors = records;
	}
	
}
