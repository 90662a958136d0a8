/*
 * Holds one entry of DocRecoBean.doctorRecos: a recoId, the paired ints afAfter/afBefore and
 * monAfter/monBefore, and pmparm and amparm. It also holds a recoLength with a recoUnit, a
 * recoStatus with its name, a weekNum and a createDate String. It only stores values; no method
 * here combines them.
 */
package com.rallefen.hmdoctor.main.bean;

import java.io.Serializable;

/**
 * 时间选项
 */
public class DoctorRecoBean implements Serializable {

    private String recoId;

    /**
     * Every int field defaults to 0 when never set, so a 0 cannot be told apart from a missing
     * value.
     */
    private int afAfter;
    private int afBefore;
    private int pmparm;
    private int monAfter;
    private int monBefore;
    private int amparm;
    /**
     * createDate stays a String; parsing it is left to callers.
     */
    private String createDate;
    /**
     * recoLength and recoUnit are stored separately; nothing here applies the unit to the length.
     */
    private int recoLength;
    private int recoStatus;
    private String recoStatusName;
    private int recoUnit;
    private int weekNum;


    public int getWeekNum() {
        return weekNum;
    }

    public void setWeekNum(int weekNum) {
        this.weekNum = weekNum;
    }


    public String getRecoId() {
        return recoId;
    }

    public void setRecoId(String recoId) {
        this.recoId = recoId;
    }

    public int getAfAfter() {
        return afAfter;
    }

    public void setAfAfter(int afAfter) {
        this.afAfter = afAfter;
    }

    public int getAfBefore() {
        return afBefore;
    }

    public void setAfBefore(int afBefore) {
        this.afBefore = afBefore;
    }

    public int getPmparm() {
        return pmparm;
    }

    public void setPmparm(int pmparm) {
        this.pmparm = pmparm;
    }

    public int getMonAfter() {
        return monAfter;
    }

    public void setMonAfter(int monAfter) {
        this.monAfter = monAfter;
    }

    public int getMonBefore() {
        return monBefore;
    }

    public void setMonBefore(int monBefore) {
        this.monBefore = monBefore;
    }

    public int getAmparm() {
        return amparm;
    }

    public void setAmparm(int amparm) {
        this.amparm = amparm;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getRecoLength() {
        return recoLength;
    }

    public void setRecoLength(int recoLength) {
        this.recoLength = recoLength;
    }

    public int getRecoStatus() {
        return recoStatus;
    }

    public void setRecoStatus(int recoStatus) {
        this.recoStatus = recoStatus;
    }

    public String getRecoStatusName() {
        return recoStatusName;
    }

    public void setRecoStatusName(String recoStatusName) {
        this.recoStatusName = recoStatusName;
    }

    public int getRecoUnit() {
        return recoUnit;
    }

    public void setRecoUnit(int recoUnit) {
        this.recoUnit = recoUnit;
    }


}
