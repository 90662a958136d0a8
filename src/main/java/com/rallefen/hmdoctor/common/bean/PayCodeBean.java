/*
 * Payment order response, parsed by RallefenParser, that adds three payment payloads to the common
 * status fields: a QR code string, an Alipay order string and a WeChat order object.
 */
package com.rallefen.hmdoctor.common.bean;

import com.rallefen.hmdoctor.common.request.RallefenParser;
import com.rallefen.hmdoctor.main.bean.WxPayOrderInfo;
import org.xutils.http.annotation.HttpResponse;

/**
 * 支付下单结果：扫码支付的二维码内容、支付宝/微信的下单信息
 */
@HttpResponse(parser = RallefenParser.class)
public class PayCodeBean extends ReturnBase {
    /**
     * Fields that the response does not fill keep Java's default of null.
     */
    private String qrCode;
    private String aliOrderInfo;
    private WxPayOrderInfo wxOrderInfo;

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getAliOrderInfo() {
        return aliOrderInfo;
    }

    public void setAliOrderInfo(String aliOrderInfo) {
        this.aliOrderInfo = aliOrderInfo;
    }

    public WxPayOrderInfo getWxOrderInfo() {
        return wxOrderInfo;
    }

    public void setWxOrderInfo(WxPayOrderInfo wxOrderInfo) {
        this.wxOrderInfo = wxOrderInfo;
    }
}
