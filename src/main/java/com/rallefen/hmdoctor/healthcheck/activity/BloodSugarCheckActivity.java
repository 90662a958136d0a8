/*
 * Runs a blood-glucose measurement for the patient passed in the launching intent, over Bluetooth,
 * and saves it to the server. onCreate starts the SDK auth, loads the time-interval tags and the
 * default range, and asks the server for this doctor's bound glucose device. Tapping the circle
 * button either opens device binding or, after permission and Bluetooth checks, starts a
 * connection guarded by a 15 s timer. SDK callbacks update the state texts, the button tag and the
 * range chart. The action button's tag is shared state: 1 means a tap starts measuring, and 2
 * means a tap is ignored while connecting or waiting for blood. Saving needs both a chosen
 * interval and a received reading.
 */
package com.rallefen.hmdoctor.healthcheck.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.inuker.bluetooth.library.utils.BluetoothUtils;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.healthcheck.bean.BloodDevicesBean;
import com.rallefen.hmdoctor.healthcheck.bean.PatientInfoBean;
import com.rallefen.hmdoctor.healthcheck.bean.SugarParamBean;
import com.rallefen.hmdoctor.healthcheck.util.FlagColorUtils;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;
import com.dortano.multicriteriasdk.auth.AuthStatusListener;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.BleSdkFacade;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.DeviceDetectionListener;
import com.dortano.multicriteriasdk.utils.AuthStatus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @fun 血糖测量
 */
@ContentView(R.layout.activity_bloodsugarcheck)
public class BloodSugarCheckActivity extends PermissionBaseActivity {


	/**
	 * Devices handed to the SDK; holds at most the one device built from the first bound MAC, and
	 * finish() empties it.
	 */
	private List<SNDevice> devices = new ArrayList<SNDevice>();


	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleView;

	@ViewInject(R.id.layout_sugar) private LinearLayout sugarLayout;
	@ViewInject(R.id.tv_date) private TextView dateView;
	/**
	 * Last nonzero reading from the device; null until one arrives, and saveData refuses to submit
	 * while it is null.
	 */
	private BigDecimal glucose;
	private int padding;
	private int contentWidth;
	/**
	 * Full scale and normal band for the selected interval, read by drawGlucoseChart; set first by
	 * loadSugarRange, then replaced by applySugarParams.
	 */
	private BigDecimal minValue,maxValue,minNormalValue,maxNormalValue;



	@ViewInject(R.id.tv_devicename) private TextView deviceNameView;
	@ViewInject(R.id.tv_ptname) private TextView patientNameView;
	@ViewInject(R.id.tv_devicestate) private TextView deviceStateView;
	@ViewInject(R.id.tv_circle_tip) private TextView actionButton;
	@ViewInject(R.id.tv_bindstate) private TextView bindStateView;
	@ViewInject(R.id.tv_sugarlow) private TextView lowView;
	@ViewInject(R.id.tv_sugarmid) private TextView midView;
	@ViewInject(R.id.tv_sugarhigh) private TextView highView;
	@ViewInject(R.id.tv_sugarnum) private TextView numView;
	@ViewInject(R.id.tv_sugarnumflag) private TextView numFlagView;
	@ViewInject(R.id.img_circle) private ImageView circleImage;
	@ViewInject(R.id.view_bottom) private View bottomView;

	private String mac;
	/**
	 * Set only by the device-list response; until that arrives, tapping the circle button opens
	 * device binding.
	 */
	private boolean bound;
	private Animation mAnimation;
	private PatientInfoBean patientInfo;

	@ViewInject(R.id.tv_timedic) private TextView timeDicView;
	@ViewInject(R.id.fl_dic) private FlexboxLayout dicContainer;
	private BasicDataDao dataDao;
	private List<BasicDataItem> list;
	/**
	 * Interval tag the user tapped; stays null until a tag is clicked, which blocks saving.
	 */
	private BasicDataItem selectedItem;

	private DeviceDetectionListener dataListener;
	private ConnectTimer connectTimer;
	/**
	 * True from startMeasuring until a connection-state callback or the timer's onFinish, so
	 * onResume knows to rearm the timer.
	 */
	private boolean connectPending;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleView.setText("血糖测量");

