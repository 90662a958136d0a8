/*
 * Builds a WeChat PayReq from a WxPayOrderInfo and sends it through an IWXAPI registered once in
 * the constructor. sendPayRequest sends only when the order and all the fields it checks are
 * non-null; otherwise it shows a failure toast. isPaySupported compares the installed WeChat's
 * reported API level with a fixed minimum.
 */
package com.rallefen.hmdoctor.main.b;

import android.app.Activity;
import android.widget.Toast;

import com.rallefen.hmdoctor.main.bean.WxPayOrderInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPayHelper {
	private IWXAPI api;
	private Activity activity;
	private String APP_ID = "YOUR_WX_APP_ID";

	public WxPayHelper(Activity activity){
		this.activity = activity;
		// Registering with APP_ID here, before any request, sets up the instance that sendReq
		// later uses.
		api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
		api.registerApp(APP_ID);
	}

	public void sendPayRequest(WxPayOrderInfo payOrderInfo){
		if(payOrderInfo!=null){
			if(payOrderInfo.getAppId()!=null && payOrderInfo.getSign()!=null && payOrderInfo.getTimeStamp()!=null &&
					payOrderInfo.getPackageValue()!=null && payOrderInfo.getPartnerId()!=null &&payOrderInfo.getNonceStr()!=null && payOrderInfo.getPrepayId()!=null){
				PayReq req = new PayReq();
				req.appId = payOrderInfo.getDocAppId();
				req.partnerId = payOrderInfo.getDocPartnerId();
				req.prepayId = payOrderInfo.getPrepayId();
				req.nonceStr = payOrderInfo.getNonceStr();
				req.timeStamp = payOrderInfo.getTimeStamp();
				req.sign = payOrderInfo.getSign();
				req.packageValue =payOrderInfo.getPackageValue();
				// sendReq only hands the request to WeChat; the payment outcome comes back later
				// through the WeChat SDK's response callback, not from this method.
				api.sendReq(req);
			}
			else{
				Toast.makeText(activity, "微信支付调用失败", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(activity, "微信支付调用失败", Toast.LENGTH_SHORT).show();
		}
	}
	public boolean isPaySupported(){
		return api.getWXAppSupportAPI() >= 0x22000001;
	}
}
