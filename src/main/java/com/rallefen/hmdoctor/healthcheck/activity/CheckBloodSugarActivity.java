/*
 * Shows a patient's blood-sugar records and is the entry point for binding a meter or starting a
 * measurement. On every resume it posts a query for the patient id from the intent. It fills a
 * list header with one reading and its normal range, and hands the record list to the adapter. The
 * same response supplies the patient bean `pat`, which the bind-device and start-measure actions
 * need; until a load succeeds they do nothing or show a toast. deleteRecord removes one record by
 * id and reloads on success.
 */
package com.rallefen.hmdoctor.healthcheck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.healthcheck.adapter.CheckBloodSugarAdapter;
import com.rallefen.hmdoctor.healthcheck.bean.CheckBloodSugarBean;
import com.rallefen.hmdoctor.healthcheck.bean.PatientInfoBean;
import com.rallefen.hmdoctor.healthcheck.util.FlagColorUtils;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 血糖检测 CheckBloodSugarActivity
 */
@ContentView(R.layout.activity_checkbloodsugar)
public class CheckBloodSugarActivity extends PermissionBaseActivity {
    /**
     * Shown only when a successful load returns no records; it and container are always switched
     * as a pair.
     */
    @ViewInject(R.id.ll_nodata)
    private LinearLayout nodata;
    @ViewInject(R.id.lv_checkbloodsugar)
    private ListView listView;
    @ViewInject(R.id.tv_patname)
    private TextView patname;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView title;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView devicebind;
    @ViewInject(R.id.btn_tl)
    private Button startBut;

    @ViewInject(R.id.ll_container)
    private LinearLayout container;

    private CheckBloodSugarAdapter adapter;
    /**
     * Set only by a successful loadSugarData, even when the record list is empty; it stays null
     * before that, and bindDevice and start check for null.
     */
    private PatientInfoBean pat;
    private String patientName;
    /**
     * Taken from the "pid" intent extra; sent with every load and passed on to the history screen.
     */
    private String pid;


    /**
     * Header view, inflated once in onCreate and placed above the adapter rows of listView.
     */
    private View view;

    private SugarViewHolder sugarViewHolder;

    /**
     * Its fields are injected from the header view, not the activity layout, so the ids resolve
     * inside view_checkbloodsugar_header.
     */
    public class SugarViewHolder {
        // 测量数据
        @ViewInject(R.id.layout_sugar)
        LinearLayout layoutSugar;// 测量结果显示
        @ViewInject(R.id.tv_date)
        TextView date;// 测量日期
        @ViewInject(R.id.tv_timedic)
        TextView timedic;// 测量时机描述
        @ViewInject(R.id.tv_historydata)
        TextView historyData;// 历史数据
        @ViewInject(R.id.tv_sugarnum)
        TextView sugarnum;// 测量结果大值
        @ViewInject(R.id.tv_sugarnumflag)
        TextView sugarnumflag;// 测量结果flag
        @ViewInject(R.id.tv_sugarlow)
        TextView sugarlow;// 低血糖区域值
        @ViewInject(R.id.tv_sugarmid)
        TextView sugarmid;// 正常血糖区域值
        @ViewInject(R.id.tv_sugarhigh)
        TextView sugarhigh;// 高血糖区域值
    }// end SugarViewHolder


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("血糖检测");
        devicebind.setText("绑定设备");
        devicebind.setVisibility(View.VISIBLE);
        ButtonStyleUtils.setThemeButton(this, startBut, "开始测量");
        // 接收传递过来患者信息
        patientName = getIntent().getStringExtra("patName");
        pid = getIntent().getStringExtra("pid");
        patname.setText("患者：" + patientName);
        // Inflated with a null parent; the ListView supplies the layout params when the view is
        // added as a header.
        view = getLayoutInflater().inflate(R.layout.view_checkbloodsugar_header, null);
        this.sugarViewHolder = new SugarViewHolder();
        // Must run before the history listener below is set, because the holder's fields stay null
        // until injection.
        x.view().inject(sugarViewHolder, view);
        adapter = new CheckBloodSugarAdapter(this);

        // The header is added before setAdapter, because older ListView versions reject headers
        // added after an adapter is set.
        listView.addHeaderView(view);
        listView.setAdapter(adapter);

