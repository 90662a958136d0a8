/*
 * Shows the customer-service list and support phone number for the logged-in doctor. loadData
 * posts the doctor id to the customer-services endpoint. The first load shows a loading indicator,
 * while pull-to-refresh loads end with onRefreshComplete on the list. The shared requesting flag
 * lets only one request run at a time. A successful reply fills the adapter, shows the bottom bar
 * with the phone number and toggles the empty view; tapping the bar asks for a permission before
 * dialing that number.
 */
package com.rallefen.hmdoctor.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.PhoneCallUtil;
import com.rallefen.hmdoctor.common.views.MyListView;
import com.rallefen.hmdoctor.main.adapter.SupportCenterAdapter;
import com.rallefen.hmdoctor.main.bean.SupportCenterBean;
import com.rallefen.hmdoctor.main.bean.SupportCenterItem;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 支持中心
 */
@ContentView(R.layout.activity_supportcenter)
public class SupportCenterActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @ViewInject(R.id.include_nodata)
    private View noDataView;

    @ViewInject(R.id.mlistview_supportcenter)
    private MyListView listView;

    @ViewInject(R.id.ll_bottombar)
    private LinearLayout bottomBar;
    @ViewInject(R.id.tv_takecall_supportcenter)
    private TextView takeCallText;

    private SupportCenterAdapter adapter;
    /**
     * True from the start of a request until its success, failure or no-network callback. While it
     * is set, further loadData calls return at once; for example, a pull-to-refresh during the
     * first load sends no second request.
     */
    private boolean requesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("支持中心");
        adapter = new SupportCenterAdapter(this);
        listView.setAdapter(adapter);
        // Refresh loads pass false, so progress is ended through the list's refresh header and not
        // the loading dialog.
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            public void onRefresh() {
                loadData(false);
            }
        });

        loadData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i("onResume");
        // Redraws the list from the adapter's current data each time the screen returns; no new
        // request is made.
        adapter.notifyDataSetChanged();
    }

    /**
     * showProgress decides how progress is shown and ended: true uses the loading dialog, false
     * completes the list's pull-to-refresh.
     */
    private void loadData(boolean showProgress) {
        if (requesting) {
            return;
        }
        requesting = true;

        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryCustomerServicesUrl, new RallefenParamsBuilder(this));
        // getDocId is called directly on the stored user info, so a login must have set it before
        // this screen loads.
        params.addStr("docId", HmApplication.getUserInfo().getDocId());

        RequestUtils.sendPost(this, params, new MRequestListener<SupportCenterBean>(this) {
            @Override
            public void onStart() {
                if (showProgress) {
                    showLoadingIfHidden();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                // Each terminal callback clears requesting so the next load can start.
                requesting = false;
                if (showProgress) {
                    dismissLoading();
                } else {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onSuccessed(SupportCenterBean supportCenterBean) {
                requesting = false;
                if (showProgress) {
                    dismissLoading();
                } else {
                    listView.onRefreshComplete();
                }
                if (supportCenterBean.status) {
                    // The bar and phone number are shown whenever status is true, even when the
                    // list itself is empty.
                    bottomBar.setVisibility(View.VISIBLE);
                    takeCallText.setText(supportCenterBean.getTelNo());

                    // A null or empty recs list shows the no-data view. The adapter still receives
                    // recs below, whichever case applies.
                    if (supportCenterBean.getRecs() == null || supportCenterBean.getRecs().isEmpty()) {
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.GONE);

                        // 计算最大等待人数
                        int max = 0;
                        for (int index = 0; index < supportCenterBean.getRecs().size(); index++) {
                            SupportCenterItem item = supportCenterBean.getRecs().get(index);
                            // 仅统计状态不为0的项
                            if (item.getStatus() != 0 && max < item.getWaitNum()) {
                                max = item.getWaitNum();
                            }
                        }
                    }
                    adapter.setmList(supportCenterBean.getRecs());
                    adapter.notifyDataSetChanged();
                } else {
                    // With a false status the current list and bottom bar stay as they were, and
                    // only the server message is shown.
                    ToastUtils.toast(SupportCenterActivity.this, supportCenterBean.errMsg);
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                super.onFailure(exception);
                requesting = false;
                if (showProgress) {
                    dismissLoading();
                } else {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void finished() {
                // Closes the loading indicator once the request has ended, whichever path it took.
                dismissLoading();
            }
        });
    }

    /**
     * 返回
     */
    @Event(R.id.ll_titlebar_back)
    private void onClickBack(View view) {
        finish();
        // The transition runs after finish, so the title-bar back button and the system back key
        // close the screen with the same animation.
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 跳转拨打电话
     */
    @Event(R.id.ll_takecall_supportcenter)
    private void onClickTakeCall(View v) {
        // A tap that follows the previous one too quickly is ignored.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        } else {
            requestPermission(new PermissionCallback() {
                @Override
                public void granted() {
                    // Dials whatever number the bottom bar currently shows, which is the telNo
                    // from the last successful load, and only after the permission callback
                    // reports it granted.
                    PhoneCallUtil.dialPhone(SupportCenterActivity.this, takeCallText.getText().toString(), null);
                }
            }, 1009);
        }
    }
}
