/*
 * Shows a bill's amount due and lets the user pick either a promotion or a coupon as a discount.
 * It then starts payment for the resulting amount by Alipay, WeChat Pay, a scan-code screen, or a
 * no-charge path. onCreate reads the order from the intent and calls loadCouponInfo, whose server
 * reply fills the fee rows and either locks a server-chosen discount (payWay > 0) or preselects
 * one the user can change through the two dialog handlers. Every path keeps payAmount,
 * discountAmount, sendScriptId, couponType and payType in step, and requestDocPay or toCodePay
 * sends them. After an SDK reports success, or when the server returns no SDK order,
 * waitForPayResult waits three seconds and queryPayStatus asks the server once; a paid order
 * either finishes with flag 1 or, for service type 6, registers the visit and shows a success
 * dialog.
 */
package com.rallefen.hmdoctor.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.ClinicWaitingActivity;
import com.rallefen.hmdoctor.common.activity.PayCodeActivity;
import com.rallefen.hmdoctor.common.activity.PayCodeCommonActivity;
import com.rallefen.hmdoctor.common.bean.OrderStatus;
import com.rallefen.hmdoctor.common.bean.PayCodeBean;
import com.rallefen.hmdoctor.common.dialog.CouponDialog;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.dialog.PaySuccessDialog;
import com.rallefen.hmdoctor.common.dialog.PreferentialDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.BroadcastActions;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.b.AlipayHelper;
import com.rallefen.hmdoctor.main.b.AlipayResult;
import com.rallefen.hmdoctor.main.b.WxPayHelper;
import com.rallefen.hmdoctor.main.bean.BillItem;
import com.rallefen.hmdoctor.main.bean.CoupChoosedBean;
import com.rallefen.hmdoctor.main.bean.CouponBean;
import com.rallefen.hmdoctor.main.bean.RegisterFktc;
import com.rallefen.hmdoctor.main.bean.SpecilaOffers;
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

