/*
 * Response type that xUtils fills through RallefenParser, carrying one RecBean under rec beside
 * what ReturnBase provides. RecBean is the widest record among these beans: ids, numbers, names,
 * free texts, times held as strings, and several int flags and counts. Each value sits behind a
 * getter and setter that read or write the field with no checks. Several values come as a number
 * paired with its text; the class stores each half separately and never keeps the pair in step.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * b接口
 */
@HttpResponse(parser = RallefenParser.class)
public class RegisterBInfo extends ReturnBase {

	/**
	 * Stays null until it is set, so callers reading rec's fields must check it first.
	 */
	private RecBean rec;

	public RecBean getRec() {
		return rec;
	}

	public void setRec(RecBean rec) {
		this.rec = rec;
	}

	/**
	 * Static nested, so instances exist without an outer RegisterBInfo; its fields overlap those
	 * of the RecBean types in RegisterDh, RegisterKzsq and RegisterPj, though some shared names
	 * have different types.
	 */
	public static class RecBean {
		/**
		 * A String here, while RegisterDh.RecBean and RegisterPj.RecBean hold regRecId as an int.
		 * Comparing across them therefore needs Integer.parseInt or String.valueOf, and parseInt
		 * throws NumberFormatException on non-numeric text.
		 */
		private String regRecId;
		private String regRecNo;
		private String memberName;
		private String meetingPw;
		private String meetingNo;
		private String docFileId;
		/**
		 * Stored apart from evaStatusName; setting one does not change the other, so code updating
		 * the status must set both to keep them matching.
		 */
		private int evaStatus;
		private String regDocName;
		private String regDocId;
		/**
		 * An int count that reads 0 when unset, so an unset count and a real 0 look the same.
		 */
		private int patientCount;
		private String applyDocName;
		private String roomName;
		private String applyDocId;
		/**
		 * returnRegRecId and firRegRecId are further String ids kept next to regRecId, with
		 * nothing in this class linking them.
		 */
		private String returnRegRecId;
		private String descText;
		/**
		 * regDate, visitTime, endTime and cancleRegTime are Strings, so no date parsing happens
		 * here. Comparing them as text orders them correctly only if they share one fixed-width
		 * format.
		 */
		private String regDate;
		/**
		 * isAllowReg, isReturn and hosType are ints rather than booleans, and their setters accept
		 * any int value.
		 */
		private int isAllowReg;
		private String evaStatusName;
		private String expertSuggest;
		private String firRegRecId;
		private String visitTime;
		private String visitStatusName;
		private String historyPre;
		private String fileId;
		private String regOrgName;
		private String currentRegRecNo;
		/**
		 * visitStatus and payStatusId share their names with RecordPayState's fields, and
		 * visitStatus pairs with visitStatusName the same way evaStatus pairs with evaStatusName.
		 */
		private int visitStatus;
		private int payStatusId;
		private int isReturn;
		/**
		 * Age is kept as text, not a number, so any arithmetic on it needs parsing first.
		 */
		private String ageStr;
		/**
		 * sexId and sex form another number and text pair, each set independently of the other.
		 */
		private int sexId;
		private String sex;
		private String historyPast;
		private String memFileId;
		private String titleName;
		private String demand;
		private int hosType;
		private String endTime;
		private String cancleRegTime;

		public String getRegDocId() {
			return regDocId;
		}

		public void setRegDocId(String regDocId) {
			this.regDocId = regDocId;
		}

		public String getAgeStr() {
			return ageStr;
		}

		public void setAgeStr(String ageStr) {
			this.ageStr = ageStr;
		}

		public String getCurrentRegRecNo() {
			return currentRegRecNo;
		}

		public void setCurrentRegRecNo(String currentRegRecNo) {
			this.currentRegRecNo = currentRegRecNo;
		}

		public int getEvaStatus() {
			return evaStatus;
		}

		public void setEvaStatus(int evaStatus) {
			this.evaStatus = evaStatus;
		}

		public String getEvaStatusName() {
			return evaStatusName;
		}

		public void setEvaStatusName(String evaStatusName) {
			this.evaStatusName = evaStatusName;
		}

		public String getFileId() {
			return fileId;
		}

		public void setFileId(String fileId) {
			this.fileId = fileId;
		}

		public int getHosType() {
			return hosType;
		}

