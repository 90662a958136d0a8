/*
 * Shows one commission wallet record. onCreate reads the record id from the intent and posts it,
 * with the doctor id, to the detail endpoint. The success callback stores the record in trade and
 * the top-level appointRecId, formats the amount, and shows rows that depend on psType and service
 * type. toDetail later reads those two fields to open a detail screen for the record's service
 * type. It passes the related id under a key that differs by type. Both back paths finish with the
 * forward transition.
 */
package com.rallefen.hmdoctor.commission.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.ClinicDetailActivity;
import com.rallefen.hmdoctor.commission.bean.CommissionIncom;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.activity.ConDetailActivity;
import com.rallefen.hmdoctor.ecg.activity.EcgDetailActivity;
import com.rallefen.hmdoctor.ecg.activity.RentDetailActivity;
import com.rallefen.hmdoctor.ecg.activity.ServicePackDetailActivity;
import com.rallefen.hmdoctor.healthcare.activity.HealthCareDetailActivity;
import com.rallefen.hmdoctor.recover.activity.RehabilitationReportDetailActivity;
import com.rallefen.hmdoctor.remotebtype.activity.RemoteDetailActivity;
import com.rallefen.hmdoctor.remoteroom.activity.RoomDetailActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout comes from the xUtils ContentView annotation. onCreate uses the injected views, such
 * as tv_title, straight after super.onCreate.
 */
@ContentView(R.layout.activity_cms_detail3)
public class CommissionDetailActivity3 extends PermissionBaseActivity {

