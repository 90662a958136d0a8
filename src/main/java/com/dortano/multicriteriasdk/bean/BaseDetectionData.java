/*
 * Parcelable base that carries three string fields and fixes their position at the front of every
 * subclass parcel.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 各类检测数据的公共部分：检测时间、仪器 mac、体温（带测温的仪器）。
 * 子类先写 / 读这里的字段，再写 / 读自己的字段。
 */
public class BaseDetectionData implements Parcelable {

    /**
     * Protected so that subclass toString methods can read them directly.
     */
    protected String testTime;
    protected String mac;
    protected String temperature;

    public BaseDetectionData() {
    }

    /**
     * Reads in the same order writeToParcel writes, testTime, mac, temperature; changing one side
     * alone shifts every field after it.
     */
    protected BaseDetectionData(Parcel in) {
        this.testTime = in.readString();
        this.mac = in.readString();
        this.temperature = in.readString();
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    /**
     * Subclasses call this first through super, then append their own fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.testTime);
        dest.writeString(this.mac);
        dest.writeString(this.temperature);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds only the base type; each subclass declares its own CREATOR, since Android looks the
     * field up on the concrete class.
     */
    public static final Creator<BaseDetectionData> CREATOR = new Creator<BaseDetectionData>() {
        @Override
        public BaseDetectionData createFromParcel(Parcel source) {
            return new BaseDetectionData(source);
        }

        @Override
        public BaseDetectionData[] newArray(int size) {
            return new BaseDetectionData[size];
        }
    };

    @Override
    public String toString() {
        return "BaseDetectionData{testTime=" + testTime + ", mac=" + mac + ", temperature=" + temperature + "}";
    }
}
