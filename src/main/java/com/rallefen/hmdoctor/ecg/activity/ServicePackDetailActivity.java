/*
 * Shows one ECG service-pack purchase. onCreate reads the send id from the launching intent and
 * calls loadDetail, which posts the logged-in doctor's id and that send id to the package query
 * endpoint. The response listener shows a loading indicator when the request starts. When the
 * status flag is true it fills six text views from the returned package; otherwise it toasts the
 * server's error message. It hides the indicator in finished. The back arrow and the system back
 * key both finish the activity and then call DateUtils2.playForwardTransition.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.ecg.bean.ServicePackDetail;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.math.RoundingMode;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_servicepackdetail)
public class ServicePackDetailActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.tv_sendtime_spd)
    private TextView sendTimeText;
    @ViewInject(R.id.tv_feename_spd)
    private TextView feeNameText;
    @ViewInject(R.id.tv_payname_spd)
    private TextView payNameText;
    @ViewInject(R.id.tv_refprice_spd)
    private TextView refPriceText;
    @ViewInject(R.id.tv_realprice_spd)
    private TextView realPriceText;
    @ViewInject(R.id.tv_paystatusname_spd)
    private TextView payStatusText;

    /**
     * Set once in onCreate from the "extra.send.id" intent extra and sent as the sendId parameter.
     * It is null when the launcher supplied no such extra.
     */
    private String sendId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title reads "service pack purchase details". The send id must be read before
        // loadDetail, which sends it.
        titleText.setText("服务包购买详情");
        sendId = getIntent().getStringExtra("extra.send.id");
        loadDetail();
    }

    @Event(R.id.iv_back_titlebar)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    private void loadDetail() {
        RallefenParamsBuilder paramsBuilder = new RallefenParamsBuilder(this);
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryEcgPkgByIdUrl, paramsBuilder);
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("sendId", this.sendId);

        RequestUtils.sendPost(this, params, new MRequestListener<ServicePackDetail>(this) {
            @Override
            public void onStart() {
                ServicePackDetailActivity.this.showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ServicePackDetail data) {
                // A false status skips all fields and only toasts. Inside the try block, a failing
                // getter stops the remaining fields, leaving those already set, and the exception
                // is printed.
                if (data.status) {
                    try {
                        sendTimeText.setText(DateUtils2.shortDateTime(data.getPkg().getSendTime()));
                        feeNameText.setText(data.getPkg().getFeeName());
                        payNameText.setText(data.getPkg().getPayName());
                        // setScale(2) shows two decimals, so 12.5 becomes ¥12.50. A value that
                        // needs rounding rounds half up: 12.345 becomes ¥12.35.
                        refPriceText.setText("¥" + data.getPkg().getRefPrice().setScale(2, RoundingMode.HALF_UP).toString());
                        // Same two-decimal, half-up format as the reference price, e.g. 99.999
                        // shows as ¥100.00.
                        realPriceText.setText("¥" + data.getPkg().getRealPrice().setScale(2, RoundingMode.HALF_UP).toString());
                        payStatusText.setText(data.getPkg().getPayStatusName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.toast(ServicePackDetailActivity.this, data.getErrMsg());
                }
            }

            @Override
            public void finished() {
                // Pairs with showLoadingIfHidden in onStart by dismissing that indicator.
                ServicePackDetailActivity.this.dismissLoading();
            }
        });
    }
}
