/*
 * Carries the metadata of one collected ECG file between screens through Android's Parcelable
 * mechanism. Values go in through the 14-argument constructor or the setters and are stored as
 * given. The Parcel constructor rebuilds an object by reading fields in exactly the order
 * writeToParcel writes them, and CREATOR is what the platform calls to do so. Only createTime is a
 * number; every other field is a String that may be null.
 */
package com.symetia.ecg.axd.lib.collect.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One collected ECG file and where it came from: file name and path, time written, recorder
 * address and protocol version, phone brand/model, library version, app package, Android version,
 * recorder serial number and id, app version code, and the file type ("0" normal collection, "1"
 * collection caught on an exception). Passed to the upload and playback screens as
 * "ecg_finish_data" / "ecg_source_obj".
 */
public class ECGData implements Parcelable {
    private String name;
    private String ecgDataFile;
    /**
     * The only long; its unit is whatever the caller passes, as nothing here converts it.
     */
    private long createTime;
    private String deviceMac;
    private String deviceVersion;
    private String terminalBrand;
    private String terminalMode;
    private String sdkVersion;
    private String appName;
    private String osVersion;
    private String facilitySerialNum;
    private String facilityId;
    private String appVersion;
    /**
     * Kept as text such as "0" or "1", not a number, so comparisons must use string equality.
     */
    private String ecgFileType;

    /**
     * All arguments are positional and 13 of them are Strings, so swapping two of them still
     * compiles; keep each call matched to this parameter order.
     */
    public ECGData(String name, String ecgDataFile, long createTime, String deviceMac, String deviceVersion, String terminalBrand, String terminalMode, String sdkVersion, String appName, String osVersion, String facilitySerialNum, String facilityId, String appVersion, String ecgFileType) {
        this.name = name;
        this.ecgDataFile = ecgDataFile;
        this.createTime = createTime;
        this.deviceMac = deviceMac;
        this.deviceVersion = deviceVersion;
        this.terminalBrand = terminalBrand;
        this.terminalMode = terminalMode;
        this.sdkVersion = sdkVersion;
        this.appName = appName;
        this.osVersion = osVersion;
        this.facilitySerialNum = facilitySerialNum;
        this.facilityId = facilityId;
        this.appVersion = appVersion;
        this.ecgFileType = ecgFileType;
    }

    /**
     * Reads must follow writeToParcel field for field: adding, removing or reordering a field on
     * one side only shifts every later value, for example a string read where the long was
     * written.
     */
    protected ECGData(Parcel in) {
        name = in.readString();
        ecgDataFile = in.readString();
        createTime = in.readLong();
        deviceMac = in.readString();
        deviceVersion = in.readString();
        terminalBrand = in.readString();
        terminalMode = in.readString();
        sdkVersion = in.readString();
        appName = in.readString();
        osVersion = in.readString();
        facilitySerialNum = in.readString();
        facilityId = in.readString();
        appVersion = in.readString();
        ecgFileType = in.readString();
    }

    /**
     * Android looks up this static field by name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<ECGData> CREATOR = new Creator<ECGData>() {
        @Override
        public ECGData createFromParcel(Parcel in) {
            return new ECGData(in);
        }

        @Override
        public ECGData[] newArray(int size) {
            // Only allocates the array; its slots stay null for the platform to fill.
            return new ECGData[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the format the Parcel constructor reads back; readString restores a null
        // written here as null.
        dest.writeString(name);
        dest.writeString(ecgDataFile);
        // Written as a long, so it must be read with readLong at the same position.
        dest.writeLong(createTime);
        dest.writeString(deviceMac);
        dest.writeString(deviceVersion);
        dest.writeString(terminalBrand);
        dest.writeString(terminalMode);
        dest.writeString(sdkVersion);
        dest.writeString(appName);
        dest.writeString(osVersion);
        dest.writeString(facilitySerialNum);
        dest.writeString(facilityId);
        dest.writeString(appVersion);
        dest.writeString(ecgFileType);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEcgDataFile() {
        return ecgDataFile;
    }

    public void setEcgDataFile(String ecgDataFile) {
        this.ecgDataFile = ecgDataFile;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getTerminalBrand() {
        return terminalBrand;
    }

    public void setTerminalBrand(String terminalBrand) {
        this.terminalBrand = terminalBrand;
    }

    public String getTerminalMode() {
        return terminalMode;
    }

    public void setTerminalMode(String terminalMode) {
        this.terminalMode = terminalMode;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getFacilitySerialNum() {
        return facilitySerialNum;
    }

    public void setFacilitySerialNum(String facilitySerialNum) {
        this.facilitySerialNum = facilitySerialNum;
    }

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getEcgFileType() {
        return ecgFileType;
    }

    public void setEcgFileType(String ecgFileType) {
        this.ecgFileType = ecgFileType;
    }

    @Override
    public String toString() {
        // Lists only six fields; device, app and OS details are left out, so logs of this string
        // don't show them.
        return "ECGData{name=" + name + ", ecgDataFile=" + ecgDataFile + ", createTime=" + createTime
                + ", deviceMac=" + deviceMac + ", deviceVersion=" + deviceVersion + ", ecgFileType=" + ecgFileType + "}";
    }
}
