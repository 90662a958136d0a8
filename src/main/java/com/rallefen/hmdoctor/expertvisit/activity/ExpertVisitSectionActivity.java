/*
 * Shows the signed-in doctor's expert consultation profile and a Monday-to-Sunday duty schedule,
 * and lets the doctor start or stop receiving patients. onCreate puts this week's Monday into
 * startTime and calls loadExpertInfo. That call posts the week's date range, fills the profile,
 * sets the register and waiting buttons from the duty status, and builds seven day rows.
 * loadWeekWorks rebuilds only those rows for another week. Both row builders advance startTime one
 * day per row and keep the first row's date in date, which previousWeek and nextWeek use as their
 * anchor. The register button's label doubles as the duty state that register reads to choose
 * between startDuty and stopDuty.
 */
package com.rallefen.hmdoctor.expertvisit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.expertvisit.bean.ClinicExpertBaseBean;
import com.rallefen.hmdoctor.expertvisit.bean.ClinicExpertBean;
import com.rallefen.hmdoctor.expertvisit.bean.ClinicExpertWorksBean;
import com.rallefen.hmdoctor.expertvisit.bean.ExpertWorkPlan;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @Description 专家出诊科室列表
 *
 */
@ContentView(R.layout.activity_expertvisitsection)
public class ExpertVisitSectionActivity extends PermissionBaseActivity {

    @ViewInject(R.id.layout_workpaln_clinicsection)
    private LinearLayout workPlanLayout;

