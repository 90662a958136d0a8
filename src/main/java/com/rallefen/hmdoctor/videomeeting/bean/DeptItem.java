/*
 * Pairs a department id with its name as plain strings; it is Serializable, and neither field is
 * checked or defaulted, so both may be null.
 */
package com.rallefen.hmdoctor.videomeeting.bean;

import java.io.Serializable;

/**
 * 科室：id 与名称。
 */
public class DeptItem implements Serializable {
    private String deptId;
    private String deptName;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
}