		// A code other than 10000 closes the screen, so no measurement can start without SDK auth.
		BleSdkFacade.initWithAuth(getApplication(), new AuthStatusListener() {//listen authentication status
			@Override public void onAuthStatus(AuthStatus authStatus) {
				LogUtil.i("================"+authStatus.getCode());
				if(authStatus.getCode()!=10000){//code：The code is not 10000, indicating that the authentication is wrong，
					ToastUtils.toast(BloodSugarCheckActivity.this,"sdk权鉴失败，请联系管理员");
					BloodSugarCheckActivity.this.finish();
					DateUtils2.finishTransition(BloodSugarCheckActivity.this);
				}
			}
		});
		dataDao = new BasicDataDao(this);
		// Gives the connection 15 s; the one-second ticks do nothing.
		connectTimer = new ConnectTimer(15*1000,1000);
		// Every later patient field read, such as the name on the next lines, assumes the caller
		// put this extra.
		patientInfo = (PatientInfoBean) getIntent().getSerializableExtra("PatientInfo");

		mAnimation = AnimationUtils.loadAnimation(this, R.anim.blood_device_loading);
		// 设置动画插值器
		LinearInterpolator lin = new LinearInterpolator();
		mAnimation.setInterpolator(lin);

		patientNameView.setText("患者：" + patientInfo.getMemberName());

		DisplayMetrics oDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(oDisplayMetrics);
		padding = getResources().getDimensionPixelSize(R.dimen.item_spacing);
		// Chart width is the real screen width minus four item spacings; for example 1080 px with
		// 16 px spacing gives 1016 px.
		contentWidth = oDisplayMetrics.widthPixels - padding*4;
		bottomView.setVisibility(View.GONE);

		ButtonStyleUtils.styleButton(this, saveButton, "保存");

