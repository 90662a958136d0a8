/*
 * Withdrawal application screen: it loads the account's withdrawable balance, minimum amount,
 * default bank card and WeChat binding from the server. The user picks WeChat ("2") or bank card
 * ("3") as the payout way, and the entered amount is checked against the loaded limits. The
 * amount, card id, openId and way then go to TakeMoneyPwdActivity. request() refreshes the page;
 * it runs in onCreate, on a new intent, on RESULT_OK for request codes 100 and 200, and from the
 * no-network retry. Handlers share state through the fields takeoutWay, bankInfoId, nickName,
 * openId, minAmount and availableAmount.
 */
package com.rallefen.hmdoctor.commission.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.commission.bankcard.BankCardSelectDialog;
import com.rallefen.hmdoctor.commission.bean.BankCardManagerBean;
import com.rallefen.hmdoctor.commission.bean.TakeMoneyApplyBean;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.dialog.HintDialog4;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.DecimalInputFilter;
import com.rallefen.hmdoctor.main.activity.resetpwd.ForgetPwdActivity2;
import com.rallefen.hmdoctor.main.activity.wxlogin.WxBindCallback;
import com.rallefen.hmdoctor.main.bean.ValidWechatLoginBean;
import com.rallefen.hmdoctor.wxapi.WXEntryActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 提现申请界面
 */
