/*
 * Response type that xUtils fills through RallefenParser, carrying one RecBean under rec. The
 * RecBean holds a record id and number plus several member fields, each read and written as is.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 问诊评价预约 id
 */
@HttpResponse(parser = RallefenParser.class)
public class RegisterPj extends ReturnBase {

	private RecBean rec;

	public RecBean getRec() {
		return rec;
	}

	public void setRec(RecBean rec) {
		this.rec = rec;
	}

	public static class RecBean {
		/**
		 * Held as an int, as in RegisterDh.RecBean but not in RegisterBInfo.RecBean or
		 * QueryCallingBean, where regRecId is a String; it reads 0 until set.
		 */
		private int regRecId;
		private String regRecNo;
		private String applyOrgName;
		private String memberName;
		/**
		 * sex and sexId are stored apart, so code changing one must change the other to keep them
		 * matching.
		 */
		private String sex;
		private String ageStr;
		private int isReturn;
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

		public int getIsReturn() {
			return isReturn;
		}

		public void setIsReturn(int isReturn) {
			this.isReturn = isReturn;
		}

		public String getMemberName() {
			return memberName;
		}

		public void setMemberName(String memberName) {
			this.memberName = memberName;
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
	}
}
