/*
 * Shows one lease record of an ECG device. onCreate takes the lease record id from the intent and
 * posts it together with the doctor id. On a successful status, the callback copies the returned
 * record's serial number, device name, dates, lease length and user name into the views; otherwise
 * it toasts the server's message. A loading indicator is shown when the request starts and
 * dismissed in finished. Nothing is kept between launches, so each opening queries the server
 * again.
 */
package com.rallefen.hmdoctor.ecg.activity;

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
import com.rallefen.hmdoctor.ecg.bean.RentListBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * <p>文件描述：关联的设备信息<p>
 */
@ContentView(R.layout.activity_deviceinfo)
public class DeviceInfoActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.tv_devicename_deviceinfo)
    private TextView deviceNameView;
    @ViewInject(R.id.tv_serialno_deviceinfo)
    private TextView serialNoView;
    @ViewInject(R.id.tv_leasedate_deviceinfo)
    private TextView leaseDateView;
    @ViewInject(R.id.tv_leaselengthstr_deviceinfo)
    private TextView leaseLengthView;
    @ViewInject(R.id.tv_membername_deviceinfo)
    private TextView memberNameView;
    @ViewInject(R.id.tv_returndate_deviceinfo)
    private TextView returnDateView;

    /* 业务 */
    private String leaseRecId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("设备信息");
        // Assigned before loadRentInfo builds its parameters. A missing extra leaves the field
        // null when it is added to the request.
        leaseRecId = getIntent().getStringExtra("leaseRecId");
        loadRentInfo();
    }

    @Event(R.id.ll_titlebar_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Same steps as the title-bar back handler, so both exits use one animation.
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 获取租赁记录
     */
    private void loadRentInfo() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryEcgRentRecUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("leaseRecId", leaseRecId);
        RequestUtils.sendPost(DeviceInfoActivity.this, params, new MRequestListener<RentListBean>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(RentListBean bean) {

                // Every field below goes through getRentRec() with no null check, so a success
                // status is relied on to mean the record is present.
                if (bean.status) {
                    //设备序列号
                    serialNoView.setText(bean.getRentRec().getSerialNo());
                    //名称
                    deviceNameView.setText(bean.getRentRec().getDevicelistName());
                    //租赁日期
                    leaseDateView.setText(DateUtils2.shortDateTime(bean.getRentRec().getLeaseDate()));
                    //租赁期限
                    leaseLengthView.setText(bean.getRentRec().getLeaseLengthStr());
                    //设备使用方
                    memberNameView.setText(bean.getRentRec().getMemberName());
                    //归还日期
                    returnDateView.setText(DateUtils2.shortDateTime(bean.getRentRec().getReturnDate()));
                } else {
                    // A false status changes no view; only the server's message is shown.
                    ToastUtils.toast(DeviceInfoActivity.this, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                // Pairs with showLoadingIfHidden in onStart.
                dismissLoading();
            }
        });
    }

}
