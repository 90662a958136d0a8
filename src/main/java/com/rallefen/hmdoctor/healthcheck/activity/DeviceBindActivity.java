/*
 * Lets the user bind one Bluetooth measuring device of a given type, unbind it, or go on to
 * measure. On create it registers a broadcast receiver and asks the server for bound devices of
 * that type. If one exists, it shows it with unbind and measure buttons. Otherwise, once a
 * permission is granted, it starts Bluetooth discovery; the receiver, gated by `searching`,
 * filters found devices by name into `list`, which the adapter also shows. When discovery ends it
 * offers refresh and bind. Button tags pick each button's action: 1 for refresh and bind, 2 for
 * unbind and measure. A successful bind reloads the bound list.
 */
package com.rallefen.hmdoctor.healthcheck.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.BlueToothUtil;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.healthcheck.adapter.BluetoothDeviceAdapter;
import com.rallefen.hmdoctor.healthcheck.bean.BloodDevicesBean;
import com.rallefen.hmdoctor.healthcheck.bean.PatientInfoBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设备绑定
 */
@ContentView(R.layout.activity_devicebind)
public class DeviceBindActivity extends PermissionBaseActivity implements BaseRecyclerAdapter.OnItemClickListener {

    @ViewInject(R.id.layout_nodevice)
    private LinearLayout noDeviceLayout;
    @ViewInject(R.id.layout_device)
    private LinearLayout deviceLayout;
    /**
     * Hidden in onCreate and before each user-started search; shown once bound devices load or
     * discovery finishes.
     */
    @ViewInject(R.id.view_bottom)
    private View bottomBar;
    @ViewInject(R.id.list_device)
    private MRecyclerView deviceList;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView title;
    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;
    /**
     * Patient from the "PatientInfo" extra; only passed on to the measuring screen.
     */
    private PatientInfoBean pat;
    /**
     * Shared with the adapter. It holds server device beans after loadBindDevices and
     * BluetoothDevice objects during discovery, and is cleared before each refill.
     */
    private ArrayList list;
    @ViewInject(R.id.tv_search)
    private TextView seartingView;
    /**
     * Gate for the receiver: broadcasts are handled only between starting a search and
     * ACTION_DISCOVERY_FINISHED.
     */
    private boolean searching = false;
    // 设备类型
    private int deviceType;
    // 适配器
    private BluetoothDeviceAdapter adapter;
    /**
     * Assigned only in startDiscovery, so onPause cancels discovery only after a search has been
     * started.
     */
    private BlueToothUtil blueToothUtil;
    /**
     * recId of the first bound device from the last load; unbindDevice sends it.
     */
    private String recId;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BluetoothStateReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("设备绑定");
        bottomBar.setVisibility(View.GONE);
        deviceType = getIntent().getIntExtra("deviceTYpe", 1);
        list = new ArrayList();
        pat = (PatientInfoBean) getIntent().getSerializableExtra("PatientInfo");
        adapter = new BluetoothDeviceAdapter(deviceList, list);
        deviceList.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        receiver = new BluetoothStateReceiver();
        // The filter comes from BlueToothUtil; onReceive handles the ACTION_FOUND,
        // ACTION_DISCOVERY_STARTED and ACTION_DISCOVERY_FINISHED actions.
        registerReceiver(receiver, BlueToothUtil
                .getInstance(this).createIntentFilter());

