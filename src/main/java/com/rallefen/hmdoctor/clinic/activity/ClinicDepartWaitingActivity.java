/*
 * Shows the waiting list for one consultation section. onCreate reads the section name and
 * ondutyId from the intent extras and puts the section in the title. It then posts a room-waits
 * query for the logged-in doctor and shows the result in a pull-to-refresh list. The same
 * request() runs on first load, on a pull and on a matching activity result. isRefresh only
 * decides whether the loading dialog appears. Each response clears the adapter and refills it from
 * the new result.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.hmdoctor.BaseActivity;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.adapter.ClinicDepartWaitingAdapter;
import com.rallefen.hmdoctor.clinic.bean.ClinicSectaWaitBean;
import com.rallefen.hmdoctor.clinic.bean.ClinicSectaWaitItem;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.views.MyListView;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_clinicdepartwait)
public class ClinicDepartWaitingActivity extends BaseActivity {
    /**
     * Intent keys the caller must supply: the section name is used only in the title, and the
     * on-duty id is sent with every request.
     */
    public static final String EXTRA_SECTION = "extra.section";
    public static final String EXTRA_ONDUTYID = "extra.ondutyId";

    @ViewInject(R.id.tv_titlebar_title)
    private TextView title;

    @ViewInject(R.id.list_depart)
    private MyListView listView;

    @ViewInject(R.id.include_nodata)
    private View noData;

    @ViewInject(R.id.include_nonetwork)
    private View noNet;

    /**
     * Set by the first pull and never cleared, so from then on every request, including reloads
     * from onActivityResult, runs without the loading dialog.
     */
    private boolean isRefresh;

    private String section, ondutyId;

    private ClinicDepartWaitingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ondutyId = getIntent().getStringExtra(EXTRA_ONDUTYID);
        section = getIntent().getStringExtra(EXTRA_SECTION);
        title.setText(section + "-候诊列表");

        adapter = new ClinicDepartWaitingAdapter(this);
        listView.setAdapter(adapter);
        // The first load starts before the refresh listener is attached, so it runs with isRefresh
        // false and shows the dialog.
        request();
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                request();
            }
        });
    }

    private void request() {
        RallefenParams params = new RallefenParams(Constant.UrlAction.QUERY_ROOMWAITS,new RallefenParamsBuilder(this));
        // typeId is fixed at "4", the same value every request in this package sends.
        params.addStr("typeId", "4");
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("ondutyId", ondutyId);
        RequestUtils.sendPost(this, params, new RequestUtils.RequestListener<ClinicSectaWaitBean>() {
            @Override
            public void onStart() {
                if (!isRefresh)
                    loadDialog();
            }

            @Override
            public void onNoNetwork() {
                dismDialog();
                // Each outcome ends the pull animation, so the list header is released whether or
                // not data arrived.
                listView.onRefreshComplete();
                ToastUtils.toast(ClinicDepartWaitingActivity.this, R.string.common_onnonetwork);
            }

            @Override
            public void onFailure(String msg) {
                dismDialog();
                listView.onRefreshComplete();
                ToastUtils.toast(ClinicDepartWaitingActivity.this, R.string.common_onfailure);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(ClinicSectaWaitBean result) {
                dismDialog();
                listView.onRefreshComplete();
                // The old rows are cleared before status is checked, so a failed status or an
                // empty result leaves the list empty.
                adapter.getmList().clear();
                adapter.notifyDataSetChanged();
                if (result.status) {
                    // A null or empty roomWaits list shows the no-data view instead of rows.
                    if (result.getRoomWaits() != null && !result.getRoomWaits().isEmpty()) {
                        noData.setVisibility(View.GONE);
                        ArrayList<ClinicSectaWaitItem> listItem = result
                                .getRoomWaits();
                        adapter.setmList(listItem);
                        adapter.notifyDataSetChanged();
                    } else {
                        noData.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On a false status only errMsg is toasted; the no-data view keeps its
                    // previous visibility.
                    ToastUtils.toast(ClinicDepartWaitingActivity.this,result.errMsg);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        // The exit transition is applied right after finish, both here and in onClickClose.
        ComUtils.finishTransition(this);
    }

    @Event(R.id.iv_close_include_common)
    private void onClickClose(View v) {
        finish();
        ComUtils.finishTransition(this);
    }

    @Event(R.id.btn_towaitinghall)
    private void btnTowaitinghallClick(Button btnTowaitinghall) {
        //去候诊大厅
        Intent intent = new Intent(this, ClinicWaitingActivity.class);
        CommonUtils.startActivity(this, intent);
        ComUtils.startTransition(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 110 equals ClinicRegDetailActivity.EXTRA_REFRESH, and that screen sets RESULT_OK after a
        // successful cancel, so such a result reloads the list.
        if (requestCode == 110 && resultCode == RESULT_OK) {
            request();
        }
    }
}
