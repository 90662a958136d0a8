package com.rallefen.hmdoctor.healthcare.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * Response of the appointment list query. appoints feeds AppointmentListFragment.parseItems and is
 * null unless the parser sets it.
 */
@HttpResponse(parser = RallefenParser.class)
public class HealthCareBean extends ReturnBase {
    private ArrayList<HealthCareItem> appoints;

    public ArrayList<HealthCareItem> getAppoints() {
        return appoints;
    }

    public void setAppoints(ArrayList<HealthCareItem> appoints) {
        this.appoints = appoints;
    }
}