		// Tags are drawn before any range is loaded, so no tag is checked yet, and the default
		// range comes from type "1".
		list = dataDao.getTimeIntervalList();
		renderDicTags();
		loadSugarRange();
		loadBoundDevices();
	}

	/**
	 * Shows the normal band of type "1" as three labels and keeps all four bounds; a normal band
	 * of 3.9 to 6.1 reads "<3.9", "3.9~6.1" and ">6.1".
	 */
	private void loadSugarRange()
	{
		SugarParamBean searchBean = dataDao.getSugarParamByType("1");
		lowView.setText("<"+searchBean.getMinNormalValue());
		midView.setText(searchBean.getMinNormalValue() + "~" + searchBean.getMaxNormalValue());
		highView.setText(">"+searchBean.getMaxNormalValue());

		minValue = searchBean.getMinValue();
		maxValue = searchBean.getMaxValue();
		minNormalValue = searchBean.getMinNormalValue();
		maxNormalValue = searchBean.getMaxNormalValue();
	}

	/**
	 * Asks for this doctor's bound devices of type "1"; the reply decides whether the circle
	 * button binds or measures.
	 */
	private void loadBoundDevices()
	{
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryBindDeviceListUrl,new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("htType","1");
		params.addStr("phoneType","2");
		RequestUtils.sendPost(this, params, new MRequestListener<BloodDevicesBean>(this) {
			@Override public void onStart() {
				showLoadingIfHidden();
			}

			@Override public void onSuccessed(BloodDevicesBean bloodDevicesBean) {
				// Only a successful status touches the bound flag; on failure it keeps its default
				// false and the button keeps its layout text.
				if(bloodDevicesBean.status)
				{
					if(bloodDevicesBean.getDevices() == null || bloodDevicesBean.getDevices().isEmpty())
					{
						bound = false;
						actionButton.setText("去绑定");
						bindStateView.setText("未绑定");
						deviceNameView.setText("无");
					} else {
						bound = true;

						actionButton.setText("请开始测量");
						// Tag 1 arms the button, and bindService reads this tag only when bound is
						// true.
						actionButton.setTag(Integer.valueOf(1));
						bindStateView.setText("已绑定");
						// Only the first returned device is used, and a new SNDevice is added each
						// time this response arrives.
						mac = bloodDevicesBean.getDevices().get(0).getMac();
						SNDevice device = new SNDevice(25,mac);
						devices.add(device);
					}
				}else {
					ToastUtils.toast(BloodSugarCheckActivity.this,bloodDevicesBean.getErrMsg());
				}
			}

			@Override public void finished() {
				dismissLoading();
			}
		});
	}

	/**
	 * Rebuilds every tag from list, green when checked and gray otherwise; click handlers call it
	 * again so the colours follow the selection.
	 */
	private void renderDicTags()
	{
		dicContainer.removeAllViews();
		for(int i = 0; i < list.size(); i ++ )
		{
			final BasicDataItem dataItem = list.get(i);
			CheckBox itemView = new CheckBox(this);

			itemView.setGravity(Gravity.CENTER);
			itemView.setPadding(getResources().getDimensionPixelSize(R.dimen.item_spacing), 0, getResources().getDimensionPixelSize(R.dimen.item_spacing), 0);


			itemView.setButtonDrawable(null);
			if( dataItem.checked == true )
			{
				itemView.setBackgroundResource(R.drawable.bg_manner_green);
				itemView.setTextColor(getResources().getColor(R.color.t40));
			} else {
				itemView.setBackgroundResource(R.drawable.bg_manner_gray);
				itemView.setTextColor(getResources().getColor(R.color.t10));
			}
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
			itemView.setText(dataItem.dic_name);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17f);
			params.setMargins(getResources().getDimensionPixelSize(R.dimen.tag_margin), getResources().getDimensionPixelSize(R.dimen.tag_margin), 0, 0);
			params.height = getResources().getDimensionPixelSize(R.dimen.tag_height);

			itemView.setLayoutParams(params);
			itemView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The clicked item is marked first, then every other item is cleared, leaving
					// exactly one checked before the redraw.
					dataItem.checked = true;
					selectedItem = dataItem;
					timeDicView.setText(selectedItem.dic_name);
					applySugarParams(selectedItem);
					// Before any reading, only the range labels change; after a reading, the chart
					// is redrawn against the new bounds.
					if(glucose != null)
					{
						drawGlucoseChart();
					}
					for(BasicDataItem item : list)
					{
						if(!item.equals(dataItem))
						{
							item.checked = false;
						}
					}
					renderDicTags();
				}
			});

			dicContainer.addView(itemView);

		}
	}

	/**
	 * Same as loadSugarRange, but the range is looked up by the tapped tag's dic_code.
	 */
	private void applySugarParams(BasicDataItem dataItem)
	{
		SugarParamBean searchBean = dataDao.getSugarParamByType(dataItem.dic_code);
		lowView.setText("<"+searchBean.getMinNormalValue());
		midView.setText(searchBean.getMinNormalValue() + "~" + searchBean.getMaxNormalValue());
		highView.setText(">"+searchBean.getMaxNormalValue());
		minValue = searchBean.getMinValue();
		maxValue = searchBean.getMaxValue();
		minNormalValue = searchBean.getMinNormalValue();
		maxNormalValue = searchBean.getMaxNormalValue();
	}

	/**
	 * Bound with tag 1 starts a measurement, and bound with tag 2 does nothing. Unbound opens
	 * DeviceBindActivity with the patient and device type 1.
	 */
	@Event(R.id.tv_circle_tip)
	private void bindService(View view)
	{
		if(bound)
		{
			if(((Integer)actionButton.getTag()).intValue() == 1)
			{
				// Hides the previous reading's time until a new reading sets it again.
				dateView.setVisibility(View.INVISIBLE);
				// Measurement starts only from the granted callback; 1010 is the permission
				// request code.
				requestPermission(new PermissionCallback() {
					@Override
					public void granted() {
						checkBluetoothAndStart();
					}
				},1010);

			}
		} else {
			Intent intent = new Intent(this,DeviceBindActivity.class);
			intent.putExtra("PatientInfo", patientInfo);
			intent.putExtra("deviceTYpe",1);
			CommonUtils.startActivity(this,intent);
			DateUtils2.startTransition(this);
		}
	}

	private void checkBluetoothAndStart()
	{
		// 蓝牙已开启则开始测量，否则请求开启蓝牙
		if( BluetoothUtils.isBluetoothEnabled() )
		{
			startMeasuring();
		} else {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 1 is matched in onActivityResult, which starts measuring only when the
			// user turns Bluetooth on.
			startActivityForResult(enableBtIntent, 1);
		}
	}
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {  //如果结果码是打开蓝牙的结果码，说明做了打开蓝牙动作

				// 初始化设备
				startMeasuring();
			} else {// 用户禁止了BLE功能
				ToastUtils.toast(BloodSugarCheckActivity.this, "蓝牙未开启，请开启蓝牙");
			}
		}
	}

	/**
	 * Shows the loading ring, sets tag 2 so repeat taps are ignored, and arms the 15 s timer
	 * before connecting. A state callback or a reading later sets the tag back.
	 */
	private void startMeasuring()
	{
		circleImage.startAnimation(mAnimation);
		circleImage.setImageResource(R.mipmap.icon_circle_loading);
		actionButton.setText("请开始测量");
		deviceStateView.setText("设备连接中");
		numFlagView.setVisibility(View.GONE);
		actionButton.setTag(Integer.valueOf(2));
		connectPending = true;
		// CountDownTimer.start restarts the full 15 s even if the timer is already running.
		connectTimer.start();
		registerDataListener();
	}

	/**
	 * The listener object is built once, on the first measurement. Later calls reconnect with null
	 * instead of a second listener, and every call ends with BleSdkFacade.onResume.
	 */
	private void registerDataListener()
	{
		if(dataListener == null)
		{
			dataListener = new DeviceDetectionListener() {
				@Override public void onDataDetected(SNDevice snDevice, final DeviceDetectionData data) {
					LogUtil.i("onDataComing: ------snDevice---"+snDevice.toString());
					LogUtil.i("onDataComing: -----data----"+data);
					String showData = snDevice.getDesc()+"收到数据：(" + data.toString()+")";
					// Any reading ends the attempt: the ring stops, the button goes back to tag 1,
					// and the SDK is paused whether or not the value is usable.
					mAnimation.cancel();
					circleImage.setImageResource(R.mipmap.icon_circle_green);
					actionButton.setText("重新测量");
					actionButton.setTag(Integer.valueOf(1));
					BleSdkFacade.onPause();
					// A glucose of 0 is treated as no reading; the result panel, time and chart
					// are left as they were.
					if(data.getSnDataEaka().getGlucose() != 0)
					{
						bottomView.setVisibility(View.VISIBLE);
						glucose = new BigDecimal(data.getSnDataEaka().getGlucose());
						numView.setText(""+data.getSnDataEaka().getGlucose());
						dateView.setText(data.getSnDataEaka().getTestTime());
						dateView.setVisibility(View.VISIBLE);
						numFlagView.setText(""+data.getSnDataEaka().getGlucose());
						numFlagView.setVisibility(View.VISIBLE);
						drawGlucoseChart();
					}
				}
				@Override public void onConnectStateChanged(SNDevice snDevice, BoothDeviceConnectState boothDeviceConnectState) {
					LogUtil.i("onDeviceStateChange: ------snDevice---"+snDevice.toString());
					LogUtil.i("onDeviceStateChange: ------state---"+boothDeviceConnectState.getState());
					// Any state change counts as an answer, so the timeout is cancelled even for
					// the disconnect case.
					connectPending = false;
					connectTimer.cancel();
					switch (boothDeviceConnectState.getState()){
						case 0x00://disconnect
							deviceStateView.setText("连接已断开");
							mAnimation.cancel();
							circleImage.setImageResource(R.mipmap.icon_circle_green);
							actionButton.setText("重新测量");
							actionButton.setTag(Integer.valueOf(1));
							BleSdkFacade.onPause();
							break;
						case 0x01://connecting
							deviceStateView.setText("设备准备中");
							actionButton.setText("请开始测量");
							actionButton.setTag(Integer.valueOf(2));
							break;
						case 0x02://connect success

							deviceStateView.setText("设备已连接");
							actionButton.setText("请滴血");
							actionButton.setTag(Integer.valueOf(2));
							break;
						// Handled exactly like state 0x02.
						case 0x07:
							deviceStateView.setText("设备已连接");
							actionButton.setText("请滴血");
							actionButton.setTag(Integer.valueOf(2));
							break;
					}
				}
			};
			BleSdkFacade.startConnect(devices,dataListener);
		} else {
			BleSdkFacade.startConnect(devices,null);
		}
		BleSdkFacade.onResume();
	}

	/**
	 * FlagColorUtils places the reading flag on the range bar. It must not run before a reading
	 * exists, because glucose would be null.
	 */
	private void drawGlucoseChart()
	{
		FlagColorUtils.drawRangeFlag(this, contentWidth, sugarLayout, numFlagView, minValue.doubleValue(), maxValue.doubleValue(), minNormalValue.doubleValue(), maxNormalValue.doubleValue(), glucose.doubleValue(), true,R.dimen.range_flag_width);
	}

	@ViewInject(R.id.btn_tl)
	private Button saveButton;

	/**
	 * The interval is checked before the reading, so with neither set the user is first asked to
	 * choose an interval.
	 */
	@Event(R.id.btn_tl)
	private void saveData(View view)
	{
		// The time interval and a reading are required. Result and time are taken from whatever
		// the views currently show.
		if(selectedItem == null)
		{
			ToastUtils.toast(this,"请选择时段");
		} else if(glucose == null) {
			ToastUtils.toast(this,"请先测量");
		} else {
			submitMeasurement();
		}
	}


	/**
	 * Posts the shown result and time plus patient and doctor fields, with measureType "2" and the
	 * selected interval's dic_id.
	 */
	private void submitMeasurement()
	{
		RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveMeasureUrl,new RallefenParamsBuilder(this));
		params.addStr("docId", HmApplication.getUserInfo().getDocId());
		params.addStr("measurBean.tiId", selectedItem.dic_id);
		params.addStr("measurBean.resultNum", numView.getText().toString());
		params.addStr("measurBean.addr", patientInfo.getAddr());
		params.addStr("measurBean.age", patientInfo.getAgeNum());
		params.addStr("measurBean.ageUnit", patientInfo.getAgeUnit());
		params.addStr("measurBean.city", patientInfo.getCity());
		params.addStr("measurBean.county", patientInfo.getCounty());
		params.addStr("measurBean.dlOrgName", HmApplication.getUserInfo().getOrgName());
		params.addStr("measurBean.docName", HmApplication.getUserInfo().getDocName());
		params.addStr("measurBean.famRela",patientInfo.getFamRela());
		// The device's test time gets seconds appended; for example 10:30 becomes 10:30:00.
		params.addStr("measurBean.measureTime",dateView.getText().toString() + ":00");
		params.addStr("measurBean.measureType", "2");
		params.addStr("measurBean.memberName", patientInfo.getMemberName());
		params.addStr("measurBean.mid", patientInfo.getMid());
		params.addStr("measurBean.orgId", ""+HmApplication.getUserInfo().getOrgId());
		params.addStr("measurBean.pid", patientInfo.getPid());
		params.addStr("measurBean.province", patientInfo.getProvince());
		params.addStr("measurBean.realName", patientInfo.getRelaName());
		params.addStr("measurBean.sex", patientInfo.getSex());
		params.addStr("measurBean.sexId",patientInfo.getSexId()+"");
		params.addStr("measurBean.street", patientInfo.getStreet());
		params.addStr("measurBean.telNo", patientInfo.getTelNo());
		RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
			@Override public void onStart() {
				showLoadingIfHidden();
			}

			@Override public void onSuccessed(ReturnBase returnBase) {
				if(returnBase.status)
				{
					Intent intent = new Intent(BloodSugarCheckActivity.this,CheckBloodSugarActivity.class);
					// CLEAR_TOP goes back to an existing CheckBloodSugarActivity in the stack, if
					// there is one, and removes the screens above it, this one included.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("patName",patientInfo.getMemberName());
					intent.putExtra("pid",patientInfo.getPid());
					CommonUtils.startActivity(BloodSugarCheckActivity.this,intent);
					DateUtils2.startTransition(BloodSugarCheckActivity.this);
				} else {
					ToastUtils.toast(BloodSugarCheckActivity.this,returnBase.getErrMsg());
				}
			}

			@Override public void finished() {
				dismissLoading();
			}
		});
	}

	@Event(R.id.layout_back)
	private void onClickBack(View view)
	{
		finish();
		DateUtils2.finishTransition(this);
	}

	@Override public void onBackPressed() {
		finish();
		DateUtils2.finishTransition(this);
	}
	/**
	 * Pausing stops the SDK and the timeout. connectPending is left set, so onResume restarts the
	 * timer.
	 */
	@Override protected void onPause() {
		super.onPause();
		BleSdkFacade.onPause();
		connectTimer.cancel();
	}
	@Override protected void onResume() {
		super.onResume();
		if(connectPending)
		{
			// Restarts the full 15 s wait, not the time that was left when the screen was paused.
			connectTimer.start();
		}
	}
	@Override protected void onDestroy() {
		super.onDestroy();
		mAnimation.cancel();
		connectTimer.cancel();
	}

	/**
	 * Every exit path, auth failure included, calls finish, so disconnecting here releases the
	 * device whichever way the screen closes.
	 */
	@Override
	public void finish() {
		super.finish();
		BleSdkFacade.disconnectDevices(devices);
		devices.clear();
	}

	/**
	 * Times out a connection attempt: if no state callback cancels it in time, onFinish resets the
	 * screen to a retryable state with tag 1.
	 */
	class ConnectTimer extends CountDownTimer
	{

		public ConnectTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override public void onFinish() {
			connectPending = false;
			deviceStateView.setText("设备连接失败");
			actionButton.setText("请开始测量");
			actionButton.setTag(Integer.valueOf(1));
			mAnimation.cancel();
			circleImage.setImageResource(R.mipmap.icon_circle_green);
			BleSdkFacade.onPause();
		}

		@Override public void onTick(long millisUntilFinished) {

		}
	}
}
