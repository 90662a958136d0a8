/*
 * Plain Serializable holder for one member record, with getters and setters only and no checks, so
 * any field may be null when the source leaves it out. Age comes both whole in age and split into
 * ageNum, ageUnit and ageUnitId. SelectPhoneAdapter shows only ageNum joined to ageUnit. Sex is
 * likewise given as sexId plus the display text sex. Because the whole object travels as a
 * Serializable extra, any field added must be serializable too.
 */
package com.rallefen.hmdoctor.consultation.bean;

import java.io.Serializable;

/**
 * A member (patient) found by phone number, or typed in by hand when the number has none
 * (then mid is empty). Passed back to the caller as the "extra.member" Serializable extra.
 * The address is given per level (province, city, county, street) as id, code and name.
 */
public class SelectPhoneBean implements Serializable {
    private String pid;
    /**
     * Empty rather than null marks a hand-typed member, so test it for emptiness, not only for
     * null.
     */
    private String mid;
    /**
     * The phone number shown in the SelectPhoneAdapter row.
     */
    private String telNo;
    private String memberName;
    private String sexId;
    private String sex;
    /**
     * Kept as the text received; nothing here derives the age from it.
     */
    private String birthDate;
    private String age;
    /**
     * Text, not a number: SelectPhoneAdapter prints it as given and shows no age at all when it is
     * null.
     */
    private String ageNum;
    private String ageUnit;
    /**
     * The id of the unit, kept apart from the display text in ageUnit.
     */
    private String ageUnitId;
    /**
     * An int, so it reads 0 when never set.
     */
    private int firstFlag;
    private String ecgRecId;
    private String emerContact;
    private String emTelNo;
    /**
     * Address fields come in threes per level, such as province, provinceCode and provinceName.
     * Keep the three of a level in step when changing one, since nothing here ties them together.
     */
    private String province;
    private String provinceCode;
    private String provinceName;
    private String city;
    private String cityCode;
    private String cityName;
    private String county;
    private String countyCode;
    private String countyName;
    private String street;
    private String streetCode;
    private String streetName;
    /**
     * The address text kept beside the four levels above; nothing here builds it from them.
     */
    private String addr;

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

    public String getTelNo() {
        return telNo;
    }

    public void setTelNo(String telNo) {
        this.telNo = telNo;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getSexId() {
        return sexId;
    }

    public void setSexId(String sexId) {
        this.sexId = sexId;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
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

    public String getAgeUnitId() {
        return ageUnitId;
    }

    public void setAgeUnitId(String ageUnitId) {
        this.ageUnitId = ageUnitId;
    }

    public int getFirstFlag() {
        return firstFlag;
    }

    public void setFirstFlag(int firstFlag) {
        this.firstFlag = firstFlag;
    }

    public String getEcgRecId() {
        return ecgRecId;
    }

    public void setEcgRecId(String ecgRecId) {
        this.ecgRecId = ecgRecId;
    }

    public String getEmerContact() {
        return emerContact;
    }

    public void setEmerContact(String emerContact) {
        this.emerContact = emerContact;
    }

    public String getEmTelNo() {
        return emTelNo;
    }

    public void setEmTelNo(String emTelNo) {
        this.emTelNo = emTelNo;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetCode() {
        return streetCode;
    }

    public void setStreetCode(String streetCode) {
        this.streetCode = streetCode;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
