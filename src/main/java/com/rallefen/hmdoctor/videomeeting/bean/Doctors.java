/*
 * Describes one meeting participant and whether it is ticked in a selection list. Identity is
 * doctorId alone: equals and hashCode ignore the name, department, isMain and check fields. As a
 * result, contains, remove and a HashSet treat two objects with the same id as one doctor even
 * when their ticks differ.
 */
package com.rallefen.hmdoctor.videomeeting.bean;

import java.io.Serializable;

/**
 * 会议参会医生。Serializable：随 MeetingDetailBean 与选择结果（selectDoc）放进 Intent。
 * 两个对象的 doctorId 相同即视为同一位医生（参会判断与去重用 equals）。
 */
public class Doctors implements Serializable {
    private String doctorId;
    private String doctorName;
    private String deptName;
    private String orgName;
    private String docpostName;
    private String fileId;
    /**
     * "1" 为主讲医生
     */
    private String isMain;
    /**
     * 列表中是否勾选（选为主讲或选为参会人）
     */
    private boolean check = false;

    public String getDoctorId() {
        return doctorId;
    }

    /**
     * Changing doctorId on an object already held in a HashSet or used as a map key leaves it
     * stored under its old hash, so lookups no longer find it.
     */
    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getDocpostName() {
        return docpostName;
    }

    public void setDocpostName(String docpostName) {
        this.docpostName = docpostName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getIsMain() {
        return isMain;
    }

    public void setIsMain(String isMain) {
        this.isMain = isMain;
    }

    public boolean isCheck() {
        return check;
    }

    /**
     * The check flag plays no part in equality, so ticking or unticking a doctor does not affect
     * matching in lists or sets.
     */
    public void setCheck(boolean check) {
        this.check = check;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal even when doctorId is null, which keeps equals reflexive for
        // objects with no id.
        if (this == o) {
            return true;
        }
        if (!(o instanceof Doctors)) {
            return false;
        }
        Doctors other = (Doctors) o;
        // A null doctorId never equals another object, so two objects without ids stay distinct;
        // for example, new Doctors().equals(new Doctors()) is false.
        return doctorId != null && doctorId.equals(other.doctorId);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so equal doctors share a hash; a null id
        // hashes to 0.
        return doctorId == null ? 0 : doctorId.hashCode();
    }
}
