/*
 * Shows the doctor's commission overview and gates withdrawal on bound accounts and a pay
 * password. Every onStart posts the doctor id to queryComBalanceUrl, fills the balance, bank,
 * WeChat and pay-password views, and stores defaultCardNo, nickName, hasPayPwd and the derived
 * withdrawState that the click handlers read. WeChat binding uses a callback placed in the static
 * WXEntryActivity.loginCallback in onCreate and removed in onDestroy. Tapping an unbound WeChat
 * row sends a SendAuth request, and the callback validates the result through validWechatLoginUrl.
 * An unbound result opens ForgetPwdActivity2 for request code 100, whose RESULT_OK reloads the
 * overview.
 */
package com.rallefen.hmdoctor.commission.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.commission.bean.CommissionManagerBean;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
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

import java.math.RoundingMode;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 佣金管理
 */
@ContentView(R.layout.activity_commission_manager)
public class CommissionManagerActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @ViewInject(R.id.tv_balance)
    private TextView balanceText;

    @ViewInject(R.id.tv_take_maony)
    private TextView takeMoneyText;

    @ViewInject(R.id.tv_nickname)
    private TextView nickNameText;

    @ViewInject(R.id.iv_wx)
    private ImageView wxIcon;

    /**
     * Made visible only by showContent after a successful overview response; showLoading and error
     * both hide it.
     */
    @ViewInject(R.id.ll_content)
    private LinearLayout contentLayout;

    /**
     * Shown only by error(), after a false status, no network or a request failure; its
     * iv_nonetwork image retries the request.
     */
    @ViewInject(R.id.include_nonetwork)
    private View noNetworkView;

    /**
     * Hidden when the server's wechatFlag is 0; tapping it runs bindWx.
     */
    @ViewInject(R.id.ll_wx)
    private LinearLayout wxLayout;

    /**
     * Visible when hasPayPwd is 0 and gone when it is 1; other values leave its visibility as it
     * was.
     */
    @ViewInject(R.id.ll_pwdtip)
    private LinearLayout pwdTipLayout;

    /**
     * Created anew on every authorization attempt in startWxAuth.
     */
    private IWXAPI wxApi;      //微信登录api

    /**
     * Kept so onDestroy can check whether the static WXEntryActivity.loginCallback still points at
     * this instance.
     */
    private WxBindCallback wxBindCallback;

    /**
     * Non-empty means a bank account is bound; it feeds withdrawState and the takeMoneyText label.
     */
    private String defaultCardNo;  //默认支持卡号
    private int wechatFlag;       //0:不支持微信
    /**
     * Non-empty means WeChat is bound; while empty, tapping the WeChat row starts authorization.
     */
    private String nickName;
    /**
     * Stays -1 until the first successful overview, so the withdraw and set-password buttons do
     * nothing before then.
     */
    private int hasPayPwd = -1; //是否设置过支付密码 0:没有设置  1 设置过

    // 0：未绑定账户，1：已绑定微信账户，2：已绑定银行账户，3：已绑定微信和银行账户
    private int withdrawState = -1;

    /**
     * Only wires up the WeChat callback; the overview itself loads in onStart so it refreshes each
     * time the screen becomes visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("佣金管理");

        wxBindCallback = new WxBindCallback() {
            @Override
            public void onPhoneChecked(String check) {
                // An empty string or a missing logged-in user skips validation, because
                // validateWxLogin reads the doctor id from the user info.
                if (!TextUtils.isEmpty(check) && HmApplication.getUserInfo() != null) {
                    //获取到code后校验微信绑定情况
                    validateWxLogin(check);
                }
            }
        };
        // The field is static, so the most recently created instance wins; any earlier callback is
        // replaced.
        WXEntryActivity.loginCallback = wxBindCallback;

    }

    @Override
    protected void onDestroy() {
        // Identity check so a newer instance that installed its own callback is not disconnected
        // when this one is destroyed.
        if (WXEntryActivity.loginCallback == wxBindCallback) {
            WXEntryActivity.loginCallback = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because it runs on every start, returning from the withdraw, card, password or binding
        // screens reloads the balance and binding state.
        request();
    }

    /**
     * 返回
     */
    @Event(R.id.bt_titlebar_back)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * The system back key behaves exactly like the title bar back button: finish, then the same
     * transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    //微信账号登录接口请求
    private void validateWxLogin(String code) {
        // Posts the doctor id, loginRole "2" and the authorization code. A true status with flag 1
        // only shows a dialog. Any other flag opens ForgetPwdActivity2 with the login phone and
        // the returned thirdUserId. A false status toasts the server message.
        RallefenParams params = new RallefenParams(
                ApiUrls.Endpoints.validWechatLoginUrl, new RallefenParamsBuilder(this));
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        params.addStr("loginRole", "2");
        params.addStr("code", code);//用code去请求thirdUserId
        RequestUtils.sendPost(this, params, new MRequestListener<ValidWechatLoginBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ValidWechatLoginBean response) {
                if (response.isStatus()) {
                    // Flag 1 means this WeChat account is already bound to another account; the
                    // dialog's OK only closes it and nothing else is sent.
                    if (response.getFlag() == 1) {
                        //该微信号已绑定账号
                        HintDialog hintDialog = new HintDialog(CommissionManagerActivity.this) {
                            @Override
                            public void onOkClicked() {
                                dismiss();
                            }
                        };
                        hintDialog.setMessage("微信已绑定其他账号，请更换微信重试");
                        hintDialog.setMessageGravity(Gravity.CENTER);
                        hintDialog.show();
                    } else {
                        //该微信号未绑定账号,跳转到绑定手机号页面
                        Intent intent = new Intent(CommissionManagerActivity.this, ForgetPwdActivity2.class);
                        intent.putExtra("wherefrom", 2);
                        intent.putExtra("telephone", HmApplication.getUserInfo().getLoginUser());
                        intent.putExtra("thirdUserId", response.getThirdUserId());
                        // Request code 100 is matched in onActivityResult, which reloads the
                        // overview when the binding screen returns RESULT_OK.
                        startActivityForResult(intent, 100);
                        DateUtils2.playBackTransition(CommissionManagerActivity.this);
                    }
                } else {
                    // A false status leaves the page and the stored state unchanged.
                    ToastUtils.toast(CommissionManagerActivity.this, response.getErrMsg());
                }
            }

            @Override
            public void finished() {
                // Hides the loading indicator started in onStart.
                dismissLoading();
            }
        });
    }

    /**
     * 去提现
     */
    @Event(R.id.bt_take_maony)
    private void takeMoneyOnclick(View v) {
        // Checks run in this order. State 0 (nothing bound) toasts and stops. State -1 (overview
        // not loaded yet) stops silently. Then hasPayPwd 0 sends the user to set a pay password
        // first, 1 opens TakeMoneyApplyActivity with type 2, and any other value does nothing. For
        // example, a card bound but no WeChat (state 2) with hasPayPwd 1 reaches the apply screen.
        if (withdrawState == 0) {
            //未绑定任何账户
            ToastUtils.toast(this, "请绑定提现账户");
            return;
        }
        if (withdrawState == -1) {
            return;
        }

        if (hasPayPwd == 0) {
            //去修改密码页面 设置支付密码
            gotoAlterPassword();
        } else if (hasPayPwd == 1) {
            //去提现
            Intent intent = new Intent(this, TakeMoneyApplyActivity.class);
            intent.putExtra("type", 2);
            CommonUtils.startActivity(this, intent);
            DateUtils2.playBackTransition(this);
        }
    }

    /**
     * 设置密码
     */
    @Event(R.id.bt_setpwd)
    private void setPwdOnclick(View v) {
        // Uses the same hasPayPwd gate as the withdraw button: 0 sets a new password, 1 opens the
        // password manager, and -1 before loading does nothing.
        if (hasPayPwd == 0) {
            gotoAlterPassword();
        } else if (hasPayPwd == 1) {
            CommonUtils.startActivity(this, new Intent(this, PasswordManagerActivity.class));
            DateUtils2.playBackTransition(this);
        }
    }

    /**
     * 佣金明细
     */
    @Event(R.id.bt_com_detail)
    private void comDetailOnclick(View v) {
        CommonUtils.startActivity(this, new Intent(this, CommissionDetailListActivity.class));
        DateUtils2.playBackTransition(this);
    }


    /**
     * 添加银行卡
     */
    @Event(R.id.ll_add_bank_card)
    private void addBankOnclick(View v) {
        CommonUtils.startActivity(this, new Intent(this, BankCardManagerActivity.class));
        DateUtils2.playBackTransition(this);
    }


    /**
     * 绑定微信
     */
    @Event(R.id.ll_wx)
    private void bindWx(View v) {
        // Authorization starts only while no WeChat nickname is bound, so tapping an already bound
        // row does nothing.
        if (TextUtils.isEmpty(nickName)) {
            startWxAuth();//开始微信授权
        }
    }


    /**
     * 开始微信授权
     */
    private void startWxAuth() {
        // The SendAuth request asks for snsapi_userinfo scope. Its result is delivered later
        // through WXEntryActivity and the static callback, not returned here.
        if (isWxInstalled(this)) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
            wxApi.registerApp("YOUR_WX_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            wxApi.sendReq(req);
        } else {
            Toast.makeText(this, "未检测到微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 查看设备是否安装微信
     * @param context the context
     * @return boolean
     */
    public boolean isWxInstalled(Context context) {
        // Walks every installed package looking for WeChat's package name; a null list counts as
        // not installed.
        List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 佣金概览
     */
    private void request() {
        // Posts the doctor id to queryComBalanceUrl. On a true status it fills the page and
        // recomputes the stored state. A false status, no network or a failure switches to the
        // no-network view.
        RallefenParams params = new RallefenParams(
                ApiUrls.Endpoints.queryComBalanceUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        RequestUtils.sendPost(this, params, new MRequestListener<CommissionManagerBean>(this) {

            @Override
            public void onStart() {
                // Blanks the page, hiding both content and the error view, until the response
                // decides which one to show.
                showLoading();
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(CommissionManagerBean response) {
                dismissLoading();
                if (response.status) {
                    showContent();
                    // setScale(2) drops any decimal places beyond two, rounding down. It pads
                    // shorter values, e.g. 5 becomes "5.00" and
                    // 12.5 becomes "12.50".
                    balanceText.setText(response.getBalanceAmount().setScale(2, RoundingMode.DOWN).toString());

                    // These values persist in fields because the click handlers read them after
                    // the response has been handled.
                    defaultCardNo = response.getDefaultCardNo();
                    nickName = response.getNickName();

                    wechatFlag = response.getWechatFlag();
                    hasPayPwd = response.getHasPayPwd();

                    // An empty card number shows 未绑定 in color t10's sibling t20; otherwise a tail
                    // such as "8888" is placed inside the 尾数为…的账号 text in t10.
                    if (TextUtils.isEmpty(defaultCardNo)) {
                        takeMoneyText.setText("未绑定");
                        takeMoneyText.setTextColor(getResources().getColor(R.color.t20));
                    } else {
                        takeMoneyText.setText("尾数为" + defaultCardNo + "的账号");
                        takeMoneyText.setTextColor(getResources().getColor(R.color.t10));
                    }

                    if (wechatFlag == 0) {
                        //不支持微信
                        wxLayout.setVisibility(View.GONE);
                    } else {
                        //能用微信
                        wxLayout.setVisibility(View.VISIBLE);
                        // A bound nickname is shown in t10 with wxIcon INVISIBLE, which keeps its
                        // space. When unbound, 未绑定 appears in t20 with the icon visible.
                        nickNameText.setText(TextUtils.isEmpty(response.getNickName()) ? "未绑定" : nickName);
                        if (!TextUtils.isEmpty(nickName)) {
                            wxIcon.setVisibility(View.INVISIBLE);
                            nickNameText.setTextColor(getResources().getColor(R.color.t10));
                        } else {
                            wxIcon.setVisibility(View.VISIBLE);
                            nickNameText.setTextColor(getResources().getColor(R.color.t20));
                        }
                    }

                    // The four branches cover every combination, so after a true status
                    // withdrawState is always 0 to 3. Neither bound gives 0, both gives 3, only
                    // WeChat gives 1, only card gives 2. nickName is counted whether or not
                    // wechatFlag shows the WeChat row.
                    if (TextUtils.isEmpty(defaultCardNo) && TextUtils.isEmpty(nickName)) {
                        withdrawState = 0;
                    } else if (!TextUtils.isEmpty(defaultCardNo) && !TextUtils.isEmpty(nickName)) {
                        withdrawState = 3;
                    } else if (TextUtils.isEmpty(defaultCardNo) && !TextUtils.isEmpty(nickName)) {
                        withdrawState = 1;
                    } else if (!TextUtils.isEmpty(defaultCardNo) && TextUtils.isEmpty(nickName)) {
                        withdrawState = 2;
                    }

                    if (hasPayPwd == 0) {
                        //未设置支付密码，显示提示
                        pwdTipLayout.setVisibility(View.VISIBLE);
                    } else if (hasPayPwd == 1) {
                        //已设置支付密码
                        pwdTipLayout.setVisibility(View.GONE);
                    }

                } else {
                    // A false status keeps earlier field values but hides the content behind the
                    // no-network view.
                    error();
                    ToastUtils.toast(CommissionManagerActivity.this, response.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }

            // Calls super first, then shows the no-network view so the retry image is reachable.
            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                error();
            }

            // Calls super first, then shows the no-network view, the same as for no network.
            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                error();
            }

            // Left empty so upload or download progress is not reported.
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
        });
    }

    @Event(R.id.iv_nonetwork)
    private void onClickNoNetwork(View view) {
        // Ignores rapid repeated taps so one double tap does not send two overview requests.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        request();
    }

    /**
     * Loading state: neither content nor the error view is visible.
     */
    private void showLoading() {
        contentLayout.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
    }

    /**
     * Error state: content hidden and the retry view shown.
     */
    private void error() {
        contentLayout.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);
    }

    /**
     * Success state: content shown and the retry view hidden.
     */
    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
    }

    //修改密码页面 设置支付密码
    private void gotoAlterPassword() {
        // Reached when hasPayPwd is 0, from both the withdraw and set-password buttons;
        // extra.progress 1 and type 2 are passed to AlterPasswordActivity.
        Intent intent = new Intent(this, AlterPasswordActivity.class);//修改密码页面 设置或修改支付密码
        intent.putExtra("extra.progress", 1);
        intent.putExtra("type", 2);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the binding flow started in validateWxLogin uses request code 100; other results
        // are ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            request();
        }

    }
}
