/*
 * Holds one bound measuring device as five Strings. It is Serializable, so it can be put whole
 * into an Intent or Bundle.
 */
package com.rallefen.hmdoctor.healthcheck.bean;

import java.io.Serializable;

/**
 * 医生绑定的一台测量仪（queryBindDeviceList 的 devices 项）：recId 用于解绑，mac 用于连接。
 */
public class BloodDevice implements Serializable {

    /**
     * No field has an initializer, so each stays null until the parsed reply or a setter fills it,
     * and none is checked here.
     */
    private String recId;
    private String deviceName;
    private String mac;
    /**
     * htType and phoneType are kept as raw text; nothing in this class interprets them.
     */
    private String htType;
    private String phoneType;

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getHtType() {
        return htType;
    }

    public void setHtType(String htType) {
        this.htType = htType;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }
}