    /**
     * Stays null until a successful detail response is parsed, so toDetail ignores taps made
     * before then or after a failed load.
     */
    private CommissionIncom.TradeBean trade;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.text_name)
    private TextView tv_name;
    @ViewInject(R.id.text_number)
    private TextView tv_number;
    @ViewInject(R.id.tv_createtime)
    private TextView tv_createtime;
    @ViewInject(R.id.tv_memname)
    private TextView tv_memname;
    @ViewInject(R.id.tv_paytime)
    private TextView tv_paytime;
    @ViewInject(R.id.tv_billcode)
    private TextView tv_billcode;
    @ViewInject(R.id.tv_fytype)
    private TextView tv_fytype;
    @ViewInject(R.id.tv_servicetypename)
    private TextView tv_servicetypename;
    @ViewInject(R.id.tv_reckindname)
    private TextView tv_reckindname;
    /**
     * Read from the intent extra "extra.walletTraId" and sent to the server as walletDetailId.
     */
    private String walletTradeId;
    @ViewInject(R.id.tv_todetail)
    private TextView tv_todetail;
    @ViewInject(R.id.ll_memname)
    private LinearLayout ll_memname;
    @ViewInject(R.id.ll_paytime)
    private LinearLayout ll_paytime;
    @ViewInject(R.id.ll_billcode)
    private LinearLayout ll_billcode;
    @ViewInject(R.id.ll_service_type)
    private LinearLayout ll_service_type;
    @ViewInject(R.id.ll_recod_type)
    private LinearLayout ll_recod_type;
    @ViewInject(R.id.ll_godetale)
    private LinearLayout ll_godetale;
    @ViewInject(R.id.ll_tj)
    private LinearLayout ll_tj;
    @ViewInject(R.id.tv_tjType)
    private TextView tv_tjType;
    @ViewInject(R.id.tv_timestr)
    private TextView tv_timestr;
    @ViewInject(R.id.tv_tjpatientname)
    private TextView tv_tjpatientname;
    /**
     * Taken from the top level of the response rather than from the record, and read only by the
     * "21" case in toDetail.
     */
    private String appointRecId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText("佣金明细");
        // The key here must match the extra name that the launching screen uses.
        walletTradeId = getIntent().getStringExtra("extra.walletTraId");
        //加载详情
        loadTradeDetail();
    }

    /**
     * Switches on the record's service type string. Each known type builds an intent carrying
     * trade's related record id, starts it through CommonUtils and plays the back transition. A
     * type with no case does nothing.
     */
    @Event({R.id.tv_todetail})
    private void toDetail(View v) {
        if (trade != null) {

            switch (trade.getServiceTypeId()) {

                case "6"://门诊
                    Intent intentCli = new Intent(CommissionDetailActivity3.this, ClinicDetailActivity.class);
                    intentCli.putExtra("regRecId", trade.getRelateRecId());
                    CommonUtils.startActivity(CommissionDetailActivity3.this, intentCli);
                    DateUtils2.playBackTransition(CommissionDetailActivity3.this);
                    break;
                case "2"://会诊
                    Intent intentCon = new Intent(CommissionDetailActivity3.this, ConDetailActivity.class);
                    intentCon.putExtra("extra.conrecid", trade.getRelateRecId());
                    CommonUtils.startActivity(CommissionDetailActivity3.this, intentCon);
                    DateUtils2.playBackTransition(CommissionDetailActivity3.this);
                    break;
                case "14"://远程视频问诊
                    Intent intentRem = new Intent(CommissionDetailActivity3.this, RemoteDetailActivity.class);
                    intentRem.putExtra("recId", trade.getRelateRecId());
                    CommonUtils.startActivity(CommissionDetailActivity3.this, intentRem);
                    DateUtils2.playBackTransition(CommissionDetailActivity3.this);
                    break;
                case "15"://远程会诊室
                    Intent intentRoom = new Intent(CommissionDetailActivity3.this, RoomDetailActivity.class);
                    intentRoom.putExtra("recId", trade.getRelateRecId());
                    CommonUtils.startActivity(CommissionDetailActivity3.this, intentRoom);
                    DateUtils2.playBackTransition(CommissionDetailActivity3.this);
                    break;
                case "8"://医护上门
                    Intent intentMobServ = new Intent(CommissionDetailActivity3.this, HealthCareDetailActivity.class);
                    intentMobServ.putExtra("appointRecId", trade.getRelateRecId());
                    CommonUtils.startActivity(CommissionDetailActivity3.this, intentMobServ);
                    DateUtils2.playBackTransition(CommissionDetailActivity3.this);
                    break;
                case "16"://服务包
                    Intent intentPack = new Intent(CommissionDetailActivity3.this, ServicePackDetailActivity.class);
                    intentPack.putExtra("extra.send.id", trade.getRelateRecId());
                    CommonUtils.startActivity(CommissionDetailActivity3.this, intentPack);
                    DateUtils2.playBackTransition(CommissionDetailActivity3.this);
                    break;
                case "17"://心电报告
                    Intent intentReport = new Intent(CommissionDetailActivity3.this, EcgDetailActivity.class);
                    intentReport.putExtra("ecgRecId", trade.getRelateRecId());
                    CommonUtils.startActivity(CommissionDetailActivity3.this, intentReport);
                    DateUtils2.playBackTransition(CommissionDetailActivity3.this);
                    break;
                case "18"://心电租赁
                    Intent intentLease = new Intent(CommissionDetailActivity3.this, RentDetailActivity.class);
                    intentLease.putExtra("ext.leaseRecId", trade.getRelateRecId());
                    CommonUtils.startActivity(CommissionDetailActivity3.this, intentLease);
                    DateUtils2.playBackTransition(CommissionDetailActivity3.this);
                    break;
                case "20": //康复报告
                    // Unlike the other cases, this one also sets tabFlag to "2" next to the record
                    // id.
                    Intent intent = new Intent(this, RehabilitationReportDetailActivity.class);
                    intent.putExtra("tabFlag", "2");
                    intent.putExtra("guidRecId", trade.getRelateRecId());
                    CommonUtils.startActivity(CommissionDetailActivity3.this, intent);
                    DateUtils2.playBackTransition(CommissionDetailActivity3.this);
                    break;
                case "21":  //手机问诊
                    // Passes the appointRecId field from the response instead of trade's related
                    // record id.
                    Intent intent1 = new Intent(this, MobileHealthActivity.class);
                    intent1.putExtra("appointRecId", appointRecId);
                    CommonUtils.startActivity(CommissionDetailActivity3.this, intent1);
                    DateUtils2.playBackTransition(CommissionDetailActivity3.this);
                    break;
            }
        }

    }

    /**
     * The title bar back control closes the screen the same way as the system back key.
     */
    @Event({R.id.ll_toclick})
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(CommissionDetailActivity3.this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this finish is what closes the screen before the
        // forward transition plays.
        finish();
        DateUtils2.playForwardTransition(CommissionDetailActivity3.this);
    }

    /**
     * Posts docId, taken from the logged-in user's info, and walletDetailId to the commission
     * detail endpoint, then fills the views in the success callback.
     */
    private void loadTradeDetail() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryComDetailInfoUrl, new RallefenParamsBuilder(CommissionDetailActivity3.this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("walletDetailId", walletTradeId);

        RequestUtils.sendPost(CommissionDetailActivity3.this, params, new MRequestListener<CommissionIncom>(CommissionDetailActivity3.this) {
            @Override
            public void onStart() {
                super.onStart();
                // A loader is shown when the request starts, and finished() dismisses it again.
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(CommissionIncom result) {
                // A false status only toasts errMsg, which leaves trade null and the detail button
                // inert.
                if (result.status) {
                    // Any exception in the filling below is caught and printed. Views not yet set
                    // stay as the layout left them. For example, a createTime shorter than 16
                    // characters makes the substring call throw before anything is shown.
                    try {
                        String time = result.getRec().getCreateTime().substring(0, 16);
                        appointRecId = result.getAppointRecId();
                        trade = result.getRec();
                        tv_name.setText(result.getRec().getReDesc());
                        // A missing amount becomes zero, so the setScale calls below always have a
                        // value to work on.
                        if (result.getRec().getRecargeAmount() == null) {
                            result.getRec().setRecargeAmount(new BigDecimal(0d));
                        }
                        // For reType 1 a positive amount gets a "+" prefix, e.g. 12.5 shows as
                        // "+12.50", while zero and negatives show unchanged. Amounts are rounded
                        // half up to two decimal places.
                        if (result.getRec().getReType() == 1) {
                            // The sign checks compare floatValue against zero, so the exact
                            // BigDecimal is only used for the text.
                            if (result.getRec().getRecargeAmount().floatValue() < 0.0f) {
                                tv_number.setText(result.getRec().getRecargeAmount().setScale(2, RoundingMode.HALF_UP).toString());
                            } else if (result.getRec().getRecargeAmount().floatValue() == 0.0f) {
                                tv_number.setText(result.getRec().getRecargeAmount().setScale(2, RoundingMode.HALF_UP).toString());
                            } else {
                                tv_number.setText("+" + result.getRec().getRecargeAmount().setScale(2, RoundingMode.HALF_UP).toString());
                            }
                        } else if (result.getRec().getReType() == 2) {
                            // reType 2 shows the rounded amount with no added sign, for example
                            // -3.456 becomes "-3.46". Any reType other than 1 or 2 leaves
                            // tv_number untouched.
                            tv_number.setText(result.getRec().getRecargeAmount().setScale(2, RoundingMode.HALF_UP).toString());
                        }
                        //需要判断是否可以显示按钮
                        if ("2".equals(trade.getServiceTypeId()) || "6".equals(trade.getServiceTypeId()) ||
                                "14".equals(trade.getServiceTypeId()) || "15".equals(trade.getServiceTypeId()) ||
                                "16".equals(trade.getServiceTypeId()) || "17".equals(trade.getServiceTypeId()) ||
                                "18".equals(trade.getServiceTypeId()) || "20".equals(trade.getServiceTypeId())
                                || "21".equals(trade.getServiceTypeId()) || "8".equals(trade.getServiceTypeId())) {
                            // The ten ids listed here are exactly the cases toDetail handles.
                            // Adding a case there needs the id here too, or the button stays
                            // hidden.
                            tv_todetail.setVisibility(View.VISIBLE);
                        } else {
                            tv_todetail.setVisibility(View.GONE);
                        }
                        // Unlike time at the start of the callback, the shown creation time is
                        // formatted by DateUtils2.shortDateTime.
                        tv_createtime.setText(DateUtils2.shortDateTime(trade.getCreateTime()));
                        // psType 1 shows the service rows. For service type "21" the member name
                        // and pay time rows are hidden and left unfilled. All other types fill
                        // them with the masked member name and the pay time.
                        if (trade.getPsType() == 1) {
                            if (trade.getServiceTypeId().equals("21")) {
                                ll_memname.setVisibility(View.GONE);
                                ll_paytime.setVisibility(View.GONE);
                                ll_billcode.setVisibility(View.VISIBLE);
                                ll_godetale.setVisibility(View.VISIBLE);
                                ll_recod_type.setVisibility(View.VISIBLE);
                                ll_service_type.setVisibility(View.VISIBLE);
                            } else {
                                ll_memname.setVisibility(View.VISIBLE);
                                ll_paytime.setVisibility(View.VISIBLE);
                                ll_billcode.setVisibility(View.VISIBLE);
                                ll_godetale.setVisibility(View.VISIBLE);
                                ll_recod_type.setVisibility(View.VISIBLE);
                                ll_service_type.setVisibility(View.VISIBLE);
                                tv_memname.setText(DateUtils2.maskName(trade.getMemberName(), "患者"));
                                tv_paytime.setText(DateUtils2.shortDateTime(trade.getPayTime()));
                            }
                            // Bill code, service type name and record kind name are set in both
                            // branches of psType 1, including "21".
                            tv_billcode.setText(trade.getBillCode());
                            tv_servicetypename.setText(trade.getServiceTypeName());
                            tv_reckindname.setText(trade.getRecKindName());
                        } else if (trade.getPsType() == 2) {
                            //推荐显示
                            ll_tj.setVisibility(View.VISIBLE);
                            // psType 2 shows the ll_tj block. recomType 1 labels the time as
                            // registration and shows registTime. recomType 2 labels it as use and
                            // shows userTime. Any other value leaves the label and time text as
                            // they were.
                            tv_tjType.setText(trade.getRecomTypeName());
                            if (trade.getRecomType() == 1) { //注册时间
                                tv_time.setText("注册时间");
                                tv_timestr.setText(DateUtils2.shortDateTime(trade.getRegistTime()));
                            } else if (trade.getRecomType() == 2) { //使用时间
                                tv_time.setText("使用时间");
                                tv_timestr.setText(DateUtils2.shortDateTime(trade.getUserTime()));

                            }
                            tv_tjpatientname.setText(DateUtils2.maskName(trade.getMemberName(), "患者"));

                        }
                        // The fee type name is set whatever psType is, as long as nothing above
                        // has thrown.
                        tv_fytype.setText(trade.getPsTypeName());

                    } catch (Exception e) {
                        // The failure is only logged, so the user sees a partly filled screen with
                        // no message.
                        e.printStackTrace();
                    }

                } else {
                    ToastUtils.toast(CommissionDetailActivity3.this, result.errMsg);
                }
            }


            @Override
            public void finished() {
                // Dismisses the loader shown in onStart.
                dismissLoading();
            }
        });
    }
}
