package com.rallefen.hmdoctor.clinic.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * Registration response parsed by RallefenParser. All ids and codes are kept as strings, so they can
 * be passed on as String extras without conversion.
 */
@HttpResponse(parser = RallefenParser.class)
public class ClinicRegBean extends ReturnBase {
    private String regRecId;// 挂号记录ID
    private String qrCodeStr;
    private String saleOrderId;
    private String billType;

    public String getRegRecId() {
        return regRecId;
    }

    public void setRegRecId(String regRecId) {
        this.regRecId = regRecId;
    }

    public String getQrCodeStr() {
        return qrCodeStr;
    }

    public void setQrCodeStr(String qrCodeStr) {
        this.qrCodeStr = qrCodeStr;
    }

    public String getSaleOrderId() {
        return saleOrderId;
    }

    public void setSaleOrderId(String saleOrderId) {
        this.saleOrderId = saleOrderId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }
}
