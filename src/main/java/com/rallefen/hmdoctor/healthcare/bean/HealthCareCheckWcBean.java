/*
 * Response parsed by RallefenParser for AppointmentListFragment.checkAppointment, which branches
 * on errStatus values 1 to 4 and shows errTxt for 2, 3 and 4; an errStatus that is never set reads
 * 0.
 */
package com.rallefen.hmdoctor.healthcare.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class HealthCareCheckWcBean extends ReturnBase {
    private int errStatus;
    private String errTxt;

    public int getErrStatus() {
        return errStatus;
    }

    public void setErrStatus(int errStatus) {
        this.errStatus = errStatus;
    }

    public String getErrTxt() {
        return errTxt;
    }

    public void setErrTxt(String errTxt) {
        this.errTxt = errTxt;
    }
}
