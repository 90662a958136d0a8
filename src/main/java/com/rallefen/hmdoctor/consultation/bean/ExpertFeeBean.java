package com.rallefen.hmdoctor.consultation.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by RallefenParser; records stays null until setRecords runs, and getRecords returns that
 * same list.
 */
@HttpResponse(parser = RallefenParser.class)
public class ExpertFeeBean extends ReturnBase {
	private ArrayList<ExpertFee> records;

	public ArrayList<ExpertFee> getRecords() {
		return records;
	}

	public void setRecords(ArrayList<ExpertFee> records) {
		this.records = records;
	}
}
