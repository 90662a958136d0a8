/*
 * Shows the logged-in doctor's remote clinic receiving schedule one week at a time, as seven rows
 * of four half-day slots. The server supplies the morning and afternoon hours that split each
 * half-day. startTime is the week start sent to the server and then the cursor that loadSchedule
 * moves one day per row. date keeps the first day of the loaded week. Week buttons, the calendar
 * dialog and results from child screens (request 100) all reload the week from date or from a new
 * week start.
 */
package com.rallefen.hmdoctor.clinic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dialog.CalendarDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.activity.AdmissionStatusActivity;
import com.rallefen.hmdoctor.main.bean.DocRecoBean;
import com.rallefen.hmdoctor.main.bean.DoctorRecoBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 门诊日程设置
 */
@ContentView(R.layout.activity_clinicplan)
public class ClinicPlanActivity extends PermissionBaseActivity {

	@ViewInject(R.id.tv_titlebar_title)
	private TextView	titleView;
	@ViewInject(R.id.tv_time)
	private TextView	timeView;

	@ViewInject(R.id.layout_receive)
	private LinearLayout		receiveLayout;
	@ViewInject(R.id.tv_monbefore)
	private TextView monBeforeView;
	@ViewInject(R.id.tv_monafter)
	private TextView monAfterView;
	@ViewInject(R.id.tv_afbefore)
	private TextView afBeforeView;
	@ViewInject(R.id.tv_afafter)
	private TextView afAfterView;
	@ViewInject(R.id.btn_tl)
	private Button batchButton;

	/**
	 * Zero-padded yyyy/MM/dd, so plain string comparison of two dates follows calendar order.
	 */
	private SimpleDateFormat dateFormat;
	private String[]	weekNames;
	/**
	 * startTime ends one day past the last built row after a load. amParam and pmParam are the
	 * server's hours as strings, null until the first successful load, and are forwarded to the
	 * child screens.
	 */
	private String        startTime, amParam, pmParam;
	/**
	 * First day of the week last loaded successfully. Navigation and reloads start from here
	 * because startTime has moved on.
	 */
	private String			date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("远程门诊接诊设置");

        dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		// Row i takes weekNames[i], starting at 周一, so labels match only when getStartOfWeek
		// yields that weekday. Seven names allow at most seven rows.
		weekNames = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
		// today's week start seeds both the cursor and date.
		startTime = dateFormat.format(DateUtils2.getStartOfWeek(new Date()));
		date = startTime;

