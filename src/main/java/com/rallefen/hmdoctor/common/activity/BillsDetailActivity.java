/*
 * Shows the detail screen for one bill. onCreate reads the bill id, the service type id and the
 * isMine flag from the launching intent. Every onStart posts a bill-detail query with the
 * logged-in doctor's id and that bill id. A response with status true fills the text fields, picks
 * a pay-way label, maps the server's pay status id to a local status code that sets the status
 * colour and which rows show, and rebuilds the fee-item list from the bill scripts. A false status
 * shows the server's error message as a toast instead. The title-bar back icon and the system back
 * key both set RESULT_OK before closing.
 */
package com.rallefen.hmdoctor.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.bean.BillRecord;
import com.rallefen.hmdoctor.consultation.bean.BillScript;
import com.rallefen.hmdoctor.consultation.bean.ConsultChargeItem;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.math.RoundingMode;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 账单详情
 */
@ContentView(R.layout.activity_fdoctor_bills_detail)
public class BillsDetailActivity extends PermissionBaseActivity {
    @ViewInject(R.id.layout_payway)
    private LinearLayout layoutPayway;//支付方式
    @ViewInject(R.id.layout_cancel_time)
    private LinearLayout layoutCancelTime;//取消时间
    @ViewInject(R.id.layout_return_time)
    private LinearLayout layoutReturnTime;//退款时间
    @ViewInject(R.id.layout_pay_person)
    private LinearLayout layoutPayPerson;//支付人
    @ViewInject(R.id.layout_return_price)
    private LinearLayout layoutReturnPrice;//退款金额
    @ViewInject(R.id.layout_coupon_price)
    private LinearLayout layoutCouponPrice;//优惠券
    @ViewInject(R.id.layout_pay_time)
    private LinearLayout layoutPayTime;//支付时间
    @ViewInject(R.id.layout_real_price)
    private LinearLayout layoutRealPrice;//实付款
    @ViewInject(R.id.layout_payhelp)
    private LinearLayout layoutPayhelp;//代付标志
    @ViewInject(R.id.layout_paient)
    private LinearLayout layoutPatient;//患者

    /**
     * Read once in onCreate from the extras "extra.billId" and "extra_serviceTypeId". billId is
     * sent with every request, and serviceTypeId only controls the pay-on-behalf row. Either one
     * is null if the caller did not put the extra under exactly that key.
     */
    private String billId, serviceTypeId;

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;//title
    @ViewInject(R.id.text_paystatus)
    private TextView payStatusText;//支付状态
    @ViewInject(R.id.text_money_real)
    private TextView moneyRealText;//实收款
    @ViewInject(R.id.text_cost_type)
    private TextView costTypeText;//收费类型
    @ViewInject(R.id.tv_actualprice)
    private TextView actualPriceText;//实际交易额
    @ViewInject(R.id.text_paytype)
    private TextView payTypeText;//支付类型
    @ViewInject(R.id.text_billcode)
    private TextView billCodeText;//账单号
    @ViewInject(R.id.text_creattime)
    private TextView createTimeText;//账单创建时间
    @ViewInject(R.id.text_paytime)
    private TextView payTimeText;//支付完成时间
    @ViewInject(R.id.text_payperson)
    private TextView payPersonText;//支付人
    @ViewInject(R.id.text_getperson)
    private TextView getPersonText;//收款人
    @ViewInject(R.id.tv_drawback)
    private TextView drawbackText;//退款金额
    @ViewInject(R.id.tv_counpprice)
    private TextView counpPriceText;//优惠券
    @ViewInject(R.id.tv_paient)
    private TextView patientText;//患者
    @ViewInject(R.id.text_canceltime)
    private TextView cancelTimeText;//取消时间
    @ViewInject(R.id.text_returntime)
    private TextView returnTimeText;//退款时间
    @ViewInject(R.id.tv_payhelp)
    private TextView payhelpText;//代付标志

    /**
     * Holds the last pay-way code received. It only selects the label in the switch inside
     * onSuccessed and is overwritten on each response.
     */
    private int payWay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("账单详情");
        this.billId = getIntent().getStringExtra("extra.billId");
        this.serviceTypeId = getIntent().getStringExtra("extra_serviceTypeId");
        // isMine defaults to false when the extra is absent, which keeps the pay-on-behalf row
        // hidden.
        this.isMine = getIntent().getBooleanExtra("isMine", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Querying in onStart rather than onCreate reloads the bill each time the screen becomes
        // visible again. Each response must therefore overwrite or reset every view it touches,
        // which is why the fee list is cleared and the patient row is hidden before they are
        // refilled.
        request();
    }

