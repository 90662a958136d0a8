/*
 * Data holder for one piece of ward round guidance: its id, content, times and a check count. It
 * also keeps an isExpanded flag that is not response data but view state for showing the entry
 * opened or collapsed.
 */
package com.rallefen.hmdoctor.remoteroom.bean;

public class WrExpertBean {

    private String guidId;

    private String guidContent;

    /**
     * 指导时间
     */
    private String repTime;

    private int checkNum;

    private String createDate;

    /**
     * Defaults to false, so every entry starts collapsed; the boolean getter is named isExpanded
     * and the setter setExpanded.
     */
    private boolean isExpanded;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Assigns without this., which works only because the parameter name differs from the field.
     */
    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public int getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(int checkNum) {
        this.checkNum = checkNum;
    }

    public String getGuidContent() {
        return guidContent;
    }

    public void setGuidContent(String guidContent) {
        this.guidContent = guidContent;
    }

    public String getGuidId() {
        return guidId;
    }

    public void setGuidId(String guidId) {
        this.guidId = guidId;
    }

    public String getRepTime() {
        return repTime;
    }

    public void setRepTime(String repTime) {
        this.repTime = repTime;
    }
}
