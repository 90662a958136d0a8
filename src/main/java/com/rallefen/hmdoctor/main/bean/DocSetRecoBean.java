/*
 * Parsed response for a list of RecoGuidsBean records with a separate totalCount, filled through
 * RallefenParser via xUtils. Each record holds the String ids registId, pid, mid and guidRecId, a
 * member name and a time String. It also holds an inhos service type as an id plus a name, and a
 * guidStatus with its name.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 员工服务包
 */
@HttpResponse(parser = RallefenParser.class)
public class DocSetRecoBean extends ReturnBase {

    /**
     * totalCount is set on its own; nothing here keeps it equal to the size of recoGuids.
     */
    private int totalCount;
    /**
     * Null until set; getRecoGuids hands back this same reference, null included.
     */
    private List<RecoGuidsBean> recoGuids;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<RecoGuidsBean> getRecoGuids() {
        return recoGuids;
    }

    public void setRecoGuids(List<RecoGuidsBean> recoGuids) {
        this.recoGuids = recoGuids;
    }

    /**
     * One record; unlike DocSetsBean and its nested type, it does not implement Serializable.
     */
    public static class RecoGuidsBean {

        private String registId;
        private String pid;
        private String mid;
        /**
         * Matches the inhosServicetypeId and inhosServicetypeName pair in
         * DocSetsBean.RecoServicesBean by name and type, but the two classes are unrelated.
         */
        private int inhosServicetypeId;
        private String inhosServicetypeName;
        /**
         * Kept as the String received; no date parsing happens here.
         */
        private String appuserTime;
        private String memberName;
        private String guidRecId;
        /**
         * guidStatus is 0 when never set; guidStatusName is stored separately and is not derived
         * from it.
         */
        private int guidStatus;
        private String guidStatusName;

        public String getRegistId() {
            return registId;
        }

        public void setRegistId(String registId) {
            this.registId = registId;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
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

        public String getAppuserTime() {
            return appuserTime;
        }

        public void setAppuserTime(String appuserTime) {
            this.appuserTime = appuserTime;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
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
    }
}
