/*
 * A chooser in the prescription flow that leads to a Western drug search, a Chinese drug search or
 * prescription templates for one outpatient record. It gives the record id and flag 1 to both
 * search screens, and prestypeid "-1" to the template screen, each with its own request code (100,
 * 200, 300). On start it asks the server whether the doctor has templates and enables the template
 * button only for a hasTrpi of 1. Any RESULT_OK from a child closes this screen; the child's data
 * is passed on only when it carries a non-empty regRecId.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.expertvisit.bean.PresSelectHasTrpi;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_presselect)
public class PresSelectActivity extends PermissionBaseActivity {

    @ViewInject(R.id.btn_template_presselect)
    private Button templateButton;

    private String regRecId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        regRecId = getIntent().getStringExtra("presselect.regRecId");
        // A missing record id only shows a toast; the screen stays usable and passes a null id to
        // the next screens.
        if(MyTextUtils.isEmpty(regRecId)){
            ToastUtils.toast(PresSelectActivity.this,"请传入门诊记录ID");
        }
        // Sets the template button's style and text.
        ButtonStyleUtils.setThemeHollowButton(this, templateButton, "处方模板");
        // The template button keeps its layout default state until the server replies.
        checkTrpi();
    }

    @Event(value = R.id.rl_wdrug_presselect)
    private void onClickWDrug(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(this, PresWDrugSearchActivity.class);
        // Flag 1 puts the search screen in flow mode. In PresCDrugAddActivity that means a pick
        // opens the next screen instead of returning straight away.
        intent.putExtra("extra.flag", 1);
        intent.putExtra("presselect.regRecId", regRecId);
        CommonUtils.startActivityForResult(this, intent, 100);
        DateUtils2.playBackTransition(this);
    }

    @Event(value = R.id.rl_cdrug_presselect)
    private void onClickCDrug(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(this, PresCDrugAddActivity.class);
        intent.putExtra("extra.flag", 1);
        intent.putExtra("presselect.regRecId", regRecId);
        CommonUtils.startActivityForResult(this, intent, 200);
        DateUtils2.playBackTransition(this);
    }

    @Event(value = R.id.btn_template_presselect)
    private void onClickTemplate(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(this, PresTemplateActivity.class);
        // The template list is opened with prestypeid "-1".
        intent.putExtra("extra.prestypeid", "-1");
        intent.putExtra("presselect.regRecId", regRecId);
        CommonUtils.startActivityForResult(this, intent, 300);
        DateUtils2.playBackTransition(this);
    }


    private void checkTrpi() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryHasTrpiUrl,new RallefenParamsBuilder(this));
        params.addStr("docId",HmApplication.getUserInfo().getDocId());

        RequestUtils.sendPost(this,params,new MRequestListener<PresSelectHasTrpi>(this) {
            @Override
            public void onStart() {
                // The loading indicator is shown at start and always hidden in finished.
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(PresSelectHasTrpi response) {
                if (response.status) {
                    // Only the value 1 enables the button; any other value disables it.
                    if (response.getHasTrpi() == 1) {
                        templateButton.setEnabled(true);
                    } else {
                        templateButton.setEnabled(false);
                    }
                } else {
                    // On a failed status the button is left as it was and only the message is
                    // shown.
                    ToastUtils.toast(PresSelectActivity.this, response.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }

        });

    }

    @Override
    public void onBackPressed() {
        // Closes without calling setResult, so the caller gets the default RESULT_CANCELED.
        finish();
    }

    @Event(R.id.rl_blank_presselect)
    private void onClickBlank(View view) {
        // Tapping the blank area closes the chooser the same way as the back key.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored and the chooser stays open. Worked case: a child returns
        // OK with regRecId "R1", so that intent becomes this screen's result; a child returns OK
        // with no data, so this screen simply closes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) { // 流程回来
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("regRecId"))) {
                    LogUtil.i("regRecId：" + data.getStringExtra("regRecId"));
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    finish();
                }
            } else if (requestCode == 200) { // 流程回来
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("regRecId"))) {
                    LogUtil.i("regRecId：" + data.getStringExtra("regRecId"));
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    finish();
                }
            } else if (requestCode == 300) { // 流程回来
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("regRecId"))) {
                    LogUtil.i("regRecId：" + data.getStringExtra("regRecId"));
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    finish();
                }
            }
        }
    }

}
