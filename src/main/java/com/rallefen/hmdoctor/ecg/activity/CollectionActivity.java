/*
 * Runs an ECG collection session for a patient passed in as a SelectPhoneBean. Pressing start asks
 * for permissions and starts a Bluetooth scan, and BluetoothStateReceiver reacts to the scan
 * broadcasts. When the scan ends with a matching device, the code creates or reuses the server ECG
 * record, fetches usable device serial numbers and opens the library's EcgCollectingActivity.
 * Three flags decide whether the receivers act: discovering for the scan receiver, and
 * waitingUpload and uploadFinished for the upload receiver. The first upload broadcast that
 * carries an ecgId marks the session done and reports it to the server. When the collecting screen
 * returns, this activity finishes, with RESULT_OK only if that upload arrived.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.symetia.ecg.axd.lib.collect.bean.EcgUserInfo;
import com.symetia.ecg.axd.lib.collect.userInterface.EcgCollectingActivity;
import com.symetia.ecg.axd.lib.upload.bean.UploadEcgResponse;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.activity.WebBrowserActivity;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.BlueToothUtil;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.bean.SelectPhoneBean;
import com.rallefen.hmdoctor.ecg.bean.CollectEcgBean;
import com.rallefen.hmdoctor.ecg.bean.DeviceListBean;
import com.rallefen.hmdoctor.ecg.bean.EcgHintBean;
import com.rallefen.hmdoctor.ecg.dialog.BluetoothDialog;
import com.rallefen.hmdoctor.ecg.dialog.UnConnectDialog;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.DeviceUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_collection)
public class CollectionActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.iv_top_collection)
    private ImageView topImage;
    @ViewInject(R.id.tv_hint_collection)
    private TextView hintText;
    @ViewInject(R.id.btn_tl)
    private Button startButton;

    /**
     * Registered in onCreate and unregistered in onDestroy; it does nothing while discovering is
     * false.
     */
    private BluetoothStateReceiver bluetoothReceiver;
    private SelectPhoneBean phoneBean;
    /**
     * Serial numbers from loadDeviceList, passed to the collecting screen as "device_sn_list";
     * cleared before each refill so repeated lookups don't duplicate entries.
     */
    private ArrayList<String> deviceSnList = new ArrayList<>();

    /**
     * Built once by initUserInfo and sent to the collecting screen. Its appEcgId is later sent
     * back as the record id in submitEcgInfo.
     */
    private EcgUserInfo userInfo;
    private ArrayList<UploadEcgResponse> uploadResults;

    private BluetoothDialog bluetoothDialog;
    private BlueToothUtil blueToothUtil;
    private ArrayList<String> foundAddresses;
    /**
     * Set just before a scan starts and cleared when the scan finishes, so broadcasts outside a
     * scan started here are ignored.
     */
    private boolean discovering = false;
    /**
     * Set only when an upload result with an ecgId arrives; onActivityResult uses it to choose
     * between RESULT_OK and the default cancelled result.
     */
    private boolean uploadFinished = false;
    /**
     * Gate for uploadResultReceiver: true from launching the collecting screen until the first
     * usable upload result, and cleared again in onDestroy.
     */
    private boolean waitingUpload = false;
    private UploadEcgResponse uploadResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("采集对象");
        //修改图标宽高为指定比例
        int width = DeviceUtils.getScreenWidth(this);
        // Keeps the top image at a fixed 1129:968 width-to-height ratio using integer math. For
        // example, a 1080 px wide screen gives 1080 * 968 / 1129 = 925 px of height, with the
        // remainder dropped.
        int height = width * 968 / 1129;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        topImage.setLayoutParams(lp);

        // The patient comes in under the "userInfo" key. prepareEcgRecord reads it without a null
        // check, so the caller must supply it.
        phoneBean = (SelectPhoneBean) getIntent().getSerializableExtra("userInfo");

        bluetoothReceiver = new BluetoothStateReceiver();
        registerReceiver(bluetoothReceiver, BlueToothUtil.getInstance(this).createIntentFilter());

        foundAddresses = new ArrayList<>();
        ButtonStyleUtils.setThemeButton(this, startButton, "开始采集");

        // Registered before anything can launch the collecting screen, so the upload broadcast
        // cannot arrive before there is a receiver.
        registerUploadReceiver();
        loadEcgHint();
    }

    private BroadcastReceiver uploadResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing waitingUpload below means only the first result with a non-empty ecgId
            // triggers submitEcgInfo; later broadcasts are ignored.
            if (waitingUpload) {
                String action = intent.getAction();
                if ("com.ecg.collect_upload.result".equalsIgnoreCase(action)) {
                    uploadResults = intent.getParcelableArrayListExtra("ecg_upload_finish_notice");
                    uploadResponse = intent.getParcelableExtra("ecg_upload_one_finish_notice");
                    if (uploadResponse != null
                            && !TextUtils.isEmpty(uploadResponse.getEcgId())) {
                        //只要提交成功，就认为该心电记录已完成
                        LogUtil.i("ecgId:" + uploadResponse.getEcgId() + ",phySign:" + uploadResponse.getPhysSign() + ",pacemakerind:" + uploadResponse.getPacemakerind());
                        waitingUpload = false;
                        uploadFinished = true;
                        // Ties the library's ecgId to the server record id stored in userInfo. The
                        // library's physSign value is sent as phycondOther.
                        submitEcgInfo(uploadResponse.getEcgId(), userInfo.getAppEcgId(), uploadResponse.getPacemakerind(), uploadResponse.getPhysSign());
                    }
                }
            }
        }
    };

    private void registerUploadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ecg.collect_upload.result");
        // The RECEIVER_NOT_EXPORTED flag exists from API 33. It limits delivery to broadcasts sent
        // from this app, which is where the collecting library posts from, so older versions use
        // the plain overload.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(uploadResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(uploadResultReceiver, intentFilter);
        }
    }

    private void startEcgCollecting() {
        // Set before launching so the upload broadcast, which may arrive while the collecting
        // screen is still open, is accepted.
        waitingUpload = true;
        Intent intent = new Intent(this, EcgCollectingActivity.class);//进入采集状态
        // 传递用户信息
        intent.putExtra("ecg_user_info", userInfo);
        //传递设备序列号列表
        intent.putStringArrayListExtra("device_sn_list", deviceSnList);
        //传递采集模式
        intent.putExtra("ecgMode", "0");
        //传递最多采集分段数量
        intent.putExtra("max_upload_num", "1");
        // Request code 1001 is the one onActivityResult matches to finish this screen when
        // collection returns.
        startActivityForResult(intent, 1001);
    }

    /**
     * Only the first call fills userInfo; later calls keep the first values, including the first
     * appEcgId. Setter exceptions are swallowed, so a field that fails to set stays empty.
     */
    public void initUserInfo(String name, String sex, String phoneNumber, String userId, String birthday, String appEcgId) {
        if (userInfo == null) {
            userInfo = new EcgUserInfo();
            try {
                userInfo.setName(name);
                userInfo.setSex(sex);
                userInfo.setPhoneNumber(phoneNumber);
                userInfo.setUserId(userId);
                userInfo.setBirthday(birthday);
                //将云平台的心电记录ID传入
                userInfo.setAppEcgId(appEcgId);
            } catch (Exception e) {

            }
            String str = "userId:" + userInfo.getUserId() + ", birthday:" + userInfo.getBirthday() + ", phoneNumber:" + userInfo.getPhoneNumber();
        }
    }

    @Event(R.id.btn_tl)
    private void discovery(View v) {
        // Discovery starts only after the base class reports the permissions granted; if they are
        // denied, nothing happens.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                startBluetoothDiscovery();
            }
        }, 1010);
    }

    /**
     * With Bluetooth off, this asks the user to enable it under request code 1. onActivityResult
     * does not handle that code, so the user has to press start again afterwards.
     */
    private void startBluetoothDiscovery() {
        blueToothUtil = BlueToothUtil.getInstance(this);
        if (blueToothUtil != null) {
            if (BlueToothUtil.getInstance(this).isBluetoothEnabled()) {
                // Must be set before restartDiscovery so the started broadcast that follows is not
                // ignored by the receiver.
                discovering = true;
                BlueToothUtil.getInstance(this).restartDiscovery();
            } else {
                //让用户确认打开蓝牙
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, 1);
            }
        }
    }

    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (discovering) {
                if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                    LogUtil.i("ACTION_DISCOVERY_STARTED");
                    // Each new scan starts from an empty address list, so results from an earlier
                    // attempt cannot trigger prepareEcgRecord.
                    foundAddresses.clear();
                    showBluetoothDialog();
                } else if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
                    //发现设备，获取蓝牙信息
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    LogUtil.i("ACTION_FOUND:address:" + device.getAddress() + ",name:" + device.getName() + ",bondState:" + device.getBondState() + "," + device.getType());
                    //只连接00打头的设备
                    if (device.getAddress().startsWith("00")) {
                        //找到一个设备，添加进列表
                        foundAddresses.add(device.getAddress());
                        // Stops the scan at the first address that matches, so at most a few
                        // matches are collected before the finished broadcast.
                        blueToothUtil.cancelDiscovery();
                    }
                } else if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    LogUtil.i("ACTION_DISCOVERY_FINISHED");
                    //结束搜索
                    discovering = false;
                    //隐藏提示框
                    dismissBluetoothDialog();

                    // Any match moves on to record setup. With none, a non-cancelable dialog
                    // offers retry, help or leaving, and retry runs the whole scan again.
                    if (foundAddresses.size() > 0) {
                        //找到设备，准备心电记录
                        prepareEcgRecord();
                    } else {
                        //未查找到设备，弹框提示
                        UnConnectDialog unConnectDialog = new UnConnectDialog(CollectionActivity.this) {
                            @Override
                            public void onTryAgainClick() {
                                this.dismiss();
                                startBluetoothDiscovery();
                            }

                            @Override
                            public void onHelpClick() {
                                Intent intent = new Intent(CollectionActivity.this, HelpActivity.class);
                                intent.putExtra("extra.title", "帮助");
                                intent.putExtra("extra.url", ApiUrls.Endpoints.queryNoDeviceFtlUrl + "?typeId=4&docId=" + HmApplication.getUserInfo().getDocId() + "&version=14");
                                CommonUtils.startActivity(CollectionActivity.this, intent);
                                DateUtils2.playBackTransition(CollectionActivity.this);
                            }

                            @Override
                            public void onDisconnectClick() {
                                this.dismiss();
                                finish();
                                DateUtils2.playForwardTransition(CollectionActivity.this);
                            }
                        };
                        unConnectDialog.setCancelable(false);
                        unConnectDialog.show();
                    }
                }
            }
        }
    }

    @Event(R.id.btn_problem_collection)
    private void problem(View v) {
        //直接进入常见问题
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra("extra.title", "常见问题");
        intent.putExtra("extra.url", ApiUrls.Endpoints.queryFAQFtlUrl + "?typeId=4&docId=" + HmApplication.getUserInfo().getDocId() + "&version=14");
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("onActivityResult：requestCode" + requestCode + ",resultCode:" + resultCode + ",data:" + data);
        // Checked for every request code, before the 1001 branch, so this toast can appear along
        // with finishing from the collecting screen.
        if (resultCode == 11201) {
            ToastUtils.toast(this, "没有找到您可用的设备，请核查");
        }
        if (requestCode == 1001) {//采集界面返回
            // Without a usable upload broadcast, the caller receives the default cancelled result.
            if (uploadFinished) {
                setResult(RESULT_OK);
            }
            finish();
            DateUtils2.playForwardTransition(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared first so an upload broadcast delivered during teardown starts no server request.
        waitingUpload = false;
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, hence the try.
            unregisterReceiver(bluetoothReceiver);
            unregisterReceiver(uploadResultReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(R.id.btn_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    public void showBluetoothDialog() {
        // Created lazily and reused across scans; being non-cancelable, it closes only through
        // dismissBluetoothDialog when the scan finishes.
        if (bluetoothDialog == null) {
            bluetoothDialog = new BluetoothDialog(this) {

            };
            bluetoothDialog.setCancelable(false);
        }
        bluetoothDialog.show();
    }

    public void dismissBluetoothDialog() {
        if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
            bluetoothDialog.dismiss();
        }
    }

    private void prepareEcgRecord() {
        // With no existing record id, the server creates one and returns it. Otherwise the
        // patient's own ecgRecId is reused. Both paths then call initUserInfo and loadDeviceList.
        if (TextUtils.isEmpty(phoneBean.getEcgRecId())) {
            RallefenParams params = new RallefenParams(ApiUrls.Endpoints.startCollectECGUrl,
                    new RallefenParamsBuilder(this));
            params.addStr("docId", HmApplication.getUserInfo().getDocId());
            params.addStr("ecgInfo.ecgMode", "0");
            params.addStr("ecgInfo.mid", phoneBean.getMid());
            params.addStr("ecgInfo.pid", phoneBean.getPid());
            params.addStr("ecgInfo.emTelNo", phoneBean.getEmTelNo());
            params.addStr("ecgInfo.emerContact", phoneBean.getEmerContact());

            RequestUtils.sendPost(this, params, new MRequestListener<CollectEcgBean>(this) {
                @Override
                public void onStart() {
                    showLoadingIfHidden();
                }

                @Override
                public void onSuccessed(CollectEcgBean bean) {
                    if (bean.status) {
                        initUserInfo(phoneBean.getMemberName(), phoneBean.getSexId(), phoneBean.getTelNo(),
                                phoneBean.getPid(), phoneBean.getBirthDate(), bean.getEcgRecId());
                        loadDeviceList();
                    } else {
                        ToastUtils.toast(CollectionActivity.this, bean.getErrMsg());
                    }
                }

                @Override
                public void finished() {
                    dismissLoading();
                }
            });
        } else {
            initUserInfo(phoneBean.getMemberName(), phoneBean.getSexId(), phoneBean.getTelNo(),
                    phoneBean.getPid(), phoneBean.getBirthDate(), phoneBean.getEcgRecId());
            loadDeviceList();
        }
    }

    /**
     * The response is not inspected. uploadFinished is already true before this call, so the
     * activity result is RESULT_OK whatever this request returns.
     */
    private void submitEcgInfo(String ecgId, String ecgRecId, String pacemakerInd, String phycondOther) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.uploadEcgOkUrl,
                new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("ecgInfo.ecgId", ecgId);
        params.addStr("ecgInfo.ecgRecId", ecgRecId);
        params.addStr("ecgInfo.pacemakerInd", pacemakerInd);
        params.addStr("ecgInfo.phycondOther", phycondOther);

        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccessed(ReturnBase bean) {
            }

            @Override
            public void finished() {
            }
        });
    }

    /**
     * Runs once from onCreate. The description is HTML rendered through Html.fromHtml, and an
     * empty one leaves the layout's text in place.
     */
    private void loadEcgHint() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryECGHintUrl,
                new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());

        RequestUtils.sendPost(this, params, new MRequestListener<EcgHintBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(EcgHintBean bean) {
                if (bean.status) {
                    if (!TextUtils.isEmpty(bean.getDesc())) {
                        hintText.setText(Html.fromHtml(bean.getDesc()));
                    }
                } else {
                    ToastUtils.toast(CollectionActivity.this, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Fetches up to 100 usable devices in one page and launches collection only if at least one
     * serial number comes back.
     */
    private void loadDeviceList() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryEcgUsableDevicesUrl,
                new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("start", "1");
        params.addStr("limit", "100");

        RequestUtils.sendPost(this, params, new MRequestListener<DeviceListBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(DeviceListBean bean) {
                if (bean.status) {
                    deviceSnList.clear();
                    if (bean.getDevices() != null
                            && !bean.getDevices().isEmpty()) {
                        //收集设备序列号
                        for (DeviceListBean.DevicesBean devicesBean : bean.getDevices()) {
                            deviceSnList.add(devicesBean.getSerialNo());
                        }
                        startEcgCollecting();//进入采集状态
                    } else {
                        ToastUtils.toast(CollectionActivity.this, "当前无可用设备");
                    }
                } else {
                    ToastUtils.toast(CollectionActivity.this, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }
}
