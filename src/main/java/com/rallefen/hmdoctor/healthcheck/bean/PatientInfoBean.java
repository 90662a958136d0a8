/*
 * Holds one patient's identity, contact, age, address and family-relation details as sixteen
 * Strings, with no logic beyond getters and setters. Every field is a String and the class is
 * Serializable, so the whole object can be put in an Intent extra and read back intact.
 */
package com.rallefen.hmdoctor.healthcheck.bean;

import java.io.Serializable;

/**
 * 健康检测的患者信息（savePatient / 测量保存接口返回的 patNew），在检测页之间以 "PatientInfo" 传递。
 */
public class PatientInfoBean implements Serializable {

    /**
     * No field has an initializer, so each reads null until the parsed reply or a setter fills it.
     */
    private String pid;
    private String mid;
    private String memberName;
    private String telNo;
    /**
     * sex and sexId are stored independently; setting one never updates the other, so callers must
     * keep the two in step.
     */
    private String sex;
    private String sexId;
    /**
     * Age is split into a number and a unit, both text, and neither is checked against birthDate.
     */
    private String ageNum;
    private String ageUnit;
    private String birthDate;
    /**
     * The address is held as province, city, county and street, plus a free-text addr; each is set
     * separately and nothing here joins them.
     */
    private String province;
    private String city;
    private String county;
    private String street;
    private String addr;
    /**
     * famRela and relaName are two separate Strings, and nothing here links or validates them.
     */
    private String famRela;
    private String relaName;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getTelNo() {
        return telNo;
    }

    public void setTelNo(String telNo) {
        this.telNo = telNo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSexId() {
        return sexId;
    }

    public void setSexId(String sexId) {
        this.sexId = sexId;
    }

    public String getAgeNum() {
        return ageNum;
    }

    public void setAgeNum(String ageNum) {
        this.ageNum = ageNum;
    }

    public String getAgeUnit() {
        return ageUnit;
    }

    public void setAgeUnit(String ageUnit) {
        this.ageUnit = ageUnit;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getFamRela() {
        return famRela;
    }

    public void setFamRela(String famRela) {
        this.famRela = famRela;
    }

    public String getRelaName() {
        return relaName;
    }

    public void setRelaName(String relaName) {
        this.relaName = relaName;
    }
}
