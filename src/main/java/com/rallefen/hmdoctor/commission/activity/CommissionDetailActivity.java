/*
 * Loads one wallet transaction by the id passed in the intent and fills the detail screen with its
 * description, signed amount, payout method and account, creation time, and up to three progress
 * steps. loadDetail sends a single request, and the success callback writes every field. When the
 * third progress step has id 4, the screen also shows a failure panel. Tapping its text requests
 * phone permissions and, when they are granted, dials a support number.
 */
package com.rallefen.hmdoctor.commission.activity;

import android.Manifest;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.permissions.RxPermissions;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.commission.bean.CommissionIncom;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.PhoneCallUtil;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import io.reactivex.functions.Consumer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cms_detail)
public class CommissionDetailActivity extends PermissionBaseActivity {
    @ViewInject(R.id.line1)
    private View line1;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleTextView;
    //收支名称
    @ViewInject(R.id.text_name)
    private TextView name;
    //收支金额
    @ViewInject(R.id.text_number)
    private TextView number;
    //收支备注
    @ViewInject(R.id.text_msg)
    private TextView msg;
    //提现进度1时间
    @ViewInject(R.id.text_time1)
    private TextView time1;
    //提现进度2时间
    @ViewInject(R.id.text_time2)
    private TextView time2;
    //提现进度3时间
    @ViewInject(R.id.text_time3)
    private TextView time3;
    //提现失败原因
    @ViewInject(R.id.text_faild_reason)
    private TextView text_faild_reason;
    //提现人
    @ViewInject(R.id.text_user)
    private TextView text_user;
    //提现申请创建时间
    @ViewInject(R.id.text_creatime)
    private TextView text_creatime;
    //提现进度1
    @ViewInject(R.id.text_schedule1)
    private TextView text_schedule1;
    //提现进度2
    @ViewInject(R.id.text_schedule2)
    private TextView text_schedule2;
    //提现进度3
    @ViewInject(R.id.text_schedule3)
    private TextView text_schedule3;
    //收款方式
    @ViewInject(R.id.text_payway_name)
    private TextView text_payway_name;
    //收款账户标签
    @ViewInject(R.id.text_payway)
    private TextView text_payway;

    //进度2线性布局
    @ViewInject(R.id.layout_schedule2)
    private LinearLayout layout_s2;
    //进度3线性布局
    @ViewInject(R.id.layout_schedule3)
    private LinearLayout layout_s3;
    //进度失败信息线性布局
    @ViewInject(R.id.layout_faild)
    private LinearLayout layout_faild;

    //提现结果图片
    @ViewInject(R.id.iv_take_money_result)
    private ImageView tvResult;

