/*
 * Holds the report texts as a plain mutable bean: every field is a String that starts null and is
 * stored and returned exactly as given, with no check, trimming or formatting. Whatever builds the
 * picture reads these getters, so units, separators and number formats must already be inside each
 * value.
 */
package com.symetia.ecg.axd.lib.Report.bean;

/**
 * Texts printed on an ECG report picture: title, person (name, sex "1" male, age, phone), check
 * number and time, measured values (average heart rate, PR interval, QRS width, QT/QTc, QTcd,
 * RV5+SV1, RV5/SV1, P/R/T axis), the state before the test, the result, the filter settings, the
 * organisation and the version line. Null values are left out of the picture.
 */
public class PrintBeanInfo {
    private String printTitle;
    private String name;
    /**
     * Kept as a code string rather than a word; nothing here maps or checks it, so any other value
     * is stored unchanged.
     */
    private String sex;
    /**
     * Age and the measured values are Strings, so they are printed as set, without rounding or
     * units added by this class.
     */
    private String age;
    private String phoneNumber;
    /**
     * Held as text, so leading zeros survive.
     */
    private String checkListNumber;
    private String checkTime;
    private String averageHeartRate;
    private String PRInterval;
    private String QRSWaveWidth;
    /**
     * QT and QTc share one String; this bean neither joins nor splits them, so the caller supplies
     * both in one text.
     */
    private String QT_QTc;
    private String QTcd;
    private String RV5andSV1;
    private String RV5orSV1;
    /**
     * The three axes also arrive as one text; any separator between them is the caller's choice.
     */
    private String P_R_T_Electric_Axis;
    private String statusBeforeTest;
    private String checkResult;
    /**
     * The filter settings are one text line, not separate numbers.
     */
    private String filterData;
    private String organizationName;
    /**
     * Nothing here fills this in automatically; it stays null until set.
     */
    private String versionData;

    public String getPrintTitle() {
        return printTitle;
    }

    /**
     * No setter here validates its input; an empty string is stored as a value, unlike null.
     */
    public void setPrintTitle(String printTitle) {
        this.printTitle = printTitle;
    }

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

    public String getCheckListNumber() {
        return checkListNumber;
    }

    public void setCheckListNumber(String checkListNumber) {
        this.checkListNumber = checkListNumber;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public String getAverageHeartRate() {
        return averageHeartRate;
    }

    public void setAverageHeartRate(String averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public String getPRInterval() {
        return PRInterval;
    }

    public void setPRInterval(String PRInterval) {
        this.PRInterval = PRInterval;
    }

    public String getQRSWaveWidth() {
        return QRSWaveWidth;
    }

    public void setQRSWaveWidth(String QRSWaveWidth) {
        this.QRSWaveWidth = QRSWaveWidth;
    }

    public String getQT_QTc() {
        return QT_QTc;
    }

    public void setQT_QTc(String QT_QTc) {
        this.QT_QTc = QT_QTc;
    }

    public String getQTcd() {
        return QTcd;
    }

    public void setQTcd(String QTcd) {
        this.QTcd = QTcd;
    }

    public String getRV5andSV1() {
        return RV5andSV1;
    }

    public void setRV5andSV1(String RV5andSV1) {
        this.RV5andSV1 = RV5andSV1;
    }

    public String getRV5orSV1() {
        return RV5orSV1;
    }

    public void setRV5orSV1(String RV5orSV1) {
        this.RV5orSV1 = RV5orSV1;
    }

    public String getP_R_T_Electric_Axis() {
        return P_R_T_Electric_Axis;
    }

    public void setP_R_T_Electric_Axis(String P_R_T_Electric_Axis) {
        this.P_R_T_Electric_Axis = P_R_T_Electric_Axis;
    }

    public String getStatusBeforeTest() {
        return statusBeforeTest;
    }

    public void setStatusBeforeTest(String statusBeforeTest) {
        this.statusBeforeTest = statusBeforeTest;
    }

    public String getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }

    public String getFilterData() {
        return filterData;
    }

    public void setFilterData(String filterData) {
        this.filterData = filterData;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getVersionData() {
        return versionData;
    }

    public void setVersionData(String versionData) {
        this.versionData = versionData;
    }
}
