/*
 * Shows one remote clinic room's weekly duty roster and, when the room is open, the on-duty
 * doctor's profile with buttons to register or to enter the waiting area. onCreate reads the room
 * extras and picks one of two loaders: requestAll fetches the doctor record together with the
 * week's arrangement, and requestWork fetches only the arrangement. Both loaders post the range
 * from startTime to six days later, then render seven day columns into layoutPlan while moving
 * startTime forward one day per column. The previous and next handlers shift by seven days from
 * the week's first day, stored in date, and always reload through requestWork.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.RequiresApi;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.BaseActivity;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.ClinicDetailBean;
import com.rallefen.hmdoctor.clinic.bean.ClinicRecord;
import com.rallefen.hmdoctor.clinic.bean.ClinicWorkPlan;
import com.rallefen.hmdoctor.clinic.bean.ClinicWorkPlanList;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.utils.Constant;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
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

@ContentView(R.layout.activity_clinicsection)
public class ClinicSectionActivity extends BaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView title;
    @ViewInject(R.id.tv_next_clinicsection)
    private TextView next;
    @ViewInject(R.id.tv_previous_clinicsection)
    private TextView previous;
    @ViewInject(R.id.tv_plantitle_clinicsection)
    private TextView planTitle;
    @ViewInject(R.id.layout_workpaln_clinicsection)
    private LinearLayout layoutPlan;
    @ViewInject(R.id.btn_this_clinicsection)
    private Button toWaitingHall;
    @ViewInject(R.id.img_docface_clinicexpert)
    private ImageView docFace;
    @ViewInject(R.id.tv_name_clinicexpert)
    private TextView docName;
    @ViewInject(R.id.tv_job_clinicexpert)
    private TextView docJob;
    @ViewInject(R.id.tv_msg_clinicexpert)
    private TextView docMsg;
    @ViewInject(R.id.tv_org_clinicexpert)
    private TextView docOrg;
    @ViewInject(R.id.btn_register_clinicsection)
    private Button register;
    @ViewInject(R.id.layout_hasdoc)
    private LinearLayout layoutHasDoc;
    @ViewInject(R.id.layout_nodoc)
    private LinearLayout layoutNoDoc;

    /**
     * Intent extra keys that callers use to pass the room id, duty id, room name and open flag to
     * this screen.
     */
    public static final String ROOMID = "roomId";
    public static final String ONDUTYID = "ondutyId";
    public static final String ROOMNAME = "roomName";
    public static final String ISOPEN = "isOpen";

    /**
     * Shared calendar: onCreate moves it to this week's Monday, and each rendered column later
     * resets it to the current time to work out today's date.
     */
    private Calendar c;

    /**
     * Day names that start on Monday, indexed by column 0 to 6 to match the Monday-first week
     * range.
     */
    private String[] weeks;
    /**
     * First day of the week on screen, in yyyy/MM/dd form; it stays null until a load succeeds,
     * and the week buttons do nothing while it is null.
     */
    private String date;
    private String roomId;
    private String ondutyId;
    private String roomName;
    private int isOpen;
    private ClinicRecord record;
    private ImageLodUtil imageLodUtil;
    private LinearLayout.LayoutParams layoutParams;
    private SimpleDateFormat sdf;

    /**
     * Start of the week the next load will request. Rendering advances it by one day per column,
     * so after a render it points seven days past date.
     */
    private String startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weeks = new String[]{"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
        sdf = new SimpleDateFormat("yyyy/MM/dd");
        c = Calendar.getInstance();
        // Each inflated column gets equal weight 1.0, so the seven columns split the row's space
        // evenly.
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        // Moves the calendar to Monday of the current week, with weeks starting on Monday, so the
        // first column always lines up with weeks[0].
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Example: if today is a Thursday on day 11 of a month, startTime becomes that month's day
        // 8 in yyyy/MM/dd form.
        startTime = sdf.format(c.getTime());
        imageLodUtil = new ImageLodUtil(this, null);
        roomId = getIntent().getStringExtra(ROOMID);
        ondutyId = getIntent().getStringExtra(ONDUTYID);
        roomName = getIntent().getStringExtra(ROOMNAME);
        // A missing extra counts as 0, which sends the screen down the closed-room path.
        isOpen = getIntent().getIntExtra(ISOPEN, 0);
        title.setText("远程门诊-" + roomName);
        // A closed room hides the doctor card, disables both buttons and loads only the roster, so
        // record stays null and the button handlers return early.
        if (isOpen == 0) {
            layoutNoDoc.setVisibility(View.VISIBLE);
            layoutHasDoc.setVisibility(View.GONE);
            toWaitingHall.setEnabled(false);
            register.setEnabled(false);
            requestWork();
        } else {
            layoutNoDoc.setVisibility(View.GONE);
            layoutHasDoc.setVisibility(View.VISIBLE);
            requestAll();
        }
    }

    /**
     * Loads the doctor record and the week's arrangement in one request; only the open-room path
     * in onCreate calls it.
     */
    private void requestAll() {
        layoutPlan.removeAllViews();
        // The heading shows the inclusive range, e.g. a start on day 8 gives "(…/08至…/14)".
        planTitle.setText("(" + startTime + "至" + getSpecifiedDayAfter(startTime, 6) + ")");
        // The server expects dashes, so yyyy/MM/dd becomes yyyy-MM-dd for startDate and endDate.
        String firstDate = startTime.replaceAll("/", "-");
        String endDate = getSpecifiedDayAfter(startTime, 6).replaceAll("/", "-");
        RallefenParams params = new RallefenParams(Constant.UrlAction.QUERY_ROOMDUTY_ANDWAIT, new RallefenParamsBuilder(this));
        params.addStr("typeId", "4");
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("roomId", roomId);
        params.addStr("ondutyId", ondutyId);
        params.addStr("startDate", firstDate);
        params.addStr("endDate", endDate);
        RequestUtils.sendPost(this, params, new RequestUtils.RequestListener<ClinicDetailBean>() {
            @Override
            public void onStart() {
                loadDialog();
            }

            @Override
            public void onNoNetwork() {
                dismDialog();
                ToastUtils.toast(ClinicSectionActivity.this, R.string.common_onnonetwork);
            }

            @Override
            public void onFailure(String msg) {
                dismDialog();
                ToastUtils.toast(ClinicSectionActivity.this, R.string.common_onfailure);
            }

            @Override
            public void onLoading(long count, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(ClinicDetailBean result) {
                dismDialog();
                // The loading dialog is dismissed on every outcome. A false status shows the
                // server's errMsg and leaves the plan area empty, because removeAllViews already
                // ran.
                if (result.status) {
                    record = result.getRecord();
                    if (record.getDocImgId() != null) {
                        imageLodUtil.loadImage(docFace, record.getDocImgId());
                    }
                    docName.setText(record.getDoctorName());
                    docJob.setText(record.getTitleName());
                    docOrg.setText(record.getOrgName());
                    docMsg.setText("简介：" + ComUtils.disposeStr(record.getDocProfile()));
                    // A hasOver value of "1" locks registration and relabels the button; any other
                    // value, null included, allows it.
                    if ("1".equals(record.getHasOver())) {
                        register.setEnabled(false);
                        register.setText("停止挂号");
                    } else {
                        register.setEnabled(true);
                        register.setText("立即挂号");
                    }
                    // The loop reads indexes 0 to 6, so the arrangement must hold at least seven
                    // entries, one per day from Monday to Sunday.
                    ArrayList<ClinicWorkPlan> plans = record.getCurrWeekArrange();
                    for (int i = 0; i < 7; i++) {
                        View v = LayoutInflater.from(ClinicSectionActivity.this).inflate(R.layout.view_workplan_expert_item, null, false);
                        v.setLayoutParams(layoutParams);
                        LinearLayout layout = (LinearLayout) v.findViewById(R.id.layout_item_workplan);
                        TextView week = (TextView) v.findViewById(R.id.tv_week_workplan);
                        TextView day = (TextView) v.findViewById(R.id.tv_day_workplan);
                        TextView morning = (TextView) v.findViewById(R.id.tv_morning);
                        TextView afternoon = (TextView) v.findViewById(R.id.tv_afternoon);

                        week.setText(weeks[i]);
                        // Shows only the day-of-month part, e.g. "2024/05/08" would display "/08".
                        day.setText("/" + startTime.split("/")[2]);
                        // Resets the shared calendar to now so that the column whose date matches
                        // today's formatted date gets the gray background.
                        c.setTimeInMillis(System.currentTimeMillis());
                        if (startTime.equals(sdf.format(c.getTime()))) {
                            layout.setBackgroundColor(getResources().getColor(R.color.common_bg_gray));
                        } else {
                            layout.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                        ClinicWorkPlan item = plans.get(i);
                        morning.setTextColor(Color.BLACK);
                        afternoon.setTextColor(Color.BLACK);
                        morning.setMaxLines(2);
                        afternoon.setMaxLines(2);
                        morning.setEllipsize(TextUtils.TruncateAt.END);
                        afternoon.setEllipsize(TextUtils.TruncateAt.END);
                        String str;
                        // Builds the cell's HTML: the doctor's name, then a smaller title and, on
                        // the next line, the organisation in green.
                        str = item.getDuDocName() + " <small>" + item.getDuTitleName()
                                + "<br><font color='#26B299'>" + item.getDuOrgName() + "<font>";
                        // Period code 1 fills only the morning cell, 2 only the afternoon, 3 both,
                        // and any other value blanks both cells.
                        switch (item.getOndutyPeriod()) {
                            case 1:
                                morning.setText(Html.fromHtml(str));
                                break;
                            case 2:
                                afternoon.setText(Html.fromHtml(str));
                                break;
                            case 3:
                                morning.setText(Html.fromHtml(str));
                                afternoon.setText(Html.fromHtml(str));
                                break;
                            default:
                                morning.setText("");
                                afternoon.setText("");
                                break;
                        }
                        // The first column's date is kept before startTime moves on, so the week
                        // buttons can later step from it.
                        if (i == 0) {
                            date = startTime;
                        }
                        // After seven passes startTime sits seven days past date; a later load
                        // resets startTime from date through the week buttons.
                        startTime = getSpecifiedDayAfter(startTime, 1);
                        layoutPlan.addView(v, i);
                    }
                } else {
                    ToastUtils.toast(ClinicSectionActivity.this, result.errMsg);
                }
            }
        });
    }

    /**
     * Loads only the roster for the week starting at startTime; it is used for closed rooms and
     * for every week change.
     */
    private void requestWork() {
        layoutPlan.removeAllViews();
        planTitle.setText("(" + startTime + "至" + getSpecifiedDayAfter(startTime, 6) + ")");
        String firstDate = startTime.replaceAll("/", "-");
        String endDate = getSpecifiedDayAfter(startTime, 6).replaceAll("/", "-");
        // Unlike requestAll, this request sends no ondutyId and leaves record untouched.
        RallefenParams params = new RallefenParams(Constant.UrlAction.QUERY_ROOMDUTYLIST, new RallefenParamsBuilder(this));
        params.addStr("typeId", "4");
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("startDate", firstDate);
        params.addStr("endDate", endDate);
        params.addStr("roomId", roomId);
        RequestUtils.sendPost(this, params, new RequestUtils.RequestListener<ClinicWorkPlanList>() {
            @Override
            public void onStart() {
                loadDialog();
            }

            @Override
            public void onNoNetwork() {
                dismDialog();
                ToastUtils.toast(ClinicSectionActivity.this, R.string.common_onnonetwork);
            }

            @Override
            public void onFailure(String msg) {
                dismDialog();
                ToastUtils.toast(ClinicSectionActivity.this, R.string.common_onfailure);
            }

            @Override
            public void onLoading(long count, long current, boolean isDownloading) {

            }

            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onSuccess(ClinicWorkPlanList result) {
                dismDialog();
                if (result.status) {
                    // The rendering below matches requestAll step for step, except that the cells
                    // keep no max-line limit or ellipsis.
                    ArrayList<ClinicWorkPlan> plan = result.getCurrWeekArrange();
                    for (int i = 0; i < 7; i++) {
                        View v = LayoutInflater.from(ClinicSectionActivity.this).inflate(R.layout.view_workplan_expert_item, null, false);
                        v.setLayoutParams(layoutParams);
                        LinearLayout layout = (LinearLayout) v.findViewById(R.id.layout_item_workplan);
                        TextView week = (TextView) v.findViewById(R.id.tv_week_workplan);
                        TextView day = (TextView) v.findViewById(R.id.tv_day_workplan);
                        TextView morning = (TextView) v.findViewById(R.id.tv_morning);
                        TextView afternoon = (TextView) v.findViewById(R.id.tv_afternoon);

                        week.setText(weeks[i]);
                        day.setText("/" + startTime.split("/")[2]);
                        c.setTimeInMillis(System.currentTimeMillis());
                        if (startTime.equals(sdf.format(c.getTime()))) {
                            layout.setBackgroundColor(ClinicSectionActivity.this.getResources().getColor(R.color.common_bg_gray));
                        } else {
                            layout.setBackgroundColor(ClinicSectionActivity.this.getResources().getColor(R.color.white));
                        }
                        ClinicWorkPlan item = plan.get(i);
                        morning.setTextColor(Color.BLACK);
                        afternoon.setTextColor(Color.BLACK);
                        String str;
                        // Same cell markup as in requestAll, with an extra small tag after the
                        // title.
                        str = item.getDuDocName() + " <small>" + item.getDuTitleName()
                                + "<small><br><font color='#26B299'>" + item.getDuOrgName() + "<font>";
                        switch (item.getOndutyPeriod()) {
                            case 1:
                                morning.setText(Html.fromHtml(str));
                                break;
                            case 2:
                                afternoon.setText(Html.fromHtml(str));
                                break;
                            case 3:
                                morning.setText(Html.fromHtml(str));
                                afternoon.setText(Html.fromHtml(str));
                                break;
                            default:
                                morning.setText("");
                                afternoon.setText("");
                                break;
                        }
                        if (i == 0) {
                            date = startTime;
                        }
                        startTime = getSpecifiedDayAfter(startTime, 1);
                        layoutPlan.addView(v, i);
                    }
                } else {
                    ToastUtils.toast(ClinicSectionActivity.this, result.errMsg);
                }
            }
        });
    }

    /**
     * Steps back one week; it ignores the tap until a load has set date.
     */
    @Event(R.id.tv_previous_clinicsection)
    private void previousWeek(View v) {
        if (date == null) {
            return;
        }
        // Counts from date rather than startTime, since startTime has already moved seven days
        // ahead during rendering.
        startTime = getSpecifiedDayBefore(date, 7);
        requestWork();
    }

    /**
     * Steps forward one week, with the same guard on date as previousWeek.
     */
    @Event(R.id.tv_next_clinicsection)
    private void nextWeek(View v) {
        if (date == null) {
            return;
        }
        // Example: with date on day 8 of a month, the next load starts on day 15.
        startTime = getSpecifiedDayAfter(date, 7);
        requestWork();
    }

    /**
     * Parses a yyyy/MM/dd string, moves it back n days and formats it again with the same pattern.
     */
    private String getSpecifiedDayBefore(String specifiedDay, int n) {
        Calendar c = Calendar.getInstance();
        Date date = null;
        try {
            date = sdf.parse(specifiedDay);
        } catch (ParseException e) {
            LogUtil.e(e.getMessage());
        }
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        // A lenient calendar carries values below 1 into earlier months, e.g. day 3 minus 7
        // becomes the fourth-from-last day of the previous month.
        c.set(Calendar.DATE, day - n);
        String dayBefore = sdf.format(c.getTime());
        return dayBefore;
    }

    /**
     * Parses a yyyy/MM/dd string, moves it forward n days and formats it again; the loaders use it
     * both for the range end and for stepping columns.
     */
    private String getSpecifiedDayAfter(String specifiedDay, int n) {
        Calendar c = Calendar.getInstance();
        Date date = null;
        try {
            date = sdf.parse(specifiedDay);
        } catch (ParseException e) {
            LogUtil.e(e.getMessage());
        }
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        // Overflow rolls into the next month, e.g. day 30 of a 30-day month plus 6 gives day 6 of
        // the month after.
        c.set(Calendar.DATE, day + n);
        String dayAfter = sdf.format(c.getTime());
        return dayAfter;
    }

    /**
     * Opens the room's waiting screen with the record's duty id and the room name; it does nothing
     * until requestAll has loaded a record.
     */
    @Event(R.id.btn_this_clinicsection)
    private void onClickSectWait(View v) {
        if (record == null) {
            return;
        }
        Intent intent = new Intent(this, ClinicDepartWaitingActivity.class);
        intent.putExtra("extra.ondutyId", record.getOndutyId());
        intent.putExtra("extra.section", roomName);
        CommonUtils.startActivity(this, intent);
        ComUtils.startTransition(this);
    }

    @Event(R.id.btn_register_clinicsection)
    private void register(View v) {
        // As in onClickSectWait, nothing is registered until requestAll has loaded the record.
        if (record == null) {
            return;
        }
        // Registration needs a fee; without one only a toast appears and nothing opens.
        if (record.getFee() == null) {
            ToastUtils.toast(ClinicSectionActivity.this, "该医生未设置服务费用，不可挂号");
        } else {
            Intent intent = new Intent(this, ClinicRegActivity.class);
            // Bundles the room, doctor, title, fee and duty ids for the registration screen, with
            // the room name taken from the intent rather than from the record.
            ClinicRegActivity.RecItem data = new ClinicRegActivity.RecItem(record.getRoomId(),
                    roomName, record.getDoctorId(), record.getDoctorName(), record.getTitleId(),
                    record.getTitleName(), record.getFee(), record.getFeeId(), record.getOndutyId());
            intent.putExtra("extra.recitem", data);
            CommonUtils.startActivity(this, intent);
            ComUtils.startTransition(this);
        }
    }

    /**
     * Opens the general waiting hall with no extras; unlike the other buttons it does not depend
     * on record.
     */
    @Event(R.id.btn_towaitinghall_clinicsection)
    private void btnTowaitinghallClick(Button btnTowaitinghall) {
        Intent intent = new Intent(this, ClinicWaitingActivity.class);
        CommonUtils.startActivity(this, intent);
        ComUtils.startTransition(this);
    }

    /**
     * 返回
     *
     * @param view
     */
    @Event(R.id.btn_back_clinicregister)
    private void back(View view) {
        // Finishes with the shared exit transition, the same as the back-key path.
        finish();
        ComUtils.finishTransition(this);
    }

    /**
     * Overrides the default back handling so the hardware back key also plays the exit transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        ComUtils.finishTransition(this);
    }
}
