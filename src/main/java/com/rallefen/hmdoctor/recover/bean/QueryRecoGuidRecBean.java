/*
 * Holds the parsed result of one query as two independent records, a RecoGuidBean and a
 * RecoRegistBean, alongside whatever ReturnBase carries. Each record is a plain holder with a
 * getter and setter pair per field and no logic, so values come back exactly as they were stored.
 * RecoGuidBean also nests lists of CancelListBean and RecoLibrariesBean entries. Setters may run
 * in any order. Unset fields keep Java defaults: 0 for int, and null for String, BigDecimal and
 * List.
 */
package com.rallefen.hmdoctor.recover.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.math.BigDecimal;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * The xUtils HttpResponse annotation names RallefenParser as the parser that turns a response into
 * this type, so callers receive this object, not raw text.
 */
@HttpResponse(parser = RallefenParser.class)
public class QueryRecoGuidRecBean extends ReturnBase {

    /**
     * Null until setRecoGuid runs, so reading a nested value such as getRecoGuid().getDeptId() on
     * an unset record throws NullPointerException; callers must check it first.
     */
    private RecoGuidBean recoGuid;
    /**
     * Independent of recoGuid. Both records carry registId, deptId, orgId, curDiag and
     * cancleRegTime, but no code here checks that the two copies agree, so either record may
     * differ from the other or be null on its own.
     */
    private RecoRegistBean recoRegist;

    /**
     * Returns the held object itself, not a copy, so a caller that edits it through its setters
     * changes what every other holder of this response sees.
     */
    public RecoGuidBean getRecoGuid() {
        return recoGuid;
    }

    public void setRecoGuid(RecoGuidBean recoGuid) {
        this.recoGuid = recoGuid;
    }

    public RecoRegistBean getRecoRegist() {
        return recoRegist;
    }

    public void setRecoRegist(RecoRegistBean recoRegist) {
        this.recoRegist = recoRegist;
    }

    /**
     * Static nested class, so instances can be created without an enclosing QueryRecoGuidRecBean.
     * Its int fields (deptId, inhosStatus, registId, orgId) read 0 when never set, so a stored 0
     * cannot be told apart from an absent value.
     */
    public static class RecoRegistBean {

        /**
         * Times here are kept as raw Strings with no parsing or format check. String compareTo
         * orders them by characters, not by time, unless both share one fixed-width format:
         * "9:00".compareTo("10:00") is positive because '9' sorts after '1'.
         */
        private String cancleRegTime;
        private String canclereasonName;
        private String curDiag;
        /**
         * Held as int while doctorId, mid and pid in this class are Strings. The int ids need no
         * parsing but cannot hold null, and the String ids may be null or non-numeric.
         */
        private int deptId;
        private String deptName;
        private String doctorName;
        /**
         * inhosStatus and inhosStatusName are set separately and nothing derives one from the
         * other, so code that changes one must set the other itself to keep them matching.
         */
        private int inhosStatus;
        private String inhosStatusName;
        private String inhosTime;
        private String memberName;
        private String doctorId;
        private String mid;
        private String pid;
        private String registDate;
        private int registId;
        private int orgId;
        private String orgName;
        private String outTime;

        public String getCancleRegTime() {
            return cancleRegTime;
        }

        public void setCancleRegTime(String cancleRegTime) {
            this.cancleRegTime = cancleRegTime;
        }

        public String getCanclereasonName() {
            return canclereasonName;
        }

        public void setCanclereasonName(String canclereasonName) {
            this.canclereasonName = canclereasonName;
        }

        public String getCurDiag() {
            return curDiag;
        }

        public void setCurDiag(String curDiag) {
            this.curDiag = curDiag;
        }

        public int getDeptId() {
            return deptId;
        }

        public void setDeptId(int deptId) {
            this.deptId = deptId;
        }

        public String getDeptName() {
            return deptName;
        }