    @ViewInject(R.id.img_docface_clinicexpert)
    private ImageView docFaceImage;
    @ViewInject(R.id.btn_waitingthis_clinicsection)
    private Button waitingButton;
    @ViewInject(R.id.btn_register_clinicsection)
    private Button registerButton;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.tv_msg_clinicexpert)
    private TextView msgText;
    @ViewInject(R.id.tv_previous_clinicsection)
    private TextView previousText;
    @ViewInject(R.id.tv_next_clinicsection)
    private TextView nextText;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightTitleButton;
    @ViewInject(R.id.tv_plantitle_clinicsection)
    private TextView planTitleText;//计划的标题，显示本周排班的起止日期
    @ViewInject(R.id.tv_roomname_clinicexpert)
    private TextView roomNameText;//排班计划ui,代表的科室名称_当前节点
    @ViewInject(R.id.tv_point)
    private TextView pointText;
    @ViewInject(R.id.tv_name_clinicexpert)
    private TextView nameText;
    @ViewInject(R.id.tv_job_clinicexpert)
    private TextView jobText;
    @ViewInject(R.id.tv_org_clinicexpert)
    private TextView orgText;
    /**
     * Row labels indexed 0 to 6, Monday first, matching the order in which the row loops add days
     * starting from a Monday.
     */
    private String[] weekNames;
    private SimpleDateFormat dateFormat;//日期格式 yyyy/MM/dd
    /**
     * Shared by getWeekStart and the row loops; each loop pass resets it to the current time
     * before comparing, so getWeekStart's moves do not carry over into the rows.
     */
    private Calendar calendar;//全局日历对象
    /**
     * Before a load it holds the Monday to request, in yyyy/MM/dd form; after a successful row
     * build it has moved seven days past that Monday.
     */
    private String startTime;//起始日期
    /**
     * Duty record id from the last expert info load, sent by startDuty and stopDuty; it stays null
     * until loadExpertInfo succeeds with a non-null export.
     */
    private String ondutyId;
    /**
     * Weight 1 with MATCH_PARENT, shared by all seven rows so each takes an equal weight share of
     * workPlanLayout.
     */
    private LinearLayout.LayoutParams layoutParams;
    private ImageLodUtil imageLoader;
    /**
     * Monday of the week currently shown, captured from the first row before startTime advances;
     * previousWeek and nextWeek compute from it.
     */
    private String date;

    /**
     * Copy of the export's hasDuty flag: 1 keeps the register button enabled, and stopDuty reads
     * it to decide whether to disable the button after stopping.
     */
    private int hasDuty;
    private String meetingNo;
    private String meetingPw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rightTitleButton.setVisibility(View.VISIBLE);
        rightTitleButton.setText("看诊记录");
        weekNames = new String[]{"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
        dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        calendar = Calendar.getInstance();
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        imageLoader = new ImageLodUtil(this, null);
        titleText.setText("专家坐诊");
        // The waiting button stays hidden until a duty status of "1" or a successful startDuty
        // shows it.
        waitingButton.setVisibility(View.GONE);
        // getWeekStart moves the shared calendar to this week's Monday, with Sunday counted as the
        // last day of the week.
        Date date = getWeekStart(new Date());
        startTime = dateFormat.format(date);//本周周一
        // These four controls stay disabled until loadExpertInfo succeeds with an export, because
        // navigation needs date and the duty buttons need ondutyId, and both are set only there.
        registerButton.setEnabled(false);
        waitingButton.setEnabled(false);
        nextText.setEnabled(false);
        previousText.setEnabled(false);
        loadExpertInfo();
    }

    /**
     * Requests the expert's duty info for the seven days from startTime and, on success, fills the
     * profile, duty buttons and schedule rows.
     */
    private void loadExpertInfo(){
        workPlanLayout.removeAllViews();
        // The title shows startTime through six days later in slash form, while the request sends
        // the same range with dashes; e.g. a Monday on day 3 of a month gives an end date on day
        // 9.
        planTitleText.setText("(" + startTime + "至" + addDays(startTime, 6) + ")");
        String sTime = startTime.replaceAll("/", "-");
        String eTime = addDays(startTime, 6).replaceAll("/", "-");
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryOndutyExpertUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("startDate", sTime);
        params.addStr("endDate", eTime);
        // onSuccessed and finished both dismiss the loading indicator that onStart shows.
        RequestUtils.sendPost(this, params, new MRequestListener<ClinicExpertBaseBean>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ClinicExpertBaseBean data) {
                dismissLoading();
                // On a false status only the error message is toasted; fields and buttons stay as
                // they were, and the row container has already been emptied above.
                if(data.status){
                    ClinicExpertBean export = data.getExport();
                    // A null export leaves the controls disabled and the schedule empty.
                    if(export != null){
                        ondutyId = export.getOndutyId();
                        meetingNo = export.getMeetingNo();
                        meetingPw = export.getMeetingPw();
                        // 填充专家信息
                        if(export.getRoomName() != null && !"".equals(export.getRoomName()) && export.getRoomName().length() > 5){
                            // Names longer than five characters show only their first five and
                            // reveal pointText; e.g. a seven-character name shows characters 1 to
                            // 5. Shorter, empty or null names are set whole with pointText hidden.
                            roomNameText.setText(export.getRoomName().substring(0,5));
                            pointText.setVisibility(View.VISIBLE);
                        }else {
                            roomNameText.setText(export.getRoomName());
                            pointText.setVisibility(View.GONE);
                        }
                       // The portrait is loaded only when a file id is present; otherwise the view
                       // keeps the image it already had.
                       if(export.getFileId() != null){
                           imageLoader.loadImage(docFaceImage, export.getFileId());
                       }
                        nameText.setText(export.getDoctorName());
                        jobText.setText(MyTextUtils.maxEms(export.getTitleName(), 5));
                        orgText.setText(export.getOrgName());
                        // An empty or null specialty still shows the label prefix on its own.
                        if (TextUtils.isEmpty(export.getGoodat())) {
                            msgText.setText("擅长：");
                        } else {
                            msgText.setText("擅长：" + export.getGoodat());
                        }
                        // Navigation and both duty buttons unlock here; the register button is
                        // then narrowed by hasDuty just below.
                        registerButton.setEnabled(true);
                        waitingButton.setEnabled(true);
                        nextText.setEnabled(true);
                        previousText.setEnabled(true);
                        // Only hasDuty 1 leaves the register button enabled here; the status "1"
                        // branch below enables it again regardless.
                        if (export.getHasDuty() == 1) {
                            registerButton.setEnabled(true);
                        } else {
                            registerButton.setEnabled(false);
                        }
                        hasDuty = export.getHasDuty();
                        // 根据坐诊状态切换开始/停止接诊按钮
                        if ("0".equals(export.getOndutyStatus()) || export.getOndutyStatus() == null) {
                            // A null or "0" status, like any value other than "1", means not
                            // receiving: label 开始接诊, green background, waiting hidden. The label
                            // set here is what register compares against.
                            registerButton.setText("开始接诊");
                            registerButton.setBackground(getResources().getDrawable(R.drawable.btn_green_selector));
                            waitingButton.setVisibility(View.GONE);
                        } else if ("1".equals(export.getOndutyStatus())) {
                            // Status "1" means receiving: the button is enabled whatever hasDuty
                            // is, so stopping stays available, and the waiting button appears.
                            registerButton.setEnabled(true);
                            registerButton.setText("停止接诊");
                            registerButton.setBackground(getResources().getDrawable(R.drawable.btn_redroom_selector));
                            waitingButton.setVisibility(View.VISIBLE);
                        } else {
                            registerButton.setText("开始接诊");
                            registerButton.setBackground(getResources().getDrawable(R.drawable.btn_green_selector));
                            waitingButton.setVisibility(View.GONE);
                        }
                        // works is read by position 0 to 6, one plan per day starting from Monday.
                        ArrayList<ExpertWorkPlan> works = export.getWorks();
                        // Each pass builds the row for startTime and then advances startTime by
                        // one day; after seven passes it points at the following Monday.
                        for (int i = 0; i < 7; i++) {
                            View view = LayoutInflater.from(ExpertVisitSectionActivity.this).inflate(R.layout.view_workplan_expert_item2, null, false);
                            view.setLayoutParams(layoutParams);
                            LinearLayout item = (LinearLayout) view.findViewById(R.id.layout_item_workplan);
                            TextView weekText = (TextView) view.findViewById(R.id.tv_week_workplan);
                            TextView dayText = (TextView) view.findViewById(R.id.tv_day_workplan);
                            TextView morningText = (TextView) view.findViewById(R.id.tv_morning);
                            TextView afternoonText = (TextView) view.findViewById(R.id.tv_afternoon);
                            weekText.setText(weekNames[i]);
                            // Shows only the day-of-month part of startTime, e.g. "/09" for a date
                            // ending in 09.
                            dayText.setText("/" + startTime.split("/")[2]);
                            // Resetting the shared calendar to now on each pass lets only the row
                            // matching today's date get the gray background.
                            calendar.setTimeInMillis(System.currentTimeMillis());
                            if (startTime.equals(dateFormat.format(calendar.getTime()))) {
                                item.setBackgroundColor(getResources().getColor(R.color.common_bg_gray));
                            } else {
                                item.setBackgroundColor(getResources().getColor(R.color.white));
                            }

                            ExpertWorkPlan wordPlan = works.get(i);
                            // Period 1 fills the morning slot, 2 the afternoon, and 3 both with
                            // the same room name; any other value blanks both.
                            switch (wordPlan.getOndutyPeriod()){
                                case 1:
                                    morningText.setText("上午-"+wordPlan.getRoomName());
                                    break;
                                case 2:
                                    afternoonText.setText("下午-"+wordPlan.getRoomName());
                                    break;
                                case 3:
                                    morningText.setText("上午-"+wordPlan.getRoomName());
                                    afternoonText.setText("下午-"+wordPlan.getRoomName());
                                    break;
                                default:
                                    morningText.setText("");
                                    afternoonText.setText("");
                                    break;

                            }

                            // The first row's date is the week's Monday; it is saved before
                            // startTime moves on, because previousWeek and nextWeek compute from
                            // it.
                            if (i == 0) {
                                date = startTime;
                            }
                            startTime = addDays(startTime, 1);
                            // Inserting at index i keeps the rows in Monday-to-Sunday order.
                            workPlanLayout.addView(view, i);//排班信息的相加载
                        }
                    }
                }else {
                    ToastUtils.toast(ExpertVisitSectionActivity.this, data.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Rebuilds only the seven schedule rows for the week starting at startTime, using the
     * duty-records endpoint; the profile and duty buttons are left untouched. Callers must set
     * startTime to the target Monday first.
     */
    private void loadWeekWorks() {
        workPlanLayout.removeAllViews();
        planTitleText.setText("(" + startTime + "至" + addDays(startTime, 6) + ")");
        String sTime = startTime.replaceAll("/", "-");
        String eTime = addDays(startTime, 6).replaceAll("/", "-");
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryOndutyRecsUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("startDate", sTime);
        params.addStr("endDate", eTime);
        RequestUtils.sendPost(this, params, new MRequestListener<ClinicExpertWorksBean>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ClinicExpertWorksBean data) {
                dismissLoading();
                // Same row-building pass as in loadExpertInfo, so startTime ends seven days ahead
                // and date becomes the requested Monday.
                if (data.status) {
                    ArrayList<ExpertWorkPlan> works = data.getWorks();
                    for (int i = 0; i < 7; i++) {
                        View view = LayoutInflater.from(ExpertVisitSectionActivity.this).inflate(R.layout.view_workplan_expert_item2, null, false);
                        view.setLayoutParams(layoutParams);
                        LinearLayout item = (LinearLayout) view.findViewById(R.id.layout_item_workplan);
                        TextView weekText = (TextView) view.findViewById(R.id.tv_week_workplan);
                        TextView dayText = (TextView) view.findViewById(R.id.tv_day_workplan);
                        TextView morningText = (TextView) view.findViewById(R.id.tv_morning);
                        TextView afternoonText = (TextView) view.findViewById(R.id.tv_afternoon);
                        weekText.setText(weekNames[i]);
                        dayText.setText("/" + startTime.split("/")[2]);
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        if (startTime.equals(dateFormat.format(calendar.getTime()))) {
                            item.setBackgroundColor(getResources().getColor(R.color.common_bg_gray));
                        } else {
                            item.setBackgroundColor(getResources().getColor(R.color.white));
                        }

                        ExpertWorkPlan wordPlan = works.get(i);
                        switch (wordPlan.getOndutyPeriod()){
                            case 1:
                                morningText.setText("上午-"+wordPlan.getRoomName());
                                break;
                            case 2:
                                afternoonText.setText("下午-"+wordPlan.getRoomName());
                                break;
                            case 3:
                                morningText.setText("上午-"+wordPlan.getRoomName());
                                afternoonText.setText("下午-"+wordPlan.getRoomName());
                                break;
                            default:
                                morningText.setText("");
                                afternoonText.setText("");
                                break;

                        }

                        if (i == 0) {
                            date = startTime;
                        }
                        startTime = addDays(startTime, 1);
                        workPlanLayout.addView(view, i);//排班信息的相加载
                    }
                } else {
                    // On failure the rows stay cleared and date keeps the previously shown Monday,
                    // so the next navigation steps from that week.
                    ToastUtils.toast(ExpertVisitSectionActivity.this, data.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }


    @Event(R.id.tv_previous_clinicsection)
    private void previousWeek(View view) {
        // Uses date rather than startTime, because startTime already sits one week past the shown
        // Monday; e.g. with Monday M shown, this loads M minus 7.
        startTime = subtractDays(date, 7);
        loadWeekWorks();
    }

    @Event(R.id.tv_next_clinicsection)
    private void nextWeek(View view) {
        // With Monday M shown this loads M plus 7, which equals the current startTime.
        startTime = addDays(date, 7);
        loadWeekWorks();
    }
    /**
     * 日期减去指定天数
     */
    private String subtractDays(String date, int day) {
        // Parses the yyyy/MM/dd string, sets the day-of-month to day minus the count and formats
        // it back. The lenient Calendar rolls below 1 into the previous month; e.g. day 3 minus 7
        // after a 30-day month gives day 26 of that month.
        Calendar c = Calendar.getInstance();
        Date data = null;
        try {
            data = dateFormat.parse(date);
        } catch (ParseException e) {
            LogUtil.e(e.getMessage());
        }
        c.setTime(data);
        int dayc = c.get(Calendar.DATE);
        c.set(Calendar.DATE, dayc - day);

        String dayBefore = dateFormat.format(c.getTime());
        return dayBefore;
    }
    /**
     * 日期加上指定天数
     */
    private String addDays(String date, int day) {
        // Same approach as subtractDays, with overflow rolling forward: day 28 plus 6 in a 30-day
        // month gives day 4 of the next month.
        Calendar c = Calendar.getInstance();
        Date data = null;
        try {
            data = dateFormat.parse(date);
        } catch (ParseException e) {
            LogUtil.e(e.getMessage());
        }
        c.setTime(data);
        int dayc = c.get(Calendar.DATE);
        c.set(Calendar.DATE, dayc + day);

        String dayAfter = dateFormat.format(c.getTime());
        return dayAfter;
    }

    /**
     * 点击候诊，进入诊室
     */
    @Event(R.id.btn_waitingthis_clinicsection)
    private void onClickSectWait(View v) {
        openRoom();
    }


    /**
     * Used by the waiting button and by a successful startDuty; opens the consultation room screen
     * without extras.
     */
    private void openRoom() {
        Intent intent = new Intent(this, ExpertVisitRoomActivity.class);
        CommonUtils.startActivity(this, intent);
    }


    @Event(R.id.btn_register_clinicsection)
    private void register(View v) {
        // The button label is the duty state: the exact text 开始接诊 starts duty and any other label
        // stops it, so every label set elsewhere must match this string.
        if (registerButton.getText().toString().equals("开始接诊")) {
            startDuty();
        } else {
            stopDuty();
        }
    }

    private void startDuty() {
        //开启医生坐诊
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.startReceivePatientUrl, new RallefenParamsBuilder(this));
        // Sends the doctor id with the ondutyId saved by loadExpertInfo.
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("ondutyId", ondutyId);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                dismissLoading();
                // On success the screen switches to receiving and goes straight to the room; on
                // failure only the server message is shown and the label stays, so the next tap
                // tries to start again.
                if (data.status) {
                    registerButton.setText("停止接诊");
                    registerButton.setBackground(getResources().getDrawable(R.drawable.btn_expertred_selector));
                    waitingButton.setVisibility(View.VISIBLE);
                    openRoom();
                } else {
                    ToastUtils.toast(ExpertVisitSectionActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });

    }

    private void stopDuty() {
        //停止医生坐诊
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.stopReceivePatientUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("ondutyId", ondutyId);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                dismissLoading();
                // On success the label returns to 开始接诊, which register treats as not receiving,
                // and the waiting button hides.
                if (data.status) {
                    registerButton.setText("开始接诊");
                    registerButton.setBackground(getResources().getDrawable(R.drawable.btn_green_selector));
                    waitingButton.setVisibility(View.GONE);
                    // With hasDuty other than 1 the button is disabled after stopping, matching
                    // how loadExpertInfo gates it.
                    if (hasDuty != 1) {
                        registerButton.setEnabled(false);
                    }
                } else {
                    ToastUtils.toast(ExpertVisitSectionActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });

    }

    @Event(R.id.iv_title_left)
    private void back(View v) {
        // Finishes first, then plays the leaving transition; onBackPressed repeats these two
        // steps.
        finish();
        DateUtils2.playForwardTransition(ExpertVisitSectionActivity.this);
    }

    @Event(R.id.btn_titlebar_right)//查看历史坐诊记录
    private void records(View v) {
        // Opens the history records screen and then applies the back-style transition.
        Intent intent = new Intent(this, ExpertRecordsActivity.class);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(ExpertVisitSectionActivity.this);
    }

    @Event(R.id.tv_lookDoctorDetail_clinicsection)
    private void docDetail(View v) {

    }

    @Override
    public void onBackPressed() {
        // Does not call super; finish plus the custom transition take the place of the default
        // back handling.
        finish();
        DateUtils2.playForwardTransition(ExpertVisitSectionActivity.this);
    }

    /**
     * 获取指定日期所在周的周一
     * @param date
     * @return
     */
    private Date getWeekStart(Date date) {
        // Moves the shared calendar field itself, which is left on the returned Monday.
        calendar.setTime(date);
        //周日按本周最后一天处理
        if (1 == calendar.get(Calendar.DAY_OF_WEEK)) {
            // Sunday has DAY_OF_WEEK 1 and would otherwise fall into the following week; stepping
            // back to Saturday keeps it in the week that began six days earlier.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        // Set firstDayOfWeek is Monday
        calendar.setFirstDayOfWeek(Calendar.MONDAY);//设置一周的第一天是周一
        // DAY_OF_WEEK values stay fixed, Sunday 1 to Saturday 7, whatever setFirstDayOfWeek says,
        // and getFirstDayOfWeek now returns MONDAY, which is 2. The offset is 2 minus day:
        // Wednesday, 4, moves back 2, and a Sunday moved to Saturday, 7, moves back 5.
        int day = calendar.get(Calendar.DAY_OF_WEEK);//获得当前日期是一周的第几天
        //回退到本周的第一天
        calendar.add(Calendar.DAY_OF_MONTH, calendar.getFirstDayOfWeek() - day);

        return calendar.getTime();
    }

}
