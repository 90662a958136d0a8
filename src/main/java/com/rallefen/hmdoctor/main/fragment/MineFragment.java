/*
 * Shows the signed-in doctor's profile and earnings, and opens the related screens. onCreateView
 * inflates and injects the layout once, then starts the statistics request on every call. onStart
 * copies profile fields from the application-wide user info into the header views. The request's
 * success callback fills the balance and service views and stores the pay-password flag in the
 * static hasPayPwd, which the withdrawal tap reads to pick its target screen. The other tap
 * handlers each start one activity with a transition.
 */
package com.rallefen.hmdoctor.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.commission.activity.AlterPasswordActivity;
import com.rallefen.hmdoctor.commission.activity.CommissionManagerActivity;
import com.rallefen.hmdoctor.commission.activity.TakeMoneyApplyActivity;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.main.activity.AptitudeActivity;
import com.rallefen.hmdoctor.main.activity.BasicInfoActivity;
import com.rallefen.hmdoctor.main.activity.DoctorQrcodeActivity;
import com.rallefen.hmdoctor.main.activity.MainMsgSetActivity;
import com.rallefen.hmdoctor.main.activity.setting.SettingActivity;
import com.rallefen.hmdoctor.main.bean.MyServiceBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.math.RoundingMode;

public class MineFragment extends Fragment {

    /**
     * Kept across onCreateView calls, so later calls reuse the already inflated and injected view
     * tree.
     */
    private View rootView;
    /**
     * Set in onAttach, which Android calls before onCreateView, so intents, toasts and the request
     * built there always have a context.
     */
    private Context mContext;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titlebar;
    @ViewInject(R.id.image_doctor_head)
    private ImageView image_doctor_head;
    @ViewInject(R.id.doctor_name)
    private TextView text_doctor_name;
    @ViewInject(R.id.text_doctor_username)
    private TextView text_doctor_username;
    @ViewInject(R.id.doctor_hospital)
    private TextView text_doctor_hospital;
    @ViewInject(R.id.text_doctor_job)
    private TextView text_doctor_job;
    @ViewInject(R.id.image_doctor_qrcode)
    private ImageView btn_doctor_qrcode;

    @ViewInject(R.id.tv_balance)
    private TextView tvBalance;
    @ViewInject(R.id.tv_balance_month)
    private TextView tvBalanceMonth;
    @ViewInject(R.id.tv_balance_total)
    private TextView tvBalanceTotal;
    @ViewInject(R.id.tv_service_num)
    private TextView tvServiceNum;

