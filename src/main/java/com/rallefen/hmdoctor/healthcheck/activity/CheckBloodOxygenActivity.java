/*
 * Shows one patient's blood-oxygen measurements. On every resume it posts a query for the patient
 * id taken from the launching intent. It then either fills a header view and a record list, or
 * shows a no-data panel. The patient object returned by that query is shared state: it stays null
 * until a successful load, and both start and bindDevice need it. deleteRecord posts a delete and
 * reloads on success, so the header and list are always rebuilt from the server rather than edited
 * locally.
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
import com.rallefen.hmdoctor.healthcheck.adapter.CheckBloodOxygenAdapter;
import com.rallefen.hmdoctor.healthcheck.bean.CheckBloodOxygenBean;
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
 * @description: 血氧检测
 */
@ContentView(R.layout.activity_checkbloodpressure)
public class CheckBloodOxygenActivity extends PermissionBaseActivity{

    /**
     * Made visible only when the query returns a non-empty record list; otherwise it is hidden in
     * favour of noDataLayout.
     */
    @ViewInject(R.id.ll_container)
    private LinearLayout contentContainer;
    @ViewInject(R.id.ll_nodata)
    private LinearLayout noDataLayout;
    @ViewInject(R.id.btn_tl)
    private Button startButton;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightTitleText;
    /**
     * Displays the injected header view as its first row, followed by the adapter's measurement
     * rows.
     */
    @ViewInject(R.id.lv_checkbloodsugar)
    private ListView listView;
    @ViewInject(R.id.tv_patname)
    private TextView patientNameText;

    /**
     * Inflated once in onCreate and kept for the activity's life; every load writes into it
     * through headerHolder.
     */
    private View headerView;
    private OxygenHeaderHolder headerHolder;
    private CheckBloodOxygenAdapter adapter;
    private String patientName;
    private String pid;
    /**
     * Replaced by getPatNew() on each successful query and null before that, so start shows an
     * error toast and bindDevice does nothing until a load succeeds.
     */
    private PatientInfoBean patient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("血氧检测");
        rightTitleText.setText("绑定设备");
        rightTitleText.setVisibility(View.VISIBLE);
        ButtonStyleUtils.setThemeButton(this, startButton, "开始测量");
        // Read once from the intent; pid is sent with every query and handed to the history
        // screen, and both are null if the caller did not supply them.
        patientName = getIntent().getStringExtra("patName");
        pid = getIntent().getStringExtra("pid");
        patientNameText.setText("患者：" + patientName);

