/*
 * Shows one patient's blood-pressure measurements. Each resume posts a query for the pid from the
 * intent, then fills a header with the latest systolic/diastolic values, heart rate and two range
 * bars, plus a list of records, or shows a no-data panel. The returned patient object stays null
 * until a query succeeds, and start needs it to open the measuring screen. deleteRecord posts a
 * delete and reloads on success. The header is inflated and injected into PressureHeaderHolder in
 * onCreate, before any load can write to it.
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
import com.rallefen.hmdoctor.healthcheck.adapter.CheckBloodPressureAdapter;
import com.rallefen.hmdoctor.healthcheck.bean.CheckBloodPressureBean;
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
 * @description: 血压检测
 */
@ContentView(R.layout.activity_checkbloodpressure)
public class CheckBloodPressureActivity extends PermissionBaseActivity{

    /**
     * Visible only when the query returns a non-empty pressure list; otherwise noDataLayout
     * replaces it.
     */
    @ViewInject(R.id.ll_container)
    private LinearLayout contentContainer;
    @ViewInject(R.id.ll_nodata)
    private LinearLayout noDataLayout;
    @ViewInject(R.id.btn_tl)
    private Button startButton;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    /**
     * Holds the injected header view as its first row, then the adapter's measurement rows.
     */
    @ViewInject(R.id.lv_checkbloodsugar)
    private ListView listView;
    @ViewInject(R.id.tv_patname)
    private TextView patientNameText;

    /**
     * Inflated once in onCreate; every successful load writes into it through headerHolder.
     */
    private View headerView;
    private PressureHeaderHolder headerHolder;
    private CheckBloodPressureAdapter adapter;
    private String patientName;
    private String pid;
    /**
     * Set from getPatNew() on each successful query and null before that, in which case start
     * shows an error toast instead of opening the measuring screen.
     */
    private PatientInfoBean patient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("血压检测");
        ButtonStyleUtils.setThemeButton(this, startButton, "开始测量");
        // Read once from the intent; pid goes into every query and to the history screen.
        patientName = getIntent().getStringExtra("patName");
        pid = getIntent().getStringExtra("pid");
        patientNameText.setText("患者：" + patientName);