    /**
     * Sent to the server as walletDetailId.
     */
    private String walletTraId;     //钱包明细id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleTextView.setText("佣金明细");
        walletTraId = getIntent().getStringExtra("extra.walletTraId");
        // The screen is filled only after the request succeeds. onStart shows no loading state.
        loadDetail();
    }


    @Event(R.id.iv_titlebar_back)
    private void onClickBack(View v){
        this.finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        DateUtils2.playForwardTransition(this);
    }

    private void loadDetail() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryComDetailInfoUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("walletDetailId",walletTraId);

        RequestUtils.sendPost(this,params,new MRequestListener<CommissionIncom>(CommissionDetailActivity.this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccessed(CommissionIncom b) {
                // When status is false, the callback does nothing and the views keep their layout
                // defaults.
                if (b.status){
                    name.setText(b.getRec().getReDesc());
                    msg.setText(b.getRec().getTakeoutDesc());
                    // A null amount is replaced with zero so that the setScale calls below always
                    // have a value.
                    if (b.getRec().getRecargeAmount() == null){
                        b.getRec().setRecargeAmount(new BigDecimal(0.0));
                    }
                    // For reType 1, only positive amounts get a "+" prefix. For example, 12.345
                    // shows as "+12.35" and -3 shows as "-3.00". reType 2 shows the plain rounded
                    // value, and any other reType leaves the amount text unset.
                    if (b.getRec().getReType() == 1){
                        if (b.getRec().getRecargeAmount().floatValue() < 0) {
                            number.setText(b.getRec().getRecargeAmount().setScale(2, RoundingMode.HALF_UP).toString());
                        }else if (b.getRec().getRecargeAmount().floatValue() == 0){
                            number.setText(b.getRec().getRecargeAmount().setScale(2, RoundingMode.HALF_UP).toString());
                        }else {
                            number.setText("+" + b.getRec().getRecargeAmount().setScale(2, RoundingMode.HALF_UP).toString());
                        }
                    }else if (b.getRec().getReType() == 2){
                        number.setText(b.getRec().getRecargeAmount().setScale(2, RoundingMode.HALF_UP).toString());
                    }

                    text_payway_name.setText(b.getRec().getTakeoutWayName());
                    // Only payout ways 2 and 3 set the account label and user text. Any other
                    // value leaves both unchanged.
                    if (b.getRec().getTakeoutWay() == 2){
                        text_payway.setText("提现微信");
                        text_user.setText(b.getRec().getWechatNick());
                    }else if ( b.getRec().getTakeoutWay() == 3){
                        text_payway.setText("转入账户");
                        text_user.setText(b.getRec().getInAccout());
                    }
                    String createTime = b.getRec().getCreateTime();
                    // The creation time is cut to its first 16 characters, so a non-null value
                    // must be at least that long.
                    if(createTime != null) {
                        createTime = createTime.substring(0,16);
                    }
                    text_creatime.setText(createTime);

                    // The list must hold at least one step, because step 1 is always shown. Each
                    // time keeps characters 5 to 15, so a "yyyy-MM-dd HH:mm:ss" value displays as
                    // "MM-dd HH:mm".
                    List<CommissionIncom.Tracks> progress = b.getRec().getProgress();
                    //进度1
                    text_schedule1.setText(progress.get(0).getProgressName());
                    time1.setText(progress.get(0).getUpdateTime().substring(5,16));
                    // A list of 2 steps reveals step 2 and the connecting line, and a list of 3
                    // also reveals step 3. A list longer than 3 matches neither branch, so only
                    // step 1 is shown.
                    if (progress.size() == 2){
                        //进度2
                        text_schedule2.setText(progress.get(1).getProgressName());
                        time2.setText(progress.get(1).getUpdateTime().substring(5,16));
                        layout_s2.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.VISIBLE);

                    }else if (progress.size() == 3){
                        //进度2
                        text_schedule2.setText(progress.get(1).getProgressName());
                        time2.setText(progress.get(1).getUpdateTime().substring(5,16));
                        layout_s2.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.VISIBLE);
                        //进度3
                        text_schedule3.setText(progress.get(2).getProgressName());
                        time3.setText(progress.get(2).getUpdateTime().substring(5,16));
                        layout_s3.setVisibility(View.VISIBLE);
                    // The failure panel, the failure icon and the support link depend only on the
                    // third step's progress id being 4.
                    if (progress.get(2).getProgressId() == 4){
                        layout_faild.setVisibility(View.VISIBLE);
                        //设置部分字体颜色
                        String color = CommissionDetailActivity.this.getResources().getString(R.color.t30).replace("#ff","#");
                        String color2 = CommissionDetailActivity.this.getResources().getString(R.color.m10).replace("#ff","#");
                        // The reason and the support prompt are two differently colored spans
                        // separated by two non-breaking spaces. The whole TextView is the tap
                        // target.
                        String text = "<font color=\""+color+"\">"+"失败原因:"+b.getRec().getFailReason()+"&nbsp;&nbsp;</font>" + "<font color=\""+ color2+ "\">联系客服</font>";
                        text_faild_reason.setText(Html.fromHtml(text));
                        text_faild_reason.setOnClickListener(new View.OnClickListener() {//点击联系客服
                            @Override
                            public void onClick(View v) {
                                // Both permissions are requested together, and the single emitted
                                // Boolean is true only when both are granted.
                                new RxPermissions(CommissionDetailActivity.this)
                                        .request(Manifest.permission.READ_PHONE_STATE,
                                                Manifest.permission.CALL_PHONE)
                                        .subscribe(new Consumer() {
                                            @Override
                                            public void accept(Object o) throws Exception {
                                                handlePermission((Boolean) o);
                                            }
                                            public void handlePermission(Boolean granted) throws Exception {
                                                if(granted) {
                                                    PhoneCallUtil.dialPhone(CommissionDetailActivity.this, "555-0100", null);
                                                }else {
                                                    ToastUtils.toast(CommissionDetailActivity.this, "请开启拨打电话权限");
                                                }
                                            }
                                        });
                            }
                        });
                        tvResult.setImageResource(R.mipmap.icon_take_money_failed);
                        }
                    }
                }
            }

            @Override
            public void finished() {

            }
        });
    }
}
