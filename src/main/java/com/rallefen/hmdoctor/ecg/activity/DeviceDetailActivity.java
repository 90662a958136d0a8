/*
 * Shows one ECG device's details for the logged-in doctor. onCreate reads the device id and use
 * status from the launching intent, reveals a lease-detail button in the title bar when the status
 * is 1, and then posts a device query. The response callback fills the text views and stores the
 * lease record id. That id is shared state: the title button forwards it to RentDetailActivity, so
 * it stays null until a successful response has arrived. The title-bar back arrow and the system
 * back key both finish the screen with the same transition.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.ecg.bean.DeviceDetailBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * <p>文件描述：设备详情<p>
 */
@ContentView(R.layout.activity_devicedetail)
public class DeviceDetailActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.tv_servicetypename_devicedetail)
    private TextView serviceTypeView;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightButton;
    @ViewInject(R.id.tv_putdate_devicedetail)
    private TextView putDateView;
    @ViewInject(R.id.tv_devicename_devicedetail)
    private TextView deviceNameView;
    @ViewInject(R.id.tv_batchno_devicedetail)
    private TextView batchNoView;
    @ViewInject(R.id.tv_serialno_devicedetail)
    private TextView serialNoView;
    @ViewInject(R.id.tv_mac_devicedetail)
    private TextView macView;
    @ViewInject(R.id.tv_useryears_devicedetail)
    private TextView userYearsView;
    @ViewInject(R.id.tv_manudate_devicedetail)
    private TextView manuDateView;
    @ViewInject(R.id.tv_startdate_devicedetail)
    private TextView startDateView;
    @ViewInject(R.id.tv_statusname_devicedetail)
    private TextView statusView;

    /* 业务 */
    private String deviceId;
    private String leaseRecId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("设备详情");
        // Read once here and used only as the deviceId parameter when loadDeviceDetail builds its
        // request.
        deviceId = getIntent().getStringExtra("deviceId");
        // Only the value 1 shows the button. A missing extra defaults to 0, which leaves the
        // button as the layout declares it.
        int useStatus = getIntent().getIntExtra("useStatus", 0);
        if (useStatus == 1) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("租赁详情");
        }
        // Called last, so deviceId is already assigned when the request parameters are built.
        loadDeviceDetail();
    }

    /**
     * 租赁详情
     */
    @Event(R.id.btn_titlebar_right)
    private void rentDetail(View view) {
        Intent intent = new Intent(this, RentDetailActivity.class);
        // leaseRecId is assigned only in the success callback, so a tap before the response
        // arrives puts null under the key ext.leaseRecId.
        intent.putExtra("ext.leaseRecId", leaseRecId);
        CommonUtils.startActivity(this, intent);
        // The transition is applied right after the new screen is started, so it animates that
        // switch.
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.ll_titlebar_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        // Same steps as the title-bar back handler, so the system back key and the on-screen arrow
        // leave with the same animation.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 获取设备详情
     */
    private void loadDeviceDetail() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryEcgDeviceUrl, new RallefenParamsBuilder(this));
        // The doctor id is read from the application's user info, so this request assumes a
        // logged-in user is present.
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("deviceId", deviceId);
        RequestUtils.sendPost(this, params, new MRequestListener<DeviceDetailBean>(this) {

            @Override
            public void onStart() {
                // Paired with dismissLoading in finished, so the indicator is shown for the life
                // of the request.
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(DeviceDetailBean bean) {
                if (bean.status) {

                    // Any exception while filling the views is only printed, for example a null
                    // device object. Views set before the throw keep their new text, and the rest
                    // stay as they were.
                    try {
                        //租赁编号
                        leaseRecId = bean.getDevice().getLeaseRecId();
                        //投放时间
                        putDateView.setText(DateUtils2.shortDateTime(bean.getDevice().getPutDate()));
                        //设备名称
                        deviceNameView.setText(bean.getDevice().getDevicelistName());
                        //服务类型名称
                        serviceTypeView.setText(bean.getDevice().getServiceTypeName());
                        //生产批号
                        batchNoView.setText(bean.getDevice().getBatchNo());
                        //序列号
                        serialNoView.setText(bean.getDevice().getSerialNo());
                        //mac地址
                        macView.setText(bean.getDevice().getMac());
                        //使用年限
                        if (!TextUtils.isEmpty(bean.getDevice().getUserYears())) {
                            // Only a non-empty value gets the year suffix, so "5" is shown as
                            // "5年". An empty or null value leaves the view untouched.
                            userYearsView.setText(bean.getDevice().getUserYears() + "年");
                        }
                        //生产日期
                        manuDateView.setText(DateUtils2.toDateString(bean.getDevice().getManuDate()));
                        //启用日期
                        startDateView.setText(DateUtils2.toDateString(bean.getDevice().getStartDate()));
                        //使用状态名称
                        statusView.setText(bean.getDevice().getUseStatusName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On a false status the server's error message is toasted, and neither the
                    // views nor leaseRecId change.
                    ToastUtils.toast(DeviceDetailActivity.this, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

}
