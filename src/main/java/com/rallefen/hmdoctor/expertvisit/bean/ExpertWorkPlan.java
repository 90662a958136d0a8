/*
 * Plain holder for one bookable duty slot: the date, its id, a period number and a room name, all
 * read and written through accessors with no checks. It neither extends ReturnBase nor carries a
 * parser annotation.
 */
package com.rallefen.hmdoctor.expertvisit.bean;

/**
 * 专家工作计划可预约时间实体
 */
public class ExpertWorkPlan {
    private String ondutyDate;
    private String ondutyId;
    /**
     * An int whose codes are not defined here; it reads 0 until set.
     */
    private int ondutyPeriod;
    private String roomName;

    public String getOndutyId() {
        return ondutyId;
    }

    public void setOndutyId(String ondutyId) {
        this.ondutyId = ondutyId;
    }

    public String getOndutyDate() {
        return ondutyDate;
    }

    public void setOndutyDate(String ondutyDate) {
        this.ondutyDate = ondutyDate;
    }

    public int getOndutyPeriod() {
        return ondutyPeriod;
    }

    public void setOndutyPeriod(int ondutyPeriod) {
        this.ondutyPeriod = ondutyPeriod;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
