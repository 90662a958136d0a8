/*
 * Carries a device list response in which RallefenParser fills devices with DevicesBean items.
 * Each item holds a deposit as a BigDecimal plus String identifiers and names. The item class
 * implements Serializable, so a single item can be written through Java serialization, for example
 * into an Android Intent extra.
 */
package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by RallefenParser; devices stays null when it is not set, so guard before iterating.
 */
@HttpResponse(parser = RallefenParser.class)
public class DeviceListBean extends ReturnBase {

    private List<DevicesBean> devices;

    public List<DevicesBean> getDevices() {
        return devices;
    }

    public void setDevices(List<DevicesBean> devices) {
        this.devices = devices;
    }

    /**
     * Serialization works only while every field is itself serializable. BigDecimal and String
     * are, but adding a field of a non-serializable type would make writing an item fail with
     * NotSerializableException.
     */
    public static class DevicesBean implements Serializable {
        /**
         * deviceDeposit is a BigDecimal here but an int in DeviceInfoBean.RentRecBean. Compare the
         * two with compareTo after converting, e.g. BigDecimal.valueOf(300).compareTo(new
         * BigDecimal("300.00")) returns 0.
         */
        private BigDecimal deviceDeposit;
        private String outstorScriptId;
        private String deviceId;
        private String devicelistName;
        private String serialNo;

        public BigDecimal getDeviceDeposit() {
            return deviceDeposit;
        }

        public void setDeviceDeposit(BigDecimal deviceDeposit) {
            this.deviceDeposit = deviceDeposit;
        }

        public String getOutstorScriptId() {
            return outstorScriptId;
        }

        public void setOutstorScriptId(String outstorScriptId) {
            this.outstorScriptId = outstorScriptId;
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

        public String getSerialNo() {
            return serialNo;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }
    }
}
