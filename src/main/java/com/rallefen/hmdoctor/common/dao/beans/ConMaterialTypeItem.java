/*
 * Serializable holder for one material-type dictionary row: id, code, parent id, name and an int
 * kind, with plain accessors and no checks.
 */
package com.rallefen.hmdoctor.common.dao.beans;

import java.io.Serializable;

/**
 * 资料类型（字典表T_HA_DIC_MATERIAL_TYPE的一行）
 */
public class ConMaterialTypeItem implements Serializable {
    /**
     * All ids are text, so comparing them needs equals, not ==.
     */
    private String materialTypeId;
    private String materialTypeCode;
    /**
     * Names another type by its id; the bean neither resolves nor validates it.
     */
    private String parentTypeId;
    private String materialTypeName;
    /**
     * The only int field, so an unset kind reads as 0.
     */
    private int kindId;

    public String getMaterialTypeId() {
        return materialTypeId;
    }

    public void setMaterialTypeId(String materialTypeId) {
        this.materialTypeId = materialTypeId;
    }

    public String getMaterialTypeCode() {
        return materialTypeCode;
    }

    public void setMaterialTypeCode(String materialTypeCode) {
        this.materialTypeCode = materialTypeCode;
    }

    public String getParentTypeId() {
        return parentTypeId;
    }

    public void setParentTypeId(String parentTypeId) {
        this.parentTypeId = parentTypeId;
    }

    public String getMaterialTypeName() {
        return materialTypeName;
    }

    public void setMaterialTypeName(String materialTypeName) {
        this.materialTypeName = materialTypeName;
    }

    public int getKindId() {
        return kindId;
    }

    public void setKindId(int kindId) {
        this.kindId = kindId;
    }
}
