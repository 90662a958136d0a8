/*
 * Response type that xUtils fills through RallefenParser, wrapping one RecordDetailItem under
 * consultion. The nested item gathers the record's id, time, member and doctor names and
 * description. It also holds two lists whose elements are RecordDetailAdvices and
 * RecordDetailMaterials.
 */
package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * 问诊记录详情
 */
@HttpResponse(parser = RallefenParser.class)
public class RecordDetailBean extends ReturnBase {

	private RecordDetailItem consultion;

	public RecordDetailItem getConsultion() {
		return consultion;
	}

	public void setConsultion(RecordDetailItem consultion) {
		this.consultion = consultion;
	}

	/**
	 * Static nested, so an item can be built and filled without an outer RecordDetailBean
	 * instance.
	 */
	public static class RecordDetailItem {
		private int desconMainId;
		/**
		 * A long, unlike the String conTime in RecordDetailAdvices; it reads 0 if never set.
		 */
		private long conTime;
		private String famRela;
		private String memberName;
		private String descText;
		private String doctorName;
		private ArrayList<RecordDetailAdvices> advices;
		private ArrayList<RecordDetailMaterials> materials;

		public int getDesconMainId() {
			return desconMainId;
		}

		public void setDesconMainId(int desconMainId) {
			this.desconMainId = desconMainId;
		}

		public long getConTime() {
			return conTime;
		}

		public void setConTime(long conTime) {
			this.conTime = conTime;
		}

		public String getFamRela() {
			return famRela;
		}

		public void setFamRela(String famRela) {
			this.famRela = famRela;
		}

		public String getMemberName() {
			return memberName;
		}

		public void setMemberName(String memberName) {
			this.memberName = memberName;
		}

		public String getDescText() {
			return descText;
		}

		public void setDescText(String descText) {
			this.descText = descText;
		}

		public String getDoctorName() {
			return doctorName;
		}

		public void setDoctorName(String doctorName) {
			this.doctorName = doctorName;
		}

		/**
		 * Returns the stored list itself, not a copy, so adding or removing entries changes this
		 * item; it is null until setAdvices runs.
		 */
		public ArrayList<RecordDetailAdvices> getAdvices() {
			return advices;
		}

		public void setAdvices(ArrayList<RecordDetailAdvices> advices) {
			this.advices = advices;
		}

		public ArrayList<RecordDetailMaterials> getMaterials() {
			return materials;
		}

		public void setMaterials(ArrayList<RecordDetailMaterials> materials) {
			this.materials = materials;
		}
	}

}
