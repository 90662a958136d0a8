/*
 * Shows the logged-in doctor's "me" tab and refreshes it on every onStart: profile text from the
 * user held by HmApplication, wallet and service figures from a statistics request, and the WeChat
 * binding state from a check request. Taps on the rows open other screens, most of them behind a
 * fast-double-click guard. WeChat binding is a round trip: startWxAuth sends an auth request
 * through the WeChat SDK, WXEntryActivity hands the returned id to the callback this fragment
 * installs in onStart, and bindWxWithCode posts it to the server. loadServiceInfo stores two
 * static flags that the withdraw row reads later.
 */
package com.rallefen.hmdoctor.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.commission.activity.AlterPasswordActivity;
import com.rallefen.hmdoctor.commission.activity.CommissionManagerActivity;
import com.rallefen.hmdoctor.commission.activity.TakeMoneyApplyActivity;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dao.AppPreferences;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls.Endpoints;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.utils.PermissionUtils;
import com.rallefen.hmdoctor.common.utils.StatusBarUtils;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.main.activity.AptitudeActivity;
import com.rallefen.hmdoctor.main.activity.BasicInfoActivity;
import com.rallefen.hmdoctor.main.activity.BillListActivity;
import com.rallefen.hmdoctor.main.activity.DoctorQrcodeActivity;
import com.rallefen.hmdoctor.main.activity.MsgSetActivity;
import com.rallefen.hmdoctor.main.activity.SettingActivity;
import com.rallefen.hmdoctor.main.activity.resetpwd.ForgetPwdActivity2;
import com.rallefen.hmdoctor.main.activity.wxlogin.WxBindCallback;
import com.rallefen.hmdoctor.main.bean.MyServiceBean;
import com.rallefen.hmdoctor.main.bean.UserInfo;
import com.rallefen.hmdoctor.main.bean.ValidWechatLoginBean;
import com.rallefen.hmdoctor.main.bean.ValidWechatTelNoBean;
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

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MeFragment extends PermissionFragment {

    @ViewInject(R.id.riv_head_tabme)
    private RImageView headImage;
    @ViewInject(R.id.tv_docname_tabme) //姓名
    private TextView tvDocName;
    @ViewInject(R.id.tv_phone_tabme) //手机号
    private TextView tvPhone;
    @ViewInject(R.id.tv_orgname_tabme) //组织名称
    private TextView tvOrgName;
    @ViewInject(R.id.tv_jobandsection_tabme) //职称和科室
    private TextView tvJobSection;
    @ViewInject(R.id.tv_servicenum_tabme) //服务天数和次数
    private TextView tvServiceNum;
    @ViewInject(R.id.tv_amountmonth_tabme) //本月佣金
    private TextView tvAmountMonth;
    @ViewInject(R.id.tv_amounttotal_tabme) //累计佣金
    private TextView tvAmountTotal;
    @ViewInject(R.id.tv_amount_tabme) //可提现金额
    private TextView tvAmount;
    @ViewInject(R.id.tv_wx_bind_tabme)
    private TextView tvWxBind;
    @ViewInject(R.id.iv_wx_al_bind_tabme)
    private ImageView ivWxAlBind;

    @ViewInject(R.id.cv_container_tabme4) //仅特定角色可见
    private View containerView;

    /**
     * Recomputed from the user's role list on each initData call and only used there to show or
     * hide containerView.
     */
    private boolean hasManagerRole;
    /**
     * Created again on each startWxAuth call; nothing else in this class reads it.
     */
    private IWXAPI wxApi;
    /**
     * Kept so onDestroy can tell whether WXEntryActivity still holds this fragment's callback
     * before clearing it.
     */
    private WxBindCallback wxBindCallback;

    /**
     * Cached so the layout is inflated and injected once; later onCreateView calls hand back the
     * same view with its injected fields intact.
     */
    private View rootView;
    /**
     * Static flags filled by loadServiceInfo from the statistics response and read by collect;
     * both stay 0 until a successful response arrives, so an early tap only shows the "bind
     * account" toast.
     */
    public static int withdrawBound, hasPayPwd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates; if the same view is returned again, x.view().inject is not
        // repeated, so the @ViewInject fields and @Event handlers stay bound to one view tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, container, false);
            // 绑定框架
            x.view().inject(this, rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adjusts the top container for the status bar height, then applies the status bar style,
        // both against the hosting activity.
        StatusBarUtils.fitStatusBar(getActivity(), rootView.findViewById(R.id.rl_container_tabme));
        StatusBarUtils.setStatusBarStyle(getActivity());
    }

    @Override
    public void onStart() {
        // Everything below reruns each time the fragment becomes visible, so edits made on other
        // screens (profile, roles, binding) show up on return.
        super.onStart();
        initData();
        loadServiceInfo();
        // loginCallback is a static slot in WXEntryActivity; assigning it here means the id WeChat
        // returns is delivered to this fragment's bindWxWithCode as the "code" parameter.
        WXEntryActivity.loginCallback = wxBindCallback = new WxBindCallback() {
            @Override
            public void onPhoneChecked(String thirdUserId) {
                // An empty id or a missing logged-in user is dropped without any request.
                if (!TextUtils.isEmpty(thirdUserId) && HmApplication.getUserInfo() != null) {
                    bindWxWithCode(thirdUserId);
                }
            }
        };
        // The binding check needs the doctor id and login user, so it is skipped when no user is
        // held.
        if (HmApplication.getUserInfo() != null) {
            checkWxBindStatus();
        }
    }

    @Override
    public void onDestroy() {
        // Cleared only when the slot still holds this fragment's own callback; if another screen
        // has installed its own since, that one is left in place.
        if (WXEntryActivity.loginCallback == wxBindCallback) {
            WXEntryActivity.loginCallback = null;
        }
        super.onDestroy();
    }

    /**
     * Expects a logged-in user, since each line dereferences HmApplication.getUserInfo() without a
     * null check.
     */
    private void initData() {
        new ImageLodUtil(mContext, 0).loadImage(headImage, HmApplication.getUserInfo().getImageId());
        tvDocName.setText(HmApplication.getUserInfo().getDocName());
        tvPhone.setText(HmApplication.getUserInfo().getAccountNum());
        tvOrgName.setText(HmApplication.getUserInfo().getOrgName());
        // Job title and section are joined by two spaces, each first passed through defaultIfEmpty
        // with an empty-string fallback.
        tvJobSection.setText(DateUtils2.defaultIfEmpty(HmApplication.getUserInfo().getJobTitle(), "") + "  "
                + DateUtils2.defaultIfEmpty(HmApplication.getUserInfo().getSectionName(), ""));
        // Reset before the scan so a role removed since the last onStart hides the panel again.
        hasManagerRole = false;
        for (UserInfo.DocroleListBean data : HmApplication.getUserInfo().docroleList) {
            // Any one matching role id is enough; the loop does not break early, so the order of
            // the list does not matter.
            if (data.doctorroleId == 20 || data.doctorroleId == 7 || data.doctorroleId == 5) {
                hasManagerRole = true;
            }
        }
        if (hasManagerRole) {
            containerView.setVisibility(View.VISIBLE);
        } else {
            containerView.setVisibility(View.GONE);
        }
    }

    @Event(R.id.iv_set_top_tabme)
    private void setting(View view) {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        CommonUtils.startActivity(getActivity(), intent);
        DateUtils2.playBackTransition(getActivity());
    }

    /**
     * 头像
     *
     * @param view
     */
    @Event(R.id.riv_head_tabme)
    private void head(View view) {
        // Rapid repeat taps are ignored so the profile screen is not opened twice.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(mContext, BasicInfoActivity.class);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition(getActivity());
    }

    /**
     * 资质
     *
     * @param view
     */
    @Event(R.id.layout_aptitude_tabme)
    private void aptitude(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(mContext, AptitudeActivity.class);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition(getActivity());
    }

    /**
     * 账单
     *
     * @param view
     */
    @Event(R.id.layout_bill_tabme)
    private void bill(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(mContext, BillListActivity.class);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition((Activity) mContext);
    }

    /**
     * 我的二维码
     *
     * @param view
     */
    @Event(R.id.layout_qrcode_tabme)
    private void qrCode(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(mContext, DoctorQrcodeActivity.class);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition(getActivity());
    }

    @Event(R.id.layout_withdraw_tabme)
    private void collect(View view) {
        // 安全设置步骤跳转
        if (withdrawBound == 0) { // 未绑定提现账户
            ToastUtils.toast(mContext, "请绑定提现账户");
        } else if (hasPayPwd == 0) { // 没有支付密码 去登录密码进行修改
            Intent intent = new Intent(mContext, AlterPasswordActivity.class);
            intent.putExtra("extra.progress", 1);
            intent.putExtra("type", 1);
            CommonUtils.startActivity(mContext, intent);
            DateUtils2.playBackTransition((Activity) mContext);
        } else if (hasPayPwd == 1) { // 有支付密码
            Intent intent = new Intent(mContext, TakeMoneyApplyActivity.class);
            intent.putExtra("type", 1);
            CommonUtils.startActivity(mContext, intent);
            DateUtils2.playBackTransition((Activity) mContext);
        }
    }

    /**
     * 佣金管理
     *
     * @param view
     */
    @Event(R.id.layout_service_manager_tabme)
    private void commissionManager(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(mContext, CommissionManagerActivity.class);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition(getActivity());
    }

    @Event(R.id.layout_recip_set_tabme)
    private void recpSet(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(mContext, MsgSetActivity.class);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition((Activity) mContext);
    }

    @Event(R.id.layout_permission_tabme3)
    private void permission(View view) {
        // When the permission is already granted the tap does nothing; otherwise the app's system
        // settings page is opened.
        if (!DateUtils2.hasPermission(getActivity())) {
            PermissionUtils.openSettings(getActivity());
        }
    }

    @Event(R.id.layout_wx_tabme)
    private void wxBind(View view) {
        // The label doubles as state: checkWxBindStatus and unbindWx write "未绑定" when there is no
        // binding and the WeChat nickname when there is one, so any other text leads to the unbind
        // dialog.
        if ("未绑定".equals(tvWxBind.getText().toString())) {
            startWxAuth();
        } else {
            HintDialog2 dialog = new HintDialog2(getActivity()) {
                @Override
                public void onOkClicked() {
                    // The user is checked again because the dialog can be confirmed some time
                    // after it was shown.
                    if (HmApplication.getUserInfo() != null) {
                        unbindWx();
                    }
                    dismiss();
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };
            dialog.setMessage("是否确定解绑微信，解绑后，将不能使用微信快速登录");
            dialog.setOkText("解绑");
            dialog.setCancelText("暂不解绑");
            dialog.show();
        }
    }

    private void startWxAuth() {
        // The WeChat app must be installed before the SDK is used; otherwise only a short toast
        // appears.
        if (isWeChatInstalled(getActivity())) {
            // The API object is created and the app id registered before sendReq; the auth result
            // comes back through WXEntryActivity and the loginCallback set in onStart, not through
            // a return value here.
            wxApi = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID_PLACEHOLDER", true);
            wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            wxApi.sendReq(req);
        } else {
            Toast.makeText(getActivity(), "未检测到微信", Toast.LENGTH_SHORT).show();
        }
    }

    // 判断是否安装微信
    public boolean isWeChatInstalled(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Scans the full installed-package list and returns true on the first exact match of the
        // WeChat package name; a null list gives false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    // 验证微信是否已被绑定
    private void checkWxBindStatus() {
        // Posts the doctor id, loginRole "2" and the login user as telNo; flag 1 in the reply
        // means bound, which shows the nickname and the bound icon, and any other flag resets the
        // label to "未绑定".
        RallefenParams params = new RallefenParams(Endpoints.validWechatTelNoUrl,
                new RallefenParamsBuilder(getActivity()));
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        params.addStr("loginRole", "2");
        params.addStr("telNo", HmApplication.getUserInfo().getLoginUser());
        RequestUtils.sendPost(getActivity(), params,
                new MRequestListener<ValidWechatTelNoBean>(getActivity()) {

                    @Override
                    public void onStart() {
                        showLoadingIfHidden();
                    }

                    @Override
                    public void onSuccessed(ValidWechatTelNoBean data) {
                        if (data.isStatus()) {
                            if (data.getFlag() == 1) {
                                tvWxBind.setText(data.getNickName());
                                ivWxAlBind.setVisibility(View.VISIBLE);
                            } else {
                                ivWxAlBind.setVisibility(View.GONE);
                                tvWxBind.setText("未绑定");
                            }
                        } else {
                            // On a failed status only the server message is shown, and the label
                            // keeps its previous text.
                            ToastUtils.toast(getActivity(), data.getErrMsg());
                        }
                    }

                    @Override
                    public void finished() {
                        dismissLoading();
                    }
                });
    }

    /**
     * Posts the doctor id with loginRole "2"; on success the row is reset to the unbound state
     * that wxBind checks for.
     */
    private void unbindWx() {
        RallefenParams params = new RallefenParams(Endpoints.unbindWechatUrl,
                new RallefenParamsBuilder(getActivity()));
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        params.addStr("loginRole", "2");
        RequestUtils.sendPost(getActivity(), params,
                new MRequestListener<ReturnBase>(getActivity()) {

                    @Override
                    public void onStart() {
                        showLoadingIfHidden();
                    }

                    @Override
                    public void onSuccessed(ReturnBase data) {
                        if (data.isStatus()) {
                            ivWxAlBind.setVisibility(View.GONE);
                            tvWxBind.setText("未绑定");
                            // The saved third-party id and the WeChat-login flag are cleared only
                            // when WeChat login was on, so the stored login settings no longer
                            // point at the removed binding.
                            if (AppPreferences.isWxLogin(getActivity())) {
                                AppPreferences.setThirdUserId(getActivity(), "");
                                AppPreferences.setWxLogin(getActivity(), false);
                            }
                            ToastUtils.toast(getActivity(), "解绑成功");
                        } else {
                            ToastUtils.toast(getActivity(), data.getErrMsg());
                        }
                    }

                    @Override
                    public void finished() {
                        dismissLoading();
                    }
                });
    }

    /**
     * Posts the WeChat id as "code" with the doctor id and loginRole "2"; flag 1 means this WeChat
     * account is already bound elsewhere and only shows a dialog.
     */
    private void bindWxWithCode(String code) {
        RallefenParams params = new RallefenParams(Endpoints.validWechatLoginUrl,
                new RallefenParamsBuilder(getActivity()));
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        params.addStr("loginRole", "2");
        params.addStr("code", code);
        RequestUtils.sendPost(getActivity(), params,
                new MRequestListener<ValidWechatLoginBean>(getActivity()) {

                    @Override
                    public void onStart() {
                        showLoadingIfHidden();
                    }

                    @Override
                    public void onSuccessed(ValidWechatLoginBean data) {
                        if (data.isStatus()) {
                            if (data.getFlag() == 1) {
                                HintDialog dialog = new HintDialog(getActivity()) {
                                    @Override
                                    public void onOkClicked() {
                                        dismiss();
                                    }
                                };
                                dialog.setMessage("微信已绑定其他账号，请更换微信重试");
                                dialog.setMessageGravity(Gravity.CENTER);
                                dialog.show();
                            } else {
                                // Any other flag continues the binding on ForgetPwdActivity2 with
                                // "wherefrom" 2, the login phone and the server's thirdUserId,
                                // started with request code 100.
                                Intent intent = new Intent(getActivity(), ForgetPwdActivity2.class);
                                intent.putExtra("wherefrom", 2);
                                intent.putExtra("telephone", HmApplication.getUserInfo().getLoginUser());
                                intent.putExtra("thirdUserId", data.getThirdUserId());
                                startActivityForResult(intent, 100);
                                DateUtils2.playBackTransition(getActivity());
                            }
                        } else {
                            ToastUtils.toast(getActivity(), data.getErrMsg());
                        }
                    }

                    @Override
                    public void finished() {
                        dismissLoading();
                    }
                });
    }

    /**
     * Runs without a loading indicator, since neither onStart nor finished does anything in this
     * listener.
     */
    private void loadServiceInfo() {
        RallefenParams params = new RallefenParams(Endpoints.queryDoctorStatisticsUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        RequestUtils.sendPost(mContext, params, new MRequestListener<MyServiceBean>(mContext) {
            @Override
            public void onSuccessed(MyServiceBean data) {
                // On a failed status the amounts, service text and both static flags keep whatever
                // values they had before.
                if (data.status) {
                    // Each amount is shown with two decimal places, rounding half up: 12.5 shows
                    // as "12.50", while 12.345 shows as "12.35".
                    tvAmount.setText(data.getWalletBalance().setScale(2, RoundingMode.HALF_UP).toString());
                    tvAmountMonth.setText(data.getCommissionMonth().setScale(2, RoundingMode.HALF_UP).toString());
                    tvAmountTotal.setText(data.getCommissionTotal().setScale(2, RoundingMode.HALF_UP).toString());
                    // The day and service counts are wrapped in font tags and rendered with
                    // Html.fromHtml; for example 3 days and 12 services gives "当前服务3天  服务过12次"
                    // with 3 and 12 in #e2604e.
                    String service = "当前服务<font color='#e2604e'>" + data.getServiceDays() + "</font>天  服务过<font color='#e2604e'>" + data.getServiceTimes() + "</font>次";
                    tvServiceNum.setText(Html.fromHtml(service));
                    // These two values feed the withdraw flow in collect: hasPayPwd picks password
                    // setup or withdrawal, and the response flag becomes withdrawBound.
                    hasPayPwd = data.getHasPayPwd();
                    withdrawBound = data.getFlag();
                } else {
                    ToastUtils.toast(mContext, data.getErrMsg());
                }
            }

            @Override
            public void finished() {
            }
        });
    }
}
