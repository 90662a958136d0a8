/*
 * Holds one column definition of a dictionary table as plain strings, set and read through
 * accessors with no validation, conversion or defaults, so every field is null until set.
 */
package com.rallefen.hmdoctor.main.bean;


/**
 * 字典表的列定义 (T_COM_SDICT_TABLE / column rows) used to rebuild a dictionary table.
 */
public class TableBean {

    /**
     * Rows that share this table name together describe the columns of one table.
     */
    private String sdtCname;
    private String colCode;
    private String colName;
    private String dataType;
    /**
     * Length and precision are kept as text, so a caller that needs numbers must parse them and
     * handle null or non-numeric values itself.
     */
    private String maxLength;
    private String accuracy;
    /**
     * The primary-key and nullability markers are stored as raw strings; this class does not
     * interpret their values.
     */
    private String idPk;
    private String isNull;

    public String getSdtCname() {
        return sdtCname;
    }

    public void setSdtCname(String sdtCname) {
        this.sdtCname = sdtCname;
    }

    public String getColCode() {
        return colCode;
    }

    public void setColCode(String colCode) {
        this.colCode = colCode;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(String maxLength) {
        this.maxLength = maxLength;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getIdPk() {
        return idPk;
    }

    public void setIdPk(String idPk) {
        this.idPk = idPk;
    }

    public String getIsNull() {
        return isNull;
    }

    public void setIsNull(String isNull) {
        this.isNull = isNull;
    }
}