        loadBindDevices();
    }

    /**
     * 开始搜索
     */
    private void startDiscovery() {
        blueToothUtil = BlueToothUtil.getInstance(this);
        if (blueToothUtil != null) {
            if (BlueToothUtil.getInstance(this).isBluetoothEnabled()) {
                searching = true;
                BlueToothUtil.getInstance(this).restartDiscovery();
            } else {
                // When Bluetooth is off, the user is asked to turn it on; request code 1 is
                // handled in onActivityResult.
                startActivityForResult(
                        new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user turns Bluetooth on, this shows the searching view and starts discovery
        // itself; if the user refuses, the screen closes.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                seartingView.setVisibility(View.VISIBLE);
                deviceLayout.setVisibility(View.GONE);
                noDeviceLayout.setVisibility(View.GONE);
                searching = true;
                BlueToothUtil.getInstance(this).restartDiscovery();
            } else {
                ToastUtils.toast(this, "蓝牙未开启，请开启蓝牙");
                finish();
                DateUtils2.playForwardTransition(this);
            }
        }
    }

    private void loadBindDevices() {

        RallefenParams sp = new RallefenParams(ApiUrls.Endpoints.queryBindDeviceListUrl, new RallefenParamsBuilder(this));
        sp.addStr("docId", HmApplication.getUserInfo().getDocId());
        sp.addStr("phoneType", "2");
        sp.addStr("htType", deviceType + "");

        RequestUtils.sendPost(this, sp, new MRequestListener<BloodDevicesBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(BloodDevicesBean bean) {
                // An empty or null device list counts as "nothing bound" and leads to discovery,
                // not to an error.
                if (bean.status) {
                    if (bean.getDevices() != null && !bean.getDevices().isEmpty()) {
                        // Only the first bound device's recId is kept, so unbinding acts on that
                        // device.
                        recId = bean.getDevices().get(0).getRecId();

                        // Cleared before adding, so a reload after a bind does not keep discovered
                        // BluetoothDevice entries.
                        list.clear();

                        list.addAll(bean.getDevices());
                        adapter.setEditMode(false);
                        bottomBar.setVisibility(View.VISIBLE);
                        deviceLayout.setVisibility(View.VISIBLE);
                        noDeviceLayout.setVisibility(View.GONE);
                        rightButton.setVisibility(View.VISIBLE);
                        // Tag 2 routes the left button to unbind and the right button to the
                        // measuring screen.
                        leftButton.setTag(2);
                        rightButton.setTag(2);
                        ButtonStyleUtils.setThemeHollowButton(DeviceBindActivity.this, leftButton, "解除绑定");
                        ButtonStyleUtils.setThemeButton(DeviceBindActivity.this, rightButton, "开始测量");
                    } else {
                        // 查找设备
                        requestPermission(new PermissionCallback() {
                            @Override
                            public void granted() {
                                startDiscovery();
                            }
                        }, 1010);
                    }
                } else {
                    ToastUtils.toast(DeviceBindActivity.this, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 解除绑定
     */
    private void unbindDevice() {
        // Sends the recId kept from the last bound-device load; on success the screen closes.
        RallefenParams sp = new RallefenParams(ApiUrls.Endpoints.saveUnbindDeviceUrl, new RallefenParamsBuilder(this));
        sp.addStr("docId", HmApplication.getUserInfo().getDocId());
        sp.addStr("phoneType", "2");
        sp.addStr("recId", recId);

        RequestUtils.sendPost(this, sp, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase bean) {
                if (bean.status) {
                    ToastUtils.toast(DeviceBindActivity.this, "解绑成功");
                    finish();
                    DateUtils2.playForwardTransition(DeviceBindActivity.this);
                } else {
                    ToastUtils.toast(DeviceBindActivity.this, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Set by clivkRight from the selected row just before bindSelectedDevice reads its name and
     * address.
     */
    private BluetoothDevice bdev;

    /**
     * 绑定设备
     */
    private void bindSelectedDevice() {
        RallefenParams sp = new RallefenParams(ApiUrls.Endpoints.saveBindDeviceUrl, new RallefenParamsBuilder(this));
        sp.addStr("docId", HmApplication.getUserInfo().getDocId());
        sp.addStr("deviceBean.deviceName", bdev.getName());
        sp.addStr("deviceBean.htType", deviceType + "");
        sp.addStr("deviceBean.mac", bdev.getAddress());
        sp.addStr("deviceBean.phoneType", "2");
        RequestUtils.sendPost(this, sp, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase bean) {
                if (bean.status) {
                    ToastUtils.toast(DeviceBindActivity.this, "绑定成功");
                    // Reloads the bound list, which switches the screen into bound mode with
                    // unbind and measure buttons.
                    loadBindDevices();
                } else {
                    ToastUtils.toast(DeviceBindActivity.this, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 返回按钮
     *
     * @param v 参数
     */
    @Event(R.id.btn_titlebar_back)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
        // the exception is caught and printed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (blueToothUtil != null)
            blueToothUtil.cancelDiscovery();
    }

    /**
     * 广播接收者
     *
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while no search is running are ignored, for example discovery
            // started by another app.
            if (!searching) {
                return;
            }
            if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
                // 搜索蓝牙设备
                // 获得已经搜索到的蓝牙设备
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                LogUtil.i("ACTION_FOUND:address:" + device.getAddress() + ",name:"
                        + device.getName() + ",bondState:"
                        + device.getBondState() + "," + device.getType());
                // BluetoothDevice equality compares addresses, so the same device reported more
                // than once is added only once.
                if (!list.contains(device)) {
                    addIfMatched(device);
                }
            } else if (intent.getAction().equals(
                    BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                // 开始搜索
                LogUtil.i("ACTION_DISCOVERY_STARTED");
                // Clears the list on each new search, so repeated refreshes do not build up
                // entries.
                list.clear();
                seartingView.setVisibility(View.VISIBLE);
                deviceLayout.setVisibility(View.GONE);
                noDeviceLayout.setVisibility(View.GONE);
            } else if (intent.getAction().equals(
                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                // 搜索完毕
                LogUtil.i("ACTION_DISCOVERY_FINISHED");
                // Clearing the flag makes the receiver ignore further broadcasts until
                // startDiscovery or onActivityResult sets it again.
                searching = false;
                seartingView.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
                // Tag 1 makes the left button run discovery again.
                leftButton.setTag(1);
                ButtonStyleUtils.setThemeHollowButton(DeviceBindActivity.this, leftButton, "刷新");
                if (list.isEmpty()) {
                    deviceLayout.setVisibility(View.GONE);
                    noDeviceLayout.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.GONE);
                    // With nothing found, the refresh button gets the filled style instead of the
                    // hollow one set just above.
                    ButtonStyleUtils.setThemeButton(DeviceBindActivity.this, leftButton, "刷新");
                } else {
                    adapter.setEditMode(true);
                    deviceLayout.setVisibility(View.VISIBLE);
                    noDeviceLayout.setVisibility(View.GONE);
                    rightButton.setVisibility(View.VISIBLE);
                    // Tag 1 makes the right button bind the selected device.
                    rightButton.setTag(1);
                    ButtonStyleUtils.setThemeButton(DeviceBindActivity.this, rightButton, "绑定");
                }
            }
        }
    }

    @Override
    public void onItemClick(View latout, int position) {
        // Only records the position; clivkRight reads it, and -1 there means nothing is selected.
        adapter.setSelectedPosition(position);
    }

    /**
     * Type 1 keeps names containing "BDE" in any case; type 2 keeps names containing "bpm" or
     * "ymetech" in any case; type 3 keeps one of three exact names, ignoring case. Devices without
     * a name never match, and any other type adds nothing.
     */
    private void addIfMatched(BluetoothDevice device) {
        LogUtil.i("===============" + deviceType);
        switch (deviceType) {
            // 血糖
            case 1:

                String addr = device.getName();
                if (!TextUtils.isEmpty(addr)) {
                    if (addr.toUpperCase().contains("BDE")) {
                        list.add(device);
                    }
                }
                break;
            // 血压
            case 2:

                if (device.getName() != null) {
                    if (device.getName().toLowerCase().contains("bpm")) {
                        Log.i("blb", "-------contains bpm");
                        list.add(device);
                    } else if (device.getName().toLowerCase().contains("ymetech")) {
                        Log.i("blb", "-------contains ymetech");
                        list.add(device);
                    }
                }
                break;
            case 3:
                if ("PC-60NW-1".equalsIgnoreCase(device.getName())
                        || "POD".equalsIgnoreCase(device.getName())
                        || "PC-68B".equalsIgnoreCase(device.getName())) {
                    list.add(device);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 左边按钮
     *
     * @param v 参数
     */
    @Event(R.id.btn_left)
    private void clivkLeft(View v) {
        // Tag 1 (discovery mode) searches again after the permission is granted; any other tag
        // unbinds the device.
        if (1 == (Integer) v.getTag()) {
            requestPermission(new PermissionCallback() {
                @Override
                public void granted() {
                    // The bottom bar is hidden during the search and shown again when
                    // ACTION_DISCOVERY_FINISHED arrives.
                    bottomBar.setVisibility(View.GONE);
                    startDiscovery();
                }
            }, 1010);

        } else {
            unbindDevice();
        }
    }

    /**
     * 右边按钮
     *
     * @param v 参数
     */
    @Event(R.id.btn_right)
    private void clivkRight(View v) {
        if (1 == (Integer) v.getTag()) {
            // -1 means no row has been tapped since the adapter was created.
            if (adapter.getSelectedPosition() == -1) {
                ToastUtils.toast(this, "请选择设备");
            } else {
                // In tag-1 mode the list holds BluetoothDevice entries from discovery, so the
                // selected item is cast to that type.
                bdev = (BluetoothDevice) adapter.getData().get(adapter.getSelectedPosition());
                bindSelectedDevice();
            }
        } else {
            Intent it;
            // Types 1, 2 and 3 open the sugar, pressure and oxygen screens; any other value falls
            // back to the sugar screen.
            switch (deviceType) {
                case 1://血糖
                    it = new Intent(DeviceBindActivity.this, BloodSugarCheckActivity.class);
                    it.putExtra("PatientInfo", pat);
                    break;
                case 2://血压
                    it = new Intent(DeviceBindActivity.this, BloodPressureCheckActivity.class);
                    it.putExtra("PatientInfo", pat);
                    break;
                case 3://血氧
                    it = new Intent(DeviceBindActivity.this, BloodSpoCheckActivity.class);
                    it.putExtra("PatientInfo", pat);
                    break;
                default:
                    it = new Intent(DeviceBindActivity.this, BloodSugarCheckActivity.class);
                    it.putExtra("PatientInfo", pat);
                    break;
            }
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of the target below on the
            // stack, removing the screens above it; this screen then finishes as well.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            CommonUtils.startActivity(this, it);
            DateUtils2.playBackTransition(DeviceBindActivity.this);
            finish();
        }
    }
}
