/*
 * Holds one ECG record as plain strings, with no parsing or checks. The data is grouped into the
 * record itself and nested User, Device (which holds a Location) and MeasurePara objects. Each
 * nested object stays null until the matching initial method creates it. That method stores the
 * new object and returns it for the caller to fill, so a second call replaces the first object and
 * whatever was set on it.
 */
package com.symetia.ecg.axd.lib.playback.bean;

/**
 * An ECG record as answered by the ECG server ("sdk.ecg_data"): ids, address of the data file
 * (ecg_data), diagnosis and report, the person, the recorder and the measured values.
 */
public class PlaybackServerBean {
    /**
     * The server's id; EcgPlaybackActivity names the downloaded file after it, for example
     * "ecg_123.bin" for "123".
     */
    private String ecgId;
    /**
     * Address of the data file; EcgPlaybackActivity downloads from it into its cache directory.
     */
    private String ecgDataFile;
    /**
     * The caller's id for the record, used in the file name when ecgId is empty; for example,
     * appEcgId "a9" gives "ecg_a9.bin".
     */
    private String appEcgId;
    private String diagnosis;
    /**
     * Times are kept as received; no format is imposed here.
     */
    private String requestTime;
    private String verifyTime;
    /**
     * Pacemaker, status and report values are strings as received, with no set of allowed values
     * checked here.
     */
    private String pacemakerInd;
    private String physSign;
    private String ecgStatus;
    private String ecgReport;
    /**
     * Null until initialUser, initialDevice or initialMeasureParam is called; the getters below
     * return null before that.
     */
    private User user;
    private Device device;
    private MeasurePara measurePara;

    /**
     * Replaces any earlier User, so fill the returned object rather than calling this again.
     */
    public User initialUser() {
        user = new User();
        return user;
    }

    public Device initialDevice() {
        device = new Device();
        return device;
    }

    public MeasurePara initialMeasureParam() {
        measurePara = new MeasurePara();
        return measurePara;
    }

    public User getUser() {
        return user;
    }

    public Device getDevice() {
        return device;
    }

    public MeasurePara getMeasurePara() {
        return measurePara;
    }

    /**
     * EcgPlaybackActivity checks this first and falls back to getAppEcgId when it is null or
     * empty.
     */
    public String getEcgId() {
        return ecgId;
    }

    public void setEcgId(String ecgId) {
        this.ecgId = ecgId;
    }

    /**
     * A null or empty value, or an address OkHttp cannot parse, ends in the data-not-found notice
     * in EcgPlaybackActivity.
     */
    public String getEcgDataFile() {
        return ecgDataFile;
    }

    public void setEcgDataFile(String ecgDataFile) {
        this.ecgDataFile = ecgDataFile;
    }

    public String getAppEcgId() {
        return appEcgId;
    }

    public void setAppEcgId(String appEcgId) {
        this.appEcgId = appEcgId;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public String getVerifyTime() {
        return verifyTime;
    }

    public void setVerifyTime(String verifyTime) {
        this.verifyTime = verifyTime;
    }

    public String getPacemakerInd() {
        return pacemakerInd;
    }

    public void setPacemakerInd(String pacemakerInd) {
        this.pacemakerInd = pacemakerInd;
    }

    public String getPhysSign() {
        return physSign;
    }

    public void setPhysSign(String physSign) {
        this.physSign = physSign;
    }

    public String getEcgStatus() {
        return ecgStatus;
    }

    public void setEcgStatus(String ecgStatus) {
        this.ecgStatus = ecgStatus;
    }

    public String getEcgReport() {
        return ecgReport;
    }

    public void setEcgReport(String ecgReport) {
        this.ecgReport = ecgReport;
    }

    /**
     * Person of the record; age and birthday are separate strings and are not checked against each
     * other.
     */
    public static class User {
        private String name;
        private String sex;
        private String birthday;
        private String age;
        private String phoneNumber;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    /**
     * Recorder and phone details of the record; location stays null until initialLocation is
     * called.
     */
    public static class Device {
        private String deviceMac;
        private String deviceVersion;
        private String terminalOs;
        private String terminalBrand;
        private String terminalMode;
        private Location location;

        /**
         * Like the outer initial methods, this replaces any earlier Location and returns the new
         * one.
         */
        public Location initialLocation() {
            location = new Location();
            return location;
        }

        public Location getLocation() {
            return location;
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

        public String getTerminalOs() {
            return terminalOs;
        }

        public void setTerminalOs(String terminalOs) {
            this.terminalOs = terminalOs;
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
    }

    /**
     * Coordinates kept as strings; nothing here parses them or checks their range.
     */
    public static class Location {
        private String latitude;
        private String longitude;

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

    /**
     * Measured values, each a string as received, so no unit or number range is imposed here. A
     * caller that needs numbers must parse them and handle empty or null values.
     */
    public static class MeasurePara {
        private String avgHeartRate;
        /**
         * Field names keep their upper-case spelling, and the accessors follow them, for example
         * getPRInt and setPRInt.
         */
        private String PRInt;
        private String PRTAxis;
        private String QRSInt;
        private String QTCInt;
        private String QTInt;
        private String QTcd;
        private String RV5;
        private String SV1;
        private String minHR;
        private String maxHR;

        public String getAvgHeartRate() {
            return avgHeartRate;
        }

        public void setAvgHeartRate(String avgHeartRate) {
            this.avgHeartRate = avgHeartRate;
        }

        public String getPRInt() {
            return PRInt;
        }

        public void setPRInt(String PRInt) {
            this.PRInt = PRInt;
        }

        public String getPRTAxis() {
            return PRTAxis;
        }

        public void setPRTAxis(String PRTAxis) {
            this.PRTAxis = PRTAxis;
        }

        public String getQRSInt() {
            return QRSInt;
        }

        public void setQRSInt(String QRSInt) {
            this.QRSInt = QRSInt;
        }

        public String getQTCInt() {
            return QTCInt;
        }

        public void setQTCInt(String QTCInt) {
            this.QTCInt = QTCInt;
        }

        public String getQTInt() {
            return QTInt;
        }

        public void setQTInt(String QTInt) {
            this.QTInt = QTInt;
        }

        public String getQTcd() {
            return QTcd;
        }

        public void setQTcd(String QTcd) {
            this.QTcd = QTcd;
        }

        public String getRV5() {
            return RV5;
        }

        public void setRV5(String RV5) {
            this.RV5 = RV5;
        }

        public String getSV1() {
            return SV1;
        }

        public void setSV1(String SV1) {
            this.SV1 = SV1;
        }

        public String getMinHR() {
            return minHR;
        }

        public void setMinHR(String minHR) {
            this.minHR = minHR;
        }

        public String getMaxHR() {
            return maxHR;
        }

        public void setMaxHR(String maxHR) {
            this.maxHR = maxHR;
        }
    }
}
