/*
 * Plain holder of seven string fields with no parsing annotation of its own, used as the element
 * type of RecordDetailItem.advices in RecordDetailBean. Each accessor reads or writes its field as
 * is, with no checks, so any field stays null until it is set.
 */
package com.rallefen.hmdoctor.clinic.bean;

/**
 * 问诊详情建议
 */
public class RecordDetailAdvices {

	private String historyPre;
	private String historyPast;
	private String demand;
	private String descText;
	/**
	 * Kept as a String here, while RecordDetailItem.conTime is a long, so moving a time between
	 * the two needs a conversion.
	 */
	private String conTime;
	private String doctorName;
	private String medcAdvice;

	public String getHistoryPre() {
		return historyPre;
	}

	public void setHistoryPre(String historyPre) {
		this.historyPre = historyPre;
	}

	public String getHistoryPast() {
		return historyPast;
	}

	public void setHistoryPast(String historyPast) {
		this.historyPast = historyPast;
	}

	public String getDemand() {
		return demand;
	}

	public void setDemand(String demand) {
		this.demand = demand;
	}

	public String getDescText() {
		return descText;
	}

	public void setDescText(String descText) {
		this.descText = descText;
	}

	public String getConTime() {
		return conTime;
	}

	public void setConTime(String conTime) {
		this.conTime = conTime;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getMedcAdvice() {
		return medcAdvice;
	}

	public void setMedcAdvice(String medcAdvice) {
		this.medcAdvice = medcAdvice;
	}
}
