/*
 * Plain holder for a patient's details. It is passed between screens as a serialized extra, and
 * every field is a String with a getter and a setter and no checks.
 */
package com.rallefen.hmdoctor.clinic.bean;

import java.io.Serializable;

/**
 * A patient (pat) added for a clinic registration; handed between screens as the "bean" extra.
 */
public class PaientBean implements Serializable {
    private String pid;
    private String mid;
    private String name;
    private String phone;
    private String sex;
    /**
     * sex and sexId are set independently, and nothing keeps the display text and its code in
     * step.
     */
    private String sexId;
    /**
     * A birthday and an age with its unit can both be set. No age is derived from the birthday
     * here, and age is text, not a number.
     */
    private String birthDay;
    private String age;
    private String ageUnit;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAgeUnit() {
        return ageUnit;
    }

    public void setAgeUnit(String ageUnit) {
        this.ageUnit = ageUnit;
    }
}
