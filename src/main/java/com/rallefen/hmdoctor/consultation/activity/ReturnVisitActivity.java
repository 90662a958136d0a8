/*
 * Shows the follow-up visit records for one service record. onCreate reads the service type,
 * record id and status from the launching intent, attaches the adapter and calls request. request
 * posts those values with the doctor id and hands the returned records to the adapter. loading,
 * noNetwork, success and nodata switch the three overlay views so that at most one is visible.
 * onActivityResult repeats the request when a screen started with ADD_REQUEST returns RESULT_OK.
 */
package com.rallefen.hmdoctor.consultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.hmdoctor.BaseActivity;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.views.MyListView;
import com.rallefen.hmdoctor.consultation.adapter.ReturnVisitAdapter;
import com.rallefen.hmdoctor.consultation.bean.ReturnVisitBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_returnvist)
public class ReturnVisitActivity extends BaseActivity {

    /**
     * Keys that the launching intent uses; EXTRA_STATUS is read as an int and defaults to 0 when
     * absent.
     */
    public static final String EXTRA_TYPEID = "extra.typeid";            //服务类型id
    public static final String EXTRA_ID = "extra.id";            //服务id
    public static final String EXTRA_STATUS = "extra.status";            //服务状态

    /**
     * Request code checked in onActivityResult; only this code combined with RESULT_OK triggers a
     * reload.
     */
    public static final int ADD_REQUEST = 257;

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tvTitlebarTitle;
    @ViewInject(R.id.btn_add_visit)
    private Button addBtn;// 添加回访的按钮
    @ViewInject(R.id.mlistview_returnvisit)
    private MyListView mlist;

    @ViewInject(R.id.include_loading)
    private View viewLoading;
    @ViewInject(R.id.include_nonetwork)
    private View viewNonetwork;
    @ViewInject(R.id.include_nodata)
    private View viewNodata;
    private ReturnVisitAdapter adapter;

    /**
     * Both come straight from the intent and may be null if the caller omits them; they are sent
     * to the server unchanged.
     */
    private String serviceTypeId;
    private String conRecId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tvTitlebarTitle.setText("回访记录");

        serviceTypeId = getIntent().getStringExtra(EXTRA_TYPEID);
        conRecId = getIntent().getStringExtra(EXTRA_ID);

        int conRecStatus = getIntent().getIntExtra(EXTRA_STATUS, 0);

        // The add button is shown only for service type "3" with status 3; in every other case it
        // keeps the visibility from the layout.
        if("3".equals(serviceTypeId) && conRecStatus == 3) {
            addBtn.setVisibility(View.VISIBLE);
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        adapter = new ReturnVisitAdapter(this);
        mlist.setAdapter(adapter);

        request();
    }

    private void request() {

        RallefenParams params = new RallefenParams(Constant.UrlAction.SELECT_CON_BACKLIST,
                new RallefenParamsBuilder(this));

        // typeId is always sent as "4", the same value used for the socket connection.
        params.addStr("typeId", "4");
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("serviceTypeId", serviceTypeId);
        params.addStr("conRecId", conRecId);
        RequestUtils.sendPost(this, params,
                new RequestUtils.RequestListener<ReturnVisitBean>() {
                    @Override
                    public void onStart() {
                        loading();
                    }

                    @Override
                    public void onNoNetwork() {
                        noNetwork();
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        // A server failure shows the same no-network view as a missing connection,
                        // so the user sees no difference between the two.
                        noNetwork();
                    }

                    @Override
                    public void onLoading(long total, long current,
                            boolean isDownloading) {

                    }

                    @Override
                    public void onSuccess(ReturnVisitBean bean) {
                        // All overlays are hidden first; nodata may then show the empty view
                        // again.
                        success();
                        // When status is false, a dialog shows the server's errMsg and the adapter
                        // keeps whatever list it already had.
                        if (bean.status) {
                            if (bean.hfBeans == null || bean.hfBeans.isEmpty()) {
                                nodata();
                            } else {
                                // Replaces the adapter's list outright rather than appending, so a
                                // reload after an add shows only the fresh response.
                                adapter.setmList(bean.hfBeans);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // The dialog only closes itself on OK; nothing else on the screen
                            // changes.
                            HintDialog dialog = new HintDialog(
                                    ReturnVisitActivity.this) {
                                @Override
                                public void onOkClicked() {
                                    dismiss();
                                }
                            };
                            dialog.setMessage(bean.errMsg);
                            dialog.show();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADD_REQUEST && resultCode == RESULT_OK) {
            request();
        }
    }

    /**
     * Each of the four state helpers sets all three overlays, so calling them in any order leaves
     * one consistent state.
     */
    private void loading() {
        viewLoading.setVisibility(View.VISIBLE);
        viewNonetwork.setVisibility(View.GONE);
        viewNodata.setVisibility(View.GONE);
    }

    private void noNetwork() {
        viewLoading.setVisibility(View.GONE);
        viewNonetwork.setVisibility(View.VISIBLE);
        viewNodata.setVisibility(View.GONE);
    }

    private void success() {
        viewLoading.setVisibility(View.GONE);
        viewNonetwork.setVisibility(View.GONE);
        viewNodata.setVisibility(View.GONE);
    }

    private void nodata() {
        viewLoading.setVisibility(View.GONE);
        viewNonetwork.setVisibility(View.GONE);
        viewNodata.setVisibility(View.VISIBLE);
    }

    /**
     * The title bar back icon behaves exactly like the system back key.
     */
    @Event(R.id.iv_titlebar_menu)
    private void onClickBack(View v) {
        finish();
        ComUtils.finishTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        ComUtils.finishTransition(this);
    }
}
