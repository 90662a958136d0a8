/*
 * Serializable holder for measurement results stored as strings: intervals, axis text, average
 * heart rate and a latitude/longitude pair. Each field has a plain getter and setter, with no
 * parsing or validation.
 */
package com.symetia.ecg.axd.lib.collect.bean;

import java.io.Serializable;

/**
 * 类名:MeasurParaBean
 * 说明:测量结果参数
 */
public class MeasurParaBean implements Serializable {

    /**
     * Every value is a String, so units and number format are whatever the caller writes; nothing
     * here converts or checks them.
     */
    private String PRInt;
    private String QRSInt;
    private String PRTAxis;   // P. R. T 轴
    private String QTInt;   // QT 间期
    private String QTCInt;  // QTC间期
    private String AvgHeartRate;    // 平均心率
    /**
     * The location is stored as text next to the measurement values and is carried along when the
     * bean is serialized.
     */
    private String latitude;  // 纬度
    private String longitude; // 经度

    public String getPRInt() {
        return PRInt;
    }

    public void setPRInt(String PRInt) {
        this.PRInt = PRInt;
    }

    public String getQRSInt() {
        return QRSInt;
    }

    public void setQRSInt(String QRSInt) {
        this.QRSInt = QRSInt;
    }

    public String getPRTAxis() {
        return PRTAxis;
    }

    public void setPRTAxis(String PRTAxis) {
        this.PRTAxis = PRTAxis;
    }

    public String getQTInt() {
        return QTInt;
    }

    public void setQTInt(String QTInt) {
        this.QTInt = QTInt;
    }

    public String getQTCInt() {
        return QTCInt;
    }

    public void setQTCInt(String QTCInt) {
        this.QTCInt = QTCInt;
    }

    public String getAvgHeartRate() {
        return AvgHeartRate;
    }

    /**
     * The parameter name starts lowercase, so the assignment reaches the capitalized field without
     * a this qualifier.
     */
    public void setAvgHeartRate(String avgHeartRate) {
        AvgHeartRate = avgHeartRate;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
