/*
 * Runs a pulse-oximeter measurement for the patient passed in the intent and saves the result to
 * the server. On create it loads the doctor's threshold ranges and bound device list, then a tap
 * on the circle scans for the device and starts a 10-second connection timeout. Broadcasts from
 * BloodDeviceManager drive connection state, and once notifications succeed a SpoDriver is built
 * over the shared bluetoothGatt. Readings come back through BloodSpoCallback, pass through the
 * handler to the views, and saving posts the displayed values. The circle tip's tag holds the
 * session state: 1 means a new measurement may start, 2 means one is in progress.
 */
package com.rallefen.hmdoctor.healthcheck.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oximeter.data.bean.WaveData;
import com.oximeter.driver.SpoDataCallback;
import com.oximeter.driver.SpoDriver;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.healthcheck.bean.BloodDevicesBean;
import com.rallefen.hmdoctor.healthcheck.bean.BloodParamBean;
import com.rallefen.hmdoctor.healthcheck.bean.PatientInfoBean;
import com.rallefen.hmdoctor.healthcheck.util.BloodDeviceManager;
import com.rallefen.hmdoctor.healthcheck.util.BloodGattReader;
import com.rallefen.hmdoctor.healthcheck.util.BloodGattWriter;
import com.rallefen.hmdoctor.healthcheck.util.FlagColorUtils;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 血氧测量
 */