@ContentView(R.layout.activity_preferential)
public class PreferentialActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.tv_goodname)
    private TextView goodNameText;
    @ViewInject(R.id.tv_needmoney)
    private TextView needMoneyText;
    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;
    @ViewInject(R.id.tv_usepre)
    private TextView usePreText;
    @ViewInject(R.id.tv_nouse)
    private TextView preferText;
    @ViewInject(R.id.tv_amount)
    private TextView amountText;
    @ViewInject(R.id.ll_feeitem_preferential)
    private LinearLayout feeItemLayout;
    @ViewInject(R.id.img_alipay_selecttag_orderpay)
    private ImageView alipaySelectImage;
    @ViewInject(R.id.img_wxpay_selecttag_orderpay)
    private ImageView wxPaySelectImage;
    @ViewInject(R.id.layout_prefer)
    private LinearLayout preferLayout;
    @ViewInject(R.id.tv_coupon)
    private TextView couponText;
    @ViewInject(R.id.tv_usecoupon)
    private TextView useCouponText;
    @ViewInject(R.id.layout_coupon)
    private LinearLayout couponLayout;
    @ViewInject(R.id.tv_need_name)
    private TextView needNameText;
    @ViewInject(R.id.img_more_coupon)
    private ImageView moreCouponImage;
    @ViewInject(R.id.linear_thirdpay)
    private LinearLayout thirdPayLayout;
    @ViewInject(R.id.img_more)
    private ImageView moreImage;

    /**
     * The three amounts are kept so that payAmount equals totalAmount minus discountAmount, except
     * that when the discount reaches the total, payAmount is clamped to 0 and discountAmount is
     * set to the total.
     */
    private BigDecimal payAmount;  //实际应该支付金额
    private BigDecimal totalAmount;  //未优惠前价格
    private BigDecimal discountAmount;  //总优惠价格

    private String orderId;
    /**
     * Payment method sent to the server: "1" after chooseAli, "2" after chooseWX, "4" when nothing
     * is due, and null when the starting bill is zero or less.
     */
    private String payType;
    private String billId;
    /**
     * Id of the chosen promotion or coupon, sent as promotionId; the no-discount paths set it to
     * an empty string.
     */
    private String sendScriptId;
    private String serviceTypeId;
    /**
     * "3" when the discount is a promotion and "2" when it is a coupon; it stays null until a
     * discount is picked or returned by the server.
     */
    private String couponType;
    private String regRecId;
    /**
     * Single list position passed to both the promotion dialog and the coupon dialog.
     */
    private int selectedPosition;
    private WxPayReceiver wxPayReceiver;
    /**
     * Dialog opened by waitForPayResult and closed by queryPayStatus.
     */
    private LoadingDialog loadingDialog;
    /**
     * payWay from the last coupon response; a positive value locks the discount rows.
     */
    private int payWay;
    /**
     * Becomes "1" after any activity result and changes how applyPromotion computes payAmount.
     */
    private String returnedFromPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("付款");

        // extra_money must be a decimal string such as "120.50"; new BigDecimal throws on a
        // missing or non-numeric value.
        totalAmount = new BigDecimal(getIntent().getStringExtra("extra_money"));
        orderId = getIntent().getStringExtra("extra_orderId");
        billId = getIntent().getStringExtra("extra_billId");
        regRecId = getIntent().getStringExtra("extra_regrecId");
        serviceTypeId = getIntent().getStringExtra("extra_serviceTypeId");
        // payType starts as Alipay's "1", the same value chooseAli sets.
        payType = "1";

        // The receiver listens for the WeChat Pay result broadcast and stays registered until
        // onDestroy, so a result that arrives while this screen is behind another one is still
        // handled.
        wxPayReceiver = new WxPayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.orderPayWxpayAction);
        registerReceiver(wxPayReceiver, intentFilter);

        ButtonStyleUtils.setRedButton(this, leftButton, "医生代付");
        ButtonStyleUtils.setRedButton(this, rightButton, "扫码支付");
        // A bill of zero or less needs no payment method, so payType becomes null and the payment
        // options are hidden. For example, extra_money "0.00" compares equal to 0 and takes this
        // path.
        if (new BigDecimal(0).compareTo(totalAmount) >= 0) { //当应收金额<=0时
            thirdPayLayout.setVisibility(View.GONE);
            payType = null;
        }
        // The server reply decides the discount, button labels and final payType, so the values
        // set above only hold until it arrives.
        loadCouponInfo();
    }

    @Event(R.id.layout_prefer)  //点击优惠活动
    private void layoutPrefer(View view) {
        // selectedPosition is one field shared with the coupon dialog, so a position chosen in
        // either list is passed as the initial selection to the other.
        final PreferentialDialog preferentialDialog = new PreferentialDialog(this, R.style.HMDialogStyleBottom, billId, selectedPosition) {
            @Override
            public void onOfferSelected(SpecilaOffers data, int position) {
                selectedPosition = position;
                // Each new choice resets the method to "1" through chooseAli, which also updates the checkboxes.
                chooseAli(null);
                useCouponText.setText("优惠券");
                couponText.setHint("未使用");
                couponText.setText("");
                // A promotion replaces any coupon: the coupon row is reset to its unused hint, and
                // couponType becomes "3", which requestDocPay and toCodePay send on.
                couponType = "3";
                usePreText.setText("优惠活动");
                // A null promotion id marks the no-promotion entry; that case clears sendScriptId
                // and charges the full total.
                if (data.getPromotionId() != null) {
                    sendScriptId = data.getPromotionId();
                    discountAmount = data.getPrice();
                    payAmount = totalAmount.subtract(discountAmount);
                    preferText.setTextColor(getResources().getColor(R.color.t30));
                    // When the promotion is worth at least the bill, the shown discount is capped
                    // at the total, so a 60 offer on a 50 bill shows -¥50.00.
                    if (payAmount.compareTo(new BigDecimal(0)) <= 0) {
                        discountAmount = totalAmount;
                    }
                    // Every amount shown or sent rounds half up to two decimal places: 12.345
                    // becomes 12.35.
                    preferText.setText("-¥" + discountAmount.setScale(2, RoundingMode.HALF_UP).toString());
                } else {
                    preferText.setText("不使用");
                    sendScriptId = "";
                    discountAmount = new BigDecimal(0.0);
                    payAmount = totalAmount;
                    preferText.setTextColor(getResources().getColor(R.color.t10));
                }
                // The payment options are shown again here because an earlier zero-amount choice
                // may have hidden them.
                thirdPayLayout.setVisibility(View.VISIBLE);
                // Service type "16" replaces the doctor-pays label with a confirm label and offers
                // no scan-code payment.
                if ("16".equals(serviceTypeId)) {
                    leftButton.setText("确定");
                    rightButton.setVisibility(View.GONE);
                } else {
                    leftButton.setText("医生代付");
                    rightButton.setVisibility(View.VISIBLE);
                }
                LogUtil.i("=================" + payAmount.setScale(2, RoundingMode.HALF_UP).toString());
                // Clamping to zero also switches payType to "4" and hides the third-party methods,
                // overriding the chooseAli call above. With total 50 and discount 60, payAmount
                // becomes 0 and discountAmount becomes 50.
                if (payAmount.compareTo(new BigDecimal(0)) <= 0) { //当应收金额<=0时
                    payType = "4";
                    thirdPayLayout.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                    payAmount = new BigDecimal(0);
                    discountAmount = totalAmount;
                }
                amountText.setText("¥" + payAmount.setScale(2, RoundingMode.HALF_UP).toString());
                needMoneyText.setText("¥" + totalAmount.setScale(2, RoundingMode.HALF_UP).toString());
            }
        };
        preferentialDialog.show();
    }

    @Event(R.id.layout_coupon)
    private void layoutCoupon(View view) {
        // The coupon dialog receives the undiscounted total as a string, plus the same
        // selectedPosition used by the promotion dialog.
        final CouponDialog couponDialog = new CouponDialog(this, R.style.HMDialogStyleBottom, serviceTypeId, selectedPosition, totalAmount.toString()) {
            @Override
            public void onCouponSelected(CouponBean data, int position) {
                selectedPosition = position;
                chooseAli(null);
                thirdPayLayout.setVisibility(View.VISIBLE);
                if ("16".equals(serviceTypeId)) {
                    leftButton.setText("确定");
                    rightButton.setVisibility(View.GONE);
                } else {
                    leftButton.setText("医生代付");
                    rightButton.setVisibility(View.VISIBLE);
                }
                // Choosing a coupon clears any promotion, just as the promotion dialog clears a
                // coupon, and couponType becomes "2".
                usePreText.setText("优惠活动");
                preferText.setHint("未使用");
                preferText.setText("");
                couponType = "2";
                if (data.getCouponId() != null) {
                    couponText.setText(data.getCouponName());
                    // For a coupon, the id sent to the server is its send-script id, not the
                    // coupon id that was tested for null.
                    sendScriptId = data.getSendScriptId();
                    useCouponText.setText("优惠券");
                    discountAmount = data.getAmount();
                    payAmount = totalAmount.subtract(discountAmount);
                    // This is the same cap as for promotions: a 30 coupon on a 20 bill shows
                    // -¥20.00, and the block below sets payAmount to 0.
                    if (payAmount.compareTo(new BigDecimal(0)) <= 0) { //当应收金额<=0时
                        discountAmount = totalAmount;
                    }
                    couponText.setTextColor(getResources().getColor(R.color.t30));
                    couponText.setText("-¥" + discountAmount.setScale(2, RoundingMode.HALF_UP).toString());
                } else {
                    useCouponText.setText("优惠券");
                    couponText.setText("不使用");
                    sendScriptId = "";
                    discountAmount = new BigDecimal(0.0);
                    payAmount = totalAmount;
                    couponText.setTextColor(getResources().getColor(R.color.t10));
                }
                LogUtil.i("=================" + payAmount.setScale(2, RoundingMode.HALF_UP).toString());
                if (payAmount.compareTo(new BigDecimal(0)) <= 0) { //当应收金额<=0时
                    payType = "4";
                    thirdPayLayout.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                    payAmount = new BigDecimal(0);
                    discountAmount = totalAmount;
                }
                amountText.setText("¥" + payAmount.setScale(2, RoundingMode.HALF_UP).toString());
                needMoneyText.setText("¥" + totalAmount.setScale(2, RoundingMode.HALF_UP).toString());
            }
        };
        couponDialog.show();
    }

    @Event(R.id.img_alipay_selecttag_orderpay)
    private void chooseAli(View view) {
        alipaySelectImage.setImageResource(R.mipmap.btn_checkbox_checked);
        wxPaySelectImage.setImageResource(R.mipmap.btn_checkbox_normal);
        payType = "1";
    }

    @Event(R.id.img_wxpay_selecttag_orderpay)
    private void chooseWX(View view) {
        wxPaySelectImage.setImageResource(R.mipmap.btn_checkbox_checked);
        alipaySelectImage.setImageResource(R.mipmap.btn_checkbox_normal);
        payType = "2";
    }

    /**
     * Asks the server for the bill, its fee items and any applicable discount for the current
     * totalAmount, then rebuilds the whole payment state from the reply. It runs at start and
     * again after the scan-code screen returns with request code 100.
     */
    private void loadCouponInfo() { //加载优惠券信息
        RallefenParamsBuilder builder = new RallefenParamsBuilder(this);
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryPayCouponNewUrl, builder);
        params.addStr("mid", HmApplication.getUserInfo().getDocId());
        params.addStr("billId", billId);
        LogUtil.i("-======" + billId);
        params.addStr("serviceTypeId", serviceTypeId);
        // applyPromotion can change totalAmount between loads, so the amount sent on a later call
        // may differ from the first.
        params.addStr("amount", totalAmount.setScale(2, RoundingMode.HALF_UP).toString());

        RequestUtils.sendPost(this, params, new MRequestListener<CoupChoosedBean>(this) {
            @Override
            public void onStart() {
                // The loading indicator is shown on start and dismissed in both onSuccessed and
                // finished.
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(CoupChoosedBean data) {
                dismissLoading();
                if (data.isStatus()) {
                    payWay = data.getPayWay();
                    // A positive payWay means the server has fixed the discount. Both selector
                    // rows stop responding to clicks, their arrows are hidden, the labels turn
                    // gray, and the chosen discount is shown in the coupon row whatever its kind.
                    if (payWay > 0) {
                        moreImage.setVisibility(View.GONE);
                        moreCouponImage.setVisibility(View.GONE);
                        preferLayout.setClickable(false);
                        couponLayout.setClickable(false);
                        usePreText.setText("优惠金额");
                        needNameText.setTextColor(getResources().getColor(R.color.t20));
                        usePreText.setTextColor(getResources().getColor(R.color.t20));
                        useCouponText.setTextColor(getResources().getColor(R.color.t20));
                        needMoneyText.setTextColor(getResources().getColor(R.color.t20));
                        preferText.setTextColor(getResources().getColor(R.color.t20));
                        couponText.setTextColor(getResources().getColor(R.color.t20));
                        // The server's couponType must agree with the object it sent: a special
                        // offer is used only with type 3 and a coupon only with type 2. Anything
                        // else hides both rows and charges the full total.
                        if ((data.getSpecialOffer() != null) && (data.getCouponType() == 3)) {
                            useCouponText.setText("优惠活动");
                            // applyPromotion sets sendScriptId, discountAmount and payAmount, and
                            // may raise totalAmount, before the text below reads discountAmount.
                            applyPromotion(data.getSpecialOffer().getPromotionId(), data.getSpecialOffer().getPrice());
                            couponText.setText("-¥" + discountAmount.setScale(2, RoundingMode.HALF_UP).toString());
                            couponType = "3";
                        } else if ((data.getCoupon() != null) && (data.getCouponType() == 2)) {
                            useCouponText.setText("优惠券");
                            couponType = "2";
                            applyPromotion(data.getCoupon().getSendScriptId(), data.getCoupon().getAmount());
                            couponText.setText("-¥" + discountAmount.setScale(2, RoundingMode.HALF_UP).toString());
                        } else {
                            preferLayout.setVisibility(View.GONE);
                            couponLayout.setVisibility(View.GONE);
                            discountAmount = new BigDecimal(0.0);
                            payAmount = totalAmount;
                            sendScriptId = "";
                        }
                        // In the locked case preferText also shows the discount, including -¥0.00
                        // when neither discount applies.
                        preferText.setText("-¥" + discountAmount.setScale(2, RoundingMode.HALF_UP).toString());
                    } else {
                        // With payWay zero or less, the server only preselects a discount. The
                        // rows stay clickable, the labels use the normal color, and the matching
                        // row is highlighted while the other shows its unused hint.
                        needNameText.setTextColor(getResources().getColor(R.color.t10));
                        usePreText.setTextColor(getResources().getColor(R.color.t10));
                        useCouponText.setTextColor(getResources().getColor(R.color.t10));
                        needMoneyText.setTextColor(getResources().getColor(R.color.t10));
                        preferText.setTextColor(getResources().getColor(R.color.t10));
                        couponText.setTextColor(getResources().getColor(R.color.t10));
                        if ((data.getSpecialOffer() != null) && (data.getCouponType() == 3)) {
                            sendScriptId = data.getSpecialOffer().getPromotionId();
                            usePreText.setText("优惠活动");
                            discountAmount = data.getSpecialOffer().getPrice();
                            payAmount = totalAmount.subtract(discountAmount);
                            useCouponText.setText("优惠券");
                            couponText.setHint("未使用");
                            couponType = "3";
                            if (payAmount.compareTo(new BigDecimal(0)) <= 0) {
                                discountAmount = totalAmount;
                            }
                            preferText.setText("-¥" + discountAmount.setScale(2, RoundingMode.HALF_UP).toString());
                            preferText.setTextColor(getResources().getColor(R.color.t30));
                        } else if ((data.getCoupon() != null) && (data.getCouponType() == 2)) {
                            sendScriptId = data.getCoupon().getSendScriptId();
                            useCouponText.setText("优惠券");
                            discountAmount = data.getCoupon().getAmount();
                            payAmount = totalAmount.subtract(discountAmount);
                            usePreText.setText("优惠活动");
                            preferText.setHint("未使用");
                            couponType = "2";
                            if (payAmount.compareTo(new BigDecimal(0)) <= 0) {
                                discountAmount = totalAmount;
                            }
                            couponText.setText("-¥" + discountAmount.setScale(2, RoundingMode.HALF_UP).toString());
                            couponText.setTextColor(getResources().getColor(R.color.t30));
                        } else {
                            // No discount is available, so both rows show their no-available hint
                            // and the full total is due.
                            usePreText.setText("优惠活动");
                            preferText.setText("");
                            preferText.setHint("无可用");
                            useCouponText.setText("优惠券");
                            couponText.setText("");
                            couponText.setHint("无可用");
                            discountAmount = new BigDecimal(0.0);
                            payAmount = totalAmount;
                        }
                    }
                    // Button labels are set here as well as in the dialogs, so service type "16"
                    // keeps its single confirm button after each reload.
                    if ("16".equals(serviceTypeId)) {
                        leftButton.setText("确定");
                        rightButton.setVisibility(View.GONE);
                    } else {
                        leftButton.setText("医生代付");
                        rightButton.setVisibility(View.VISIBLE);
                    }
                    // This clamp runs after every branch above. Any locked or preselected discount
                    // that covers the bill ends with payType "4", payAmount 0 and discountAmount
                    // equal to the total.
                    if (payAmount.compareTo(new BigDecimal(0)) <= 0) { //当应收金额<=0时
                        payType = "4";
                        payAmount = new BigDecimal(0);
                        thirdPayLayout.setVisibility(View.GONE);
                        rightButton.setVisibility(View.GONE);
                        discountAmount = totalAmount;
                    }
                    amountText.setText("¥" + payAmount.setScale(2, RoundingMode.HALF_UP).toString());
                    needMoneyText.setText("¥" + totalAmount.setScale(2, RoundingMode.HALF_UP).toString());
                    // data.getBill() is dereferenced without a check; its billDesc becomes the
                    // product name and its scripts become the fee rows.
                    goodNameText.setText(data.getBill().getBillDesc());
                    // Clears feeItemLayout, then adds one row per bill item to it.
                    feeItemLayout.removeAllViews();
                    for (int i = 0; i < data.getBill().getBillScripts().size(); i++) {
                        BillItem.BillScriptsBean billScriptsBean = data.getBill().getBillScripts().get(i);
                        View view1 = getLayoutInflater().inflate(R.layout.view_feeitem_item, null);
                        feeItemLayout.addView(view1);
                        TextView nameText = (TextView) view1.findViewById(R.id.tv_name_feeitem);
                        // This local amountText is the row's own text view and shadows the field
                        // of the same name only inside the loop.
                        TextView amountText = (TextView) view1.findViewById(R.id.tv_amount_feeitem);
                        TextView quanlityText = (TextView) view1.findViewById(R.id.tv_quanlity_feeitem);
                        nameText.setText(billScriptsBean.getGoodName());
                        amountText.setText("¥" + billScriptsBean.getPrice().setScale(2, RoundingMode.HALF_UP).toString());
                        quanlityText.setText("x" + billScriptsBean.getQuanlity());
                    }
                } else {
                    // A false status shows the server message and leaves all amounts as they were.
                    ToastUtils.toast(PreferentialActivity.this, data.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Fills the state for a server-locked discount. After a return from the scan-code screen, or
     * for service type "6", totalAmount is treated as undiscounted: total 80 with discount 20
     * gives payAmount 60. Otherwise totalAmount is treated as already discounted and the total is
     * rebuilt: payAmount stays 80 and totalAmount becomes 100.
     */
    private void applyPromotion(String sendScriptId, BigDecimal discountAmount) { //装填优惠活动数据
        this.sendScriptId = sendScriptId;
        this.discountAmount = discountAmount;
        // returnedFromPay is set only in onActivityResult, so the first load of a fresh screen
        // takes the else branch unless the service type is "6".
        if ("1".equals(returnedFromPay) || "6".equals(serviceTypeId)) {
            payAmount = totalAmount.subtract(this.discountAmount);
        } else {
            payAmount = totalAmount;
            totalAmount = payAmount.add(this.discountAmount);
        }
    }

    /**
     * Sends the current amounts and chosen method to the pay endpoint. The reply holds an Alipay
     * or WeChat order to launch, or neither, in which case only the order status is polled.
     */
    private void requestDocPay() {
        RallefenParamsBuilder builder = new RallefenParamsBuilder(this);
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.sweepPayUrl, builder);
        params.addStr("mid", HmApplication.getUserInfo().getDocId());
        params.addStr("orderId", orderId);
        // money and disAmount are rounded to two places and sent with promotionId from
        // sendScriptId and couponType. payType may be "1", "2", "4" or null, depending on the path
        // that last set it.
        params.addStr("money", payAmount.setScale(2, RoundingMode.HALF_UP).toString());
        params.addStr("serviceTypeId", serviceTypeId);
        params.addStr("payType", payType);
        params.addStr("disAmount", discountAmount.setScale(2, RoundingMode.HALF_UP).toString());
        params.addStr("promotionId", sendScriptId);
        params.addStr("billType", "2");
        params.addStr("payWay", "1");
        params.addStr("couponType", couponType);

        LogUtil.i("==================" + orderId);
        RequestUtils.sendPost(this, params, new MRequestListener<PayCodeBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(PayCodeBean data) {
                dismissLoading();
                if (data.status) {
                    // Once the server accepts a pay request, the discount selectors are locked so
                    // the amounts already sent cannot be changed from this screen.
                    moreImage.setVisibility(View.GONE);
                    moreCouponImage.setVisibility(View.GONE);
                    preferLayout.setClickable(false);
                    couponLayout.setClickable(false);
                    if ((data.getAliOrderInfo() != null) || (data.getWxOrderInfo() != null)) { //有一个有就执行
                        // Which SDK starts depends on payType, not on which order info came back.
                        // With payType "4" or null, neither branch runs even when order info is
                        // present.
                        if ("2".equals(payType)) {
                            LogUtil.i("开始微信支付");
                            WxPayHelper wxPayHelper = new WxPayHelper(PreferentialActivity.this);
                            // When isPaySupported is false, only a toast is shown and no payment
                            // starts.
                            if (wxPayHelper.isPaySupported()) {
                                wxPayHelper.sendPayRequest(data.getWxOrderInfo());
                            } else {
                                ToastUtils.toast(PreferentialActivity.this, "请下载安装最新版本的微信客户端");
                            }
                        } else if ("1".equals(payType)) {
                            LogUtil.i("开始阿里支付");
                            // AlipayHelper is given mHandler, whose case 1 reads an Alipay result
                            // string from the message.
                            new AlipayHelper(mHandler, PreferentialActivity.this).pay(data.getAliOrderInfo());
                        }
                    } else {
                        // With no SDK order to launch, the screen goes straight to waiting and
                        // then polling the order status.
                        waitForPayResult();
                    }
                } else {
                    ToastUtils.toast(PreferentialActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Event(R.id.btn_left)
    private void toDocPay(View view) {
        requestDocPay();
    }

    @Event(R.id.btn_right)
    private void toCodePay(View view) {
        Intent intent;
        // Service type "6" uses the common pay-code screen and also passes regRecId; both screens
        // get the same amount, discount and method extras.
        if ("6".equals(serviceTypeId)) {
            intent = new Intent(this, PayCodeCommonActivity.class);
            intent.putExtra("extra.regRecId", regRecId);
        } else {
            intent = new Intent(this, PayCodeActivity.class);
        }
        intent.putExtra("extra.orderid", orderId);
        intent.putExtra("extra.billtype", "2");
        intent.putExtra("extra.money", payAmount.setScale(2, RoundingMode.HALF_UP).toString());
        intent.putExtra("extra.premoney", discountAmount.setScale(2, RoundingMode.HALF_UP).toString());
        intent.putExtra("extra.serviceTypeId", serviceTypeId);
        intent.putExtra("extra.promotionid", sendScriptId);
        intent.putExtra("payType", payType);
        intent.putExtra("couponType", couponType);
        LogUtil.i("================" + payType);
        // sendScriptId is passed under both the extra.promotionid key and the sendScriptId key.
        intent.putExtra("sendScriptId", sendScriptId);
        // Request code 100 is what onActivityResult checks before reloading.
        CommonUtils.startActivityForResult(this, intent, 100);
        DateUtils2.playBackTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is set for any returning activity and any result, before the request code is
        // checked. From then on applyPromotion subtracts the discount from the total instead of
        // rebuilding the total.
        returnedFromPay = "1";
        if ((requestCode == 100) && (resultCode == RESULT_OK)) { //加载优惠信息和优惠金额
            // A paid result finishes this screen with flag 1, the same result queryPayStatus
            // returns; loadCouponInfo below still runs because nothing returns early.
            if (data != null && data.getBooleanExtra("paySuccess", false)) {
                Intent intent = new Intent();
                intent.putExtra("flag", 1);
                setResult(RESULT_OK, intent);
                finish();
                DateUtils2.playForwardTransition(this);
            }
            loadCouponInfo();
        }
    }

    @Event(R.id.img_titlebar_back)
    private void onClickBack(View view) {
        // Leaving by the title bar reports RESULT_OK without the flag extra, as onBackPressed
        // does, which lets a caller tell leaving from paying.
        setResult(RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * Asks the server once whether the order is paid. In this class it is reached only through the
     * 1001 message that waitForPayResult posts, and it closes that method's loadingDialog.
     */
    private void queryPayStatus() {
        RallefenParamsBuilder builder = new RallefenParamsBuilder(this);
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryPayStatusUrl, builder);
        params.addStr("saleOrderId", orderId);
        params.addStr("billType", "2");
        RequestUtils.sendPost(this, params, new MRequestListener<OrderStatus>(this) {
            @Override
            public void onSuccessed(OrderStatus data) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (data.isStatus()) {
                    // An unpaid order shows a failure toast, and no further query is scheduled.
                    if (data.isPayStatus()) {
                        ToastUtils.toast(PreferentialActivity.this, "支付成功");

                        //添加到诊室候诊，然后跳转
                        if ("6".equals(serviceTypeId)) {
                            // Service type "6" adds the visit to the clinic waiting list before
                            // leaving; other types finish with flag 1 at once.
                            registerFktc(regRecId);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("flag", 1);
                            setResult(RESULT_OK, intent);
                            finish();
                            DateUtils2.playForwardTransition(PreferentialActivity.this);
                        }
                    } else {
                        ToastUtils.toast(PreferentialActivity.this, "支付失败");
                    }
                } else {
                    ToastUtils.toast(PreferentialActivity.this, data.getErrMsg());
                }
            }

            @Override
            public void finished() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });

    }

    /**
     * Registers the paid visit and shows the queue number, room name and patient count from the
     * reply in a dialog that cannot be cancelled. Its right button opens ClinicWaitingActivity
     * with CLEAR_TOP and closes this screen.
     */
    private void registerFktc(String regrecId) {
        // The log prints the regRecId field while the request uses the parameter; the only caller
        // passes that same field.
        LogUtil.i("regrecId:" + regRecId);
        RallefenParamsBuilder builder = new RallefenParamsBuilder(this);
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryRegisterFkTCUrl, builder);
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("regRecId", regrecId);

        RequestUtils.sendPost(this, params, new MRequestListener<RegisterFktc>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(RegisterFktc data) {
                dismissLoading();
                if (data.status) {
                    PaySuccessDialog dialog = new PaySuccessDialog(PreferentialActivity.this) {
                        @Override
                        public void onRightClicked() {
                            dismiss();
                            Intent intent = new Intent(PreferentialActivity.this, ClinicWaitingActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //如果activity在stack中已经存在，则在它之前的activity都会被销毁
                            CommonUtils.startActivity(PreferentialActivity.this, intent);
                            DateUtils2.playBackTransition(PreferentialActivity.this);
                            finish();
                        }
                    };
                    dialog.setCancelable(false);
                    dialog.setVisitInfo(data.getRec().getRegRecNo(), data.getRec().getRoomName(), String.valueOf(data.getRec().getPatientCount()));
                    dialog.show();
                } else {
                    ToastUtils.toast(PreferentialActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Shows a non-cancelable processing dialog and posts message 1001 to mHandler after 3000 ms,
     * so the status query runs three seconds later. Each call creates a new dialog and overwrites
     * loadingDialog.
     */
    private void waitForPayResult() {
        loadingDialog = new LoadingDialog(this) {
        };
        loadingDialog.setMessage("处理中");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        HandlerUtils.sendMsgDelay(mHandler, 1001, 3000L);
    }

    /**
     * Built with the no-argument constructor as a field, it binds to the looper of the thread that
     * constructs the activity. Message 1 carries an Alipay result and 1001 triggers the status
     * query.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    AlipayResult payResult = new AlipayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    LogUtil.i("OrderPay alipay:" + resultStatus);
                    // Only 9000 leads to the status query; 8000 just tells the user the result is
                    // being confirmed and does not poll.
                    if (TextUtils.equals(resultStatus, "9000")) { //支付成功
                        waitForPayResult();
                    } else if (TextUtils.equals(resultStatus, "8000")) { //8000 支付结果确认中
                        Toast.makeText(PreferentialActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PreferentialActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 1001: {
                    queryPayStatus();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Handles the WeChat Pay result broadcast registered in onCreate.
     */
    private class WxPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing WxErrCode reads as -3 and counts as a failure; only 0 starts waiting for
            // the server status.
            int wxErr = intent.getIntExtra("WxErrCode", -3);
            LogUtil.i("WXPayBroadcast:" + wxErr);
            if (wxErr == 0) {
                waitForPayResult();
            } else {
                ToastUtils.toast(PreferentialActivity.this, "支付失败");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onCreate that stopped before creating the receiver, for example
        // when extra_money failed to parse.
        if (wxPayReceiver != null) {
            unregisterReceiver(wxPayReceiver);
        }
    }
}
