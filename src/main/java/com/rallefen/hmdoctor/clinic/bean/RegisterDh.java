/*
 * Response type that xUtils fills through RallefenParser, carrying one RecBean under rec. That
 * RecBean is a smaller record than RegisterBInfo's and adds sortNo and applyOrgName. Each of its
 * accessors reads or writes one field with no checks.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * dh接口
 */
@HttpResponse(parser = RallefenParser.class)
public class RegisterDh extends ReturnBase {

	private RecBean rec;

	public RecBean getRec() {
		return rec;
	}

	public void setRec(RecBean rec) {
		this.rec = rec;
	}

	public static class RecBean {
		/**
		 * An int here, unlike the String regRecId in RegisterBInfo.RecBean and QueryCallingBean,
		 * so code expecting the string form needs String.valueOf; it reads 0 when never set.
		 */
		private int regRecId;
		private String regRecNo;
		private String memberName;
		private String meetingPw;
		private String meetingNo;
		/**
		 * sortNo is a String, so sorting by it compares text: "10" sorts before "9" unless the
		 * values are parsed to numbers first.
		 */
		private String sortNo;
		private int patientCount;
		private String roomName;
		private String fileId;
		/**
		 * applyOrgName appears here and in RegisterPj.RecBean, while RegisterBInfo.RecBean holds
		 * regOrgName instead.
		 */
		private String applyOrgName;
		private String currentRegRecNo;
		private int isReturn;
		private String ageStr;
		/**
		 * sex and sexId are a text and number pair stored independently, so updating one leaves
		 * the other as it was.
		 */
		private String sex;
		private int sexId;

		public String getAgeStr() {
			return ageStr;
		}

		public void setAgeStr(String ageStr) {
			this.ageStr = ageStr;
		}

		public String getApplyOrgName() {
			return applyOrgName;
		}

		public void setApplyOrgName(String applyOrgName) {
			this.applyOrgName = applyOrgName;
		}

		public String getCurrentRegRecNo() {
			return currentRegRecNo;
		}

		public void setCurrentRegRecNo(String currentRegRecNo) {
			this.currentRegRecNo = currentRegRecNo;
		}

		public String getFileId() {
			return fileId;
		}

		public void setFileId(String fileId) {
			this.fileId = fileId;
		}

		public int getIsReturn() {
			return isReturn;
		}

		public void setIsReturn(int isReturn) {
			this.isReturn = isReturn;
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

		public int getRegRecId() {
			return regRecId;
		}

		public void setRegRecId(int regRecId) {
			this.regRecId = regRecId;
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

		public String getSortNo() {
			return sortNo;
		}

		public void setSortNo(String sortNo) {
			this.sortNo = sortNo;
		}
	}
}
