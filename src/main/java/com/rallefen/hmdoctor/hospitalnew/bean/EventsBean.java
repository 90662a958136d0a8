/*
 * One reminder event, used both by RemindDetailBean, which holds a list of them, and by
 * RemindEventBean, which holds a single one. Each field is a plain value with a getter and setter,
 * and nothing checks or links them. A code and its display name, such as timeUnit and
 * timeUnitName, can therefore disagree if only one is set.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so Java derives the version from the class
 * shape. Adding or removing a field makes copies serialized earlier unreadable.
 */
public class EventsBean implements Serializable{
    private String sendremindRecId;
    private String remindEventId;
    /**
     * remindTime and timeUnit are stored apart, so any duration must combine the two, and nothing
     * here does.
     */
    private int remindTime;
    private int timeUnit;
    private String timeUnitName;
    private String remindTypeId;
    private String remindTypeName;
    private String remindComment;
    private String sendremindEventId;
    private int isSend;

    public String getSendremindRecId() {
        return sendremindRecId;
    }

    public void setSendremindRecId(String sendremindRecId) {
        this.sendremindRecId = sendremindRecId;
    }

    public String getRemindEventId() {
        return remindEventId;
    }

    public void setRemindEventId(String remindEventId) {
        this.remindEventId = remindEventId;
    }

    public int getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(int remindTime) {
        this.remindTime = remindTime;
    }

    public int getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(int timeUnit) {
        this.timeUnit = timeUnit;
    }

    public String getTimeUnitName() {
        return timeUnitName;
    }

    public void setTimeUnitName(String timeUnitName) {
        this.timeUnitName = timeUnitName;
    }

    public String getRemindTypeId() {
        return remindTypeId;
    }

    public void setRemindTypeId(String remindTypeId) {
        this.remindTypeId = remindTypeId;
    }

    public String getRemindTypeName() {
        return remindTypeName;
    }

    public void setRemindTypeName(String remindTypeName) {
        this.remindTypeName = remindTypeName;
    }

    public String getRemindComment() {
        return remindComment;
    }

    public void setRemindComment(String remindComment) {
        this.remindComment = remindComment;
    }

    public String getSendremindEventId() {
        return sendremindEventId;
    }

    public void setSendremindEventId(String sendremindEventId) {
        this.sendremindEventId = sendremindEventId;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }
}
