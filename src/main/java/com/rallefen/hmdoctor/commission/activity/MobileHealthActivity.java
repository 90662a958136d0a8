/*
 * Hosts an AppointServiceListFragment built from the appointRecId intent extra and shows an
 * appointment header above it. The public showAppointInfo fills that header and wires the call row
 * to dial the service salesman after a confirmation dialog and a permission request.
 */
package com.rallefen.hmdoctor.commission.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.commission.appointment.AppointServiceListFragment;
import com.rallefen.hmdoctor.commission.bean.AppointInfoBean;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.PhoneCallUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 移动医疗
 */
@ContentView(R.layout.activity_mobilehealth)
public class MobileHealthActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @ViewInject(R.id.tv_createtime_mh)
    private TextView createTimeText;

    @ViewInject(R.id.tv_status_mh)
    private TextView statusText;

    @ViewInject(R.id.tv_title_mh)
    private TextView salesmanText;

    @ViewInject(R.id.tv_comtime_mh)
    private TextView completeTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("移动医疗");

        // May be null when the extra is absent; it is handed to the fragment unchanged.
        String appointRecId = getIntent().getStringExtra("appointRecId");

        // The fragment is added into R.id.fragment_container and builds the list itself.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, AppointServiceListFragment.newInstance(appointRecId));
        transaction.commit();
    }

    /**
     * Fills creation time, status, salesman name and phone, and completion time; a missing name or
     * phone shows as empty text. Status 0 is drawn red and every other status gray. Each call
     * replaces the call row's listener, so it always uses the latest info.
     */
    public void showAppointInfo(AppointInfoBean.AppointRecInfoBean info) {
        createTimeText.setText("创建时间：" + DateUtils2.shortDateTime(info.getCreateTime()));
        statusText.setText(info.getAppointStatusStr());
        if (info.getAppointStatus() == 0) {
            statusText.setTextColor(ContextCompat.getColor(this, R.color.status_red));
        } else {
            statusText.setTextColor(ContextCompat.getColor(this, R.color.status_gray));
        }
        salesmanText.setText("服务专员：" + DateUtils2.defaultIfEmpty(info.getSalesmanName(), "") + "  " + DateUtils2.defaultIfEmpty(info.getSalesmanTelNo(), ""));
        completeTimeText.setText("完成时间：" + DateUtils2.shortDateTime(info.getComTime()));

        findViewById(R.id.ll_topmakecall_mh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no salesman phone the tap does nothing. Otherwise the dialog shows the
                // number, and only OK requests the permission with code 1009 and dials once it is
                // granted.
                if (!TextUtils.isEmpty(info.getSalesmanTelNo())) {
                    HintDialog2 dialog = new HintDialog2(MobileHealthActivity.this) {
                        @Override
                        public void onOkClicked() {
                            dismiss();
                            MobileHealthActivity.this.requestPermission(new PermissionCallback() {
                                @Override
                                public void granted() {
                                    PhoneCallUtil.dialPhone(MobileHealthActivity.this, info.getSalesmanTelNo(), null);
                                }
                            }, 1009);
                        }

                        @Override
                        public void onCancelClicked() {
                            dismiss();
                        }
                    };
                    dialog.setMessage(info.getSalesmanTelNo());
                    dialog.setOkText("呼叫");
                    dialog.show();
                }
            }
        });
    }

    /**
     * 返回
     */
    @Event(R.id.bt_titlebar_back)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
