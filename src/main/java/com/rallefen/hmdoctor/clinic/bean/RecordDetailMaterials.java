/*
 * Plain holder with no parsing annotation, used as the element type of RecordDetailItem.materials:
 * two int fields and two string ids, each read and written as is.
 */
package com.rallefen.hmdoctor.clinic.bean;

/**
 * 问诊详情资料
 */
public class RecordDetailMaterials {

	private int fileType;
	/**
	 * Being an int, it tops out at Integer.MAX_VALUE and reads 0 when never set.
	 */
	private int fileLength;
	private String fileId;
	private String materialId;

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getFileLength() {
		return fileLength;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getMaterialId() {
		return materialId;
	}

	public void setMaterialId(String materialId) {
		this.materialId = materialId;
	}
}