        sugarViewHolder.historyData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(CheckBloodSugarActivity.this, HistoryBloodSugarActivity.class);
                it.putExtra("pid", pid);
                CommonUtils.startActivity(CheckBloodSugarActivity.this, it);
                // Opening a screen uses playBackTransition and closing uses playForwardTransition,
                // in both activities alike.
                DateUtils2.playBackTransition(CheckBloodSugarActivity.this);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so records measured or deleted on other screens show when the
        // user returns.
        loadSugarData();
    }


    /**
     * 返回按钮
     *
     * @param v 参数
     */
    @Event(R.id.btn_titlebar_back)
    private void back(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 绑定设备
     *
     * @param v 参数
     */
    @Event(R.id.btn_titlebar_right)
    private void bindDevice(View v) {
        // Ignored while pat is null, unlike start(), which shows a toast in that case.
        if (pat != null) {
            Intent it = new Intent(this, DeviceBindActivity.class);
            it.putExtra("deviceTYpe", 1);
            it.putExtra("PatientInfo", pat);
            CommonUtils.startActivity(this, it);
            DateUtils2.playBackTransition(this);
        }
    }


    /**
     * Annotated with the same button id as startCheck; both only call start().
     */
    @Event(R.id.btn_tl)
    private void mearsure(View v) {
        start();
    }
    /**
     * 检测方法 <br/>
     *
     */
    @Event(R.id.btn_tl)
    private void startCheck(View v) {
        start();
    }

    /**
     * Needs pat from a successful load; otherwise it only shows an error toast.
     */
    private void start() {

        if (pat != null) {
            Intent it = new Intent(this, BloodSugarCheckActivity.class);
            it.putExtra("PatientInfo", pat);
            CommonUtils.startActivity(this, it);
            DateUtils2.playBackTransition(this);
        } else {
            ToastUtils.toast(this, "患者信息有误请联系管理员");
        }
    }

    /**
     * Sends the logged-in doctor's id, the patient id, queryType "3" and five filter and paging
     * keys.
     */
    private void loadSugarData() {
        RallefenParams sp = new RallefenParams(ApiUrls.Endpoints.queryBloodSugarUrl, new RallefenParamsBuilder(this));
        sp.addStr("docId", HmApplication.getUserInfo().getDocId());
        sp.addStr("pid", pid);
        sp.addStr("queryType", "3");

        // The filter and paging keys are sent as empty strings rather than left out, so the
        // request always carries them.
        sp.addStr("qureyMonth", "");
        sp.addStr("startDate", "");
        sp.addStr("endDate", "");
        sp.addStr("start", "");
        sp.addStr("limit", "");

        RequestUtils.sendPost(this, sp, new MRequestListener<CheckBloodSugarBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(CheckBloodSugarBean bean) {
                // When status is false it shows errMsg and leaves pat and every view as they were.
                if (bean.status) {
                    pat = bean.getPatNew();

                    // A null list and an empty list are handled alike: the header container is
                    // hidden and the no-data view is shown.
                    if (bean.getSugars() == null || bean.getSugars().isEmpty()) {
                        container.setVisibility(View.GONE);
                        nodata.setVisibility(View.VISIBLE);
                    } else {
                        container.setVisibility(View.VISIBLE);
                        nodata.setVisibility(View.GONE);


                        // The header reads getSugar(), a single record kept apart from the
                        // getSugars() list shown below it.
                        sugarViewHolder.sugarnum.setText(bean.getSugar().getResultNum().toString());
                        sugarViewHolder.sugarnumflag.setVisibility(View.VISIBLE);
                        sugarViewHolder.sugarnumflag.setText(bean.getSugar().getResultNum().toString());
                        sugarViewHolder.timedic.setText(bean.getSugar().getTiName());
                        // The range labels come from zcNum1 and zcNum2; for example 3.9 and 6.1
                        // give "<3.9", "3.9~6.1" and ">6.1".
                        sugarViewHolder.sugarlow.setText("<" + bean.getSugar().getZcNum1());
                        sugarViewHolder.sugarmid.setText(bean.getSugar().getZcNum1() + "~" + bean.getSugar().getZcNum2());
                        sugarViewHolder.sugarhigh.setText(">" + bean.getSugar().getZcNum2());
                        sugarViewHolder.date.setText(DateUtils2.shortDateTime(bean.getSugar().getMeasureTime()));

                        // Track width is the screen width minus 22dp on each side; at density 3 on
                        // a 1080px screen the padding is 66px and the width is 948px.
                        int padding = DensityUtil.dip2px(22);

                        int width = DensityUtil.getScreenWidth() - padding * 2;
                        // Passes the scale bounds num1 and num2, the normal range zcNum1 and
                        // zcNum2, and the result to FlagColorUtils, which places the flag view
                        // along layoutSugar.
                        FlagColorUtils.positionFlag(CheckBloodSugarActivity.this, width, sugarViewHolder.layoutSugar, sugarViewHolder.sugarnumflag,
                                bean.getSugar().getNum1().doubleValue(), bean.getSugar().getNum2().doubleValue(),
                                bean.getSugar().getZcNum1().doubleValue(), bean.getSugar().getZcNum2().doubleValue(),
                                bean.getSugar().getResultNum().doubleValue(), false,
                                R.dimen.range_flag_width);

                        // The adapter gets the new list and is then notified, so the rows redraw
                        // from it.
                        adapter.setList(bean.getSugars());

                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.toast(CheckBloodSugarActivity.this, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Sends htType "1", the same value DeviceBindActivity sends as htType for deviceType 1,
     * together with the record id.
     */
    public void deleteRecord(String recId){
        RallefenParams sp=new RallefenParams(ApiUrls.Endpoints.deleteHealthRecUrl,new RallefenParamsBuilder(this));

        sp.addStr("docId",HmApplication.getUserInfo().getDocId());
        sp.addStr("htType","1");
        sp.addStr("recId",recId);

        RequestUtils.sendPost(this, sp, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase bean) {
                if (bean.status){
                    ToastUtils.toast(CheckBloodSugarActivity.this,"删除成功");
                    // Reloads after deleting, so both the header and the list are rebuilt from the
                    // server.
                    loadSugarData();
                }else {
                    ToastUtils.toast(CheckBloodSugarActivity.this,bean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

}