        public void setDeptName(String deptName) {
            this.deptName = deptName;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public int getInhosStatus() {
            return inhosStatus;
        }

        public void setInhosStatus(int inhosStatus) {
            this.inhosStatus = inhosStatus;
        }

        public String getInhosStatusName() {
            return inhosStatusName;
        }

        public void setInhosStatusName(String inhosStatusName) {
            this.inhosStatusName = inhosStatusName;
        }

        public String getInhosTime() {
            return inhosTime;
        }

        public void setInhosTime(String inhosTime) {
            this.inhosTime = inhosTime;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public int getOrgId() {
            return orgId;
        }

        public void setOrgId(int orgId) {
            this.orgId = orgId;
        }

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public String getOutTime() {
            return outTime;
        }

        public void setOutTime(String outTime) {
            this.outTime = outTime;
        }

        public String getDoctorId() {
            return doctorId;
        }

        public void setDoctorId(String doctorId) {
            this.doctorId = doctorId;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getRegistDate() {
            return registDate;
        }

        public void setRegistDate(String registDate) {
            this.registDate = registDate;
        }

        public int getRegistId() {
            return registId;
        }

        public void setRegistId(int registId) {
            this.registId = registId;
        }
    }

    /**
     * Widest record in the response, mixing ids, names, times, amounts, int flags and two nested
     * lists. Like RecoRegistBean it has no logic. Pairs such as guidStatus and guidStatusName, or
     * inhosServicetypeId and inhosServicetypeName, are independent fields that nothing keeps in
     * step.
     */
    public static class RecoGuidBean {

        private String ageStr;
        private int applyStatus;
        private String applyTime;
        private String appuserTime;
        private int appuserType;
        private String billId;
        private String busdeptName;
        /**
         * A separate copy from RecoRegistBean.cancleRegTime; setting one leaves the other
         * unchanged.
         */
        private String cancleRegTime;
        private String cancleTime;
        private String canclereasonName;
        private String curDiag;
        private int deptId;
        private String deptName;
        private String doctorId;
        private String doctorName;
        private String endTime;
        private String expertSuggest;
        /**
         * guidRecId, like registId below, is an int here but a String in RecoGuidRecs. Moving a
         * value from that list entry into this record needs Integer.parseInt: parseInt("12") gives
         * 12, but null or "" throws NumberFormatException.
         */
        private int guidRecId;
        private int guidStatus;
        private String guidStatusName;
        private String imUserId;
        private int inhosServicetypeId;
        private String inhosServicetypeName;
        /**
         * An int, not a boolean, and no code here limits it to particular values; an unset field
         * reads 0, as does isShow.
         */
        private int isChange;
        private String memFileId;
        private String memberName;
        private String mid;
        private int orgId;
        private String orgName;
        /**
         * Amounts use BigDecimal, which keeps exact decimal values. Compare them with compareTo,
         * because equals also checks scale: new BigDecimal("10.0").equals(new BigDecimal("10.00"))
         * is false, while compareTo returns 0.
         */
        private BigDecimal orderAmount;
        private String patientFileId;
        private String payTime;
        private String pid;
        /**
         * Null until set, unlike the int fields, so orderAmount.subtract(realAmount) throws
         * NullPointerException if either side was never set. No code here relates realAmount to
         * orderAmount.
         */
        private BigDecimal realAmount;
        private String refusereasonName;
        private int registId;
        private String saleOrderId;
        private String sex;
        private String telNo;
        private String titleName;
        private String videoTime;
        private String docFileId;
        private String mrNo;

        private int isShow;
        private String patientTelNo;
        private String remarks;

        private String meetingNo;
        private String meetingPw;
        /**
         * Distinct from imUserId; each has its own setter and neither updates the other.
         */
        private String memImUserId;
        private String nextTime;

        public String getMrNo() {
            return mrNo;
        }

        public void setMrNo(String mrNo) {
            this.mrNo = mrNo;
        }

        /**
         * cancelList and recoLibraries are declared after some methods but are still fields of
         * RecoGuidBean. Both stay null, not empty, until their setters run, so a loop over
         * getCancelList() must guard against null.
         */
        private List<CancelListBean> cancelList;
        private List<RecoLibrariesBean> recoLibraries;

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getPatientTelNo() {
            return patientTelNo;
        }

        public void setPatientTelNo(String patientTelNo) {
            this.patientTelNo = patientTelNo;
        }

        public int getIsShow() {
            return isShow;
        }

        public void setIsShow(int isShow) {
            this.isShow = isShow;
        }

        public String getAgeStr() {
            return ageStr;
        }

        public void setAgeStr(String ageStr) {
            this.ageStr = ageStr;
        }

        public int getApplyStatus() {
            return applyStatus;
        }

        public void setApplyStatus(int applyStatus) {
            this.applyStatus = applyStatus;
        }

        public String getApplyTime() {
            return applyTime;
        }

        public void setApplyTime(String applyTime) {
            this.applyTime = applyTime;
        }

        public String getAppuserTime() {
            return appuserTime;
        }

        public void setAppuserTime(String appuserTime) {
            this.appuserTime = appuserTime;
        }

        public int getAppuserType() {
            return appuserType;
        }

        public void setAppuserType(int appuserType) {
            this.appuserType = appuserType;
        }

        public String getBusdeptName() {
            return busdeptName;
        }

        public void setBusdeptName(String busdeptName) {
            this.busdeptName = busdeptName;
        }

        public String getCancleRegTime() {
            return cancleRegTime;
        }

        public void setCancleRegTime(String cancleRegTime) {
            this.cancleRegTime = cancleRegTime;
        }

        public String getCancleTime() {
            return cancleTime;
        }

        public void setCancleTime(String cancleTime) {
            this.cancleTime = cancleTime;
        }

        public String getCanclereasonName() {
            return canclereasonName;
        }

        public void setCanclereasonName(String canclereasonName) {
            this.canclereasonName = canclereasonName;
        }

        public String getCurDiag() {
            return curDiag;
        }

        public void setCurDiag(String curDiag) {
            this.curDiag = curDiag;
        }

        public int getDeptId() {
            return deptId;
        }

        public void setDeptId(int deptId) {
            this.deptId = deptId;
        }

        public String getDeptName() {
            return deptName;
        }

        public void setDeptName(String deptName) {
            this.deptName = deptName;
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

        public int getGuidRecId() {
            return guidRecId;
        }

        public void setGuidRecId(int guidRecId) {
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

        public int getIsChange() {
            return isChange;
        }

        public void setIsChange(int isChange) {
            this.isChange = isChange;
        }

        public String getMeetingNo() {
            return meetingNo;
        }

        public void setMeetingNo(String meetingNo) {
            this.meetingNo = meetingNo;
        }

        public String getMeetingPw() {
            return meetingPw;
        }

        public void setMeetingPw(String meetingPw) {
            this.meetingPw = meetingPw;
        }

        public String getMemImUserId() {
            return memImUserId;
        }

        public void setMemImUserId(String memImUserId) {
            this.memImUserId = memImUserId;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getNextTime() {
            return nextTime;
        }

        public void setNextTime(String nextTime) {
            this.nextTime = nextTime;
        }

        public BigDecimal getOrderAmount() {
            return orderAmount;
        }

        public void setOrderAmount(BigDecimal orderAmount) {
            this.orderAmount = orderAmount;
        }

        public int getOrgId() {
            return orgId;
        }

        public void setOrgId(int orgId) {
            this.orgId = orgId;
        }

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public String getPayTime() {
            return payTime;
        }

        public void setPayTime(String payTime) {
            this.payTime = payTime;
        }

        /**
         * Returns the stored BigDecimal instance. BigDecimal is immutable, so sharing it does not
         * let a caller alter the stored amount.
         */
        public BigDecimal getRealAmount() {
            return realAmount;
        }

        public void setRealAmount(BigDecimal realAmount) {
            this.realAmount = realAmount;
        }

        public String getRefusereasonName() {
            return refusereasonName;
        }

        public void setRefusereasonName(String refusereasonName) {
            this.refusereasonName = refusereasonName;
        }

        public int getRegistId() {
            return registId;
        }

        public void setRegistId(int registId) {
            this.registId = registId;
        }

        public String getBillId() {
            return billId;
        }

        public void setBillId(String billId) {
            this.billId = billId;
        }

        public String getDocFileId() {
            return docFileId;
        }

        public void setDocFileId(String docFileId) {
            this.docFileId = docFileId;
        }

        public String getMemFileId() {
            return memFileId;
        }

        public void setMemFileId(String memFileId) {
            this.memFileId = memFileId;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getPatientFileId() {
            return patientFileId;
        }

        public void setPatientFileId(String patientFileId) {
            this.patientFileId = patientFileId;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getSaleOrderId() {
            return saleOrderId;
        }

        public void setSaleOrderId(String saleOrderId) {
            this.saleOrderId = saleOrderId;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getTelNo() {
            return telNo;
        }

        public void setTelNo(String telNo) {
            this.telNo = telNo;
        }

        public String getTitleName() {
            return titleName;
        }

        public void setTitleName(String titleName) {
            this.titleName = titleName;
        }

        public String getVideoTime() {
            return videoTime;
        }

        public void setVideoTime(String videoTime) {
            this.videoTime = videoTime;
        }

        /**
         * Returns the stored list itself, so adding to or clearing it changes this bean directly.
         * A null result means the list was never set, not that it is empty.
         */
        public List<CancelListBean> getCancelList() {
            return cancelList;
        }

        /**
         * Keeps the caller's list object rather than a copy, so later changes the caller makes to
         * that list show through getCancelList.
         */
        public void setCancelList(List<CancelListBean> cancelList) {
            this.cancelList = cancelList;
        }

        /**
         * Shares the stored list the same way getCancelList does; the returned object is the one
         * held in the field.
         */
        public List<RecoLibrariesBean> getRecoLibraries() {
            return recoLibraries;
        }

        public void setRecoLibraries(List<RecoLibrariesBean> recoLibraries) {
            this.recoLibraries = recoLibraries;
        }

        /**
         * Holds libraryId as an int, while the top-level RecoLibraries used by RecoGuidRecs keeps
         * it as a String. The two types are not interchangeable: copying between them needs
         * String.valueOf in one direction and Integer.parseInt in the other.
         */
        public static class RecoLibrariesBean {

            private int libraryId;
            private String recoTitle;

            public int getLibraryId() {
                return libraryId;
            }

            public void setLibraryId(int libraryId) {
                this.libraryId = libraryId;
            }

            public String getRecoTitle() {
                return recoTitle;
            }

            public void setRecoTitle(String recoTitle) {
                this.recoTitle = recoTitle;
            }
        }

        /**
         * Each entry pairs a time string and a text with an int proStatus. Entries keep the order
         * of the list they sit in, and nothing here sorts them by cancleProTime.
         */
        public static class CancelListBean {

            private String cancleProTime;
            private String desc;
            /**
             * Reads 0 when never set, and no code here restricts its range.
             */
            private int proStatus;

            public String getCancleProTime() {
                return cancleProTime;
            }

            public void setCancleProTime(String cancleProTime) {
                this.cancleProTime = cancleProTime;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public int getProStatus() {
                return proStatus;
            }

            public void setProStatus(int proStatus) {
                this.proStatus = proStatus;
            }
        }
    }

}
