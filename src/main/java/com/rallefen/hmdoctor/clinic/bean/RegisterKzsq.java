/*
 * Response type that xUtils fills through RallefenParser, carrying one RecBean under rec that
 * holds only four values: a patient count, a record number, a room name and an int flag.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * kzsq
 */
@HttpResponse(parser = RallefenParser.class)
public class RegisterKzsq extends ReturnBase {

	private RecBean rec;

	public RecBean getRec() {
		return rec;
	}

	public void setRec(RecBean rec) {
		this.rec = rec;
	}

	public static class RecBean {
		/**
		 * Both int fields read 0 until set, so an unset value and an explicit 0 look the same.
		 */
		private int patientCount;
		private String regRecNo;
		private String roomName;
		private int isReturn;

		public int getIsReturn() {
			return isReturn;
		}

		public void setIsReturn(int isReturn) {
			this.isReturn = isReturn;
		}

		public int getPatientCount() {
			return patientCount;
		}

		public void setPatientCount(int patientCount) {
			this.patientCount = patientCount;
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
	}
}
