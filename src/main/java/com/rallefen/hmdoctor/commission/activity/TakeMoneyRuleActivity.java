/*
 * Loads the withdrawal rule text for the logged-in doctor and renders it as HTML. The request runs
 * once from onCreate and again from the retry button on the no-network view. That view is hidden
 * when a request starts and shown again if the request fails, reports no network or returns a
 * false status, so it reflects only the latest request.
 */
package com.rallefen.hmdoctor.commission.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.commission.bean.TakeMoneyRuleBean;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_takemoneyrule)
public class TakeMoneyRuleActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.include_nonetwork)
    private View noNetworkView;
    @ViewInject(R.id.tv_rulecontent)
    private TextView ruleContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("提现说明");
        request();
    }

    @Event(R.id.btn_back)
    private void onClickBack(View view) {

        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }


    private void request() {
        RallefenParams p = new RallefenParams(ApiUrls.Endpoints.queryReflectRuleUrl, new RallefenParamsBuilder(this));
        p.addStr("docId", HmApplication.getUserInfo().getDocId());

        RequestUtils.sendPost(this, p, new MRequestListener<TakeMoneyRuleBean>(TakeMoneyRuleActivity.this) {
            @Override
            public void onSuccessed(TakeMoneyRuleBean bean) {
                dismissLoading();
                if (bean.status) {
                    noNetworkView.setVisibility(View.GONE);
                    // The rule content is converted with Html.fromHtml, so its markup is rendered
                    // instead of being shown as literal text.
                    ruleContent.setText(Html.fromHtml(bean.getRuleContent()));
                } else {
                    noNetworkView.setVisibility(View.VISIBLE);
                    ToastUtils.toast(TakeMoneyRuleActivity.this, bean.errMsg);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void finished() {
                dismissLoading();
            }

            @Override
            public void onStart() {
                // Hiding the error view before loading means a retry does not show the old error
                // next to the new loading indicator.
                noNetworkView.setVisibility(View.GONE);
                showLoadingIfHidden();
            }

            @Override
            public void onNoNetwork() {
                // The super call keeps whatever shared handling MRequestListener provides; this
                // override only adds showing the retry view.
                super.onNoNetwork();
                noNetworkView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Throwable e) {
                // As with no network, a failed request keeps the base handling and then shows the
                // retry view.
                super.onFailure(e);
                noNetworkView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Event(R.id.btn_load_again)
    private void onClickNoNetwork(View view) {

        // Rapid repeated taps are dropped so one burst of taps does not start several overlapping
        // rule requests.
        if (CommonUtils.isFastDoubleClick())
            return;
        request();
    }
}
