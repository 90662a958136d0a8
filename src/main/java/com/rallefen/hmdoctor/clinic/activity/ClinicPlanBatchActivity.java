/*
 * Lets a doctor set one weekly clinic schedule and apply it to a date range in a single request.
 * onCreate fills the range with today through one month ahead and labels the four time slots using
 * the morning and afternoon cut-off hours from the intent. initWeekViews builds seven day rows,
 * each with a default DoctorRecoBean in mList. Tapping a row opens AdmissionStatusActivity.
 * onActivityResult draws the returned slot settings on that row and copies them into mList.
 * submitBatch posts every mList entry as indexed form fields together with both dates.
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
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.CalendarDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.activity.AdmissionStatusActivity;
import com.rallefen.hmdoctor.main.bean.DoctorRecoBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 门诊管理批量添加
 */
@ContentView(R.layout.activity_clinicplanbatch)
public class ClinicPlanBatchActivity extends PermissionBaseActivity {

	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleView;
	@ViewInject(R.id.tv_date_begin)
	private TextView beginDateView;
	@ViewInject(R.id.tv_date_end)
	private TextView endDateView;
	@ViewInject(R.id.tv_monbefore)
	private TextView monBeforeView;
	@ViewInject(R.id.tv_monafter)
	private TextView monAfterView;
	@ViewInject(R.id.tv_afbefore)
	private TextView afBeforeView;
	@ViewInject(R.id.tv_afafter)
	private TextView afAfterView;
	/**
	 * yyyy-MM-dd format for both date views; the dates that are compared and posted are read back
	 * as text from those views.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Used only in onCreate to work out the default end date.
	 */
	private Calendar calendar;
	/**
	 * Index i labels row i, whose weekNum is i+1, so index 0 is weekNum 1 and index 6 is weekNum
	 * 7.
	 */
	private String[] weekNames;
	/**
	 * Read from the "amparm" extra. It labels the two morning slots and is passed unchanged to the
	 * editor screen.
	 */
	private String amParam;
	private String pmParam;
	@ViewInject(R.id.layout_receive)
	private LinearLayout receiveLayout;
	@ViewInject(R.id.btn_tl)
	private Button confirmButton;

	/**
	 * One bean per weekday, in row order; submitBatch posts exactly these. initWeekViews rebuilds
	 * it and onActivityResult updates it.
	 */
	private List<DoctorRecoBean> mList = new ArrayList<DoctorRecoBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("批量添加");
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		weekNames = new String[]{"周一","周二","周三","周四","周五","周六","周日"};
		
