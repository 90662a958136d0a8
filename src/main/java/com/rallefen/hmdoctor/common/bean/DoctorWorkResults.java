/*
 * One date of a schedule: dayDate as text plus the DoctorWorkOneDay slots for it; getServerTimes
 * hands out the stored list itself, not a copy.
 */
package com.rallefen.hmdoctor.common.bean;

import java.util.ArrayList;

public class DoctorWorkResults {
	
	private String dayDate;
	
	private ArrayList<DoctorWorkOneDay> serverTimes;
	
	
	public String getDayDate() {
		return dayDate;
	}
	public void setDayDate(String dayDate) {
		this.dayDate = dayDate;
	}
	public ArrayList<DoctorWorkOneDay> getServerTimes() {
		return serverTimes;
	}
	public void setServerTimes(ArrayList<DoctorWorkOneDay> serverTimes) {
		this.serverTimes = serverTimes;
	}
}