    /**
     * 0 sends a withdrawal tap to password setup and 1 to the withdrawal form; any other value
     * does nothing. Because the field is static, every instance shares it and it keeps the last
     * response's value. Until a response arrives it stays 0, so an early tap leads to password
     * setup.
     */
    public static int hasPayPwd = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, injects and sets the title. Later calls return the cached
        // view.
        if (rootView == null) {
            //获取自定义的布局
            rootView = inflater.inflate(R.layout.fragment_mine, null);
            x.view().inject(this, rootView);
            titlebar.setText("我的");
        }
        // Runs on every call, including when rootView is reused, so the figures are fetched again
        // each time the view is recreated.
        request();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.i("onStart");
        // Doing this in onStart rather than onCreateView means changes to the stored user info
        // show up whenever the fragment becomes visible again.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i("onResume");

    }

    //头像，进入基础资料
    @Event(R.id.image_doctor_head)
    private void onClickDoctorHead(View v) {
        // isFastDoubleClick drops taps that come too soon after the previous one, so a double tap
        // opens only one screen.
        if (!CommonUtils.isFastDoubleClick()) {
            Intent intent = new Intent(mContext, BasicInfoActivity.class);
            CommonUtils.startActivity(mContext, intent);
            ComUtils.startTransition(getActivity());
        }
    }

    //我的二维码
    @Event(R.id.image_doctor_qrcode)
    private void onClickDoctorQrcode(View v) {
        if (!CommonUtils.isFastDoubleClick()) {
            Intent intent =new Intent(mContext, DoctorQrcodeActivity.class);
            CommonUtils.startActivity(mContext,intent);
            ComUtils.startTransition(getActivity());
        }

    }


    private void initData() {
        new ImageLodUtil(mContext, 0).loadFaceImg(image_doctor_head, HmApplication.getUserInfo().getImageId());
        // The name is limited with maxEms to 4.
        text_doctor_name.setText(MyTextUtils.maxEms(HmApplication.getUserInfo().getDocName(), 4));
        // The title is passed through disposeStr before the check, so a title that comes back
        // empty hides the view with GONE, removing its space from the layout.
        if(!MyTextUtils.disposeStr(HmApplication.getUserInfo().getJobTitle()).equals("")){
            text_doctor_job.setText(HmApplication.getUserInfo().getJobTitle());
            text_doctor_job.setVisibility(View.VISIBLE);
        }else {
            text_doctor_job.setVisibility(View.GONE);
        }

        // Hospital (limited to 10) and section (limited to 5) share one line, separated by four
        // spaces.
        text_doctor_hospital.setText(MyTextUtils.maxEms(HmApplication.getUserInfo().getOrgName(), 10)+"    "+MyTextUtils.maxEms(HmApplication.getUserInfo().getSectionName(),5));
        text_doctor_username.setText("账号："+MyTextUtils.disposeStr(HmApplication.getUserInfo().getAccountNum()));

    }

    @Event(R.id.tv_mine_setting)
    private void onClickSetting(View v) {
        // Unlike the other handlers, this one uses the ComUtils double-click check, which takes
        // the context.
        if (!ComUtils.isFastDoubleClick(mContext)) {
            Intent intent = new Intent(mContext, SettingActivity.class);
            CommonUtils.startActivity(mContext, intent);
            ComUtils.startTransition(getActivity());
        }
    }



    //基础资料
    @Event(R.id.lineary_mine_info)
    private void onClickBasicInfo(View v) {
        if (!CommonUtils.isFastDoubleClick()) {
            Intent intent = new Intent(mContext, BasicInfoActivity.class);
            CommonUtils.startActivity(mContext, intent);
            ComUtils.startTransition(getActivity());
        }
    }


    //证照信息
    @Event(R.id.lineary_mine_aptitude)
    private void onClickAptitude(View v) {
        if (!CommonUtils.isFastDoubleClick()) {
            Intent intent = new Intent(mContext, AptitudeActivity.class);
            CommonUtils.startActivity(mContext, intent);
            ComUtils.startTransition(getActivity());
        }
    }

    @Event(R.id.lineary_mine_commission)
    private void onClickCommission(View v) {
        if (!CommonUtils.isFastDoubleClick()) {
            Intent intent = new Intent(mContext, CommissionManagerActivity.class);
            CommonUtils.startActivity(mContext, intent);
            ComUtils.startTransition(getActivity());
        }
    }

    @Event(value = R.id.linear_mine_tip)
    private void onClickTipSet(View view) {
        if (!CommonUtils.isFastDoubleClick()) {
            Intent intent = new Intent(mContext, MainMsgSetActivity.class);
            CommonUtils.startActivity(mContext, intent);
            // Casts mContext to Activity, so the fragment must be hosted by an Activity.
            ComUtils.startTransition((Activity) mContext);
        }
    }


    //获取我的服务费用
    private void request() {

        // POST to the doctor statistics action with typeId "4" and the current user's docId.
        RallefenParams params = new RallefenParams(Constant.UrlAction.QUERY_DOCTORSTATISTICS,
                new RallefenParamsBuilder(mContext));
        params.addStr("typeId", "4");
        params.addStr("docId", HmApplication.getUserInfo().getDocId());

        RequestUtils.sendPost(mContext, params, new RequestUtils.RequestListener<MyServiceBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNoNetwork() {
                // On no network or failure only a toast is shown, and the views keep whatever they
                // showed before.
                ToastUtils.toast(mContext, R.string.common_onnonetwork);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.toast(mContext, R.string.common_onfailure);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(MyServiceBean result) {
                // A false status is reported as a failure and leaves both the views and hasPayPwd
                // unchanged.
                if (result.status) {
                    // setScale(2) pads to two decimals, so 12.5 shows as
                    // "12.50". A value with more than two nonzero fraction digits is rounded half up.
                    tvBalance.setText(result.getWalletBalance().setScale(2, RoundingMode.HALF_UP).toString());
                    tvBalanceMonth.setText(result.getCommissionMonth().setScale(2, RoundingMode.HALF_UP).toString());
                    tvBalanceTotal.setText(result.getCommissionTotal().setScale(2, RoundingMode.HALF_UP).toString());
                    // The font tags colour only the two numbers. For example, serviceDays 30 and
                    // serviceTimes 12 render as "当前服务30天 服务过12次" with 30 and 12 in that colour.
                    String service = "当前服务<font color='#e2604e'>" + result.getServiceDays() + "</font>天 服务过<font color='#e2604e'>" + result.getServiceTimes() + "</font>次";
                    tvServiceNum.setText(Html.fromHtml(service));

                    // Stored for takeMoneyApply.
                    hasPayPwd = result.getHasPayPwd();
                } else {
                    ToastUtils.toast(mContext, R.string.common_onfailure);
                }
            }
        });

    }

    //提现
    @Event(R.id.linear_mine_take_money)
    private void takeMoneyApply(View view) {
        // Example: a response with hasPayPwd 0 opens AlterPasswordActivity; one with 1 opens
        // TakeMoneyApplyActivity.
        if(hasPayPwd == 0){
            //未设置，提示去设置
            Intent intent = new Intent(mContext, AlterPasswordActivity.class);
            // The password screen gets progress 1 and type 1; the withdrawal form below gets only
            // type 1.
            intent.putExtra("extra.progress", 1);
            intent.putExtra("type",1);
            CommonUtils.startActivity(mContext, intent);
            ComUtils.startTransition((Activity) mContext);
        }else if(hasPayPwd == 1){
            Intent intent = new Intent(mContext, TakeMoneyApplyActivity.class);
            intent.putExtra("type",1);
            CommonUtils.startActivity(mContext, intent);
            ComUtils.startTransition((Activity) mContext);
        }
    }


}
