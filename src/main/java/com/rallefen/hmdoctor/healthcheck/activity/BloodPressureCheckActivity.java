/*
 * Runs a Bluetooth blood-pressure reading for the patient passed in the intent and uploads it to
 * the server. onCreate loads the thresholds from the server and builds the scanner, whose
 * callbacks redraw the dial, the readings and the range flags. The tag on tvCircleTip is the
 * shared state: 1 means idle, so a tap on the circle asks for permission and calls startMeasure. 2
 * means a scan or measurement is running, so taps are ignored. Saving needs a completed reading,
 * then posts it together with the patient and doctor fields.
 */
package com.rallefen.hmdoctor.healthcheck.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvatra.ble.BloodPressureScanner;
import com.inuker.bluetooth.library.utils.BluetoothUtils;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.healthcheck.bean.BloodParamBean;
import com.rallefen.hmdoctor.healthcheck.bean.PatientInfoBean;
import com.rallefen.hmdoctor.healthcheck.util.FlagColorUtils;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bloodpressurecheck)
public class BloodPressureCheckActivity extends PermissionBaseActivity {
	@ViewInject(R.id.tv_titlebar_title)
	private TextView tvTitleBarTitle;
	@ViewInject(R.id.btn_tl)
	private Button btnSave;
	/**
	 * Comes from the "PatientInfo" intent extra. It is dereferenced at once in onCreate and again
	 * on save, so callers must always supply it.
	 */
	private PatientInfoBean patientInfo;
	@ViewInject(R.id.tv_ptname)
	private TextView tvPtName;
	@ViewInject(R.id.tv_ptpressure)
	private TextView tvPtPressure;
	@ViewInject(R.id.tv_ptrate)
	private TextView tvPtRate;
	@ViewInject(R.id.layout_highpressure)
	private LinearLayout layoutHighPressure;
	@ViewInject(R.id.layout_lowpressure)
	private LinearLayout layoutLowPressure;
	@ViewInject(R.id.tv_highpressurehigh)
	private TextView tvHighPressureHigh;
	@ViewInject(R.id.tv_highpressuremid)
	private TextView tvHighPressureMid;
	@ViewInject(R.id.tv_highpressurelow)
	private TextView tvHighPressureLow;
	@ViewInject(R.id.tv_lowpressurehigh)
	private TextView tvLowPressureHigh;
	@ViewInject(R.id.tv_lowpressuremid)
	private TextView tvLowPressureMid;
	@ViewInject(R.id.tv_lowpressurelow)
	private TextView tvLowPressureLow;
	@ViewInject(R.id.tv_date)
	private TextView tvDate;
	@ViewInject(R.id.tv_highpressure)
	private TextView tvHighPressure;
	@ViewInject(R.id.tv_lowpressure)
	private TextView tvLowPressure;
	@ViewInject(R.id.tv_devicestate)
	private TextView tvDeviceState;
	@ViewInject(R.id.view_bottom)
	private View viewBottom;
	@ViewInject(R.id.tv_circle_tip)
	private TextView tvCircleTip;
	@ViewInject(R.id.img_circle)
	private ImageView imgCircle;
	/**
	 * Stays null until loadBloodParams succeeds with a parameter block. Until then, readings are
	 * shown without range flags.
	 */
	private BloodParamBean.HtParamBean htParam;
	private Animation mAnimation;
	private SimpleDateFormat dateFormat;
	/**
	 * Systolic and diastolic readings kept as strings. They are null until the first
	 * onMeasurement, and saveMeasure refuses to post while either is null.
	 */
	private String spValue;
	private String dpValue;
	private BloodPressureScanner pressureMeasurer;
	/**
	 * Screen width minus four item margins, used as the width for placing range flags. For
	 * example, 1080 px with a 30 px margin gives 1080 − 120 = 960 px.
	 */
	private int contentWidth;
	private int itemMargin;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitleBarTitle.setText("血压测量");
		ButtonStyleUtils.setThemeButton(this,btnSave,"保存");
		patientInfo= (PatientInfoBean) getIntent().getSerializableExtra("PatientInfo");
		tvPtName.setText("患者："+patientInfo.getMemberName());
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.blood_device_loading);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		mAnimation.setInterpolator(linearInterpolator);
		viewBottom.setVisibility(View.GONE);
		tvCircleTip.setText("请开始测量");
		// Tag 1 marks the idle state, which bindService checks before starting a measurement.
		tvCircleTip.setTag(1);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// getRealMetrics includes system bars, so the width is the full physical display width.
		BloodPressureCheckActivity.this.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
		itemMargin = BloodPressureCheckActivity.this.getResources().getDimensionPixelSize(R.dimen.item_spacing);
		contentWidth = displayMetrics.widthPixels - 4 * itemMargin;

		// The scanner must exist before any tap can reach startMeasure, which uses it without a
		// null check.
		init();
		loadBloodParams();
	}

	private void loadBloodParams() {
		RallefenParams rallefenParams=new RallefenParams(ApiUrls.Endpoints.queryHtParamsUrl,new RallefenParamsBuilder(this));
		rallefenParams.addStr("docId", HmApplication.getUserInfo().getDocId());
		RequestUtils.sendPost(this, rallefenParams, new MRequestListener<BloodParamBean>(this) {
			@Override
			public void onStart() {
				showLoadingIfHidden();
			}

			@Override
			public void onSuccessed(BloodParamBean bloodParamBean) {
				if(bloodParamBean.status){
					if(bloodParamBean.getHtParamBean()!=null){
						htParam=bloodParamBean.getHtParamBean();
						// Builds the three band labels from the normal limits. For example, a
						// lowest of 90 and a highest of 139 give "<90", "90~139" and ">139".
						tvHighPressureLow.setText("<"+htParam.getSpZcLowest());
						tvHighPressureMid.setText(htParam.getSpZcLowest()+"~"+htParam.getSpZcHighest());
						tvHighPressureHigh.setText(">"+htParam.getSpZcHighest());
						tvLowPressureLow.setText("<"+htParam.getDpZcLowest());
						tvLowPressureMid.setText(htParam.getDpZcLowest()+"~"+htParam.getDpZcHighest());
						tvLowPressureHigh.setText(">"+htParam.getDpZcHighest());
					}
				}else{
					ToastUtils.toast(BloodPressureCheckActivity.this,bloodParamBean.getErrMsg());
				}
			}

			@Override
			public void finished() {
				dismissLoading();
			}
		});
	}

	@Event(R.id.img_circle)
	private void bindService(View view) {
		// Acts only when idle (tag 1), so repeated taps during a scan do not start a second scan.
		if((int)tvCircleTip.getTag()==1){
			requestPermission(new PermissionCallback() {
				@Override
				public void granted() {
					startMeasure();
				}
			},1010);
		}
	}

	private void startMeasure() {
		// Bluetooth is only requested on here. The scan starts straight after without waiting for
		// the adapter to report it is on.
		if (!BluetoothUtils.isBluetoothEnabled()) {
				BluetoothUtils.openBluetooth();
		}
		imgCircle.setImageResource(R.mipmap.icon_circle_loading);
		imgCircle.startAnimation(mAnimation);
		pressureMeasurer.startScan();
		tvDeviceState.setText("设备准备中");
		tvCircleTip.setText("请开始测量");
		// Tag 2 blocks further taps until a callback sets the tag back to 1.
		tvCircleTip.setTag(2);
		viewBottom.setVisibility(View.GONE);
		// INVISIBLE keeps the date's layout space, while the value labels use GONE and collapse.
		tvDate.setVisibility(View.INVISIBLE);
		tvHighPressure.setVisibility(View.GONE);
		tvLowPressure.setVisibility(View.GONE);
	}

	private void init() {
		//创建血压测量连接器，并初始化监听器
		pressureMeasurer=new BloodPressureScanner(this) {
			@Override
			public void onPulse(int pulse) {
				Log.i("blb", "-------refresh pressure");
			}

			@Override
			public void onStatus(int status) {
				Log.i("=================", "source" + status);
			}
			//血压测量结果
			@Override
			public void onMeasurement(int systolic, int diastolic, int pulse) {
				// The strings kept here are what saveMeasure later posts. A new reading replaces
				// the previous one.
				dpValue=diastolic+"";
				spValue=systolic+"";
				tvPtPressure.setText(systolic+"/"+diastolic);
				tvLowPressure.setText(""+diastolic);
				tvHighPressure.setText(""+systolic);
				tvPtRate.setText(""+pulse);
				tvCircleTip.setText("重新测量");
				tvCircleTip.setTag(1);
				mAnimation.cancel();
				imgCircle.setImageResource(R.mipmap.icon_circle_green);
				viewBottom.setVisibility(View.VISIBLE);
				tvHighPressure.setVisibility(View.VISIBLE);
				tvLowPressure.setVisibility(View.VISIBLE);
				// The displayed minute-precision time is the value later uploaded as measureTime.
				Date date = new Date(System.currentTimeMillis());
				String monitorDate = dateFormat.format(date);
				tvDate.setText(monitorDate);
				tvDate.setVisibility(View.VISIBLE);
				if(htParam!=null){
				// Passes the full range limits, the normal limits and the reading, so each value
				// label can be positioned along its bar.
				FlagColorUtils.placeValueFlag(BloodPressureCheckActivity.this,contentWidth,layoutHighPressure,tvHighPressure,
						htParam.getSpLowest(),htParam.getSpHighest(),htParam.getSpZcLowest(),htParam.getSpZcHighest(),systolic,true,R.dimen.range_flag_width);
				FlagColorUtils.placeValueFlag(BloodPressureCheckActivity.this,contentWidth,layoutLowPressure,tvLowPressure,
						htParam.getDpLowest(),htParam.getDpHighest(),htParam.getDpZcLowest(),htParam.getDpZcHighest(),diastolic,true,R.dimen.range_flag_width);
				}
			}

			@Override
			public void onMeasurementError() {
				Log.i("blb", "refresh result error");
				// Unlike a success, an error leaves the earlier values and bottom panel as they
				// were.
				tvDeviceState.setText("连接已断开");
				tvCircleTip.setText("重新测量");
				tvCircleTip.setTag(1);
				mAnimation.cancel();
				imgCircle.setImageResource(R.mipmap.icon_circle_green);
			}

			@Override
			public void onConnectionEvent(int signal) {
				Log.i("blb", "refresh device status");
				Log.i("=================", "signal" + signal);
				// Only codes 0, 1, 3 and 4 are handled. Any other signal only logs and leaves the
				// UI and tag unchanged.
				if(signal==0){
					tvDeviceState.setText("设备准备中");
				}else if(signal==1){
					tvDeviceState.setText("连接已断开");
					tvCircleTip.setText("请开始测量");
					tvCircleTip.setTag(1);
					mAnimation.cancel();
					imgCircle.setImageResource(R.mipmap.icon_circle_green);
				}else if(signal==3){
					if (!BluetoothUtils.isBluetoothEnabled()) {
						ToastUtils.toast(BloodPressureCheckActivity.this, "蓝未开启，请开启蓝牙");
					}
					tvDeviceState.setText("设备连接失败");
					tvCircleTip.setText("请开始测量");
					tvCircleTip.setTag(1);
					mAnimation.cancel();
					imgCircle.setImageResource(R.mipmap.icon_circle_green);
				}else if(signal==4){
					// Once connected, data is requested and the tip switches to measuring. The tag
					// stays 2, so taps remain ignored until a result or failure.
					pressureMeasurer.scheduleDataRequest();//请求数据
					tvDeviceState.setText("设备已连接");
					tvCircleTip.setText("测量中");
					tvCircleTip.setTag(2);
				}
			}
		};
	}

	//完成
	@Event(R.id.btn_tl)
	private void saveData(View view) {
		saveMeasure();
	}

	private void saveMeasure(){
		// Guards against saving before any reading exists.
		if(spValue==null||dpValue==null){
			ToastUtils.toast(BloodPressureCheckActivity.this,"请先完成测量");
			return;
		}
		RallefenParams rallefenParams=new RallefenParams(ApiUrls.Endpoints.saveBloodPressureUrl,new RallefenParamsBuilder(this));
		rallefenParams.addStr("docId", HmApplication.getUserInfo().getDocId());
		rallefenParams.addStr("measurBean.dpValue", dpValue);
		rallefenParams.addStr("measurBean.spValue", spValue);
		// The heart rate is read back from the label that onMeasurement filled in.
		rallefenParams.addStr("measurBean.hrValue", tvPtRate.getText().toString());
		rallefenParams.addStr("measurBean.addr", patientInfo.getAddr());
		rallefenParams.addStr("measurBean.age", patientInfo.getAgeNum());
		rallefenParams.addStr("measurBean.ageUnit", patientInfo.getAgeUnit());
		rallefenParams.addStr("measurBean.city", patientInfo.getCity());
		rallefenParams.addStr("measurBean.county", patientInfo.getCounty());
		rallefenParams.addStr("measurBean.dlOrgName", HmApplication.getUserInfo().getOrgName());
		rallefenParams.addStr("measurBean.docName", HmApplication.getUserInfo().getDocName());
		rallefenParams.addStr("measurBean.famRela", patientInfo.getFamRela());
		// Appends a zero seconds field, turning "yyyy-MM-dd HH:mm" into a full "yyyy-MM-dd
		// HH:mm:ss" stamp.
		rallefenParams.addStr("measurBean.measureTime", tvDate.getText().toString()+":00");
		// measureType is sent as the fixed value "2".
		rallefenParams.addStr("measurBean.measureType", "2");
		rallefenParams.addStr("measurBean.memberName", patientInfo.getMemberName());
		rallefenParams.addStr("measurBean.mid", patientInfo.getMid());
		rallefenParams.addStr("measurBean.orgId", HmApplication.getUserInfo().getOrgId()+"");
		rallefenParams.addStr("measurBean.pid", patientInfo.getPid());
		rallefenParams.addStr("measurBean.province", patientInfo.getProvince());
		rallefenParams.addStr("measurBean.realName", patientInfo.getRelaName());
		rallefenParams.addStr("measurBean.sex", patientInfo.getSex());
		rallefenParams.addStr("measurBean.sexId", patientInfo.getSexId()+"");
		rallefenParams.addStr("measurBean.street", patientInfo.getStreet());
		rallefenParams.addStr("measurBean.telNo", patientInfo.getTelNo());
		RequestUtils.sendPost(this, rallefenParams, new MRequestListener<ReturnBase>(this) {
			@Override
			public void onStart() {
				showLoadingIfHidden();
			}

			@Override
			public void onSuccessed(ReturnBase cbPressMsgBean) {
				if(cbPressMsgBean.status){
					Intent intent=new Intent(BloodPressureCheckActivity.this,CheckBloodPressureActivity.class);
					// CLEAR_TOP returns to an existing CheckBloodPressureActivity in the back
					// stack, if there is one, instead of stacking a new copy. It passes the
					// patient name and pid along.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("patName",patientInfo.getMemberName());
					intent.putExtra("pid",patientInfo.getPid());
					CommonUtils.startActivity(BloodPressureCheckActivity.this,intent);
					DateUtils2.playBackTransition(BloodPressureCheckActivity.this);
				}else{
					ToastUtils.toast(BloodPressureCheckActivity.this,cbPressMsgBean.getErrMsg());
				}
			}

			@Override
			public void finished() {
				dismissLoading();
			}
		});
	}

	//返回
	@Event(R.id.img_titlebar_back)
	private void onClickBack(View view) {
		finish();
		// The transition runs after finish so the closing screen animates as it leaves. The system
		// back key does the same thing below.
		DateUtils2.playForwardTransition(BloodPressureCheckActivity.this);
	}

	@Override
	public void onBackPressed() {
		finish();
		DateUtils2.playForwardTransition(BloodPressureCheckActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the spinner so no animation outlives the activity.
		mAnimation.cancel();
		// Scanner resources are released only on API level 21 and above.
		if (Build.VERSION.SDK_INT >= 21) {
				pressureMeasurer.destroyResource();
		}
	}
}
