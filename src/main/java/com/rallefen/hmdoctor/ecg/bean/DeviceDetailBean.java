/*
 * Describes one device from a detail response. RallefenParser fills the outer bean, and all device
 * data sits in the nested DeviceBean. The nested fields are plain Strings and ints with
 * store-and-return accessors. Dates, years and identifiers stay as text, and no conversion or
 * validation happens here.
 */
package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by RallefenParser; the single device is in the nested device object, which stays null until
 * set.
 */
@HttpResponse(parser = RallefenParser.class)
public class DeviceDetailBean extends ReturnBase{

    /**
     * Null until it is set, so every device read has to go through a null check on this field.
     */
    private DeviceBean device;

    public DeviceBean getDevice() {
        return device;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    /**
     * deviceId and leaseRecId are Strings here, while DeviceInfoBean.RentRecBean holds the
     * same-named fields as ints. Moving a value from here to there needs Integer.parseInt, which
     * throws on null or non-numeric text. Going the other way needs String.valueOf, e.g.
     * String.valueOf(17) gives "17".
     */
    public static class DeviceBean {

        private String batchNo;
        private String deviceId;
        private String devicelistName;
        private String leaseRecId;
        /**
         * mac is stored as given, with no format check and no change of letter case.
         */
        private String mac;
        /**
         * manuDate, putDate and startDate are raw date Strings. Comparing them as Strings orders
         * them correctly only when their text format sorts the same way as the dates do.
         */
        private String manuDate;
        private String putDate;
        private String serialNo;
        private String serviceTypeName;
        private String startDate;
        /**
         * useStatus is an int code that reads as 0 when unset, and useStatusName is its display
         * text. They are set separately, so nothing guarantees they match.
         */
        private int useStatus;
        private String useStatusName;
        /**
         * userYears is text, not a number, so any arithmetic on it needs parsing first.
         */
        private String userYears;

        public String getBatchNo() {
            return batchNo;
        }

        public void setBatchNo(String batchNo) {
            this.batchNo = batchNo;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDevicelistName() {
            return devicelistName;
        }

        public void setDevicelistName(String devicelistName) {
            this.devicelistName = devicelistName;
        }

        public String getLeaseRecId() {
            return leaseRecId;
        }

        public void setLeaseRecId(String leaseRecId) {
            this.leaseRecId = leaseRecId;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getManuDate() {
            return manuDate;
        }

        public void setManuDate(String manuDate) {
            this.manuDate = manuDate;
        }

        public String getPutDate() {
            return putDate;
        }

        public void setPutDate(String putDate) {
            this.putDate = putDate;
        }

        public String getSerialNo() {
            return serialNo;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public String getServiceTypeName() {
            return serviceTypeName;
        }

        public void setServiceTypeName(String serviceTypeName) {
            this.serviceTypeName = serviceTypeName;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public int getUseStatus() {
            return useStatus;
        }

        public void setUseStatus(int useStatus) {
            this.useStatus = useStatus;
        }

        public String getUseStatusName() {
            return useStatusName;
        }

        public void setUseStatusName(String useStatusName) {
            this.useStatusName = useStatusName;
        }

        public String getUserYears() {
            return userYears;
        }

        public void setUserYears(String userYears) {
            this.userYears = userYears;
        }
    }
}
