/*
 * One service slot within a day of a doctor's schedule: six string fields with plain getters and
 * setters that do no checks, so any value, null included, is kept exactly as given.
 */
package com.rallefen.hmdoctor.common.bean;

public class DoctorWorkOneDay {
	/**
	 * Every field is a String, so ids and statuses must be compared as text with equals, not as
	 * numbers.
	 */
	private String dealStatus;
	private String relationId;
	private String wtime;
	private String serveTypeId;
	private String serveContent;
	private String serveStatus;
	
	public String getDealStatus() {
		return dealStatus;
	}
	public void setDealStatus(String dealStatus) {
		this.dealStatus = dealStatus;
	}
	public String getRelationId() {
		return relationId;
	}
	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}
	public String getWtime() {
		return wtime;
	}
	public void setWtime(String wtime) {
		this.wtime = wtime;
	}
	public String getServeTypeId() {
		return serveTypeId;
	}
	public void setServeTypeId(String serveTypeId) {
		this.serveTypeId = serveTypeId;
	}
	public String getServeContent() {
		return serveContent;
	}
	public void setServeContent(String serveContent) {
		this.serveContent = serveContent;
	}
	public String getServeStatus() {
		return serveStatus;
	}
	public void setServeStatus(String serveStatus) {
		this.serveStatus = serveStatus;
	}
	
	
}
