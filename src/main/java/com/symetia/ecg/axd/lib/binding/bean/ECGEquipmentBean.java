package com.symetia.ecg.axd.lib.binding.bean;

/**
 * A recorder bound to this phone: brand (Bluetooth name), address and the time it was bound. Kept
 * as JSON in the preference "ECGEquipmentHistory".
 */
public class ECGEquipmentBean {
    private String brand;
    private String mac;
    private String date;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
