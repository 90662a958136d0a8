/*
 * Shows one ECG device lease, loaded by the "ext.leaseRecId" extra, and offers actions whose
 * meaning depends on the lease status. loadDetail fills every view and sets the two bottom
 * buttons. For status 1 they cancel the lease and open payment; for other statuses they change or
 * return the device; for status 3 and 4 the bar is hidden. Cancel and return go through a
 * confirmation dialog, change goes through RentChooseActivity under request code 100, and payment
 * goes through RentPayActicity under 300. Each successful action, and each OK payment result,
 * calls loadDetail again, and the button handlers read the deadline and rentDetail fields it
 * stored.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.ecg.bean.DeviceListBean;
import com.rallefen.hmdoctor.ecg.bean.RentDetailBean;
import com.rallefen.hmdoctor.ecg.bean.RentListBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 租赁详情
 */
@ContentView(R.layout.activity_rentdetail)
public class RentDetailActivity extends PermissionBaseActivity {
    @ViewInject(R.id.iv_face_rd)
    private ImageView faceImage;
    @ViewInject(R.id.tv_name_rd)
    private TextView nameText;
    @ViewInject(R.id.tv_sex_rd)
    private TextView sexText;
    @ViewInject(R.id.tv_age_rd)
    private TextView ageText;
    @ViewInject(R.id.tv_state_rd)
    private TextView stateText;
    @ViewInject(R.id.tv_devicename_rd)
    private TextView deviceNameText;
    @ViewInject(R.id.tv_no_rd)
    private TextView noText;
    @ViewInject(R.id.tv_time_rd)
    private TextView timeText;
    @ViewInject(R.id.tv_length_rd)
    private TextView lengthText;
    @ViewInject(R.id.tv_expire_rd)
    private TextView expireText;
    @ViewInject(R.id.tv_cash_rd)
    private TextView cashText;
    @ViewInject(R.id.tv_service_rd)
    private TextView serviceText;
    @ViewInject(R.id.tv_first_rd)
    private TextView firstText;
    @ViewInject(R.id.tv_give_rd)
    private TextView giveText;

