/*
 * Serializable holder for one person's health record, a flat set of String fields with plain
 * accessors. Numbers such as age, height and weight are kept as text, so nothing here parses,
 * validates or converts them, and a missing value is simply null. Several facts come in pairs of a
 * text field and an id field, such as sex and sexId or relationName and relationId. The class does
 * not keep the members of a pair in step, so whoever fills the bean must set both.
 */
package com.rallefen.hmdoctor.common.bean;

import java.io.Serializable;

/**
 * 个人健康档案
 */
public class HealthRecord implements Serializable {
    /**
     * patName and mname are two separate name fields, each set and read independently.
     */
    private String patName;
    private String mname;
    private String sex;
    private String sexId;
    /**
     * Stored as text beside birthDate, so the two can disagree; nothing here derives the age from
     * the birth date.
     */
    private String age;
    private String birthDate;
    /**
     * Height and weight are Strings with no unit recorded here; a caller doing arithmetic must
     * parse them and handle null or non-numeric text.
     */
    private String height;
    private String weight;
    private String aboName;
    /**
     * The three history fields hold free text as given and can arrive null or empty, so readers
     * need to handle both.
     */
    private String allerHistory;
    private String famHistory;
    private String medHistory;
    /**
     * Diet, drinking, smoking, sport and marriage are held only by their names, with no id
     * alongside.
     */
    private String dietName;
    private String drinkName;
    private String smokingName;
    private String sportName;
    private String marrayName;
    private String medinsurTypeName;
    /**
     * Paired with relationName; setting one leaves the other unchanged.
     */
    private String relationId;
    private String relationName;
    private String lifestageId;
    /**
     * imgId and memImgId are two distinct image ids; neither is loaded or checked here.
     */
    private String imgId;
    private String memImgId;

    public String getPatName() {
        return patName;
    }

    public void setPatName(String patName) {
        this.patName = patName;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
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

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getAboName() {
        return aboName;
    }

    public void setAboName(String aboName) {
        this.aboName = aboName;
    }

    public String getAllerHistory() {
        return allerHistory;
    }

    public void setAllerHistory(String allerHistory) {
        this.allerHistory = allerHistory;
    }

    public String getFamHistory() {
        return famHistory;
    }

    public void setFamHistory(String famHistory) {
        this.famHistory = famHistory;
    }

    public String getMedHistory() {
        return medHistory;
    }

    public void setMedHistory(String medHistory) {
        this.medHistory = medHistory;
    }

    public String getDietName() {
        return dietName;
    }

    public void setDietName(String dietName) {
        this.dietName = dietName;
    }

    public String getDrinkName() {
        return drinkName;
    }

    public void setDrinkName(String drinkName) {
        this.drinkName = drinkName;
    }

    public String getSmokingName() {
        return smokingName;
    }

    public void setSmokingName(String smokingName) {
        this.smokingName = smokingName;
    }

    public String getSportName() {
        return sportName;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public String getMarrayName() {
        return marrayName;
    }

    public void setMarrayName(String marrayName) {
        this.marrayName = marrayName;
    }

    public String getMedinsurTypeName() {
        return medinsurTypeName;
    }

    public void setMedinsurTypeName(String medinsurTypeName) {
        this.medinsurTypeName = medinsurTypeName;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public String getLifestageId() {
        return lifestageId;
    }

    public void setLifestageId(String lifestageId) {
        this.lifestageId = lifestageId;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getMemImgId() {
        return memImgId;
    }

    public void setMemImgId(String memImgId) {
        this.memImgId = memImgId;
    }
}