		public void setHosType(int hosType) {
			this.hosType = hosType;
		}

		public int getIsReturn() {
			return isReturn;
		}

		public void setIsReturn(int isReturn) {
			this.isReturn = isReturn;
		}

		public String getMemFileId() {
			return memFileId;
		}

		public void setMemFileId(String memFileId) {
			this.memFileId = memFileId;
		}

		public String getMemberName() {
			return memberName;
		}

		public void setMemberName(String memberName) {
			this.memberName = memberName;
		}

		public int getPatientCount() {
			return patientCount;
		}

		public void setPatientCount(int patientCount) {
			this.patientCount = patientCount;
		}

		public int getPayStatusId() {
			return payStatusId;
		}

		public void setPayStatusId(int payStatusId) {
			this.payStatusId = payStatusId;
		}

		public String getRegDocName() {
			return regDocName;
		}

		public void setRegDocName(String regDocName) {
			this.regDocName = regDocName;
		}

		public String getRegOrgName() {
			return regOrgName;
		}

		public void setRegOrgName(String regOrgName) {
			this.regOrgName = regOrgName;
		}

		public String getRegRecNo() {
			return regRecNo;
		}

		public void setRegRecNo(String regRecNo) {
			this.regRecNo = regRecNo;
		}

		public String getRoomName() {
			return roomName;
		}

		public void setRoomName(String roomName) {
			this.roomName = roomName;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public int getSexId() {
			return sexId;
		}

		public void setSexId(int sexId) {
			this.sexId = sexId;
		}

		public String getTitleName() {
			return titleName;
		}

		public void setTitleName(String titleName) {
			this.titleName = titleName;
		}

		public int getVisitStatus() {
			return visitStatus;
		}

		public void setVisitStatus(int visitStatus) {
			this.visitStatus = visitStatus;
		}

		public String getVisitStatusName() {
			return visitStatusName;
		}

		public void setVisitStatusName(String visitStatusName) {
			this.visitStatusName = visitStatusName;
		}

		public String getVisitTime() {
			return visitTime;
		}

		public void setVisitTime(String visitTime) {
			this.visitTime = visitTime;
		}

		public String getFirRegRecId() {
			return firRegRecId;
		}

		public void setFirRegRecId(String firRegRecId) {
			this.firRegRecId = firRegRecId;
		}

		public String getApplyDocId() {
			return applyDocId;
		}

		public void setApplyDocId(String applyDocId) {
			this.applyDocId = applyDocId;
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

		public String getDocFileId() {
			return docFileId;
		}

		public void setDocFileId(String docFileId) {
			this.docFileId = docFileId;
		}

		public String getRegDate() {
			return regDate;
		}

		public void setRegDate(String regDate) {
			this.regDate = regDate;
		}

		public String getDescText() {
			return descText;
		}

		public void setDescText(String descText) {
			this.descText = descText;
		}

		public String getHistoryPre() {
			return historyPre;
		}

		public void setHistoryPre(String historyPre) {
			this.historyPre = historyPre;
		}

		public String getHistoryPast() {
			return historyPast;
		}

		public void setHistoryPast(String historyPast) {
			this.historyPast = historyPast;
		}

		public String getDemand() {
			return demand;
		}

		public void setDemand(String demand) {
			this.demand = demand;
		}

		public String getApplyDocName() {
			return applyDocName;
		}

		public void setApplyDocName(String applyDocName) {
			this.applyDocName = applyDocName;
		}

		public int getIsAllowReg() {
			return isAllowReg;
		}

		public void setIsAllowReg(int isAllowReg) {
			this.isAllowReg = isAllowReg;
		}

		public String getExpertSuggest() {
			return expertSuggest;
		}

		public void setExpertSuggest(String expertSuggest) {
			this.expertSuggest = expertSuggest;
		}

		public String getReturnRegRecId() {
			return returnRegRecId;
		}

		public void setReturnRegRecId(String returnRegRecId) {
			this.returnRegRecId = returnRegRecId;
		}

		public String getRegRecId() {
			return regRecId;
		}

		public void setRegRecId(String regRecId) {
			this.regRecId = regRecId;
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}

		public String getCancleRegTime() {
			return cancleRegTime;
		}

		public void setCancleRegTime(String cancleRegTime) {
			this.cancleRegTime = cancleRegTime;
		}
	}
}