@ContentView(R.layout.activity_take_money_apply)
public class TakeMoneyApplyActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tvTitlebarTitle;

    @ViewInject(R.id.tv_card_information)
    private TextView tvCardInformation;
    /**
     * Id of the chosen bank card, forwarded as extra.bankcardid. It is null until request()
     * reports a default card or the picker selects one. CardClick treats an empty value as no card
     * bound.
     */
    private String bankInfoId = null;//银行卡id

    @ViewInject(R.id.include_nonetwork)
    private View includeNoNetwork;

    @ViewInject(R.id.tv_availableaamount)
    private TextView tvAvailableAmount;

    @ViewInject(R.id.tv_minmoney)
    private TextView tvMinMoney;

    @ViewInject(R.id.et_takemoney)
    private EditText etTakeMoney;

    @ViewInject(R.id.btn_sure)
    private Button btnSure;

    @ViewInject(R.id.ll_content)
    private LinearLayout llContent;

    @ViewInject(R.id.ll_card)
    private LinearLayout llCard;//银行卡信息

    /**
     * Both stay null until the first successful request(); onClickSure and onClickTakeAll compare
     * against them.
     */
    private BigDecimal minAmount;//最小提现金额
    private BigDecimal availableAmount;//可用金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent's "type" is not used here except to be forwarded unchanged to
        // TakeMoneyPwdActivity.
        type = getIntent().getIntExtra("type", 0);
        tvTitlebarTitle.setText("提现申请");
        // Limits input through DecimalInputFilter, configured with 2 decimal places and a ceiling
        // of 99999999999999.99.
        etTakeMoney.setFilters(new InputFilter[]{new DecimalInputFilter(2, 99999999999999.99d)});
        ButtonStyleUtils.setThemeButton(TakeMoneyApplyActivity.this, btnSure, "确定");
        // Handles a code delivered for WeChat binding. The code is ignored when it is empty or no
        // user is logged in, because validateWechatLogin reads the doc id from the user info.
        wxBindCallback = new WxBindCallback() {
            @Override
            public void onPhoneChecked(String code) {
                if (TextUtils.isEmpty(code) || HmApplication.getUserInfo() == null) {
                    return;
                }
                validateWechatLogin(code);
            }
        };
        // The hook is static, so it holds the callback of whichever instance ran onCreate last.
        WXEntryActivity.loginCallback = wxBindCallback;
        request();
    }

    private WxBindCallback wxBindCallback;

    @Override
    protected void onDestroy() {
        // The static hook is cleared only if it still points at this instance's callback, so a
        // newer instance's callback is not removed.
        if (WXEntryActivity.loginCallback == wxBindCallback) {
            WXEntryActivity.loginCallback = null;
        }
        super.onDestroy();
    }

    /**
     * Posts the code with the doc id and loginRole 2. A flag of 1 means the WeChat account is
     * bound to another account, and only an info dialog is shown. Any other flag opens
     * ForgetPwdActivity2 (wherefrom 2, phone, thirdUserId) under request code 100; its RESULT_OK
     * reloads the page in onActivityResult.
     */
    private void validateWechatLogin(String code) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.validWechatLoginUrl, new RallefenParamsBuilder(TakeMoneyApplyActivity.this));
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        params.addStr("loginRole", "2");
        params.addStr("code", code);
        RequestUtils.sendPost(this, params, new MRequestListener<ValidWechatLoginBean>(TakeMoneyApplyActivity.this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ValidWechatLoginBean bean) {
                if (bean.isStatus()) {
                    if (bean.getFlag() == 1) {
                        HintDialog dialog = new HintDialog(TakeMoneyApplyActivity.this) {
                            @Override
                            public void onOkClicked() {
                                dismiss();
                            }
                        };
                        dialog.setMessage("微信已绑定其他账号，请更换微信重试");
                        dialog.setMessageGravity(Gravity.CENTER);
                        dialog.show();
                    } else {
                        Intent intent = new Intent(TakeMoneyApplyActivity.this, ForgetPwdActivity2.class);
                        intent.putExtra("wherefrom", 2);
                        intent.putExtra("telephone", HmApplication.getUserInfo().getLoginUser());
                        intent.putExtra("thirdUserId", bean.getThirdUserId());
                        startActivityForResult(intent, 100);
                        DateUtils2.playBackTransition(TakeMoneyApplyActivity.this);
                    }

                } else {
                    // When status is false, the server's error message is shown as a toast.
                    ToastUtils.toast(TakeMoneyApplyActivity.this, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reloads balances and binding state whenever the activity receives a new intent.
        request();

    }

    @Event(R.id.iv_back)
    private void onClickBack(View view) {
        // Both back paths finish with the forward transition.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.ll_select)
    private void onClickSelect(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        showBankCardPicker();
    }

    /**
     * Fetches the card list on every open instead of caching it. On success a BankCardSelectDialog
     * opens with the current bankInfoId pre-checked. Picking a card sets both the label "bank
     * name(card no)" and bankInfoId.
     */
    public void showBankCardPicker() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryBankCardsUrl, new RallefenParamsBuilder(TakeMoneyApplyActivity.this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        RequestUtils.sendPost(this, params, new MRequestListener<BankCardManagerBean>(TakeMoneyApplyActivity.this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(final BankCardManagerBean bean) {
                dismissLoading();
                if (bean.status) {
                    BankCardSelectDialog bankCardDialog = new BankCardSelectDialog(TakeMoneyApplyActivity.this, new BankCardSelectDialog.OnBankCardSelectListener() {

                        @Override
                        public void onBankCardSelected(int position) {
                            tvCardInformation.setText(bean.getCards().get(position).getBankName() + "(" + bean.getCards().get(position).getCardNo() + ")");
                            bankInfoId = bean.getCards().get(position).getBankInfoId();
                        }
                    }, bean.getCards());
                    bankCardDialog.checkItemByBankInfoId(bankInfoId);
                    bankCardDialog.show();
                } else {
                    // A failed status switches the page to the no-network view and hides the form.
                    error();
                    ToastUtils.toast(TakeMoneyApplyActivity.this, bean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }

        });
    }

    /**
     * Request code checked in onActivityResult; RESULT_OK for it, as for 100, triggers a reload.
     */
    private int resultRequestCode = 200;
    private String openId;
    /**
     * Payout way: "" means none chosen, "2" WeChat, "3" bank card. Only WxClick and CardClick set
     * it; request() reads it to redraw the radio icons.
     */
    private String takeoutWay = "";
    private int type = 0;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && resultRequestCode == requestCode) {
            request();
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            request();
        }
    }

    private String nickName;

    @Event(R.id.tv_takeall)
    private void onClickTakeAll(View view) {
        // Fills the input with the full available balance unless that balance is zero.
        // BigDecimal.toString keeps the server's scale, so 50.5 stays "50.5".
        if (availableAmount.compareTo(BigDecimal.ZERO) != 0)
            etTakeMoney.setText(availableAmount.toString());
    }

    //提现规则
    @Event(R.id.tv_rule)
    private void onClickRule(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(this, TakeMoneyRuleActivity.class);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.btn_sure)
    private void onClickSure(View view) {//确定
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        try {

            String takeMoney = etTakeMoney.getText().toString().trim();

            LogUtil.i("takeMoney:" + takeMoney);

            BigDecimal takeMoneyBig;

            // An empty field becomes zero, so it falls into the "enter a correct amount" branch.
            if (TextUtils.isEmpty(takeMoney)) {
                takeMoneyBig = new BigDecimal(0);
            } else {
                takeMoneyBig = new BigDecimal(takeMoney);
            }

            LogUtil.i("提现金额：" + takeMoneyBig.toString());

            // Checks run in this order: payout way chosen, amount nonzero, amount at least
            // minAmount, amount not above availableAmount. With minAmount 10 and availableAmount
            // 50, "5" shows the minimum dialog, "60" shows the balance toast, and "20" proceeds as
            // "20.00".
            if (TextUtils.isEmpty(takeoutWay)) {
                ToastUtils.toast(this, "请选择提现方式");
            } else {

                if (takeMoneyBig.compareTo(BigDecimal.ZERO) == 0) {
                    ToastUtils.toast(TakeMoneyApplyActivity.this, "请输入正确的提现金额");
                } else if (takeMoneyBig.compareTo(minAmount) == -1) {
                    HintDialog4 ChangeTimehintDialog = new HintDialog4(TakeMoneyApplyActivity.this) {
                        @Override
                        public void onOkClicked() {
                            dismiss();
                        }
                    };
                    String message1 = "对不起，\n您的金额不足" + minAmount.setScale(2, RoundingMode.HALF_UP).toString() + "元，不能申请提现！";
                    String message2 = "最小提现金额：" + minAmount.setScale(2, RoundingMode.HALF_UP).toString() + "元";
                    ChangeTimehintDialog.setFirstMessage(message1);
                    ChangeTimehintDialog.setSecondMessage(message2);
                    ChangeTimehintDialog.show();
                } else if (takeMoneyBig.compareTo(availableAmount) == 1) {
                    ToastUtils.toast(TakeMoneyApplyActivity.this, "提现金额不能大于可提现余额");
                } else {
                    Intent toIntent = new Intent(this, TakeMoneyPwdActivity.class);
                    // setScale(2) has no rounding mode, so it only pads values with at most two
                    // decimals (20 becomes "20.00"). A value with more digits would throw
                    // ArithmeticException, which the catch below logs.
                    toIntent.putExtra("extra.money", takeMoneyBig.setScale(2).toString());
                    toIntent.putExtra("extra.bankcardid", bankInfoId);
                    toIntent.putExtra("type", type);
                    toIntent.putExtra("openId", openId);
                    toIntent.putExtra("takeoutWay", takeoutWay);
                    CommonUtils.startActivity(this, toIntent);
                    DateUtils2.playBackTransition(this);
                }
            }
        } catch (Exception e) {
            // Any failure here, such as text new BigDecimal cannot parse, is only logged, and no
            // message reaches the user.
            LogUtil.i(e.getMessage());
        }
    }

    /**
     * 查询余额、银行卡信息
     */

    private void request() {
        // Posts the doc id. The listener swaps between the loading state, the form and the
        // no-network view, and on success it refreshes every field the other handlers read.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryReflectBalanceUrl, new RallefenParamsBuilder(TakeMoneyApplyActivity.this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        RequestUtils.sendPost(this, params, new MRequestListener<TakeMoneyApplyBean>(this) {

            @Override
            public void onStart() {
                // Hides both the form and the error view during loading, so neither stale state
                // stays visible.
                hideContent();
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(TakeMoneyApplyBean bean) {
                dismissLoading();

                if (bean.status) {
                    showContent();
                    nickName = bean.getNickName();
                    openId = bean.getOpenId();
                    // A wechatFlag of 1 shows the WeChat payout row; any other value hides it.
                    if (bean.getWechatFlag() == 1) {
                        rlWx.setVisibility(View.VISIBLE);
                    } else {
                        rlWx.setVisibility(View.GONE);
                    }

                    // An empty bankInfoId from the server leaves any previously shown card and id
                    // untouched.
                    if (!TextUtils.isEmpty(bean.getBankInfoId())) {
                        tvCardInformation.setText(bean.getDefaultBankName() + "(" + bean.getDefaultCardNo() + ")");
                        bankInfoId = bean.getBankInfoId();
                    }
                    // Redraws the radio icons for the current takeoutWay, so a reload keeps the
                    // user's selection.
                    if ("2".equals(takeoutWay)) {
                        ivWxSelect.setImageResource(R.mipmap.rbtn_checked);
                        ivCardSelect.setImageResource(R.mipmap.rbtn_unchecked);
                        llWxNick.setVisibility(View.VISIBLE);
                        tvNickname.setText(nickName);
                    } else if ("3".equals(takeoutWay)) {
                        ivWxSelect.setImageResource(R.mipmap.rbtn_unchecked);
                        ivCardSelect.setImageResource(R.mipmap.rbtn_checked);
                        llCard.setVisibility(View.VISIBLE);
                    } else {
                        llWxNick.setVisibility(View.GONE);
                        llCard.setVisibility(View.GONE);
                        ivWxSelect.setImageResource(R.mipmap.rbtn_unchecked);
                        ivCardSelect.setImageResource(R.mipmap.rbtn_unchecked);
                    }

                    // Amounts are displayed rounded HALF_UP to two decimals (12.345 becomes
                    // "12.35"). The unrounded values are what get stored for comparison.
                    tvAvailableAmount.setText("可提现：" + bean.getAvailableAmount().setScale(2, RoundingMode.HALF_UP).toString() + " /在途金额：" + bean.getUnAvailableAmount().setScale(2, RoundingMode.HALF_UP).toString());

                    tvMinMoney.setText("最小提现金额：" + bean.getMinAmount().setScale(2, RoundingMode.HALF_UP).toString() + "元");

                    minAmount = bean.getMinAmount();
                    availableAmount = bean.getAvailableAmount();
                } else {
                    error();
                    ToastUtils.toast(TakeMoneyApplyActivity.this, bean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                error();
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                error();
            }

            // Progress updates are ignored.
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }
        });
    }

    @Event(R.id.ll_nonetwork)
    private void onClickNoNetwork(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // Retry from the no-network view reruns the same load.
        request();
    }

    @ViewInject(R.id.iv_wx_select)
    private ImageView ivWxSelect;

    @ViewInject(R.id.iv_card_select)
    private ImageView ivCardSelect;

    @ViewInject(R.id.ll_wx_nick)
    private LinearLayout llWxNick;

    @ViewInject(R.id.tv_nickname)
    private TextView tvNickname;


    @Event(R.id.rl_wx)
    private void WxClick(View view) {

        // Both detail rows are hidden first, and only the branch that selects a way shows its row
        // again.
        llCard.setVisibility(View.GONE);
        llWxNick.setVisibility(View.GONE);

        // An empty nickName means WeChat is not bound. The dialog's OK starts WeChat auth, and
        // takeoutWay is left unchanged.
        if (TextUtils.isEmpty(nickName)) {
            HintDialog2 hintDialog2 = new HintDialog2(TakeMoneyApplyActivity.this) {

                @Override
                public void onOkClicked() {
                    startWechatLogin();
                    dismiss();
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };
            hintDialog2.setMessage("您还未绑定微信，请先绑定微信");
            hintDialog2.show();
        } else {
            ivWxSelect.setImageResource(R.mipmap.rbtn_checked);
            ivCardSelect.setImageResource(R.mipmap.rbtn_unchecked);
            llWxNick.setVisibility(View.VISIBLE);
            tvNickname.setText(nickName);
            takeoutWay = "2";
        }
    }

    @ViewInject(R.id.rl_wx)
    private RelativeLayout rlWx;
    private IWXAPI mWxApi;

    /**
     * 启动微信
     */

    private void startWechatLogin() {


        // The auth request is sent only when the WeChat package is found; otherwise a short toast
        // is shown.
        if (isWechatInstalled(TakeMoneyApplyActivity.this)) {
            mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            // 将该app注册到微信
            mWxApi.registerApp("YOUR_WECHAT_APP_ID");

            // Requests the snsapi_userinfo scope. The returned code is expected through the
            // callback installed in onCreate, which passes it to validateWechatLogin.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            mWxApi.sendReq(req);
        } else {
            Toast.makeText(TakeMoneyApplyActivity.this, "未检测到微信", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Scans every installed package for the WeChat package name. Returns false when the list is
     * null or the name is absent.
     */
    public boolean isWechatInstalled(Context context) {
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }


    @Event(R.id.rl_card)
    private void CardClick(View view) {


        llCard.setVisibility(View.GONE);
        llWxNick.setVisibility(View.GONE);

        // An empty card id means no card is bound. The dialog's OK opens BankCardAddActivity with
        // extra.type 1, and takeoutWay is left unchanged.
        if (TextUtils.isEmpty(bankInfoId)) {
            HintDialog2 hintDialog2 = new HintDialog2(TakeMoneyApplyActivity.this) {

                @Override
                public void onOkClicked() {
                    Intent intent = new Intent(TakeMoneyApplyActivity.this, BankCardAddActivity.class);
                    intent.putExtra("extra.type", 1);
                    CommonUtils.startActivity(TakeMoneyApplyActivity.this, intent);
                    DateUtils2.playBackTransition(TakeMoneyApplyActivity.this);
                    dismiss();
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };
            hintDialog2.setMessage("您还未绑定银行卡，请先绑定银行卡");
            hintDialog2.show();
        } else {

            ivWxSelect.setImageResource(R.mipmap.rbtn_unchecked);
            ivCardSelect.setImageResource(R.mipmap.rbtn_checked);
            llCard.setVisibility(View.VISIBLE);
            takeoutWay = "3";
        }
    }

    /**
     * hideContent hides both the form and the retry view during loading. error shows only the
     * retry view, and showContent shows only the form.
     */
    private void hideContent() {
        llContent.setVisibility(View.GONE);
        includeNoNetwork.setVisibility(View.GONE);
    }

    private void error() {
        llContent.setVisibility(View.GONE);
        includeNoNetwork.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        llContent.setVisibility(View.VISIBLE);
        includeNoNetwork.setVisibility(View.GONE);
    }
}