		amParam = getIntent().getStringExtra("amparm");
		pmParam = getIntent().getStringExtra("pmparm");
		beginDateView.setText(dateFormat.format(new Date()));
		calendar=Calendar.getInstance();
		calendar.setTime(new Date());
		// Calendar rolls the month and clamps the day when the next month is shorter, so a
		// month-end start gives that month's last day.
		calendar.add(Calendar.MONTH, 1);
		endDateView.setText(dateFormat.format(calendar.getTime()));
		ButtonStyleUtils.setThemeButton(this, confirmButton, "确定");
		monBeforeView.setText(amParam+"点之前");
		monAfterView.setText(amParam+"点之后");
		afBeforeView.setText(pmParam+"点之前");
		afAfterView.setText(pmParam+"点之后");
		// Runs after the slot labels are set; it builds only the per-day rows.
		initWeekViews();
	}

	/**
	 * 生成一周七天的条目
	 */
	private void initWeekViews() {
		// Views and mList are cleared together so that row index and list index stay matched, and
		// a repeat call cannot add duplicate rows.
		receiveLayout.removeAllViews();
		mList.clear();
		for (int i = 0; i < 7; i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.view_clinic_time_item, null, false);
			final LinearLayout layoutItem = (LinearLayout) view
					.findViewById(R.id.layout_item);
			TextView weekTextView = (TextView) view.findViewById(R.id.tv_week);
			weekTextView.setText(weekNames[i]);
			layoutItem.setBackgroundResource(R.drawable.bg_week_selector);
			
			// Child i must correspond to weekNum i+1, because onActivityResult finds the row with
			// getChildAt(weekNum-1).
			receiveLayout.addView(view, i);
			// weekNum runs 1–7. This final copy is what the click listener captures.
			final int weekNum = i+1;
			layoutItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignores rapid repeat taps so the editor isn't opened twice.
					if (!CommonUtils.isFastDoubleClick()) {
						Intent intent = new Intent(ClinicPlanBatchActivity.this,
								AdmissionStatusActivity.class);
						// 表示批量设置
						intent.putExtra("isLot", true);
						intent.putExtra("weekNum", weekNum);
						intent.putExtra("amparm", amParam);
						intent.putExtra("pmparm", pmParam);
						// 带上已设置的数据
						if (layoutItem.getTag() instanceof DoctorRecoBean) {
							intent.putExtra("recoBean",
									(DoctorRecoBean) layoutItem.getTag());
						}
						// Request code 100 must match the check in onActivityResult.
						CommonUtils.startActivityForResult(
								ClinicPlanBatchActivity.this, intent, 100);
						DateUtils2.playBackTransition(ClinicPlanBatchActivity.this);
					}
				}
			});
			// Only weekNum is set here. A day that is never edited is posted with the bean's other
			// fields at their defaults.
			DoctorRecoBean bean = new DoctorRecoBean();
			bean.setWeekNum(weekNum);
			mList.add(bean);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				// Expects data to hold a bean. The row is found by weekNum; for example, weekNum 3
				// maps to child 2.
				DoctorRecoBean recoBean = (DoctorRecoBean) data.getSerializableExtra("recoBean");
				View view = receiveLayout.getChildAt(recoBean.getWeekNum()-1);
				LinearLayout layoutItem = (LinearLayout) view
						.findViewById(R.id.layout_item);
				TextView monBefore = (TextView) view
						.findViewById(R.id.tv_content_monbefore);
				TextView monAfter = (TextView) view
						.findViewById(R.id.tv_content_monafter);
				TextView afBefore = (TextView) view
						.findViewById(R.id.tv_content_afbefore);
				TextView afAfter = (TextView) view
						.findViewById(R.id.tv_content_afafter);
				
				// Kept as the row's tag so the next tap reopens the editor with these settings.
				layoutItem.setTag(recoBean);
				
				//之前的数据清空
				monBefore.setText("");
				monAfter.setText("");
				afBefore.setText("");
				afAfter.setText("");
				//recoStatus：1、3 四个时段统一图标，4 电话联系，5 各时段分别设置
				switch (recoBean.getRecoStatus()) {
				// Drawables are replaced, not cleared, in cases 1, 3 and 5. In case 5 a slot whose
				// value is neither 0 nor 1 keeps its previous icon, and the default case leaves
				// every icon as it was.
				case 1:
					monBefore.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.mipmap.icon_check_drakset,
									null), null, null, null);
					monAfter.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.mipmap.icon_check_drakset,
									null), null, null, null);
					afBefore.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.mipmap.icon_check_drakset,
									null), null, null, null);
					afAfter.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.mipmap.icon_check_drakset,
									null), null, null, null);
					break;
				case 3:
					monBefore.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.mipmap.icon_clinic_notime,
									null), null, null, null);
					monAfter.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.mipmap.icon_clinic_notime,
									null), null, null, null);
					afBefore.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.mipmap.icon_clinic_notime,
									null), null, null, null);
					afAfter.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.mipmap.icon_clinic_notime,
									null), null, null, null);
					break;
				// Removes the left icons so only the text shows in each slot.
				case 4:
					//电话联系
					monBefore.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
					monAfter.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
					afBefore.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
					afAfter.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
					monBefore.setText("电话联系");
					monAfter.setText("电话联系");
					afBefore.setText("电话联系");
					afAfter.setText("电话联系");
					break;
				case 5:
					// Each slot is decided on its own: 1 gives the check icon and 0 gives the
					// no-time icon.
					if (recoBean.getMonBefore()==1) {
						monBefore.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.mipmap.icon_check_drakset,
										null), null, null, null);
					} else if (recoBean.getMonBefore()==0) {
						monBefore.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.mipmap.icon_clinic_notime,
										null), null, null, null);
					}
					if (recoBean.getMonAfter()==1) {
						monAfter.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.mipmap.icon_check_drakset,
										null), null, null, null);
					} else if (recoBean.getMonAfter()==0) {
						monAfter.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.mipmap.icon_clinic_notime,
										null), null, null, null);
					}
					if (recoBean.getAfBefore()==1) {
						afBefore.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.mipmap.icon_check_drakset,
										null), null, null, null);
					} else if (recoBean.getAfBefore()==0) {
						afBefore.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.mipmap.icon_clinic_notime,
										null), null, null, null);
					}
					if (recoBean.getAfAfter()==1) {
						afAfter.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.mipmap.icon_check_drakset,
										null), null, null, null);
					} else if (recoBean.getAfAfter()==0) {
						afAfter.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.mipmap.icon_clinic_notime,
										null), null, null, null);
					}
					break;
				default:
					break;
				}
				
				// Copies the fields into the matching list entry instead of replacing the object,
				// so mList keeps its weekNum order for submitBatch.
				for (DoctorRecoBean pBean : mList) {
					if (recoBean.getWeekNum()==pBean.getWeekNum()) {
						pBean.setRecoStatus(recoBean.getRecoStatus());
						pBean.setAfAfter(recoBean.getAfAfter());
						pBean.setAfBefore(recoBean.getAfBefore());
						pBean.setMonAfter(recoBean.getMonAfter());
						pBean.setMonBefore(recoBean.getMonBefore());
					}
				}
			}
		}
	}

	@Event(R.id.tv_date_begin)
	private void chooseBeginDate(View v) {
		// The dialog opens on the date currently shown.
		CalendarDialog dialog = new CalendarDialog(this, new CalendarDialog.OnDateSetListener() {
			@Override
			public void onDateSet(String date, int result) {
				// Going by the message, result -1 means the chosen date is before today; it is
				// rejected and the old date stays.
				if (result == -1) {
					ToastUtils.toast(ClinicPlanBatchActivity.this, "开始日期不能小于当前日期");
				} else {
					// A value of 1 means the new start is after the end date. Equal dates are
					// accepted.
					int value = DateUtils2.compareDates(date, endDateView.getText().toString());
					if (value == 1) {
						ToastUtils.toast(ClinicPlanBatchActivity.this, "开始日期不能大于结束日期");
					} else {
						beginDateView.setText(date);
					}
				}
			}
		},beginDateView.getText().toString());
		dialog.show();
	}
	
	@Event(R.id.tv_date_end)
	private void chooseEndDate(View v) {
		CalendarDialog dialog = new CalendarDialog(this, new CalendarDialog.OnDateSetListener() {
			@Override
			public void onDateSet(String date, int result) {
				// Only an end date earlier than the start date is rejected. There is no check
				// against today here, but the start date is already today or later.
				int value = DateUtils2.compareDates(date, beginDateView.getText().toString());
				if (value == -1) {
					ToastUtils.toast(ClinicPlanBatchActivity.this, "结束日期不能小于开始日期");
				} else {
					endDateView.setText(date);
				}
			}
		},endDateView.getText().toString());
		dialog.show();
	}

	@Event(R.id.btn_tl)
	private void saveBatch(View v) {
		submitBatch();
	}
	
	private void submitBatch() {
		// Dates are sent exactly as shown in the views, in yyyy-MM-dd form.
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.updateMsOndutyDocUrl, new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("startDate", beginDateView.getText().toString());
		params.addStr("endDate", endDateView.getText().toString());
		// Each bean becomes fields named doctorRecos[i].name. For example, i=0 yields
		// doctorRecos[0].weekNum=1. Seven beans with seven fields each give 49 fields, plus docId,
		// startDate and endDate.
		for (int i = 0; i < mList.size(); i++) {
			StringBuilder sbBuilder = new StringBuilder();
			sbBuilder.append("doctorRecos[").append(i)
			.append("].doctorId");
			// Every entry carries the logged-in doctor's id, the same value as docId.
			params.addStr(sbBuilder.toString(), HmApplication.getUserInfo().getDocId());
			
			StringBuilder recoStatusSb = new StringBuilder();
			recoStatusSb.append("doctorRecos[").append(i)
			.append("].recoStatus");
			// The int fields are sent as decimal strings, for example status 5 becomes "5".
			params.addStr(recoStatusSb.toString(), ""+mList.get(i).getRecoStatus());
			
			StringBuilder afAfterSb = new StringBuilder();
			afAfterSb.append("doctorRecos[").append(i)
			.append("].afAfter");
			params.addStr(afAfterSb.toString(), ""+mList.get(i).getAfAfter());
			
			StringBuilder afBeforeSb = new StringBuilder();
			afBeforeSb.append("doctorRecos[").append(i)
			.append("].afBefore");
			params.addStr(afBeforeSb.toString(), ""+mList.get(i).getAfBefore());
			
			StringBuilder monAfterSb = new StringBuilder();
			monAfterSb.append("doctorRecos[").append(i)
			.append("].monAfter");
			params.addStr(monAfterSb.toString(), ""+mList.get(i).getMonAfter());
			
			StringBuilder monBeforeSb = new StringBuilder();
			monBeforeSb.append("doctorRecos[").append(i)
			.append("].monBefore");
			params.addStr(monBeforeSb.toString(), ""+mList.get(i).getMonBefore());
			
			StringBuilder weekNumSb = new StringBuilder();
			weekNumSb.append("doctorRecos[").append(i)
			.append("].weekNum");
			params.addStr(weekNumSb.toString(), ""+mList.get(i).getWeekNum());
		}
		
		// The loading indicator is shown in onStart and dismissed in finished. A true status
		// returns RESULT_OK to the caller and closes the screen; a false status shows the server's
		// message and keeps the edits on screen.
		RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
			
			@Override
			public void onStart() {
				ClinicPlanBatchActivity.this.showLoadingIfHidden();
			}
			
			@Override
			public void onSuccessed(ReturnBase result) {
				if (result.status) {
					ToastUtils.toast(ClinicPlanBatchActivity.this, "设置成功");
					ClinicPlanBatchActivity.this.setResult(RESULT_OK);
					ClinicPlanBatchActivity.this.finish();
					DateUtils2.playForwardTransition(ClinicPlanBatchActivity.this);
				} else {
					ToastUtils.toast(ClinicPlanBatchActivity.this, result.getErrMsg());
				}
			}
			
			@Override
			public void finished() {
				ClinicPlanBatchActivity.this.dismissLoading();
			}
		});
	}

	/**
	 * Closes without setting a result, so the caller gets no RESULT_OK and unsent edits are
	 * dropped.
	 */
	@Override
	public void onBackPressed() {
		finish();
		DateUtils2.playForwardTransition(this);
	}

	/**
	 * Behaves the same as the system back key.
	 */
	@Event(R.id.iv_back)
	private void onClickBack(View v) {
		finish();
		DateUtils2.playForwardTransition(this);
	}
	
}
