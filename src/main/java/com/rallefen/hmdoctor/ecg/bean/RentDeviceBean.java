/*
 * Response bean holding three string identifiers, billId, leaseRecId and orderId, on top of the
 * ReturnBase fields. The annotation has RallefenParser fill it, and each getter returns null for
 * an identifier that was never set.
 */
package com.rallefen.hmdoctor.ecg.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RallefenParser.class)
public class RentDeviceBean extends ReturnBase {

    private String billId;
    private String leaseRecId;
    private String orderId;

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getLeaseRecId() {
        return leaseRecId;
    }

    public void setLeaseRecId(String leaseRecId) {
        this.leaseRecId = leaseRecId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
