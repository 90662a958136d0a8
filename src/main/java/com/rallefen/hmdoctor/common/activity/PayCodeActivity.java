/*
 * Shows a payment QR code for an order and polls the server until the order is paid. onCreate
 * reads the order fields from the intent, checks one of the two pay radios, requests a code and
 * schedules the first status poll 5 seconds later. Changing the radio sets payType and requests a
 * fresh code. mHandler's message 0 runs queryPayStatus, which schedules the next poll while the
 * order is unpaid. Once paid, it returns RESULT_OK with paySuccess set to true. Leaving any other
 * way returns RESULT_OK without that extra.
 */
package com.rallefen.hmdoctor.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.OrderStatus;
import com.rallefen.hmdoctor.common.bean.PayCodeBean;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.shinowviewutils.qrcode.encoding.QrCodeCreator;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.DensityUtil;
import com.rallefen.xutils.otherutils.HandlerUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_paycode)
public class PayCodeActivity extends PermissionBaseActivity implements RadioGroup.OnCheckedChangeListener{

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.iv_code_paycode)
    private ImageView qrImage;
    @ViewInject(R.id.group_paycode)
    private RadioGroup payGroup;
    @ViewInject(R.id.rbtn_wxpay_paycode)
    private RadioButton wxRadio;
    @ViewInject(R.id.rbtn_alipay_paycode)
    private RadioButton alipayRadio;
    @ViewInject(R.id.tv_saoyisao_paycode)
    private TextView scanHint;

    /**
     * These values come from intent extras and go to the server as they are; a missing extra stays
     * null.
     */
    private String orderId;
    private String payType;
    private String money;
    private String billType;
    private String serviceTypeId;

    private String premoney;
    private String promotionId;
    private String couponType;

    /**
     * Message 0 is the poll trigger, and any other what value is ignored. Because it is a field,
     * it is created when the activity is constructed.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                LogUtil.i("请求订单支付状态");
                queryPayStatus();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("扫码付款");
        orderId = getIntent().getStringExtra("extra.orderid");
        money = getIntent().getStringExtra("extra.money");
        billType = getIntent().getStringExtra("extra.billtype");
        serviceTypeId = getIntent().getStringExtra("extra.serviceTypeId");
        
        // premoney is sent to the server as disAmount.
        premoney = getIntent().getStringExtra("extra.premoney");
        promotionId = getIntent().getStringExtra("extra.promotionid");
        payType = getIntent().getStringExtra("payType");
        couponType = getIntent().getStringExtra("couponType");

        // Only "2" checks the wxpay radio. Any other value, including null, is forced to "1" with
        // the alipay radio checked.
        if ("2".equals(payType)){
            wxRadio.setChecked(true);
        }else {
            payType = "1";
            alipayRadio.setChecked(true);
        }
        // The listener is attached after the initial check, so that check does not fire
        // onCheckedChanged and send a second request alongside the one on the next lines.
        payGroup.setOnCheckedChangeListener(this);
        LogUtil.i("======="+payType);
        scanHint.setText("扫一扫，向平台支付费用");
        request();
        // Only the first poll is scheduled here; later ones are chained from queryPayStatus.
        HandlerUtils.sendMsgDelay(mHandler, 0, 5000);
    }

    private void request() {
        // payWay is always "2", and payType follows the current radio selection.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.sweepPayUrl, new RallefenParamsBuilder(this));
        params.addStr("mid", HmApplication.getUserInfo().getDocId());
        params.addStr("orderId", orderId);
        params.addStr("money", money);
        params.addStr("payType", payType);
        params.addStr("billType", billType);
        params.addStr("serviceTypeId", serviceTypeId);
        params.addStr("disAmount", premoney);
        params.addStr("promotionId", promotionId);
        params.addStr("couponType", couponType);
        params.addStr("payWay", "2");
        RequestUtils.sendPost(this, params, new MRequestListener<PayCodeBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(PayCodeBean bean) {
                dismissLoading();
                if (bean.status) {
                    try {
                        // The QR image is 230 dp square, converted to pixels for this screen. A
                        // WriterException is only printed, and the previous image stays.
                        qrImage.setImageBitmap(QrCodeCreator.createQrCode(bean.getQrCode(), DensityUtil.dip2px(PayCodeActivity.this, 230.f)));
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }else {
                    ToastUtils.toast(PayCodeActivity.this, bean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each switch requests a new code for the chosen type; other ids are ignored.
        switch (checkedId){
            case R.id.rbtn_wxpay_paycode:
                payType = "2";
                request();
                break;
            case R.id.rbtn_alipay_paycode:
                payType = "1";
                request();
                break;
        }
    }

    @Event(R.id.iv_titlebar_back)
    private void onClickClose(View view){
        // Leaving through the title back icon gives the same result as onBackPressed: RESULT_OK
        // with no paySuccess extra, which is how a caller tells it apart from a paid order.
        setResult(Activity.RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 查询订单支付状态，未支付时 5 秒后再次查询，已支付则返回结果并关闭
     */
    private void queryPayStatus() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryPayStatusUrl, new RallefenParamsBuilder(this));
        params.addStr("saleOrderId", orderId);
        params.addStr("billType", billType);
        RequestUtils.sendPost(this, params, new MRequestListener<OrderStatus>(this) {
            @Override
            public void onSuccessed(OrderStatus orderStatus) {
                // Only the unpaid branch schedules another poll. A false status shows the server
                // message, and polling stops.
                if (orderStatus.status) {
                    if (orderStatus.isPayStatus()) {
                        ToastUtils.toast(PayCodeActivity.this, "支付成功");
                        Intent intent = new Intent();
                        intent.putExtra("paySuccess", true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        DateUtils2.playForwardTransition(PayCodeActivity.this);
                    }else if (!isDestroyed()) {
                        HandlerUtils.sendMsgDelay(mHandler, 0, 5000);
                    }
                } else {
                    ToastUtils.toast(PayCodeActivity.this, orderStatus.errMsg);
                }
            }

            @Override
            public void finished() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending poll so queryPayStatus does not run after the screen is gone.
        HandlerUtils.removeMsg(mHandler, 0);
    }

}
