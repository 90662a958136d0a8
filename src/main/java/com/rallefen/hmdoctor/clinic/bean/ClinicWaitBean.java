package com.rallefen.hmdoctor.clinic.bean;

/**
 * One row of today's waiting list (queryHosWaits, hosWaits). It carries the registration record's
 * fields (ClinicRegDetailBean) plus the number now being called.
 */
public class ClinicWaitBean extends ClinicRegDetailBean {
    private String currCallNo;

    public String getCurrCallNo() {
        return currCallNo;
    }

    public void setCurrCallNo(String currCallNo) {
        this.currCallNo = currCallNo;
    }
}
