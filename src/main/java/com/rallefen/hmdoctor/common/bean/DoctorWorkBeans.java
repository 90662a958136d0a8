/*
 * Schedule response bean: a ReturnBase carrying a list of DoctorWorkResults, each with a dayDate
 * and its own list of DoctorWorkOneDay entries.
 */
package com.rallefen.hmdoctor.common.bean;

import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * 医生的排班信息
 */
@HttpResponse(parser = RallefenParser.class)
public class DoctorWorkBeans extends ReturnBase {
    
    private ArrayList<DoctorWorkResults> works;
    
    /**
     * Returns the stored list itself, not a copy, so caller changes show in this bean; null until
     * set.
     */
    public ArrayList<DoctorWorkResults> getWorks() {
    	return works;
    }
    
    public void setWorks(ArrayList<DoctorWorkResults> works) {
    	this.works = works;
    }
    
}
