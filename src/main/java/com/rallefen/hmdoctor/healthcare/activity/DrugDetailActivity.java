/*
 * Shows the drug items for one service item of an appointment, loaded once when the screen opens.
 * onCreate reads the service item and appointment ids from the launching intent and binds an
 * adapter to the shared list. It then posts a query with the doctor's id, those ids and a drug
 * flag. On success the returned goods are appended to the list and the adapter is refreshed;
 * otherwise the server's error message is shown as a toast. Both the title bar back button and the
 * system back key close the screen with the same transition.
 */
package com.rallefen.hmdoctor.healthcare.activity;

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
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.healthcare.adapter.DrugDetailAdapter;
import com.rallefen.hmdoctor.healthcare.bean.DrugDetailBean;
import com.rallefen.hmdoctor.healthcare.bean.DrugDetailItem;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 药品明细
 */
@ContentView(R.layout.activity_drugdetail)
public class DrugDetailActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.mrv_drugdetail)
    private MRecyclerView recyclerView;
    /**
     * Built over the same list instance as the field below, so items added to that list show up
     * once notifyDataSetChanged is called.
     */
    private DrugDetailAdapter drugAdapter;
    /**
     * Read from intent extras in onCreate and sent unchanged as request parameters; each is null
     * when its extra is missing.
     */
    private String serviceitemId, appointRecId;
    /**
     * Shared with the adapter and only ever appended to, so a second successful response would add
     * its goods after the existing ones.
     */
    private ArrayList<DrugDetailItem> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("");//设置头标题
        serviceitemId = getIntent().getStringExtra("serviceitemId");
        appointRecId = getIntent().getStringExtra("appointRecId");
        // The adapter must exist before request() runs, because the success callback calls
        // notifyDataSetChanged on it.
        drugAdapter = new DrugDetailAdapter(recyclerView, list);
        recyclerView.setAdapter(drugAdapter);
        request();
    }

    //请求
    private void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.querySiDetailUrl, new RallefenParamsBuilder(this));
        params.addStr("mid",HmApplication.getUserInfo().getDocId());
        params.addStr("serviceitemId",serviceitemId);
        params.addStr("isDrug","1");
        params.addStr("appointRecId",appointRecId);
        RequestUtils.sendPost(this, params, new MRequestListener<DrugDetailBean>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(DrugDetailBean bean) {
                dismissLoading();
                // When status is false the list is left untouched and only errMsg is shown to the
                // user.
                if (bean.status) {
                    list.addAll(bean.getGoods());
                    drugAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.toast(DrugDetailActivity.this, bean.errMsg);
                }
            }

            @Override public void finished() {
                dismissLoading();
            }
        });
    }

    @Event(R.id.tv_titlebar_back)
    private void back(View view) {
        finish();
        // Called right after finish() so the transition animates this screen's exit.
        DateUtils2.playForwardTransition(this);
    }


    @Override
    public void onBackPressed() {
        // Super is not called, so this replaces the default back handling with the same
        // close-and-animate path as the title bar button.
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