@ContentView(R.layout.activity_bloodspocheck)
public class BloodSpoCheckActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;

    @ViewInject(R.id.img_circle)
    private ImageView circleImage;

    @ViewInject(R.id.tv_circle_tip)
    private TextView circleTipText;

    @ViewInject(R.id.btn_tl)
    private Button saveButton;

    @ViewInject(R.id.view_bottom)
    private View bottomView;

    @ViewInject(R.id.layout_spoflag)
    private LinearLayout spoFlagLayout;

    @ViewInject(R.id.layout_rateflag)
    private LinearLayout rateFlagLayout;

    @ViewInject(R.id.tv_date)
    private TextView dateText;

    @ViewInject(R.id.tv_devicename)
    private TextView deviceNameText;

    @ViewInject(R.id.tv_ptname)
    private TextView patientNameText;

    @ViewInject(R.id.tv_bindstate)
    private TextView bindStateText;

    @ViewInject(R.id.tv_devicestate)
    private TextView deviceStateText;

    @ViewInject(R.id.tv_spoflag)
    private TextView spoFlagText;
    @ViewInject(R.id.tv_rateflag)
    private TextView rateFlagText;

    @ViewInject(R.id.tv_ptspo)
    private TextView spoText;
    @ViewInject(R.id.tv_ptrate)
    private TextView rateText;

    @ViewInject(R.id.tv_oxlow)
    private TextView oxLowText;
    @ViewInject(R.id.tv_oxhigh)
    private TextView oxHighText;

    @ViewInject(R.id.tv_ratelow)
    private TextView rateLowText;
    @ViewInject(R.id.tv_ratemid)
    private TextView rateMidText;

    @ViewInject(R.id.tv_ratehigh)
    private TextView rateHighText;

    /**
     * Set only by the bound-device query; it stays false until that query returns a non-empty
     * list, and decides whether a circle tap measures or opens device binding.
     */
    private boolean bound;

    private SimpleDateFormat dateFormat;
    private BloodDeviceManager bloodDeviceManager;
    private PatientInfoBean patientInfo;
    private Animation mAnimation;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Item spacing in pixels, used only to derive chartWidth.
     */
    private int chartPadding;

    /**
     * Pixel width passed to FlagColorUtils when placing the reading flags on the range bars.
     */
    private int chartWidth;
    /**
     * Created once in onCreate and reused for every measurement attempt; it is cancelled on
     * connect, on a missing adapter and in onDestroy.
     */
    private CheckCountDownTimer countDownTimer;

    /**
     * Non-null only between a successful notification broadcast and a disconnect; onPause and the
     * disconnect handler stop it.
     */
    private SpoDriver bloodSpoDriver;

    /**
     * MAC of the first bound device, handed to BloodDeviceManager when it is first created.
     */
    private String deviceMac;

    /**
     * Stays null if the threshold query fails or returns no bean, in which case readings are shown
     * without flag placement.
     */
    private BloodParamBean.HtParamBean htParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("血氧测量");
        ButtonStyleUtils.setThemeButton(this, saveButton, "保存");

        patientInfo = (PatientInfoBean) getIntent().getSerializableExtra("PatientInfo");

        mAnimation = AnimationUtils.loadAnimation(this, R.anim.blood_device_loading);
        LinearInterpolator interpolator = new LinearInterpolator();
        mAnimation.setInterpolator(interpolator);

        circleImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        bottomView.setVisibility(View.GONE);
        dateText.setVisibility(View.INVISIBLE);

        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Registered before any scan can start so no connection broadcast is missed; onDestroy
        // unregisters it.
        registerReceiver(gattReceiver, BloodDeviceManager.getIntentFilter());

        // The PatientInfo extra must be present, since its name is read here without a null check
        // and its fields are read again on save.
        patientNameText.setText("患者：" + patientInfo.getMemberName());

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        chartPadding = getResources().getDimensionPixelSize(R.dimen.item_spacing);
        // Width of the real display minus four spacings, e.g. 1080 px with 30 px spacing gives
        // 1080 - 120 = 960 px.
        chartWidth = displayMetrics.widthPixels - (chartPadding * 4);

        // Fires onFinish after 10 000 ms with 1 000 ms ticks unless a GATT connection cancels it
        // first.
        countDownTimer = new CheckCountDownTimer(10 * 1000, 1000);

        // Both requests run in parallel; each shows the loading view only if hidden and dismisses
        // it when finished.
        loadHtParams();
        loadDevices();
    }

    /**
     * Fetches the doctor's reference ranges and fills the legend labels under the two charts.
     */
    private void loadHtParams() {
        RallefenParams getPrams = new RallefenParams(ApiUrls.Endpoints.queryHtParamsUrl, new RallefenParamsBuilder(this));
        getPrams.addStr("docId", HmApplication.getUserInfo().getDocId());

        RequestUtils.sendPost(this, getPrams, new MRequestListener<BloodParamBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(BloodParamBean result) {
                if (result.status) {
                    if (result.getHtParamBean() != null) {
                        htParam = result.getHtParamBean();

                        // With an oxygen low of 95 and high of 100 the labels read "<95%" and
                        // "95%~100%"; pulse labels add a third ">" band above the high value.
                        oxLowText.setText("<" + htParam.getOxZcLowest() + "%");
                        oxHighText.setText(htParam.getOxZcLowest() + "%~" + htParam.getOxZcHighest() + "%");

                        rateLowText.setText("<" + htParam.getHrZcLowest());
                        rateMidText.setText(htParam.getHrZcLowest() + "~" + htParam.getHrZcHighest());
                        rateHighText.setText(">" + htParam.getHrZcHighest());
                    }
                } else {
                    ToastUtils.toast(BloodSpoCheckActivity.this, result.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });

    }


    /**
     * Queries the doctor's bound devices and sets bound, the tip text and deviceMac from the
     * result.
     */
    private void loadDevices() {
        RallefenParams getPrams = new RallefenParams(ApiUrls.Endpoints.queryBindDeviceListUrl, new RallefenParamsBuilder(this));
        getPrams.addStr("docId", HmApplication.getUserInfo().getDocId());
        getPrams.addStr("htType", "3");
        getPrams.addStr("phoneType", "2");
        RequestUtils.sendPost(this, getPrams, new MRequestListener<BloodDevicesBean>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(BloodDevicesBean devicesBean) {
                if (devicesBean.status) {
                    if (devicesBean.getDevices() != null && !devicesBean.getDevices().isEmpty()) {
                        bound = true;
                        circleTipText.setText("请开始测量");
                        // Marks the session as ready so the next circle tap starts a measurement.
                        circleTipText.setTag(1);
                        bindStateText.setText("已绑定");
                        // Only the first device in the list is used when several are bound.
                        deviceMac = devicesBean.getDevices().get(0).getMac();
                    } else {
                        bound = false;
                        circleTipText.setText("去绑定");
                        bindStateText.setText("未绑定");
                        // The tag is left unset here; bindService does not read it while bound is
                        // false.
                        deviceNameText.setText("无");
                    }
                } else {
                    ToastUtils.toast(BloodSpoCheckActivity.this, devicesBean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Gets the adapter on each attempt; with none it reports the problem, stops the timeout and
     * resets the circle through message 6.
     */
    private void startScan() {
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            ToastUtils.toast(this, "蓝牙未开启");
            countDownTimer.cancel();
            handler.sendEmptyMessage(6);
        } else {
            // Enables Bluetooth before scanning; the manager is built once and reused, so it keeps
            // the MAC it was created with.
            bluetoothAdapter.enable();
            if (bloodDeviceManager == null) {
                bloodDeviceManager = new BloodDeviceManager(this, bluetoothAdapter, deviceMac);
            }
            bloodDeviceManager.scanDevice(true);
        }
    }

    @Event(R.id.img_circle)
    private void bindService(View view) {
        if (bound) {
            if ((Integer) circleTipText.getTag() == 1) {
                // Hides the previous result and flags so a stale reading is not shown or saved
                // during the new attempt.
                bottomView.setVisibility(View.GONE);
                dateText.setVisibility(View.INVISIBLE);
                spoFlagText.setVisibility(View.GONE);
                rateFlagText.setVisibility(View.GONE);
                requestPermission(new PermissionCallback() {
                    @Override
                    public void granted() {
                        circleImage.startAnimation(mAnimation);
                        circleImage.setImageResource(R.mipmap.icon_circle_loading);
                        // The tag becomes 2 before the timer and scan start, so repeated taps
                        // cannot launch a second scan.
                        circleTipText.setTag(2);
                        countDownTimer.start();
                        startScan();
                    }
                }, 1010);
            }
        } else {
            // Passes the patient and a device type of 3 to the binding screen.
            Intent intent = new Intent(this, DeviceBindActivity.class);
            intent.putExtra("PatientInfo", patientInfo);
            intent.putExtra("deviceTYpe", 3);
            CommonUtils.startActivity(this, intent);
            DateUtils2.playBackTransition(this);
        }
    }

    /**
     * Runs after the notification-success broadcast, so the static bluetoothGatt is expected to be
     * connected; if it is null nothing happens and the timeout or a disconnect resets the screen.
     */
    private void connectDevice() {
        if (BloodDeviceManager.bluetoothGatt != null) {
            BloodGattReader bloodGattReader = new BloodGattReader(BloodDeviceManager.bluetoothGatt);
            BloodGattWriter bloodGattWriter = new BloodGattWriter(BloodDeviceManager.bluetoothGatt);
            // Reader and writer wrap the same GATT; the callback routes readings to the handler,
            // and measurement is enabled only after start.
            bloodSpoDriver = new SpoDriver(bloodGattReader, bloodGattWriter, new BloodSpoCallback());
            bloodSpoDriver.start();
            bloodSpoDriver.setMeasureEnabled(true);
        }
    }

    @Event(R.id.img_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bloodDeviceManager != null) {
            bloodDeviceManager.scanDevice(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bloodSpoDriver != null) {
            bloodSpoDriver.stop();
        }
        if (bloodDeviceManager != null) {
            bloodDeviceManager.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAnimation.cancel();
        if (gattReceiver != null) {
            unregisterReceiver(gattReceiver);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Event(R.id.btn_tl)
    private void saveData(View view) {//保存
        saveMeasurement();
    }

    /**
     * Posts the shown reading, the displayed measurement time and the patient and doctor details,
     * then opens the oxygen record screen on success.
     */
    private void saveMeasurement() {
        // Rejects saving while no result panel is shown or the last reading was zero, which the
        // handler displays as "--".
        if (bottomView.getVisibility() != View.VISIBLE || "--".equals(spoText.getText().toString())) {
            ToastUtils.toast(this, "暂无有效测量数据");
            return;
        }
        RallefenParams post = new RallefenParams(ApiUrls.Endpoints.saveBloodOxygenUrl, new RallefenParamsBuilder(this));
        post.addStr("docId", HmApplication.getUserInfo().getDocId());
        // Sends the values as displayed, once a valid reading has been shown.
        post.addStr("measurBean.boValue", spoText.getText().toString());
        post.addStr("measurBean.pulserateValue", rateText.getText().toString());
        post.addStr("measurBean.addr", patientInfo.getAddr());
        post.addStr("measurBean.age", patientInfo.getAgeNum());
        post.addStr("measurBean.ageUnit", patientInfo.getAgeUnit());
        post.addStr("measurBean.city", patientInfo.getCity());
        post.addStr("measurBean.county", patientInfo.getCounty());
        post.addStr("measurBean.dlOrgName", HmApplication.getUserInfo().getOrgName());
        post.addStr("measurBean.docName", HmApplication.getUserInfo().getDocName());
        post.addStr("measurBean.famRela", patientInfo.getFamRela());
        // The displayed time has minute precision, so ":00" adds the seconds field.
        post.addStr("measurBean.measureTime", dateText.getText().toString() + ":00");
        post.addStr("measurBean.measureType", "2");
        post.addStr("measurBean.memberName", patientInfo.getMemberName());
        post.addStr("measurBean.mid", patientInfo.getMid());
        post.addStr("measurBean.orgId", HmApplication.getUserInfo().getOrgId() + "");
        post.addStr("measurBean.pid", patientInfo.getPid());
        post.addStr("measurBean.province", patientInfo.getProvince());
        post.addStr("measurBean.realName", patientInfo.getRelaName());
        post.addStr("measurBean.sex", patientInfo.getSex());
        post.addStr("measurBean.sexId", patientInfo.getSexId() + "");
        post.addStr("measurBean.street", patientInfo.getStreet());
        post.addStr("measurBean.telNo", patientInfo.getTelNo());

        RequestUtils.sendPost(this, post, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase result) {
                if (result.status) {
                    Intent intent = new Intent(BloodSpoCheckActivity.this, CheckBloodOxygenActivity.class);
                    // CLEAR_TOP brings an existing record screen forward and removes the screens
                    // above it instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("patName", patientInfo.getMemberName());
                    intent.putExtra("pid", patientInfo.getPid());
                    CommonUtils.startActivity(BloodSpoCheckActivity.this, intent);
                    DateUtils2.playBackTransition(BloodSpoCheckActivity.this);
                } else {
                    ToastUtils.toast(BloodSpoCheckActivity.this, result.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });

    }

    /**
     * Measurement timeout: onTick does nothing, and onFinish leaves the screen with a timeout
     * toast if no connection arrived in time.
     */
    class CheckCountDownTimer extends CountDownTimer {

        public CheckCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            ToastUtils.toast(BloodSpoCheckActivity.this, "连接超时");
            BloodSpoCheckActivity.this.finish();
            DateUtils2.playForwardTransition(BloodSpoCheckActivity.this);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }


    /**
     * Maps BloodDeviceManager's broadcast actions onto the screen state; a connection is only
     * usable after the notification-success action.
     */
    public final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                // The connection arrived in time, so the timeout is cancelled and the tag stays 2
                // while measuring.
                deviceStateText.setText("设备已连接");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                circleTipText.setText("测量中");
                circleTipText.setTag(2);
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Closes the manager's GATT, stops and discards the driver and sets the tag back
                // to 1 so a new tap can measure again.
                if (bloodDeviceManager != null) {
                    bloodDeviceManager.close(context);
                }
                deviceStateText.setText("连接已断开");
                if (bloodSpoDriver != null) {
                    bloodSpoDriver.stop();
                }
                bloodSpoDriver = null;
                mAnimation.cancel();
                circleImage.setImageResource(R.mipmap.icon_circle_green);
                circleTipText.setText("重新测量");
                circleTipText.setTag(1);
            } else if ("com.example.bluetooth.le.notification.success".equals(action)) {
                connectDevice();
            } else if ("search_timeout".equals(action)) {
                // Scan found nothing: the circle returns to the ready state without leaving the
                // screen.
                deviceStateText.setText("设备连接失败");
                mAnimation.cancel();
                circleTipText.setText("请开始测量");
                circleTipText.setTag(1);
                circleImage.setImageResource(R.mipmap.icon_circle_green);
            } else if ("start_scan".equals(action)) {
                deviceStateText.setText("设备准备中");
                // Keeps the tag at 2 while scanning so taps are ignored.
                circleTipText.setTag(2);
            }
        }
    };

    /**
     * Created on the main thread, so readings and status posted from the driver callback update
     * the views there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A false status is treated like a failed attempt and resets the circle
                    // through message 6.
                    boolean status = msg.getData().getBoolean("nStatus");
                    if (!status) {
                        handler.sendEmptyMessage(6);
                    } else {
                        int nSpO2 = msg.getData().getInt("nSpO2");
                        int nPR = msg.getData().getInt("nPR");
                        // A zero in either value counts as no reading: both show "--" and the
                        // panel, time and flags keep their previous state.
                        if (nSpO2 == 0 || nPR == 0) {
                            spoText.setText("--");
                            rateText.setText("--");
                            return;
                        }
                        spoText.setText(nSpO2 + "");
                        rateText.setText(nPR + "");

                        spoFlagText.setText(nSpO2 + "");
                        rateFlagText.setText(nPR + "");
                        spoFlagText.setVisibility(View.VISIBLE);
                        rateFlagText.setVisibility(View.VISIBLE);

                        // Shows the result panel and stamps the current time in the format used
                        // later as the saved measurement time.
                        bottomView.setVisibility(View.VISIBLE);
                        Date date = new Date(System.currentTimeMillis());
                        String dateTime = dateFormat.format(date);
                        dateText.setText(dateTime);
                        dateText.setVisibility(View.VISIBLE);

                        // Oxygen uses a single normal lower bound, while pulse uses a normal
                        // low-to-high band with its own flag width.
                        if (htParam != null) {
                            FlagColorUtils.placeFlag(BloodSpoCheckActivity.this, chartWidth, spoFlagLayout, spoFlagText, htParam.getOxLowest(), htParam.getOxHighest(), htParam.getOxZcLowest(), nSpO2);
                            FlagColorUtils.placeRangeFlag(BloodSpoCheckActivity.this, chartWidth, rateFlagLayout, rateFlagText, htParam.getHrLowest(), htParam.getHrHighest(), htParam.getHrZcLowest(), htParam.getHrZcHighest(), nPR, true, R.dimen.rate_flag_width);
                        }

                    }
                    break;
                // Shows device info and connection-lost text from the callback in the state line
                // and a toast.
                case 5:
                    deviceStateText.setText((String) msg.obj);
                    ToastUtils.toast(BloodSpoCheckActivity.this, "===" + (String) msg.obj);
                    break;
                // Resets the circle to the ready state (tag 1) and stops the loading animation.
                case 6:
                    circleTipText.setText("重新测量");
                    circleTipText.setTag(1);
                    mAnimation.cancel();
                    circleImage.setImageResource(R.mipmap.icon_circle_green);
                    break;
            }
        }
    };

    /**
     * Receives driver output and forwards it to the handler; wave data is ignored.
     */
    class BloodSpoCallback implements SpoDataCallback {

        @Override
        public void onSpoParams(int nSpO2, int nPR, float fPI, boolean nStatus, int nMode, float nPower) {
            // Packs the reading into a Bundle under the keys that case 1 of the handler reads
            // back.
            Message msg = handler.obtainMessage(1);
            Bundle bundle = new Bundle();
            bundle.putInt("nSpO2", nSpO2);
            bundle.putInt("nPR", nPR);
            bundle.putFloat("fPI", fPI);
            bundle.putFloat("nPower", nPower);
            bundle.putBoolean("nStatus", nStatus);
            bundle.putInt("nMode", nMode);
            bundle.putFloat("nPower", nPower);
            msg.setData(bundle);
            handler.sendMessage(msg);
            LogUtil.i("===数据--" + nSpO2 + " " + nPR + " " + nStatus);
        }

        @Override
        public void onWaveData(List<WaveData> list) {

        }

        @Override
        public void onDeviceInfo(int event_type, int sub_event_type, int param1, int param2) {
            // Only event_type is shown; the sub-event and both parameters are dropped.
            handler.obtainMessage(5, "device info,获取到设备信息:" + event_type).sendToTarget();
        }

        @Override
        public void onConnectLost() {
            handler.obtainMessage(5, "connect lost,连接丢失").sendToTarget();
        }
    }
}
