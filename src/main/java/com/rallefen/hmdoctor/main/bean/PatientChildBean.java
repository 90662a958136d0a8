/*
 * Holds one page of the patient list response. RallefenParser fills ReturnBase's status fields and
 * memberlist. Each entry carries a patient's ids, name, sex, age, phone, address, type name, a
 * business time, and a delete flag. Entries are Serializable, so a single patient can be put into
 * an Intent extra.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;
import java.io.Serializable;
import java.util.List;
import org.xutils.http.annotation.HttpResponse;

/**
 * 我的患者 (queryMyPatients page): memberlist holds the patients of this page.
 */
@HttpResponse(parser = RallefenParser.class)
public class PatientChildBean extends ReturnBase {

    /**
     * Null until the parser or setMemberlist sets it.
     */
    private List<MemberlistBean> memberlist;

    public List<MemberlistBean> getMemberlist() {
        return memberlist;
    }

    public void setMemberlist(List<MemberlistBean> memberlist) {
        this.memberlist = memberlist;
    }

    /**
     * 患者
     */
    public static class MemberlistBean implements Serializable {
        private String pid;
        private String htpId;
        private String memberName;
        private String memberSex;
        /**
         * Age is kept as a String, so no arithmetic is done on it here.
         */
        private String memberAge;
        /**
         * The phone number is kept as a String, so leading zeros and plus signs stay as received.
         */
        private String memberTelNo;
        private String address;
        private String htTypeName;
        /**
         * Kept as the raw string from the response; no date parsing happens in this class.
         */
        private String busTime;
        /**
         * As an int, it reads 0 unless the parser or the setter gives another value.
         */
        private int deleteFlag;

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getHtpId() {
            return htpId;
        }

        public void setHtpId(String htpId) {
            this.htpId = htpId;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getMemberSex() {
            return memberSex;
        }

        public void setMemberSex(String memberSex) {
            this.memberSex = memberSex;
        }

        public String getMemberAge() {
            return memberAge;
        }

        public void setMemberAge(String memberAge) {
            this.memberAge = memberAge;
        }

        public String getMemberTelNo() {
            return memberTelNo;
        }

        public void setMemberTelNo(String memberTelNo) {
            this.memberTelNo = memberTelNo;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getHtTypeName() {
            return htTypeName;
        }

        public void setHtTypeName(String htTypeName) {
            this.htTypeName = htTypeName;
        }

        public String getBusTime() {
            return busTime;
        }

        public void setBusTime(String busTime) {
            this.busTime = busTime;
        }

        public int getDeleteFlag() {
            return deleteFlag;
        }

        public void setDeleteFlag(int deleteFlag) {
            this.deleteFlag = deleteFlag;
        }
    }
}
