package com.rallefen.hmdoctor.healthcheck.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed by RallefenParser. ReturnBase supplies the status and errMsg fields alongside the device
 * list.
 */
@HttpResponse(parser = RallefenParser.class)
public class BloodDevicesBean extends ReturnBase {


    private List<BloodDevice> devices;

    public List<BloodDevice> getDevices() {
        return devices;
    }

    public void setDevices(List<BloodDevice> devices) {
        this.devices = devices;
    }


}
