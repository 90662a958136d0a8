/*
 * Holds one evaluation record: patient and doctor text fields, several int fields, and two lists
 * of nested beans for tags and sources. Every field is read and replaced through plain accessors
 * with no checks, and the list setters keep the list object they are given. EvaluateBean carries
 * one instance in its evaluate field. The int fields read 0, and the Strings and lists stay null,
 * until set.
 */
package com.rallefen.hmdoctor.clinic.bean;

import java.util.List;

public class EvaluateItem {

    private String memberName;
    private String visitTime;
    private String sex;
    private String ageStr;
    private String evaTime;
    /**
     * evaLevel is an int kept separate from the star fields below; no method derives one from the
     * others.
     */
    private int evaLevel;
    private String titleName;
    private String regDocName;
    private String regDocId;
    private String evaluateId;
    private String regOrgName;
    /**
     * evaSources is null, not empty, until setEvaSources runs, so callers must check it before
     * iterating.
     */
    private List<EvaSourcesBean> evaSources;

    /**
     * Reads anonymouFlag, which is declared further down; field order does not matter to Java
     * methods.
     */
    public int getAnonymouFlag() {
        return anonymouFlag;
    }

    public void setAnonymouFlag(int anonymouFlag) {
        this.anonymouFlag = anonymouFlag;
    }

    public int getCustomerStar() {
        return customerStar;
    }

    public void setCustomerStar(int customerStar) {
        this.customerStar = customerStar;
    }

    public String getEvaContent() {
        return evaContent;
    }

    public void setEvaContent(String evaContent) {
        this.evaContent = evaContent;
    }

    public int getGendocStar() {
        return gendocStar;
    }

    public void setGendocStar(int gendocStar) {
        this.gendocStar = gendocStar;
    }

    public String getRegOrgName() {
        return regOrgName;
    }

    public void setRegOrgName(String regOrgName) {
        this.regOrgName = regOrgName;
    }

    public String getRegRecId() {
        return regRecId;
    }

    public void setRegRecId(String regRecId) {
        this.regRecId = regRecId;
    }

    public int getPerdocStar() {
        return perdocStar;
    }

    public void setPerdocStar(int perdocStar) {
        this.perdocStar = perdocStar;
    }

    public String getAgeStr() {
        return ageStr;
    }

    public void setAgeStr(String ageStr) {
        this.ageStr = ageStr;
    }

    /**
     * regRecId is a String here, while ClinicRegDetailBean keeps its regRecId as an int, so
     * matching the two records needs a conversion.
     */
    private String regRecId;

    private int anonymouFlag;

    /**
     * customerStar, gendocStar and perdocStar are independent ints that read 0 until set; nothing
     * here limits them to a range.
     */
    private int customerStar;

    private String evaContent;

    private int gendocStar;

    private int perdocStar;

    public List<EvatagsBean> getEvatags() {
        return evatags;
    }

    /**
     * Keeps the given list object itself, so later changes to that list appear through getEvatags;
     * passing null leaves the tags unset.
     */
    public void setEvatags(List<EvatagsBean> evatags) {
        this.evatags = evatags;
    }

    /**
     * Declared after its accessors, like the other fields in this middle block; it is null until
     * setEvatags runs.
     */
    private List<EvatagsBean> evatags;

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEvaTime() {
        return evaTime;
    }

    public void setEvaTime(String evaTime) {
        this.evaTime = evaTime;
    }

    public int getEvaLevel() {
        return evaLevel;
    }

    public void setEvaLevel(int evaLevel) {
        this.evaLevel = evaLevel;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getRegDocName() {
        return regDocName;
    }

    public void setRegDocName(String regDocName) {
        this.regDocName = regDocName;
    }

    public String getRegDocId() {
        return regDocId;
    }

    public void setRegDocId(String regDocId) {
        this.regDocId = regDocId;
    }

    public String getEvaluateId() {
        return evaluateId;
    }

    public void setEvaluateId(String evaluateId) {
        this.evaluateId = evaluateId;
    }

    public List<EvaSourcesBean> getEvaSources() {
        return evaSources;
    }

    public void setEvaSources(List<EvaSourcesBean> evaSources) {
        this.evaSources = evaSources;
    }

    /**
     * Each tag pairs an id with a display name, both Strings; as a static nested class it holds no
     * link back to the enclosing item.
     */
    public static class EvatagsBean {
        private String evaTagId;
        private String tagName;

        public String getEvaTagId() {
            return evaTagId;
        }

        public void setEvaTagId(String evaTagId) {
            this.evaTagId = evaTagId;
        }

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }
    }
    /**
     * Each source pairs an id with a name, both Strings; the note below shows sample values for
     * those two keys.
     */
    public static class EvaSourcesBean {
        /**
         * evasourceId : 1006ceba5d7a468586c518bddcea9d77
         * evasourceName : 在可信API接口中填写的评价链接
         */

        private String evasourceId;
        private String evasourceName;

        public String getEvasourceId() {
            return evasourceId;
        }

        public void setEvasourceId(String evasourceId) {
            this.evasourceId = evasourceId;
        }

        public String getEvasourceName() {
            return evasourceName;
        }

        public void setEvasourceName(String evasourceName) {
            this.evasourceName = evasourceName;
        }
    }
}
