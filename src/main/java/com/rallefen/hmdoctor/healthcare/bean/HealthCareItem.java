/*
 * Holds one appointment-style record as plain mutable fields, each with a getter and setter and no
 * logic of its own. Nothing is validated, so any String field may be null and the int status is 0
 * until set. Times are kept as the strings supplied and never parsed.
 */
package com.rallefen.hmdoctor.healthcare.bean;

public class HealthCareItem {
    private String appointRecId;
    private String serviceitemId;
    private String serviceitemName;
    /**
     * appointTime and planTime are separate strings, and no order between them is enforced.
     */
    private String appointTime;
    /**
     * Numeric status code kept beside appointStatusName; the two are set separately, so nothing
     * keeps them in step.
     */
    private int appointStatus;
    private String appointStatusName;
    private String planTime;
    private String hnNames;

    public String getAppointRecId() {
        return appointRecId;
    }

    public void setAppointRecId(String appointRecId) {
        this.appointRecId = appointRecId;
    }

    public String getServiceitemId() {
        return serviceitemId;
    }

    public void setServiceitemId(String serviceitemId) {
        this.serviceitemId = serviceitemId;
    }

    public String getServiceitemName() {
        return serviceitemName;
    }

    public void setServiceitemName(String serviceitemName) {
        this.serviceitemName = serviceitemName;
    }

    public String getAppointTime() {
        return appointTime;
    }

    public void setAppointTime(String appointTime) {
        this.appointTime = appointTime;
    }

    public int getAppointStatus() {
        return appointStatus;
    }

    public void setAppointStatus(int appointStatus) {
        this.appointStatus = appointStatus;
    }

    public String getAppointStatusName() {
        return appointStatusName;
    }

    public void setAppointStatusName(String appointStatusName) {
        this.appointStatusName = appointStatusName;
    }

    public String getPlanTime() {
        return planTime;
    }

    public void setPlanTime(String planTime) {
        this.planTime = planTime;
    }

    public String getHnNames() {
        return hnNames;
    }

    public void setHnNames(String hnNames) {
        this.hnNames = hnNames;
    }
}
