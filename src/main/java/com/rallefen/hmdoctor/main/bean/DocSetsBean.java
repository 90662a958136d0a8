/*
 * Describes one entry with a docsetId, a receNum String, a weekNum, and a receStatus with its
 * receStatusName. It also holds two time Strings, a dutyFlag and a list of RecoServicesBean
 * service types. DocReceiveBean holds it both singly and in a list. The class and its nested type
 * implement Serializable, so an instance can be written with Java serialization together with its
 * services.
 */
package com.rallefen.hmdoctor.main.bean;

import java.io.Serializable;
import java.util.List;

public class DocSetsBean implements Serializable {

    private String docsetId;
    private String receNum;
    private int weekNum;
    /**
     * receStatus defaults to 0 when never set, and receStatusName is stored separately rather than
     * derived from it.
     */
    private int receStatus;
    private String receStatusName;
    private String receTime;
    private String timeStr;
    private int dutyFlag;
    /**
     * The declared List type is not Serializable itself, so serialization succeeds only if the
     * assigned list, such as an ArrayList, is.
     */
    private List<RecoServicesBean> recoServices;

    public int getWeekNum() {
        return weekNum;
    }

    public void setWeekNum(int weekNum) {
        this.weekNum = weekNum;
    }

    public List<RecoServicesBean> getRecoServices() {
        return recoServices;
    }

    public void setRecoServices(List<RecoServicesBean> recoServices) {
        this.recoServices = recoServices;
    }

    public String getDocsetId() {
        return docsetId;
    }

    public void setDocsetId(String docsetId) {
        this.docsetId = docsetId;
    }

    public int getDutyFlag() {
        return dutyFlag;
    }

    public void setDutyFlag(int dutyFlag) {
        this.dutyFlag = dutyFlag;
    }

    public String getReceNum() {
        return receNum;
    }

    public void setReceNum(String receNum) {
        this.receNum = receNum;
    }

    public int getReceStatus() {
        return receStatus;
    }

    public void setReceStatus(int receStatus) {
        this.receStatus = receStatus;
    }

    public String getReceStatusName() {
        return receStatusName;
    }

    public void setReceStatusName(String receStatusName) {
        this.receStatusName = receStatusName;
    }

    public String getReceTime() {
        return receTime;
    }

    public void setReceTime(String receTime) {
        this.receTime = receTime;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    /**
     * Serializable so it can travel inside a serialized DocSetsBean; it holds the inhos service
     * type id and name pair.
     */
    public static class RecoServicesBean implements Serializable {

        private int inhosServicetypeId;
        private String inhosServicetypeName;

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
    }
}
