/*
 * Shows a lease bill's fee items and discount, then lets the doctor pay it by Alipay or WeChat or
 * push the payment to the lessee, and finally confirms the payment with the server. onCreate reads
 * the order, bill, service type, lease record and amount from the intent, registers the WeChat
 * result receiver and calls loadBillInfo, which fills the amounts and may change payType. The pay
 * button calls request, whose answer starts an Alipay or WeChat payment. The Alipay result reaches
 * mHandler and the WeChat result reaches WxPayResultReceiver. Both lead to waitForPayResult, which
 * shows a blocking dialog and after a delay makes mHandler call queryOrderStatus once.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.OrderStatus;
import com.rallefen.hmdoctor.common.bean.PayCodeBean;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.BroadcastActions;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.b.AlipayHelper;
import com.rallefen.hmdoctor.main.b.AlipayResult;
import com.rallefen.hmdoctor.main.b.WxPayHelper;
import com.rallefen.hmdoctor.main.bean.BillItem;
import com.rallefen.hmdoctor.main.bean.CoupChoosedBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.HandlerUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_rentpay)
public class RentPayActicity extends PermissionBaseActivity{

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tvTitle;

    /**
     * Container to which loadBillInfo appends one inflated row per bill script item.
     */
    @ViewInject(R.id.ll_feeitem_preferential)
    private LinearLayout llPreferential;
    /**
     * Discount row, made visible only when the server returns a discount object whose couponType
     * matches.
     */
    @ViewInject(R.id.layout_discount)
    private LinearLayout layoutDiscount;

    @ViewInject(R.id.tv_amount)
    private TextView tvAmount;
    @ViewInject(R.id.tv_goodname)
    private TextView tvGoodName;
    @ViewInject(R.id.tv_needmoney)
    private TextView tvNeedMoney;
    @ViewInject(R.id.tv_premoney)
    private TextView tvPreMoney;
    @ViewInject(R.id.img_alipay_selecttag_orderpay)
    private ImageView imgAlipaySelect;
    @ViewInject(R.id.img_wxpay_selecttag_orderpay)
    private ImageView imgWxpaySelect;
    /**
     * Third-party payment choices; loadBillInfo hides them and clears payType when the total is
     * zero or less.
     */
    @ViewInject(R.id.linear_thirdpay)
    private LinearLayout linearThirdPay;

    /**
     * Starts as Alipay; chooseAli and chooseWX switch it, and loadBillInfo may set it to "4" or
     * null.
     */
    private String payType = "1";//1--支付宝,2--微信,4--优惠券
    /**
     * Registered in onCreate and unregistered in onDestroy, so WeChat results are only heard while
     * this screen exists.
     */
    private RentPayActicity.WxPayResultReceiver payResultReceiver;

    private LoadingDialog loadingDialog ;//等待支付结果时使用

    /**
     * Amount passed in by the caller. In the payWay>0 case, loadBillInfo rewrites it to the total
     * before discount, and request sends this value as money.
     */
    private BigDecimal needMoney;
    /**
     * Amount shown in tvAmount as what the user pays; never left below zero after loadBillInfo.
     */
    private BigDecimal payMoney = new BigDecimal(0);
    /**
     * Stays zero unless the payWay>0 case in loadBillInfo picks a discount.
     */
    private BigDecimal discountMoney = new BigDecimal(0);

    private String orderId;
    private String billId;
    private String serviceTypeId;
    private String leaseRecId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("付款");

        orderId = getIntent().getStringExtra("orderId");
        billId = getIntent().getStringExtra("billId");
        serviceTypeId = getIntent().getStringExtra("serviceTypeId");
        leaseRecId = getIntent().getStringExtra("leaseRecId");
        // needMoney must arrive as a BigDecimal extra, because loadBillInfo calls setScale on it
        // right away.
        needMoney = (BigDecimal)getIntent().getSerializableExtra("needMoney");

        payResultReceiver = new RentPayActicity.WxPayResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.orderPayWxpayAction);
        // Registered before the bill loads and before any pay button can be pressed; onDestroy
        // unregisters it.
        registerReceiver(payResultReceiver, filter);

        loadBillInfo();
    }

    /**
     * 加载账单明细及优惠信息
     * */
    private void loadBillInfo() {
        // Asks the server for the bill detail and the discount for this amount. The amount is sent
        // with two decimals, so 99.5 is sent as "99.50".
        RallefenParams params  = new RallefenParams(ApiUrls.Endpoints.queryPayCouponNewUrl, new RallefenParamsBuilder(this));
        params.addStr("mid", HmApplication.getUserInfo().getDocId());
        params.addStr("billId", billId);
        params.addStr("serviceTypeId", serviceTypeId);
        //转换成字符串
        params.addStr("amount", needMoney.setScale(2, RoundingMode.HALF_UP).toString());

        RequestUtils.sendPost(this, params, new MRequestListener<CoupChoosedBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(CoupChoosedBean result) {
                dismissLoading();
                if (result.isStatus()) {
                    try {
                        tvGoodName.setText(result.getBill().getBillDesc());

                        // Adds one row per bill script, with the name, the price rounded to two
                        // decimals and the quantity prefixed by "x".
                        for (int i = 0; i < result.getBill().getBillScripts().size(); i++) {
                            BillItem.BillScriptsBean bean = result.getBill().getBillScripts().get(i);
                            View view = getLayoutInflater().inflate(R.layout.view_feeitem_item, null);
                            llPreferential.addView(view);

                            TextView tvName = (TextView) view.findViewById(R.id.tv_name_feeitem);
                            TextView tvAmount = (TextView) view.findViewById(R.id.tv_amount_feeitem);
                            TextView tvQuanlity = (TextView) view.findViewById(R.id.tv_quanlity_feeitem);

                            tvName.setText(bean.getGoodName());
                            tvAmount.setText("¥" + bean.getPrice().setScale(2, RoundingMode.HALF_UP).toString());
                            tvQuanlity.setText("x" + bean.getQuanlity());
                        }

                        // With a positive payWay, the incoming needMoney is treated as the price
                        // after discount. For example, needMoney 80 with a discount of 20 gives
                        // payMoney 80 and a total of 100. A discount is taken only when its object
                        // is non-null and couponType matches; otherwise discountMoney keeps its
                        // value, zero on this first load.
                        if (result.getPayWay() > 0) {
                            if (result.getSpecialOffer() != null && result.getCouponType() == 3) {
                                //特价优惠
                                layoutDiscount.setVisibility(View.VISIBLE);
                                discountMoney = result.getSpecialOffer().getPrice();
                            } else if (result.getWechatCoupon() != null && result.getCouponType() == 1) {
                                //微信优惠
                                layoutDiscount.setVisibility(View.VISIBLE);
                                discountMoney = result.getWechatCoupon().getAmount();
                            } else if (result.getCoupon() != null && result.getCouponType() == 2) {
                                //优惠券
                                layoutDiscount.setVisibility(View.VISIBLE);
                                discountMoney = result.getCoupon().getAmount();
                            } else {
                                layoutDiscount.setVisibility(View.GONE);
                            }
                            //需要支付的金额即传入的金额
                            payMoney = needMoney ;
                            //总价为不打折时候的价格
                            needMoney = needMoney.add(discountMoney);
                        } else {
                            // discountMoney is only set in the branch above, so here it is still
                            // zero and payMoney equals needMoney.
                            layoutDiscount.setVisibility(View.GONE);

                            //总额-优惠
                            payMoney = needMoney.subtract(discountMoney);
                        }

                        // A payMoney of zero or less, for example a passed-in amount of 0,
                        // switches payType to "4" and clamps payMoney to 0, so no negative price
                        // is shown.
                        if( payMoney.compareTo(new BigDecimal(0)) <= 0){ // 如果需要支付的金额小于等0
                            //则修改支付方式为优惠券
                            payType = "4";
                            payMoney = new BigDecimal(0);
                        }

                        // This check runs after the block above, so a zero total ends with payType
                        // null rather than "4", and the third-party options are hidden.
                        if(new BigDecimal(0).compareTo(needMoney) >= 0){//总价不大于0时不显示第三方支付
                            linearThirdPay.setVisibility(View.GONE);
                            payType = null;
                        }

                        // The amounts round half up to two decimals: 12.345 shows as "¥12.35".
                        tvAmount.setText("¥" + payMoney.setScale(2, RoundingMode.HALF_UP).toString());
                        tvNeedMoney.setText("¥" + needMoney.setScale(2, RoundingMode.HALF_UP).toString());
                        tvPreMoney.setText("-¥" + discountMoney.setScale(2, RoundingMode.HALF_UP).toString());

                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.toast(RentPayActicity.this, result.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Swaps the checkbox images and sets payType; request reads the choice when the pay button is
     * pressed.
     */
    @Event(R.id.linear_choose_alipay)
    private void chooseAli(View view){
        imgAlipaySelect.setImageResource(R.mipmap.btn_checkbox_checked);
        imgWxpaySelect.setImageResource(R.mipmap.btn_checkbox_normal);
        payType = "1";
    }

    @Event(R.id.linear_choose_wxpay)
    private void chooseWX(View view){
        imgWxpaySelect.setImageResource(R.mipmap.btn_checkbox_checked);
        imgAlipaySelect.setImageResource(R.mipmap.btn_checkbox_normal);
        payType = "2";
    }

    /**
     * 二维码支付(不需要后续的轮询查询支付状态,app做一个友情提示)
     * */
    @Event(R.id.btn_qrcode_pay)
    private void toCodePay(View view) {
        //提示
        HintDialog2 hintDialog = new HintDialog2(this) {
            // On confirm the push request runs; cancel only closes the dialog.
            @Override
            public void onOkClicked() {
                dismiss();
                pushPayMessage();
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };

        hintDialog.setMessage("请租赁人在患者端进行支付，可在应用市场搜索“示例健康”进行下载");
        hintDialog.show();
    }

    /**
     * 向租赁人推送支付消息
     */
    private void pushPayMessage() {
        // Asks the server to push the payment request to the lessee of leaseRecId; no payment
        // status is polled afterwards.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.pushRentOrderUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("leaseRecId", leaseRecId);

        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase result) {
                dismissLoading();

                if (result.status) {
                    ToastUtils.toast(RentPayActicity.this, "支付消息已推送");

                    // Returns OK to the caller and opens the lease detail with CLEAR_TOP under
                    // request code 100. onActivityResult finishes this screen again when that
                    // returns OK.
                    setResult(RESULT_OK);
                    finish();
                    Intent in = new Intent(RentPayActicity.this, RentDetailActivity.class);
                    in.putExtra("ext.leaseRecId", leaseRecId);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CommonUtils.startActivityForResult(RentPayActicity.this, in, 100);
                    DateUtils2.playBackTransition(RentPayActicity.this);
                } else {
                    ToastUtils.toast(RentPayActicity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Event(R.id.btn_charge)
    private void toDocPay(View view) {
        // Payment always goes through request with the current payType, which may be "1", "2", "4"
        // or null after loadBillInfo.
        request();
    }

    /**
     * 接收微信支付结果的广播
     */
    private class WxPayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to -3, which is treated as failure like every non-zero
            // code; only 0 starts waiting for the server status.
            int WxErrCode = intent.getIntExtra("WxErrCode", -3);//微信支付回传的错误码
            LogUtil.i("WXPayBroadcast:" + WxErrCode);
            if (WxErrCode == 0) {
                waitForPayResult();
            } else {
                ToastUtils.toast(RentPayActicity.this, "支付失败");
            }
        }
    }

    private void request() {
        // Creates the payment order on the server. money is needMoney with two decimals, so in the
        // payWay>0 case it is the total before discount. billType and payWay are fixed values.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.sweepPayUrl, new RallefenParamsBuilder(this));
        params.addStr("mid", HmApplication.getUserInfo().getDocId());
        params.addStr("orderId", orderId);
        params.addStr("money", needMoney.setScale(2, RoundingMode.HALF_UP).toString());
        params.addStr("serviceTypeId", serviceTypeId);
        params.addStr("payType", payType);

        params.addStr("billType", "2");//账单类型：2 租赁
        params.addStr("payWay", "1");

        RequestUtils.sendPost(this, params, new MRequestListener<PayCodeBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(PayCodeBean result) {
                dismissLoading();
                if(result.status){
                    //无待支付的订单信息时,直接查询支付状态
                    if(result.getAliOrderInfo()==null && result.getWxOrderInfo()==null){
                        waitForPayResult();
                    }else{ //线上支付,进行支付

                        // WeChat results come back through WxPayResultReceiver, and Alipay results
                        // come back through mHandler message 1. Any other payType starts nothing
                        // here.
                        if("2".equals(payType)){
                            LogUtil.i("开始微信支付");
                            WxPayHelper helper = new WxPayHelper(RentPayActicity.this);
                            if (helper.isPaySupported()) {
                                helper.sendPayRequest(result.getWxOrderInfo());
                            } else {
                                ToastUtils.toast(RentPayActicity.this, "请下载安装最新版本的微信客户端");
                            }
                        }else if("1".equals(payType)){
                            LogUtil.i("开始阿里支付");
                            // The helper gets mHandler, so its outcome is handled by case 1 of
                            // handleMessage.
                            AlipayHelper helper = new AlipayHelper(mHandler, RentPayActicity.this);
                            helper.pay(result.getAliOrderInfo());
                        }

                    }
                }else{
                    ToastUtils.toast(RentPayActicity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 处理支付宝支付结果及延时查询支付状态
     */
    private Handler mHandler = new Handler() {
        // The Handler is created in a field initializer, which binds it to the main thread's
        // Looper, so its cases may show toasts and dialogs.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {    //支付宝支付结果回调
                    // msg.obj must be the raw result string. Status 8000 only shows a pending
                    // toast and does not poll, so the screen stays open for another attempt.
                    AlipayResult payResult = new AlipayResult((String) msg.obj);
                    // 同步返回需要验证的信息
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    LogUtil.i("OrderPay alipay:" + resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        waitForPayResult();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(RentPayActicity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值就可以判断为支付失败
                        Toast.makeText(RentPayActicity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                // Posted by waitForPayResult 3000 ms after the dialog opens.
                case 1001: { //查询支付状态
                    queryOrderStatus();
                }
            }
        }
    };

    /**
     * 当返回结果的时候,进行该操作,dialog只进行展示,不起设置返回结果的作用
     */
    private void waitForPayResult() {
        // The dialog is not cancelable, so the back key cannot close it while waiting. It is
        // closed only when queryOrderStatus's request finishes.
        loadingDialog = new LoadingDialog(this) {
        };
        loadingDialog.setMessage("处理中");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // The delay gives the server time to record the payment before the single status query.
        HandlerUtils.sendMsgDelay(mHandler, 1001, 3000L);
    }

    //查询是否真的支付成功
    private void queryOrderStatus() {
        //账单类型 2: 租赁
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryPayStatusUrl, new RallefenParamsBuilder(this));
        // Queries once per call: an unpaid status shows a failure toast and is not retried.
        params.addStr("saleOrderId", orderId);
        params.addStr("billType", "2");

        RequestUtils.sendPost(this, params, new MRequestListener<OrderStatus>(this) {

            @Override
            public void onSuccessed(OrderStatus result) {
                if (result.isStatus()) {
                    if (result.isPayStatus()) {
                        ToastUtils.toast(RentPayActicity.this, "支付成功");

                        // The result is set and this screen finishes before the lease detail opens
                        // with CLEAR_TOP, so back from the detail does not return here.
                        setResult(RESULT_OK);
                        finish();
                        //支付完成后,跳到详情界面
                        Intent in = new Intent(RentPayActicity.this, RentDetailActivity.class);
                        in.putExtra("ext.leaseRecId", leaseRecId);
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        CommonUtils.startActivity(RentPayActicity.this, in);
                        DateUtils2.playBackTransition(RentPayActicity.this);
                    } else {
                        ToastUtils.toast(RentPayActicity.this, "支付失败");
                    }
                } else {
                    ToastUtils.toast(RentPayActicity.this, result.getErrMsg());
                }
            }

            @Override
            public void finished() {
                // Closes the waiting dialog opened in waitForPayResult.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the lease detail opened by pushPayMessage.
        if( requestCode == 100 && resultCode == RESULT_OK){
            //返回结果,供上一界面刷新
            setResult(RESULT_OK);
            finish();
            DateUtils2.playForwardTransition(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        if (null != payResultReceiver) {
            unregisterReceiver(payResultReceiver);
        }
    }

    @Event(R.id.tv_titlebar_leftbtn)
    private void onClickBack(View view){
        // The title back button and the system back key both report RESULT_OK, even when nothing
        // was paid.
        setResult(RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(this);
    }


    @Override
    public void onBackPressed() {
        // Same behaviour as onClickBack, including the forward transition.
        setResult(RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