		ButtonStyleUtils.setThemeButton(ClinicPlanActivity.this,batchButton,"批量添加接诊时间");
        loadSchedule();
	}


	/**
	 * 加载排班表
	 */
	private void loadSchedule() {
        // Rows are added only on success, so a failed or empty response leaves the list blank.
        receiveLayout.removeAllViews();                                                                    //清空布局
        // The server takes dashes, so yyyy/MM/dd is sent as yyyy-MM-dd.
        String firstTime = startTime.replaceAll("/", "-");
        // Start plus six days gives an inclusive seven-day range.
        String lastTime = DateUtils2.addDays(startTime,6).replaceAll("/", "-");
		timeView.setText(startTime + " 至 " + DateUtils2.addDays(startTime, 6));

        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryMSOndutyDocUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("startDate", firstTime);
        params.addStr("endDate", lastTime);
		RequestUtils.sendPost(this, params, new MRequestListener<DocRecoBean>(this) {

			@Override
			public void onStart() {
				showLoadingIfHidden();
			}

			@Override
			public void onSuccessed(DocRecoBean data) {
				// A false status shows the server's errMsg and builds no rows.
				if (data.status) {
                    // Appending "" turns the hour values into strings for the intent extras below.
                    amParam = data.getAmparm() + "";
                    pmParam = data.getPmparm() + "";
                    monBeforeView.setText(data.getAmparm() + "点之前");
                    monAfterView.setText(data.getAmparm() + "点之后");
                    afBeforeView.setText(data.getPmparm() + "点之前");
                    afAfterView.setText(data.getPmparm() + "点之后");
                    if (data.getDoctorRecos() != null) {
                        for (int i = 0; i < data.getDoctorRecos().size(); i++) {
                            View view = LayoutInflater.from(ClinicPlanActivity.this).inflate(R.layout.view_clinic_time_item, null, false);
                            LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_item);
                            TextView weekView = (TextView) view.findViewById(R.id.tv_week);
                            TextView dayView = (TextView) view.findViewById(R.id.tv_day);
                            TextView monBefore = (TextView) view.findViewById(R.id.tv_content_monbefore);
                            TextView monAfter = (TextView) view.findViewById(R.id.tv_content_monafter);
                            TextView afBefore = (TextView) view.findViewById(R.id.tv_content_afbefore);
                            TextView afAfter = (TextView) view.findViewById(R.id.tv_content_afafter);

                            weekView.setText(weekNames[i]);
                            // The day label is the cursor's third "/" part, so a cursor ending in
                            // "/06" shows "/06".
                            dayView.setText("/" + startTime.split("/")[2]);

                            final DoctorRecoBean recoBean = data.getDoctorRecos().get(i);                                                    //某一天的数据
                            // 1 marks all four slots available and 3 marks all four unavailable. 5
                            // sets each slot from its own flag, where 1 means available. 4 shows
                            // 电话联系 in every slot. Any other status leaves the layout's defaults.
                            int recoStatus = recoBean.getRecoStatus();
                            switch (recoStatus) {
                                case 1:
                                    monBefore.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_check_drakset, null), null, null, null);
                                    monAfter.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_check_drakset, null), null, null, null);
                                    afBefore.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_check_drakset, null), null, null, null);
                                    afAfter.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_check_drakset, null), null, null, null);
                                    break;
                                case 5:
                                    if (recoBean.getMonBefore() == 1) {
                                        monBefore.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_check_drakset, null), null, null, null);
                                    } else {
                                        monBefore.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_clinic_notime, null), null, null, null);
                                    }
                                    if (recoBean.getMonAfter() == 1) {
                                        monAfter.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_check_drakset, null), null, null, null);
                                    } else {
                                        monAfter.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_clinic_notime, null), null, null, null);
                                    }

                                    if (recoBean.getAfBefore() == 1) {
                                        afBefore.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_check_drakset, null), null, null, null);
                                    } else {
                                        afBefore.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_clinic_notime, null), null, null, null);
                                    }
                                    if (recoBean.getAfAfter() == 1) {
                                        afAfter.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_check_drakset, null), null, null, null);
                                    } else {
                                        afAfter.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_clinic_notime, null), null, null, null);
                                    }
                                    break;
                                case 3:
                                    monBefore.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_clinic_notime, null), null, null, null);
                                    monAfter.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_clinic_notime, null), null, null, null);
                                    afBefore.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_clinic_notime, null), null, null, null);
                                    afAfter.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_clinic_notime, null), null, null, null);
                                    break;

                                case 4:
                                    monBefore.setText("电话联系");
                                    monAfter.setText("电话联系");
                                    afBefore.setText("电话联系");
                                    afAfter.setText("电话联系");
                                    break;
                            }

                            // Compares the row's date, the cursor, with today. Today gets the
                            // highlighted background, later days the normal one, and earlier days
                            // are disabled so tapping them does not open the editor.
                            Date time = new Date(System.currentTimeMillis());
                            if (startTime.compareTo(dateFormat.format(time)) == 0) {            //如果当前时间和选中一致
                                layout.setBackgroundResource(R.drawable.bg_grayin_side);                    //选中背景
                            } else if (startTime.compareTo(dateFormat.format(time)) > 0) {                        //大于当前时间
                                layout.setBackgroundResource(R.drawable.bg_week_selector);            //未选中背景
                            } else {                                                                        //小于当前时间，就禁用
                                layout.setEnabled(false);
                                layout.setBackgroundResource(R.drawable.bg_week_selector);            //未选中背景
                            }

                            // Row 0 is the week start; saving it here keeps date on the last week
                            // that loaded.
                            if (i == 0) {
                                date = startTime;                                                            //保存第一天的日期
                            }
                            // The listener captures this day's bean rather than startTime, so it
                            // still sees the right day after the cursor moves. It opens the
                            // single-day editor with flag 1 and the hour values, and
                            // isFastDoubleClick drops repeated taps.
                            layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!CommonUtils.isFastDoubleClick()) {
                                        Intent intent = new Intent(ClinicPlanActivity.this, AdmissionStatusActivity.class);
                                        intent.putExtra("recoId", recoBean.getRecoId());
                                        intent.putExtra("flag", 1);
                                        intent.putExtra("creatDate", recoBean.getCreateDate());
                                        intent.putExtra("amparm", amParam);
                                        intent.putExtra("pmparm", pmParam);
                                        CommonUtils.startActivityForResult(ClinicPlanActivity.this, intent, 100);
                                        DateUtils2.playBackTransition(ClinicPlanActivity.this);
                                    }
                                }
                            });
                            // Moved only after the label and the today comparison above have used
                            // the current day.
                            startTime = DateUtils2.addDays(startTime, 1);

                            // Inserting at i keeps the rows in weekday order.
                            receiveLayout.addView(view, i);
                        }
                    }
                } else {
                    ToastUtils.toast(ClinicPlanActivity.this, data.errMsg);
                }
            }

			@Override
			public void finished() {
				// Runs after both success and failure, closing the loader shown in onStart.
				dismissLoading();
			}
		});
    }

    @Event(R.id.tv_previousweek)
    private void previousWeek(View v) {
        // Steps from date, not from the moved cursor. If the last load failed, date still holds
        // the earlier week, so stepping starts from there.
        startTime = DateUtils2.subtractDays(date, 7);
        loadSchedule();
    }

    @Event(R.id.tv_nextweek)
    private void nextWeek(View v) {
        startTime = DateUtils2.addDays(date, 7);
        loadSchedule();
    }

    @Event(R.id.img_calendar)
    private void chooseDate(View v) {
        // The picker returns a dashed date, which is turned into slashes, parsed and snapped to
        // its week start before reloading. A parse failure is only logged and nothing reloads.
        // date is the dialog's initial selection.
        CalendarDialog dialog = new CalendarDialog(this, new CalendarDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String date, int which) {
                try {
                    String item = date.replace("-", "/");
                    Date startDate = dateFormat.parse(item);
                    startTime = dateFormat.format(DateUtils2.getStartOfWeek(startDate));
                    loadSchedule();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, date);
        dialog.show();
    }


	@Event(R.id.btn_tl)
	private void addTime(View v){
		if (!CommonUtils.isFastDoubleClick()) {
			// Opens the batch screen with the same hour values; its result also uses request 100.
			Intent intent = new Intent(ClinicPlanActivity.this, ClinicPlanBatchActivity.class);
			intent.putExtra("amparm", amParam);
			intent.putExtra("pmparm", pmParam);
			CommonUtils.startActivityForResult(this,intent, 100);
			DateUtils2.playBackTransition(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// Resets the cursor to the shown week so the reload redraws that same week after an
			// edit.
			startTime = date;
			loadSchedule();
		}
	}

	@Override
	public void onBackPressed() {
		// Always reports RESULT_OK, whether or not anything was edited.
		setResult(RESULT_OK);
		finish();
		DateUtils2.playForwardTransition(this);
	}

	@Event(R.id.btnTitlebarBack)
	private void onClickBack(View v) {
		// Goes through onBackPressed so the title-bar back also sets the result.
		onBackPressed();
	}
}
