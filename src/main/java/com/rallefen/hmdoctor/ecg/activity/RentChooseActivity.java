/*
 * Lets the user pick an ECG device from a paged list of usable devices, or by scanning a code, and
 * hands the pick back to the caller as the "devicesBean" extra with RESULT_OK. onCreate reads
 * serialNo and deviceId from the intent and loads page 1. Pull-to-refresh resets pageIndex to 1
 * and load-more advances it, and both call loadDevices with the intent's serialNo. A scan goes
 * through the permission request, then the capture screen under request code 100, then a one-off
 * lookup whose first hit is returned at once. A tapped row is stored in selectedDevice, which the
 * confirm button returns.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.activity.MCaputreActivity;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.common.views.MSwipRefreshLayout;
import com.rallefen.hmdoctor.ecg.adapter.DeviceChooseAdapter;
import com.rallefen.hmdoctor.ecg.bean.DeviceListBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择设备
 */
@ContentView(R.layout.activity_rentchoose)
public class RentChooseActivity extends PermissionBaseActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnLoadMoreListener {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.imgbtn_search_titlebar)
    private ImageView searchButton;
    @ViewInject(R.id.msrl_device)
    private MSwipRefreshLayout refreshLayout;
    @ViewInject(R.id.mrv_device)
    private MRecyclerView recyclerView;
    @ViewInject(R.id.include_nodata)
    private View emptyView;
    @ViewInject(R.id.btn_tl)
    private Button confirmButton;

    /**
     * Serial number from the launching intent, sent as the serialNo parameter of the first load
     * and of every refresh and load-more request.
     */
    private String serialNo;
    /**
     * Device id from the launching intent. It is given to the adapter at start and sent as
     * deviceId with every query, including scan lookups, and is not changed when a row is tapped.
     */
    private String deviceId;
    /**
     * Starts at 1, goes back to 1 on refresh, and goes up by one on each
     * load-more.
     */
    private int pageIndex = 1;
    private DeviceChooseAdapter adapter;
    /**
     * Device returned by the confirm button. It is set by a row tap or a successful scan lookup,
     * and stays null until then, so confirming before any pick returns a null extra.
     */
    private DeviceListBean.DevicesBean selectedDevice;

    /**
     * Raw list of devices loaded across pages. The same object is passed to the adapter and later
     * cleared or appended in place before notifyDataSetChanged is called.
     */
    private ArrayList list = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("选择设备");
        ButtonStyleUtils.setThemeButton(this, confirmButton, "确定");

        searchButton.setVisibility(View.VISIBLE);
        searchButton.setImageResource(R.mipmap.icon_code_white);

        serialNo = getIntent().getStringExtra("serialNo");
        deviceId = getIntent().getStringExtra("deviceId");

        adapter = new DeviceChooseAdapter(recyclerView, list);
        adapter.setDeviceId(deviceId);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Initial load of page 1, using the serialNo from the intent.
        loadDevices(false, serialNo);
    }

    /**
     * 查询可用设备；扫码时直接返回第一个设备
     */
    private void loadDevices(final boolean isScan, String serialNo) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryEcgUsableDevicesUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        // "start" carries the 1-based page number rather than a row offset; a scan lookup always
        // asks for page 1. The 15 sent as "limit" must match the 15 in the end-of-list check.
        params.addStr("start", String.valueOf(isScan ? 1 : pageIndex));
        params.addStr("limit", String.valueOf(15));
        params.addStr("serialNo", serialNo);
        params.addStr("deviceId", deviceId);
        RequestUtils.sendPost(this, params, new MRequestListener<DeviceListBean>(this) {
            @Override
            public void onStart() {
                // The pull-to-refresh spinner is only shown for page 1 and for a scan lookup. It
                // is cleared in finished() on every request.
                if (isScan || pageIndex == 1) {
                    refreshLayout.setRefreshing(true);
                }
            }

            @Override
            public void onSuccessed(DeviceListBean returnBase) {
                // A false status only shows the server's error message and leaves the list as it
                // was.
                if (returnBase.status) {
                    try {
                        List<DeviceListBean.DevicesBean> data = returnBase.getDevices();
                        // Scan lookup: an empty result only shows a toast. Otherwise the first
                        // device is returned under the same extra key the confirm button uses, and
                        // the screen closes without the user tapping a row.
                        if (isScan) {
                            if (data == null || data.isEmpty()) {
                                ToastUtils.toast(RentChooseActivity.this, "该设备不可用");
                            } else {
                                Intent intent = new Intent();
                                selectedDevice = data.get(0);
                                intent.putExtra("devicesBean", selectedDevice);
                                setResult(RESULT_OK, intent);
                                finish();
                                DateUtils2.playForwardTransition(RentChooseActivity.this);
                            }
                        } else {
                            // Page 1 replaces the list and later pages append to it. A null device
                            // list here makes addAll throw, which the catch below logs.
                            if (pageIndex == 1) {
                                list.clear();
                            }
                            list.addAll(data);
                            // The empty view depends on the whole list, not the last page, so an
                            // empty later page keeps earlier rows on screen.
                            if (list.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                // A page shorter than the limit ends paging. With limit 15, a page
                                // of 9 shows the no-more footer, while a full page of 15 keeps
                                // load-more on. So a total that is an exact multiple of 15 needs
                                // one more, empty, request before the footer changes.
                                if (data.isEmpty() || data.size() < 15) {
                                    adapter.showNoMore();
                                } else {
                                    adapter.showLoadMore();
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.toast(RentChooseActivity.this, returnBase.getErrMsg());
                }
            }

            @Override
            public void finished() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Returns selectedDevice as "devicesBean" with RESULT_OK. RentDetailActivity reads this extra
     * for its request code 100.
     */
    @Event(R.id.btn_tl)
    private void clickOk(View view) {
        Intent intent = new Intent();
        intent.putExtra("devicesBean", selectedDevice);
        setResult(RESULT_OK, intent);
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.iv_titlebar_back)
    private void back(View view) {
        // Closes with no result set.
        finish();
        DateUtils2.playForwardTransition(RentChooseActivity.this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        DateUtils2.playForwardTransition(RentChooseActivity.this);
    }

    /**
     * 点击右侧扫描二维码
     *
     * @param view
     */
    @Event(R.id.imgbtn_search_titlebar)
    private void search(View view) {
        // The capture screen opens only from the permission callback. 1001 is the permission
        // request code, and 100 is the code checked in onActivityResult.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                final Intent intent = new Intent(RentChooseActivity.this, MCaputreActivity.class);
                startActivityForResult(intent, 100);
                DateUtils2.playBackTransition(RentChooseActivity.this);
            }
        }, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 100 is handled. An empty scan text shows a toast and sends
        // no request.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                final String result = data.getStringExtra("SCAN_RESULT");
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.toast(RentChooseActivity.this, "二维码不合法");
                } else {
                    LogUtil.i(result);
                    // The page counter is left as is, since the list keeps its loaded pages; the
                    // lookup itself asks for page 1.
                    // The scanned text is sent as serialNo for this one request only; refresh and
                    // load-more keep using the serialNo from the intent.
                    loadDevices(true, result);
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The tapped item is read from the adapter's list and stored for the confirm button. The
        // adapter is then given that item's id and redrawn.
        selectedDevice = (DeviceListBean.DevicesBean) adapter.getList().get(position);
        adapter.setDeviceId(selectedDevice.getDeviceId());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        // The counter is raised before the request is sent, so loadDevices reads the new page
        // number.
        ++pageIndex;
        loadDevices(false, serialNo);
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes loadDevices show the spinner and replace the list instead of
        // appending to it.
        pageIndex = 1;
        loadDevices(false, serialNo);
    }
}
