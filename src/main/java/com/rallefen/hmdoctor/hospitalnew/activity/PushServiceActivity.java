/*
 * Shows the signed-in doctor's service items, lets the user tap one, and posts that choice for the
 * `imAccount` supplied by the caller. The `list` field is shared: `request` fills it, the adapter
 * draws it, and `onItemClick` reads the tapped entry into `selectedRec`. The save button checks
 * `selectedRec` before it calls `pushService`. When the push succeeds, the returned `sendRecId`
 * goes back to the caller as a RESULT_OK intent and the screen closes. `onCreate` binds the
 * adapter to the empty list before the request starts, so one notify after loading is enough to
 * show the rows.
 */
package com.rallefen.hmdoctor.hospitalnew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.hospitalnew.adapter.ServiceAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.ChooseServiceBean;
import com.rallefen.hmdoctor.hospitalnew.bean.ChooserServiceSendBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pushservice)
public class PushServiceActivity extends PermissionBaseActivity implements BaseRecyclerAdapter.OnItemClickListener {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.list_service)
    private MRecyclerView serviceList;
    @ViewInject(R.id.btn_tl)
    private Button saveButton;

    private ServiceAdapter serviceAdapter;
    private String imAccount;
    /**
     * Raw list that is shared by reference with the adapter; `onItemClick` casts its entries to
     * `ChooseServiceBean.RecsBean`, so only that type may be added.
     */
    private ArrayList list = new ArrayList();
    /**
     * Tapped position, or -1 before any tap; the adapter gets the same value for highlighting.
     */
    private int selectIndex = -1;
    /**
     * Null until a row is tapped; `save` will not push while it is null.
     */
    private ChooseServiceBean.RecsBean selectedRec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("推送服务");
        // The account the service is pushed to; it is passed unchanged into the push request.
        imAccount = getIntent().getStringExtra("imAccount");

        // The adapter holds this same list instance, so loading only appends to it and notifies;
        // the adapter is never rebuilt.
        serviceAdapter = new ServiceAdapter(serviceList, list);
        serviceList.setAdapter(serviceAdapter);
        serviceAdapter.setOnItemClickListener(this);

        ButtonStyleUtils.setThemeButton(this, saveButton, "确定");

        // The list loads once per creation; nothing else calls `request`.
        request();
    }

    @Override
    public void onBackPressed() {
        // The system back key closes the screen with the same transition as the title-bar back
        // arrow.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.iv_titlebar_back)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.btn_tl)
    private void save(View v) {
        // `pushService` reads `selectedRec.getFeeId()`, so it may only run after a row has been
        // chosen.
        if (selectedRec == null) {
            ToastUtils.toast(this, "请选择服务项目");
            return;
        }
        pushService();
    }

    private void request() {
        // The only request parameter is the logged-in doctor's id.
        RallefenParams p = new RallefenParams(ApiUrls.Endpoints.queryServiceListUrl, new RallefenParamsBuilder(this));
        p.addStr("docId", HmApplication.getUserInfo().getDocId());
        RequestUtils.sendPost(this, p, new MRequestListener<ChooseServiceBean>(this) {
            @Override
            public void onSuccessed(ChooseServiceBean chooseServiceBean) {
                // Loading is dismissed both here and in `finished`, so the spinner closes whether
                // or not the response parses.
                dismissLoading();
                if (chooseServiceBean.status) {
                    // Appends without clearing; the list starts empty because `request` runs only
                    // from `onCreate`.
                    list.addAll(chooseServiceBean.getRecs());
                    serviceAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.toast(PushServiceActivity.this, chooseServiceBean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }
        });
    }

    private void pushService() {
        RallefenParams p = new RallefenParams(ApiUrls.Endpoints.pushInhosServiceUrl, new RallefenParamsBuilder(this));
        p.addStr("docId", HmApplication.getUserInfo().getDocId());
        p.addStr("imAccount", imAccount);
        // The fee id is turned into a string by concatenating it with an empty string.
        p.addStr("feeId", selectedRec.getFeeId() + "");
        RequestUtils.sendPost(this, p, new MRequestListener<ChooserServiceSendBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ChooserServiceSendBean bean) {
                dismissLoading();
                if (bean.status) {
                    ToastUtils.toast(PushServiceActivity.this, "推送成功");
                    Intent intent = new Intent();
                    // The caller receives `sendRecId` in its `onActivityResult` under RESULT_OK; a
                    // failed push sets no result.
                    intent.putExtra("sendRecId", bean.getSendRecId());
                    setResult(RESULT_OK, intent);
                    finish();
                    DateUtils2.playForwardTransition(PushServiceActivity.this);
                } else {
                    ToastUtils.toast(PushServiceActivity.this, bean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Example: tapping the third row gives position 2; the adapter is told 2, `selectedRec`
        // becomes `list.get(2)`, and a full notify redraws every row so the adapter can apply the
        // new selection.
        selectIndex = position;
        serviceAdapter.setSelectIndex(position);
        selectedRec = (ChooseServiceBean.RecsBean) list.get(selectIndex);
        serviceAdapter.notifyDataSetChanged();
    }
}
