/*
 * Describes one entry of the list carried by QueryRecoGuidRecsBean: ids, doctor details, times, a
 * status code and name, and a list of RecoLibraries. It has only getters and setters, and several
 * ids that RecoGuidBean holds as int are Strings here.
 */
package com.rallefen.hmdoctor.recover.bean;

import java.util.List;

public class RecoGuidRecs {

    private String applyTime;
    /**
     * Integer, not int, so it can be null. Unboxing it, as in int t = rec.getAppuserType(), throws
     * NullPointerException when unset, whereas RecoGuidBean.getAppuserType returns 0 in the same
     * case.
     */
    private Integer appuserType;
    private String curDiag;
    private String doctorId;
    private String doctorName;
    private String endTime;
    private String expertSuggest;
    /**
     * guidRecId and registId are Strings, so they can be null or non-numeric. Matching one against
     * RecoGuidBean's int needs parsing: Integer.parseInt("42") gives 42, but null throws
     * NumberFormatException.
     */
    private String guidRecId;
    /**
     * An int defaulting to 0, set apart from guidStatusName; neither setter updates the other.
     */
    private int guidStatus;
    private String guidStatusName;
    private String imUserId;
    private int inhosServicetypeId;
    private String inhosServicetypeName;
    private String nextTime;
    private String registId;
    private String docFileId;
    /**
     * Elements are the top-level RecoLibraries type with a String libraryId, not
     * RecoGuidBean.RecoLibrariesBean. The list is null until set, and getRecoLibraries returns
     * that same list object.
     */
    private List<RecoLibraries> recoLibraries;

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public Integer getAppuserType() {
        return appuserType;
    }

    public void setAppuserType(Integer appuserType) {
        this.appuserType = appuserType;
    }

    public String getCurDiag() {
        return curDiag;
    }

    public void setCurDiag(String curDiag) {
        this.curDiag = curDiag;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getExpertSuggest() {
        return expertSuggest;
    }

    public void setExpertSuggest(String expertSuggest) {
        this.expertSuggest = expertSuggest;
    }

    public String getGuidRecId() {
        return guidRecId;
    }

    public void setGuidRecId(String guidRecId) {
        this.guidRecId = guidRecId;
    }

    public int getGuidStatus() {
        return guidStatus;
    }

    public void setGuidStatus(int guidStatus) {
        this.guidStatus = guidStatus;
    }

    public String getGuidStatusName() {
        return guidStatusName;
    }

    public void setGuidStatusName(String guidStatusName) {
        this.guidStatusName = guidStatusName;
    }

    public String getImUserId() {
        return imUserId;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }

    public int getInhosServicetypeId() {
        return inhosServicetypeId;
    }

    public void setInhosServicetypeId(int inhosServicetypeId) {
        this.inhosServicetypeId = inhosServicetypeId;
    }

    public String getInhosServicetypeName() {
        return inhosServicetypeName;
    }

    public void setInhosServicetypeName(String inhosServicetypeName) {
        this.inhosServicetypeName = inhosServicetypeName;
    }

    public String getNextTime() {
        return nextTime;
    }

    public void setNextTime(String nextTime) {
        this.nextTime = nextTime;
    }

    public List<RecoLibraries> getRecoLibraries() {
        return recoLibraries;
    }

    public void setRecoLibraries(List<RecoLibraries> recoLibraries) {
        this.recoLibraries = recoLibraries;
    }

    public String getRegistId() {
        return registId;
    }

    public void setRegistId(String registId) {
        this.registId = registId;
    }

    public String getDocFileId() {
        return docFileId;
    }

    public void setDocFileId(String docFileId) {
        this.docFileId = docFileId;
    }
}