        // Inflated with no parent because the ListView attaches it as a header below.
        headerView = getLayoutInflater().inflate(R.layout.view_checkbloodoxygen_header, null);
        headerHolder = new OxygenHeaderHolder();
        // Fills the holder's fields from headerView by their ids; this must run before
        // historyButton is used a few lines down, or it would still be null.
        x.view().inject(headerHolder, headerView);
        adapter = new CheckBloodOxygenAdapter(this);
        // The header is added before setAdapter, an order that ListView requires on older Android
        // versions.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        // The history screen gets only pid, not patient, so it can open before any load has
        // finished.
        headerHolder.historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckBloodOxygenActivity.this, HistoryBloodOxygenActivity.class);
                intent.putExtra("pid", pid);
                CommonUtils.startActivity(CheckBloodOxygenActivity.this, intent);
                DateUtils2.playBackTransition(CheckBloodOxygenActivity.this);
            }
        });

        //计算
        int paddingPx = DensityUtil.dip2px(22);
        int spoLeftMargin = DensityUtil.dip2px(40);
        int spoRightMargin = DensityUtil.dip2px(40);
        int screenPx = DensityUtil.getScreenWidth();
        int lowWidth = (screenPx - paddingPx * 2) / 3 / 40;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the data and the patient object after returning from
        // measuring, history or device binding.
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

    @Event(R.id.btn_titlebar_right)
    private void bindDevice(View view) {
        // While patient is null the tap is ignored without feedback, unlike start, which shows a
        // toast.
        if (patient != null){
            Intent intent = new Intent(this, DeviceBindActivity.class);
            // The receiving screen has to read these extras under exactly these keys, including
            // the key's spelling and the int value 3.
            intent.putExtra("deviceTYpe", 3);
            intent.putExtra("PatientInfo", patient);
            CommonUtils.startActivity(this, intent);
            DateUtils2.playBackTransition(this);
        }
    }

    /**
     * Both the redo button and the start button go through start, so the null-patient check lives
     * in one place.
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
        // A null patient means no successful load has happened yet, so the user gets a toast
        // instead of the measuring screen.
        if (patient != null){
            Intent intent = new Intent(CheckBloodOxygenActivity.this, BloodSpoCheckActivity.class);
            intent.putExtra("PatientInfo", patient);
            CommonUtils.startActivity(CheckBloodOxygenActivity.this, intent);
            DateUtils2.playBackTransition(CheckBloodOxygenActivity.this);
        }else{
            ToastUtils.toast(CheckBloodOxygenActivity.this, "患者信息有误请联系管理员");
        }
    }

    /**
     * 加载血氧测量列表
     */
    private void loadRecords(){
        // Sends the logged-in doctor's id, the patient id and queryType "3"; month, date range and
        // paging are sent as empty strings.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryBloodOxygensUrl,
                new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("pid", pid);
        params.addStr("queryType", "3");
        params.addStr("qureyMonth", "");
        params.addStr("startDate", "");
        params.addStr("endDate", "");
        params.addStr("start", "");
        params.addStr("limit", "");

        RequestUtils.sendPost(this, params, new MRequestListener<CheckBloodOxygenBean>(this) {
            @Override
            public void onStart() {
                // Paired with finished(), which dismisses the indicator when the request
                // completes.
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(CheckBloodOxygenBean result) {
                // When status is false, only an error toast appears; the header, the list and the
                // previous patient value stay as they were.
                if (result.status){
                    // Assigned before the empty-list check, so measuring is possible even for a
                    // patient who has no records yet.
                    patient = result.getPatNew();
                    // A null or empty list switches to the no-data panel and skips all header
                    // updates below.
                    if (result.getOxygens() == null || result.getOxygens().isEmpty()) {
                        contentContainer.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }else {
                        contentContainer.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);

                        // Flag width is the screen width minus 22dp on each side. For example, a
                        // 1080-pixel screen at density 3 gives dip2px(22) = 66 and totalWidth =
                        // 1080 - 132 = 948.
                        int paddingPx = DensityUtil.dip2px(22);
                        int screenPx = DensityUtil.getScreenWidth();
                        int totalWidth = screenPx - paddingPx * 2;

                        // The header comes from the single record returned by getOxygen(),
                        // separate from the list in getOxygens().
                        headerHolder.ptSpoText.setText(result.getOxygen().getBoValue().toString());
                        headerHolder.spoFlagText.setVisibility(View.VISIBLE);
                        headerHolder.spoFlagText.setText(result.getOxygen().getBoValue().toString() + "%");
                        // With bounds of 95 and 100, the labels read "<95%" and "95%~100%".
                        headerHolder.oxLowText.setText("<" + result.getOxygen().getBoZcNum1() + "%");
                        headerHolder.oxHighText.setText(result.getOxygen().getBoZcNum1() + "%~" + result.getOxygen().getBoZcNum2() + "%");
                        // Arguments go in this order: BoNum1, BoZcNum2, BoZcNum1, then the
                        // measured value. The order must match FlagColorUtils.setFlagColor's
                        // parameters.
                        FlagColorUtils.setFlagColor(CheckBloodOxygenActivity.this, totalWidth, headerHolder.spoFlagLayout, headerHolder.spoFlagText,
                                result.getOxygen().getBoNum1().doubleValue(), result.getOxygen().getBoZcNum2().doubleValue(), result.getOxygen().getBoZcNum1().doubleValue(),
                                result.getOxygen().getBoValue().doubleValue());

                        headerHolder.ptRateText.setText(result.getOxygen().getPulserateValue().toString());
                        headerHolder.rateFlagText.setVisibility(View.VISIBLE);
                        headerHolder.rateFlagText.setText(result.getOxygen().getPulserateValue().toString());
                        // With pulse bounds of 60 and 100, the three labels read "<60", "60~100"
                        // and ">100".
                        headerHolder.rateLowText.setText("<" + result.getOxygen().getPulserateZcNum1());
                        headerHolder.rateMidText.setText(result.getOxygen().getPulserateZcNum1() + "~" + result.getOxygen().getPulserateZcNum2());
                        headerHolder.rateHighText.setText(">" + result.getOxygen().getPulserateZcNum2());
                        // The range variant takes the outer bounds, the two normal bounds, the
                        // value, true, and the rate flag width resource.
                        FlagColorUtils.setRangeFlagColor(CheckBloodOxygenActivity.this, totalWidth, headerHolder.rateFlagLayout, headerHolder.rateFlagText,
                                result.getOxygen().getPulserateNum1().doubleValue(), result.getOxygen().getPulserateNum2().doubleValue(), result.getOxygen().getPulserateZcNum1().doubleValue(),
                                result.getOxygen().getPulserateZcNum2().doubleValue(), result.getOxygen().getPulserateValue().doubleValue(), true, R.dimen.rate_flag_width);
                        headerHolder.dateText.setText(DateUtils2.shortDateTime(result.getOxygen().getMeasureTime()));
                        // The list is replaced, then the ListView is told to redraw; the header
                        // row is not part of the adapter.
                        adapter.setList(result.getOxygens());
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    ToastUtils.toast(CheckBloodOxygenActivity.this, result.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Sends htType "3" with the record id and the doctor's id. Success triggers a full reload
     * instead of removing the row locally.
     */
    public void deleteRecord(String recId){
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.deleteHealthRecUrl,
                new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("htType", "3");
        params.addStr("recId", recId);

        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase result) {
                if (result.status) {
                    ToastUtils.toast(CheckBloodOxygenActivity.this, "删除成功");
                    // The reload rebuilds the header and list; if the deleted record was the last
                    // one, the no-data panel appears.
                    loadRecords();
                }else {
                    ToastUtils.toast(CheckBloodOxygenActivity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Non-static holder whose fields xUtils fills by id from headerView in onCreate; loadRecords
     * writes each successful result into them.
     */
    public class OxygenHeaderHolder {
        @ViewInject(R.id.tv_date)
        TextView dateText;
        @ViewInject(R.id.tv_ptspo)
        TextView ptSpoText;
        @ViewInject(R.id.tv_spoflag)
        TextView spoFlagText;
        @ViewInject(R.id.tv_rateflag)
        TextView rateFlagText;
        @ViewInject(R.id.tv_ptrate)
        TextView ptRateText;
        @ViewInject(R.id.tv_ratelow)
        TextView rateLowText;
        @ViewInject(R.id.tv_ratemid)
        TextView rateMidText;
        @ViewInject(R.id.tv_ratehigh)
        TextView rateHighText;
        @ViewInject(R.id.layout_spoflag)
        LinearLayout spoFlagLayout;
        @ViewInject(R.id.layout_rateflag)
        LinearLayout rateFlagLayout;
        @ViewInject(R.id.tv_historydata)
        TextView historyButton;
        @ViewInject(R.id.tv_oxlow)
        TextView oxLowText;
        @ViewInject(R.id.tv_oxhigh)
        TextView oxHighText;
    }
}
