/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent pass the launching intent to the IWXAPI
 * handler, and the activity finishes at once if the handler does not accept the intent. onResp
 * reacts only to SendAuth responses: on success it passes the code to the static loginCallback,
 * and on cancel or failure it shows a toast. Every path through onReq and onResp ends with
 * finish(), so the activity never stays open.
 */
package com.rallefen.hmdoctor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rallefen.hmdoctor.main.activity.wxlogin.WxBindCallback;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.common.util.LogUtil;

/**
 * 微信回调页: WeChat returns the SendAuth answer here. The authorisation code is handed to the
 * screen that asked for it (LoginActivity, MeFragment, CommissionManagerActivity,
 * TakeMoneyApplyActivity set loginCallback before sending the request).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set by the screen that starts the WeChat authorisation; receives the code.
     */
    public static WxBindCallback loginCallback;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument false turns off the SDK's signature check; the same api instance is
        // reused by onNewIntent.
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest WeChat result when the activity is
        // reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not handled; the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.i("wx resp: type " + resp.getType() + " err " + resp.errCode);
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                String code = ((SendAuth.Resp) resp).code;
                // The callback is static and is not cleared here; if no screen has set it, the
                // code is dropped without notice.
                if (loginCallback != null) {
                    loginCallback.onPhoneChecked(code);
                }
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.toast(this, "已取消微信授权");
            } else {
                ToastUtils.toast(this, "微信授权失败");
            }
        }
        // Runs for every response type, including non-auth ones, so this activity never stays on
        // screen.
        finish();
    }
}
