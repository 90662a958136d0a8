/*
 * Lists the signed-in doctor's bank cards and lets the user open the add-card screen or pick a
 * card. request() posts the docId to queryBankCardsUrl. Depending on the result it shows the list,
 * the empty view or the network-error view, and the retry button and onNewIntent call it again.
 * Tapping a row passes that card's bankInfoId to deleteCard, which posts it to saveDefaultBankUrl
 * and closes the screen when the server reports success. The adapter created in onCreate serves
 * both paths: request() fills it and the item click reads rows from it.
 */
package com.rallefen.hmdoctor.commission.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.commission.adapter.BankCardManagerAdapter;
import com.rallefen.hmdoctor.commission.bean.BankCardManagerBean;
import com.rallefen.hmdoctor.commission.bean.BankCardManagerItem;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 收入模块-银行卡管理
 */
@ContentView(R.layout.activity_bankcardmanager)
public class BankCardManagerActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightButton;
    @ViewInject(R.id.lv_bankcardmanager)
    private ListView listView;
    @ViewInject(R.id.include_nodata)
    private View noDataView;
    @ViewInject(R.id.include_nonetwork)
    private View noNetworkView;

    /**
     * Holds the cards from the last successful load; onItemClick looks rows up in it by list
     * position.
     */
    private BankCardManagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("添加新卡");
        titleView.setText("银行卡管理");

        // Created before request() runs at the end of onCreate, so the success callback finds an
        // adapter to fill.
        adapter = new BankCardManagerAdapter(BankCardManagerActivity.this, BankCardManagerActivity.this, listView);
        listView.setAdapter(adapter);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastDoubleClick filters rapid repeat taps so the add screen is not opened
                // twice.
                if (!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(BankCardManagerActivity.this, BankCardAddActivity.class);
                    // Type 0 under this key is the value that makes BankCardSuccessActivity return
                    // to this screen rather than to the withdrawal screen.
                    intent.putExtra("extra.type", 0);
                    CommonUtils.startActivity(BankCardManagerActivity.this, intent);
                    DateUtils2.playBackTransition(BankCardManagerActivity.this);
                }
            }
        });
        request();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtil.i("onNewIntent");
        // Reloads, so an instance that receives a new intent shows the current cards instead of
        // the ones fetched in onCreate.
        request();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        DateUtils2.playForwardTransition(BankCardManagerActivity.this);
    }

    @Event(R.id.tv_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(BankCardManagerActivity.this);
    }

    @Event(value = R.id.lv_bankcardmanager, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.i("onItemClick:" + position);
        // Position maps straight into the adapter because this list adds no header rows; the row's
        // bankInfoId is what identifies the card to the server.
        deleteCard(((BankCardManagerItem)adapter.getItem(position)).getBankInfoId());
    }

    /**
     * Posts the doctor's docId and the chosen bankInfoId to saveDefaultBankUrl. On status true the
     * screen closes with the transition. On false it stays open and toasts the server's message.
     * In both cases finished() dismisses the loading indicator.
     */
    private void deleteCard(String id) {
        RallefenParams requestParams = new RallefenParams(ApiUrls.Endpoints.saveDefaultBankUrl, new RallefenParamsBuilder(this));
        requestParams.addStr("docId", HmApplication.getUserInfo().getDocId());
        requestParams.addStr("bankInfoId", id);

        RequestUtils.sendPost(this, requestParams, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                // Uses showLoadingIfHidden without showLoading, so the list stays visible while
                // this request runs.
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase obj) {
                if (obj.status) {
                    finish();
                    DateUtils2.playForwardTransition(BankCardManagerActivity.this);
                } else {
                    ToastUtils.toast(BankCardManagerActivity.this, obj.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Each load starts by blanking the content views. Success with cards shows the list, and
     * success with none shows the empty view. Status false, no network and a request failure all
     * show the network-error view with its retry button.
     */
    public void request() {
        RallefenParams requestParams = new RallefenParams(ApiUrls.Endpoints.queryBankCardsUrl, new RallefenParamsBuilder(this));
        requestParams.addStr("docId", HmApplication.getUserInfo().getDocId());

        RequestUtils.sendPost(this, requestParams, new MRequestListener<BankCardManagerBean>(this) {
            @Override
            public void onStart() {
                // showLoading hides all three content views, so an old list, empty view or error
                // view does not linger under the loading indicator.
                showLoading();
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(BankCardManagerBean obj) {
                dismissLoading();
                if (obj.status) {
                    // showList runs first, and showNoData then overrides it when the list is null
                    // or empty, leaving only the empty view visible.
                    showList();
                    if (obj.getCards() == null || obj.getCards().isEmpty()) {
                        showNoData();
                    }
                    // The adapter receives the server's list even when it is empty, so rows from
                    // an earlier load are replaced.
                    adapter.setmList(obj.getCards());
                    adapter.notifyDataSetChanged();
                } else {
                    // A status-false reply also shows the error view, so its retry button is the
                    // way to reload.
                    error();
                    ToastUtils.toast(BankCardManagerActivity.this, obj.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }

            // Both transport failures run the base listener's own handling first and then switch
            // to the error view.
            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                error();
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                error();
            }
        });
    }

    @Event(R.id.btn_refresh_nonet)
    private void onClickNoNetwork(View view) {
        // Same double-tap filter as the add button, so one retry tap sends one request.
        if (!CommonUtils.isFastDoubleClick()) {
            request();
        }
    }

    /**
     * 正在加载
     */
    private void showLoading() {
        // Each of the four view-state helpers sets all three views, so at most one content view is
        // visible at a time; this one hides all of them for the loading phase.
        listView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
    }

    /**
     * 网络异常页面显示
     */
    private void error() {
        listView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
    }

    /**
     * 显示列表
     */
    private void showList() {
        listView.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
    }

    /**
     * 没有数据页面显示
     */
    private void showNoData() {
        listView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
    }
}