    @ViewInject(R.id.layout_refund)
    private LinearLayout refundLayout;
    @ViewInject(R.id.layout_overdue_rd)
    private LinearLayout overdueLayout;
    @ViewInject(R.id.layout_back_rd)
    private LinearLayout backLayout;
    @ViewInject(R.id.tv_back_rd)
    private TextView backText;
    @ViewInject(R.id.tv_refund_rd)
    private TextView refundText;
    @ViewInject(R.id.tv_overdue_rd)
    private TextView overdueText;
    @ViewInject(R.id.layout_bottom)
    private View bottomLayout;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.layout_give)
    private LinearLayout giveLayout;
    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;

    /**
     * Hour limit taken from the top level of the detail response, not from the lease record.
     * clickReturn compares the hours since payment with it and puts it into the full-refund
     * message.
     */
    private int deadline;
    private String leaseRecId;
    /**
     * Last loaded lease record. It is null until the first successful detail response and is read
     * by both button handlers.
     */
    private RentDetailBean rentDetail;
    private ImageLodUtil imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("租赁详情");
        leaseRecId = getIntent().getStringExtra("ext.leaseRecId");
        // Built once here and reused on every reload of the detail.
        imageLoader = new ImageLodUtil(this, 1);
        loadDetail();
    }

    /**
     * 查询租赁详情
     */
    private void loadDetail() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryEcgRentRecUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("leaseRecId", leaseRecId);
        RequestUtils.sendPost(this, params, new MRequestListener<RentListBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(RentListBean returnBase) {
                if (returnBase.status) {
                    deadline = returnBase.getDeadline();
                    rentDetail = returnBase.getRentRec();
                    try {
                        // Each optional layout is hidden first and shown only when its case
                        // applies. loadDetail runs again after every action, so each run must undo
                        // whatever the previous run showed.
                        giveLayout.setVisibility(View.GONE);
                        if (rentDetail.getFirstFlag() == 1) {
                            giveLayout.setVisibility(View.VISIBLE);
                        }

                        imageLoader.loadImage(faceImage, rentDetail.getMemFileId());
                        nameText.setText(rentDetail.getMemberName());
                        sexText.setText(rentDetail.getSex());
                        ageText.setText(rentDetail.getAgeStr());
                        stateText.setText(rentDetail.getLeaseStatusName());

                        // The default labels and a visible bar are restored before the switch.
                        // Status 1 then relabels both buttons, and status 3 and 4 hide the bar.
                        overdueLayout.setVisibility(View.GONE);
                        backLayout.setVisibility(View.GONE);
                        refundLayout.setVisibility(View.GONE);
                        leftButton.setText("更换设备");
                        rightButton.setText("归还设备");
                        bottomLayout.setVisibility(View.VISIBLE);
                        switch (rentDetail.getLeaseStatus()) {
                            case 1:
                                stateText.setTextColor(getResources().getColor(R.color.t30));
                                ButtonStyleUtils.setGrayButton(RentDetailActivity.this, leftButton, "取消租赁");
                                // Amounts are rounded half-up to two decimals for display. For
                                // example, 12.345 shows as ¥12.35 and 8 shows as ¥8.00.
                                ButtonStyleUtils.setRedButton(RentDetailActivity.this, rightButton, "立即付款（¥" + rentDetail.getAmount().setScale(2, RoundingMode.HALF_UP) + "）");
                                break;
                            case 2://待归还
                                stateText.setTextColor(getResources().getColor(R.color.t50));
                                ButtonStyleUtils.setRedButton(RentDetailActivity.this, leftButton, "更换设备");
                                ButtonStyleUtils.setRedButton(RentDetailActivity.this, rightButton, "归还设备");

                                // An overdue lease shows the overdue day count, for example 3 as
                                // "3天", and hides only the change button. The return button stays.
                                if (rentDetail.getOverdue() > 0) {
                                    overdueLayout.setVisibility(View.VISIBLE);
                                    overdueText.setText(rentDetail.getOverdue() + "天");
                                    leftButton.setVisibility(View.GONE);
                                }
                                break;
                            case 3://已归还
                                stateText.setTextColor(getResources().getColor(R.color.t20));
                                backLayout.setVisibility(View.VISIBLE);
                                backText.setText(DateUtils2.shortDateTime(rentDetail.getBackTime()));
                                refundLayout.setVisibility(View.VISIBLE);
                                refundText.setText("已退款（¥" + rentDetail.getRefundAmount().setScale(2, RoundingMode.HALF_UP) + "）");
                                bottomLayout.setVisibility(View.GONE);
                                break;
                            case 4:
                                stateText.setTextColor(getResources().getColor(R.color.t20));
                                bottomLayout.setVisibility(View.GONE);
                                break;
                            // Any other status keeps the default labels and the visible bar,
                            // without the ButtonStyleUtils calls.
                            default:
                                break;
                        }

                        firstText.setText(rentDetail.getFirstFlag() == 1 ? "是" : "否");
                        noText.setText(rentDetail.getSerialNo());
                        deviceNameText.setText(rentDetail.getDevicelistName());
                        timeText.setText(DateUtils2.shortDateTime(rentDetail.getLeaseDate()));
                        lengthText.setText(rentDetail.getLeaseLengthStr());
                        expireText.setText(DateUtils2.shortDateTime(rentDetail.getReturnDate()));
                        cashText.setText("¥" + rentDetail.getDeviceDeposit().setScale(2, RoundingMode.HALF_UP));
                        serviceText.setText(rentDetail.getBuySendDesc());
                        giveText.setText(rentDetail.getGiveSendDesc());
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.toast(RentDetailActivity.this, returnBase.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Event(R.id.btn_left)
    private void clickChange(View view) {
        // Status 1 is the state in which this button reads 取消租赁, so here it asks for confirmation
        // and then cancels. Any other status opens the device chooser and passes it the current
        // deviceId.
        if (rentDetail.getLeaseStatus() == 1) {//询问是否确定取消租赁
            HintDialog2 dialog = new HintDialog2(this) {
                @Override
                public void onOkClicked() {
                    cancelLease();
                    dismiss();
                }

                @Override
                public void onCancelClicked() {
                    dismiss();
                }
            };
            dialog.setMessage("是否确定取消租赁");
            dialog.show();
        } else {
            Intent intent = new Intent(RentDetailActivity.this, RentChooseActivity.class);
            intent.putExtra("deviceId", rentDetail.getDeviceId());
            CommonUtils.startActivityForResult(this, intent, 100);
            DateUtils2.playBackTransition(this);
        }
    }

    @Event(R.id.btn_right)
    private void clickReturn(View view) {
        // For status 1 the right button opens payment with the order, bill and lease ids and the
        // amount as a BigDecimal extra. serviceTypeId is passed as the fixed string "18".
        if (rentDetail.getLeaseStatus() == 1) {//前往付款
            Intent intent = new Intent(this, RentPayActicity.class);
            intent.putExtra("orderId", rentDetail.getOrderId());
            intent.putExtra("billId", rentDetail.getBillId());
            intent.putExtra("serviceTypeId", "18");
            intent.putExtra("leaseRecId", rentDetail.getLeaseRecId());
            intent.putExtra("needMoney", rentDetail.getAmount());
            CommonUtils.startActivityForResult(this, intent, 300);
            DateUtils2.playBackTransition(this);
        } else {
            String des = "";
            // Overdue return: the message ends with the deduction amount, or with 0 when the
            // server sent none.
            if (rentDetail.getOverdue() > 0) {//逾期归还
                des = "由于租赁人逾期归还，平台将根据设备租赁协议扣除押金¥";
                des += rentDetail.getDeductAmount() == null ? new BigDecimal(0) : rentDetail.getDeductAmount();
            } else {
                try {
                    // payTime is parsed with the pattern "yyyy-MM-dd HH:mm". The elapsed time is
                    // cut down to whole hours and then compared with deadline from the detail
                    // response. For example, with deadline 48, a payment 50.2 hours ago gives hour
                    // 50 and s 2, so the plain confirmation is shown. A payment 47.9 or 48.5 hours
                    // ago gives s -1 or 0, so the full-refund message is shown unless useFlag is
                    // 1.
                    Date p = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(rentDetail.getPayTime());
                    Date c = new Date();
                    long l = c.getTime() - p.getTime();
                    long hour = l / (1000 * 60 * 60);
                    long s = hour - deadline;
                    LogUtil.i("===========" + l + "================" + s + "====" + hour);
                    // A useFlag of 1 always gets the plain confirmation, whatever the elapsed
                    // time.
                    if (s > 0 || rentDetail.getUseFlag() == 1) {
                        des = "是否确定归还设备";
                    } else {
                        des = "由于设备在" + deadline + "小时内归还，并且未使用，将全额退款";
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            showConfirmDialog(des);
        }
    }

    /**
     * Confirmation used for returning the device. The dialog is dismissed first, and the return
     * request is sent only after OK.
     */
    private void showConfirmDialog(String message) {
        HintDialog2 dialog = new HintDialog2(this) {
            @Override
            public void onOkClicked() {
                dismiss();
                returnDevice();
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        dialog.setMessage(message);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 comes from the device chooser and carries the picked DevicesBean; a null
        // bean sends nothing. Request 300 is payment, and an OK result from it only reloads the
        // detail.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    DeviceListBean.DevicesBean devicesBean = (DeviceListBean.DevicesBean) data.getSerializableExtra("devicesBean");
                    if (devicesBean != null) {
                        changeDevice(devicesBean.getDeviceId());
                    }
                }
                break;
            case 300:
                if (resultCode == RESULT_OK) {
                    loadDetail();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 取消租赁
     */
    private void cancelLease() {
        // Cancels by the leaseRecId from the intent rather than from rentDetail. On success the
        // detail is reloaded, so the status text and buttons follow the new state.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.cancelEcgRentUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("leaseRecId", leaseRecId);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                if (returnBase.status) {
                    ToastUtils.toast(RentDetailActivity.this, "取消成功");
                    loadDetail();
                } else {
                    ToastUtils.toast(RentDetailActivity.this, returnBase.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 归还设备
     */
    private void returnDevice() {
        // Return uses the same lease id. A success reloads the detail, which then takes the status
        // 3 branch if the server reports the lease as returned.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.returnEcgdeviceUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("leaseRecId", leaseRecId);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                if (returnBase.status) {
                    ToastUtils.toast(RentDetailActivity.this, "归还成功");
                    loadDetail();
                } else {
                    ToastUtils.toast(RentDetailActivity.this, returnBase.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 更换设备
     */
    private void changeDevice(String deviceId) {
        // Sends the lease id together with the device id chosen in RentChooseActivity. On success
        // the detail is reloaded so the new serial number shows.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.changeEcgdeviceUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("leaseRecId", leaseRecId);
        params.addStr("deviceId", deviceId);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                if (returnBase.status) {
                    ToastUtils.toast(RentDetailActivity.this, "更换成功");
                    loadDetail();
                } else {
                    ToastUtils.toast(RentDetailActivity.this, returnBase.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Event(R.id.iv_titlebar_back)
    private void back(View view) {
        // RESULT_OK is set on every exit, so the caller sees OK whether or not anything changed
        // here.
        setResult(RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        // Same exit as the title back button. super.onBackPressed is not called, and finish is
        // called directly.
        setResult(RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