        // Inflated with no parent because the ListView attaches it as a header.
        headerView = getLayoutInflater().inflate(R.layout.view_checkbloodpressure_header, null);
        headerHolder = new PressureHeaderHolder();
        // Fills the holder's fields by id from headerView; historyButton below would be null
        // without this step.
        x.view().inject(headerHolder, headerView);
        adapter = new CheckBloodPressureAdapter(this);
        // The header is added before setAdapter, an order that ListView requires on older Android
        // versions.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        // The history screen receives only pid, so it works even before the first load finishes.
        headerHolder.historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckBloodPressureActivity.this, HistoryBloodPressureActivity.class);
                intent.putExtra("pid", pid);
                CommonUtils.startActivity(CheckBloodPressureActivity.this, intent);
                DateUtils2.playBackTransition(CheckBloodPressureActivity.this);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows new measurements and refreshes patient after returning
        // from the measuring or history screens.
        loadRecords();
    }

    @Event(R.id.ivBtn_back)
    private void back(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * Redo and the start button share start, so the null-patient check is written once.
     */
    @Event(R.id.btn_redo)
    private void mearsure(View v){
        start();
    }

    @Event(R.id.btn_tl)
    private void startCheck(View v){
        start();
    }

    private void start(){
        // A null patient means no successful load yet, so the user sees a toast instead.
        if (patient != null){
            Intent intent = new Intent(CheckBloodPressureActivity.this, BloodPressureCheckActivity.class);
            intent.putExtra("PatientInfo", patient);
            CommonUtils.startActivity(CheckBloodPressureActivity.this, intent);
            DateUtils2.playBackTransition(CheckBloodPressureActivity.this);
        }else{
            ToastUtils.toast(CheckBloodPressureActivity.this, "患者信息有误请联系管理员");
        }
    }

    /**
     * 加载血压测量列表
     */
    private void loadRecords(){
        // Sends the doctor's id, pid and queryType "3"; the month, date range and paging fields go
        // as empty strings.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryBloodPressuresUrl,
                new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("pid", pid);
        params.addStr("queryType", "3");
        params.addStr("qureyMonth", "");
        params.addStr("startDate", "");
        params.addStr("endDate", "");
        params.addStr("start", "");
        params.addStr("limit", "");

        RequestUtils.sendPost(this, params, new MRequestListener<CheckBloodPressureBean>(this) {
            @Override
            public void onStart() {
                // Paired with finished(), which hides the indicator once the request completes.
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(CheckBloodPressureBean result) {
                // When status is false, only an error toast appears; the header, list and patient
                // keep their earlier values.
                if (result.status){
                    // Assigned before the empty-list check, so a patient without records can still
                    // be measured.
                    patient = result.getPatNew();
                    // A null or empty list shows the no-data panel and skips every header update
                    // below.
                    if (result.getPressures() == null || result.getPressures().isEmpty()) {
                        contentContainer.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }else {
                        contentContainer.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);

                        // The header uses the single record from getPressure(), for example
                        // "120/80" for systolic 120 and diastolic 80.
                        headerHolder.ptPressureText.setText(result.getPressure().getSpValue() + "/" + result.getPressure().getDpValue());
                        headerHolder.ptRateText.setText(result.getPressure().getHrValue().toString());
                        // Bar width is the screen width minus 22dp per side. For example, a
                        // 1080-pixel screen at density 3 gives 1080 - 2 × 66 = 948, and both bars
                        // use that value.
                        int paddingPx = DensityUtil.dip2px(22);
                        int screenPx = DensityUtil.getScreenWidth();
                        int totalWidth = screenPx - paddingPx * 2;

                        // With systolic bounds of 90 and 140, the labels read "<90", "90~140" and
                        // ">140".
                        headerHolder.highPressureLowText.setText("<" + result.getPressure().getSpZcNum1());
                        headerHolder.highPressureMidText.setText(result.getPressure().getSpZcNum1() + "~" + result.getPressure().getSpZcNum2());
                        headerHolder.highPressureHighText.setText(">" + result.getPressure().getSpZcNum2());
                        headerHolder.highPressureText.setText(result.getPressure().getSpValue().toString());
                        headerHolder.highPressureText.setVisibility(View.VISIBLE);
                        // Arguments go in this order: outer bounds SpNum1 and SpNum2, normal
                        // bounds SpZcNum1 and SpZcNum2, the value, true, and the range flag width
                        // resource. The same order is repeated for diastolic below.
                        FlagColorUtils.setRangeFlagColor(CheckBloodPressureActivity.this, totalWidth, headerHolder.highPressureLayout, headerHolder.highPressureText,
                                result.getPressure().getSpNum1().doubleValue(), result.getPressure().getSpNum2().doubleValue(), result.getPressure().getSpZcNum1().doubleValue(), result.getPressure().getSpZcNum2().doubleValue(),
                                result.getPressure().getSpValue().doubleValue(), true, R.dimen.range_flag_width);

                        // The diastolic labels follow the same "<low", "low~high", ">high" pattern
                        // using the Dp bounds.
                        headerHolder.lowPressureLowText.setText("<" + result.getPressure().getDpZcNum1());
                        headerHolder.lowPressureMidText.setText(result.getPressure().getDpZcNum1() + "~" + result.getPressure().getDpZcNum2());
                        headerHolder.lowPressureHighText.setText(">" + result.getPressure().getDpZcNum2());
                        headerHolder.lowPressureText.setText(result.getPressure().getDpValue().toString());
                        headerHolder.lowPressureText.setVisibility(View.VISIBLE);
                        FlagColorUtils.setRangeFlagColor(CheckBloodPressureActivity.this, totalWidth, headerHolder.lowPressureLayout, headerHolder.lowPressureText,
                                result.getPressure().getDpNum1().doubleValue(), result.getPressure().getDpNum2().doubleValue(), result.getPressure().getDpZcNum1().doubleValue(), result.getPressure().getDpZcNum2().doubleValue(),
                                result.getPressure().getDpValue().doubleValue(), true, R.dimen.range_flag_width);

                        headerHolder.dateText.setText(DateUtils2.shortDateTime(result.getPressure().getMeasureTime()));
                        // The list is replaced, then the ListView is told to redraw; the header
                        // row is not part of the adapter.
                        adapter.setList(result.getPressures());
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    ToastUtils.toast(CheckBloodPressureActivity.this, result.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Sends htType "2" with the record id and the doctor's id. Success reloads everything rather
     * than removing the row locally.
     */
    public void deleteRecord(String recId){
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.deleteHealthRecUrl,
                new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("htType", "2");
        params.addStr("recId", recId);

        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase result) {
                if (result.status){
                    ToastUtils.toast(CheckBloodPressureActivity.this, "删除成功");
                    // The reload rebuilds the header and list; if the deleted record was the last
                    // one, the no-data panel appears.
                    loadRecords();
                }else {
                    ToastUtils.toast(CheckBloodPressureActivity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Non-static holder whose fields xUtils fills by id from headerView in onCreate; each
     * successful load writes the latest readings and range labels into them.
     */
    public class PressureHeaderHolder{
        @ViewInject(R.id.tv_date)
        TextView dateText;
        @ViewInject(R.id.tv_ptpressure)
        TextView ptPressureText;
        @ViewInject(R.id.tv_ptrate)
        TextView ptRateText;
        @ViewInject(R.id.tv_lowpressure)
        TextView lowPressureText;
        @ViewInject(R.id.tv_highpressure)
        TextView highPressureText;
        @ViewInject(R.id.tv_lowpressurehigh)
        TextView lowPressureHighText;
        @ViewInject(R.id.tv_lowpressuremid)
        TextView lowPressureMidText;
        @ViewInject(R.id.tv_lowpressurelow)
        TextView lowPressureLowText;
        @ViewInject(R.id.tv_highpressurehigh)
        TextView highPressureHighText;
        @ViewInject(R.id.tv_highpressuremid)
        TextView highPressureMidText;
        @ViewInject(R.id.tv_highpressurelow)
        TextView highPressureLowText;
        @ViewInject(R.id.layout_lowpressure)
        LinearLayout lowPressureLayout;
        @ViewInject(R.id.layout_highpressure)
        LinearLayout highPressureLayout;
        @ViewInject(R.id.tv_historydata)
        TextView historyButton;
    }
}