    /**
     * Builds the POST parameters from the current user's doctor id and billId, then handles the
     * response in the listener. Its onStart shows the loading indicator if it is hidden, and its
     * finished dismisses it.
     */
    private void request() {
        RallefenParamsBuilder builder = new RallefenParamsBuilder(this);
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryBillDetailUrl, builder);
        // Concatenating with "" turns the doc id into a string, whatever its type.
        params.addStr("id", HmApplication.getUserInfo().getDocId() + "");
        params.addStr("billId", billId);
        LogUtil.i("--billId---" + billId);
        RequestUtils.sendPost(this, params, new MRequestListener<BillRecord>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(BillRecord result) {
                if (result.isStatus()) {
                    ConsultChargeItem item = result.getRecord();
                    //付款方式 1：支付宝 2：微信 3：银行卡 4：优惠券
                    payWay = item.getPayWay();
                    // Any code other than 1 to 4 leaves payTypeText with the text it already had,
                    // from the layout or from an earlier response.
                    switch (payWay) {
                        case 1:
                            payTypeText.setText("支付宝");
                            break;
                        case 2:
                            payTypeText.setText("微信");
                            break;
                        case 3:
                            payTypeText.setText("银行卡");
                            break;
                        case 4:
                            payTypeText.setText("优惠券");
                            break;
                        default:
                            break;
                    }
                    payStatusText.setText(item.getPayStatus());//支付状态
                    // The discount is rounded half-up to two places and shown as negative, for
                    // example 12.345 becomes "-¥12.35". With a null discount the earlier text
                    // stays.
                    if (item.getDisAmount() != null) {
                        counpPriceText.setText("-¥" + item.getDisAmount().setScale(2, RoundingMode.HALF_UP).toString());//优惠券金额
                    }
                    // Hidden first so that a reload whose member name is null does not keep a
                    // patient row shown by an earlier response.
                    layoutPatient.setVisibility(View.GONE);
                    if (item.getMemberName() != null) {
                        layoutPatient.setVisibility(View.VISIBLE);
                        patientText.setText(item.getMemberName());//患者姓名
                    }

                    cancelTimeText.setText(item.getCancleTime());//取消时间
                    returnTimeText.setText(item.getRefuTime());//退款时间


                    // These five rows are made visible on every response because status 4 hides
                    // them. Without this reset, a later load with another status would keep them
                    // hidden.
                    layoutCouponPrice.setVisibility(View.VISIBLE);
                    layoutPayway.setVisibility(View.VISIBLE);
                    layoutPayTime.setVisibility(View.VISIBLE);
                    layoutPayPerson.setVisibility(View.VISIBLE);
                    layoutRealPrice.setVisibility(View.VISIBLE);

                    // 将账单状态值映射为显示状态
                    int status;
                    // The status ids are strings. An unknown id gives -1, which falls to the
                    // default branch and changes neither colour nor visibility. For example, id
                    // "6" (settled) maps to 4 and "5" (incomplete) maps to 2.
                    switch (item.getPayStatusId()) {
                        case "1":
                            //待支付
                            status = 0;
                            break;
                        case "2":
                            //待结算
                            status = 1;
                            break;
                        case "3":
                            //已退款
                            status = 3;
                            break;
                        case "4":
                            //已取消
                            status = 5;
                            break;
                        case "5":
                            //不完善
                            status = 2;
                            break;
                        case "6":
                            //结算完成
                            status = 4;
                            break;
                        case "7":
                            //完善资料
                            status = 6;
                            break;
                        default:
                            status = -1;
                    }
                    // Only refunded (3) shows the refund time and amount. Only cancelled
                    // (5) forces the cancel time row visible. Pending payment (0) changes only the
                    // text colour, so those rows keep their current visibility.
                    switch (status) {
                        case 0:
                            //待支付
                            payStatusText.setTextColor(HmApplication.getContext().getResources().getColor(R.color.t30));
                            break;
                        case 1:
                            //待结算
                            payStatusText.setTextColor(HmApplication.getContext().getResources().getColor(R.color.t20));
                            layoutReturnTime.setVisibility(View.GONE);//退款时间-隐藏
                            layoutCancelTime.setVisibility(View.GONE);//取消时间-隐藏
                            layoutReturnPrice.setVisibility(View.GONE);//退款金额-隐藏
                            break;
                        case 2:
                            //不完善
                            payStatusText.setTextColor(HmApplication.getContext().getResources().getColor(R.color.t20));
                            layoutReturnTime.setVisibility(View.GONE);//退款时间-隐藏
                            layoutCancelTime.setVisibility(View.GONE);//取消时间-隐藏
                            layoutReturnPrice.setVisibility(View.GONE);//退款金额-隐藏
                            break;
                        case 3:
                            //已退款
                            payStatusText.setTextColor(HmApplication.getContext().getResources().getColor(R.color.t20));
                            layoutCancelTime.setVisibility(View.GONE);//取消时间-隐藏
                            layoutReturnTime.setVisibility(View.VISIBLE);//退款时间-显示
                            layoutReturnPrice.setVisibility(View.VISIBLE);//退款金额-显示
                            // A missing refund amount prints "¥0.00" rather than leaving the
                            // previous value in place.
                            if (item.getTkActAmount() == null) {
                                drawbackText.setText("¥0.00");
                            } else {
                                drawbackText.setText("¥" + DateUtils2.formatMoney(item.getTkActAmount().floatValue()));
                            }
                            break;
                        case 4:
                            //结算完成
                            payStatusText.setTextColor(HmApplication.getContext().getResources().getColor(R.color.t20));
                            // A settled bill hides every payment-related row: coupon, payer, pay
                            // way, pay time, amount paid, and the refund and cancel rows.
                            layoutCouponPrice.setVisibility(View.GONE);
                            layoutCancelTime.setVisibility(View.GONE);
                            layoutPayPerson.setVisibility(View.GONE);
                            layoutReturnTime.setVisibility(View.GONE);
                            layoutReturnPrice.setVisibility(View.GONE);
                            layoutPayway.setVisibility(View.GONE);
                            layoutPayTime.setVisibility(View.GONE);
                            layoutRealPrice.setVisibility(View.GONE);
                            break;
                        // Cases 5 and 6 share this branch by falling through. They differ only in
                        // the cancel-time row, which is shown for 5 (cancelled) and hidden for 6.
                        case 5:
                            //已取消
                        case 6:
                            //完善资料
                            payStatusText.setTextColor(HmApplication.getContext().getResources().getColor(R.color.t50));
                            layoutReturnTime.setVisibility(View.GONE);//退款时间-隐藏
                            layoutCancelTime.setVisibility(status == 5 ? View.VISIBLE : View.GONE);//取消时间
                            layoutReturnPrice.setVisibility(View.GONE);//退款金额-隐藏
                            break;
                        default:
                            break;
                    }


                    // Each amount is formatted by DateUtils2.formatMoney only after a null check.
                    // A null amount leaves the field's existing text.
                    if (item.getActAmount() != null) {
                        moneyRealText.setText("¥" + DateUtils2.formatMoney(item.getActAmount().doubleValue()));//实收款
                    }
                    costTypeText.setText(item.getBillDesc());//收费类型
                    if (item.getDueAmount() != null) {
                        actualPriceText.setText("¥" + DateUtils2.formatMoney(item.getDueAmount().doubleValue()));//实际交易额
                    }
                    billCodeText.setText(item.getBillCode());//账单号
                    createTimeText.setText(item.getCreateTime());//账单创建时间
                    payTimeText.setText(item.getPayTime());//支付完成时间
                    payPersonText.setText(item.getPayName());//支付人
                    getPersonText.setText(item.getReceiptPeo());//收款人
                    // The pay-on-behalf row shows only when isMine is true and the service type is
                    // not "16". Calling "16".equals also covers a null serviceTypeId.
                    if ("16".equals(serviceTypeId) || !isMine) {
                        layoutPayhelp.setVisibility(View.GONE);//代付标志
                    } else {
                        layoutPayhelp.setVisibility(View.VISIBLE);//代付标志
                        payhelpText.setText("代付");
                    }


                    List<BillScript> scriptList = item.getBillScripts();
                    // Removing the old rows first keeps repeated onStart loads from stacking
                    // duplicate fee items.
                    contentLayout.removeAllViews();
                    for (int i = 0; i < scriptList.size(); i++) {
                        BillScript billScript = scriptList.get(i);
                        // Each script inflates one row showing the goods name, the price rounded
                        // half-up to two places, and the quantity prefixed with "x". For example,
                        // price 8.5 and quantity 3 show "¥8.50" and "x3".
                        View view = getLayoutInflater().inflate(R.layout.view_feeitem_item, null);
                        contentLayout.addView(view);
                        TextView txNameFeeItem = (TextView) view.findViewById(R.id.tv_name_feeitem);
                        TextView txTotalFeeItem = (TextView) view.findViewById(R.id.tv_amount_feeitem);
                        TextView txCountFeeItem = (TextView) view.findViewById(R.id.tv_quanlity_feeitem);
                        txNameFeeItem.setText(billScript.getGoodName());
                        txTotalFeeItem.setText("¥" + billScript.getPrice().setScale(2, RoundingMode.HALF_UP).toString());
                        txCountFeeItem.setText("x" + billScript.getQuantity());
                    }
                } else {
                    // On failure only the toast appears, and every view keeps what it showed
                    // before.
                    ToastUtils.toast(BillsDetailActivity.this, result.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * The back icon and the back key finish the same way. RESULT_OK is set before finish so the
     * caller receives it, then DateUtils2.playForwardTransition runs.
     */
    @Event({R.id.iv_back_titlebar})
    private void onClickClose(View view) {
        setResult(RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * Holds the fee-item rows that onSuccessed rebuilds on each successful response.
     */
    @ViewInject(R.id.layout_content)
    private LinearLayout contentLayout;
    private boolean isMine;

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
