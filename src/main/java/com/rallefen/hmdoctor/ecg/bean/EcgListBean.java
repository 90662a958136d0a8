/*
 * Holds one parsed reply of the ECG device query. The parser named in the xUtils @HttpResponse
 * annotation fills this object, and its devices list carries one DevicesBean per device with name,
 * serial number, use status and lease dates as the server sent them.
 */
package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Answer of queryEcgDevicesUrl: one page of ECG devices.
 */
@HttpResponse(parser = RallefenParser.class)
public class EcgListBean extends ReturnBase {

    /**
     * Never initialised here, so it stays null if the reply has no devices field; callers need to
     * check for null as well as for an empty list.
     */
    private List<DevicesBean> devices;

    public List<DevicesBean> getDevices() {
        return devices;
    }

    public void setDevices(List<DevicesBean> devices) {
        this.devices = devices;
    }

    /**
     * One ECG device; useStatus 0 = idle, otherwise leased (see useStatusName).
     */
    public static class DevicesBean implements Serializable {

        /**
         * Ids and serial numbers are kept as text, so leading zeros and long values pass through
         * unchanged.
         */
        private String deviceId;
        private String devicelistName;
        private String serialNo;
        /**
         * A primitive int: if the reply carries no value it stays 0, which reads the same as idle.
         */
        private int useStatus;
        private String useStatusName;
        /**
         * Put and return dates stay as the received strings; nothing in this class parses or
         * formats them.
         */
        private String putDate;
        private String returnDate;
        private String desc;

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

        public String getSerialNo() {
            return serialNo;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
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

        public String getPutDate() {
            return putDate;
        }

        public void setPutDate(String putDate) {
            this.putDate = putDate;
        }

        public String getReturnDate() {
            return returnDate;
        }

        public void setReturnDate(String returnDate) {
            this.returnDate = returnDate;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
