/*
 * Serializable pair of an int type code and a name; an absent deviceType stays 0 and deviceName
 * stays null until they are set.
 */
package com.dortano.multicriteriasdk.bean;

import java.io.Serializable;

/**
 * 服务端设备接口返回的一台仪器（类型与型号），由 BleSdkFacade 缓存并存入 prefs。
 */
public class DeviceForDataBase implements Serializable {

    private int deviceType;
    private String deviceName;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
