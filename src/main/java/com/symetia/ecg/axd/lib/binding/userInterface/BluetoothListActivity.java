/*
 * Lets the user pick a nearby Bluetooth device and save it as the bound ECG device. onCreate asks
 * for permissions and, once coarse location is granted, startSearch creates a BluetoothBinding
 * that is given the static handler. The handler takes what-100 messages whose obj is a device
 * string and adds new strings to deviceAdapter, which is backed by deviceList. discoverFinished
 * then shows either the list or the empty layout. Tapping an entry stops the search and opens a
 * confirm dialog that writes the device as JSON under the "ECGEquipmentHistory" preference, the
 * key that ECGEquipmentListActivity reads.
 */
package com.symetia.ecg.axd.lib.binding.userInterface;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.symetia.ecg.axd.lib.binding.util.PreferenceUtil;
import com.symetia.ecg.axd.lib.binding.bean.ECGEquipmentBean;
import com.symetia.ecg.axd.lib.collect.controls.SelfDialogs;
import com.symetia.ecg.axd.lib.upgrade.tools.BluetoothBinding;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BluetoothListActivity extends AppCompatActivity {

    private LinearLayout emptyLayout;
    private ListView searchListView;
    private BluetoothBinding bluetoothBinding;
    private List<String> deviceList;
    /**
     * Static so that the static handler can reach it; deviceList is its backing list, so adds made
     * through the adapter also grow deviceList.
     */
    private static ArrayAdapter<String> deviceAdapter;
    private SelfDialogs bindDialog;
    private SelfDialogs noticeDialog;
    /**
     * Time of the latest tap on a list entry, in milliseconds, set for ignored taps as well as
     * accepted ones.
     */
    private long lastClickTime;
    /**
     * Working copy of the stored binding history; replaced by the parsed preference value when one
     * is stored.
     */
    private ArrayList<ECGEquipmentBean> boundList = new ArrayList<>();

    //申请权限
    public void requestPermissions() {
        // Each group is added only when its first permission is missing; all missing groups go
        // in one request with code 1.
        List<String> missing = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            missing.add("android.permission.BLUETOOTH");
            missing.add("android.permission.BLUETOOTH_ADMIN");
            missing.add("android.permission.BLUETOOTH_PRIVILEGED");
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add("android.permission.WRITE_EXTERNAL_STORAGE");
            missing.add("android.permission.READ_EXTERNAL_STORAGE");
            missing.add("android.permission.MOUNT_UNMOUNT_FILESYSTEMS");
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The search starts only when location is granted; the Bluetooth and storage groups may
        // still be denied.
        if (requestCode == 1 && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startSearch();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("wr_activity_bluetooth_list", "layout", getPackageName()));

        findViewById(getResources().getIdentifier("wr_activity_return", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // If every permission is already granted, no request is made and the check below starts
        // the search at once; otherwise onRequestPermissionsResult starts it after the user
        // answers.
        requestPermissions();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startSearch();
        }
        searchListView = (ListView) findViewById(getResources().getIdentifier("wr_searchList", "id", getPackageName()));
        emptyLayout = (LinearLayout) findViewById(getResources().getIdentifier("wr_ecg_linear", "id", getPackageName()));
        deviceList = new ArrayList();
        deviceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, deviceList);
        searchListView.setAdapter(deviceAdapter);

        findViewById(getResources().getIdentifier("wr_searchDeice", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch();
                // Old results are cleared so that the duplicate check in handler compares only
                // against devices found in this search.
                deviceAdapter.clear();
                deviceAdapter.notifyDataSetChanged();
            }
        });
        searchListView.setOnItemClickListener(deviceClickListener);
    }

    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // deviceAdapter is null after onDestroy, so messages that arrive after that are
            // dropped.
            if (msg.what == 100 && deviceAdapter != null) {
                // Add a found device only if it is not listed yet
                String name = (String) msg.obj;
                // num counts entries that differ from name, so it equals getCount only when no
                // entry matches; with entries "A,1" and "B,2" and name "A,1", num is 1 against a
                // count of 2, and nothing is added.
                int num = 0;
                for (int i = 0; i < deviceAdapter.getCount(); i++) {
                    if (!deviceAdapter.getItem(i).equals(name)) {
                        num++;
                    }
                }
                if (num == deviceAdapter.getCount()) {
                    deviceAdapter.add(name);
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Results are cleared and the binding destroyed each time the activity stops being
        // visible.
        deviceAdapter.clear();
        deviceAdapter.notifyDataSetChanged();
        if (bluetoothBinding != null) {
            bluetoothBinding.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static adapter is nulled only if this instance created it, so an adapter set by a
        // newer instance survives.
        if (deviceAdapter != null && deviceAdapter.getContext() == this) {
            deviceAdapter = null;
        }
    }

    //Start searching for devices
    public void startSearch() {
        // The binding is created once per activity instance and reused by later searches,
        // including those started by the search button.
        if (bluetoothBinding == null) {
            bluetoothBinding = new BluetoothBinding(this, this, handler) {
                @Override
                public void discoverFinished() {
                    // deviceList shares storage with deviceAdapter, so its size counts every
                    // device the handler added.
                    if (deviceList.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        searchListView.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        searchListView.setVisibility(View.VISIBLE);
                    }
                }
            };
            bluetoothBinding.setModel("cc1612");
        }
        bluetoothBinding.startBTSearch();
    }

    private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            long clickTime = System.currentTimeMillis();
            // Ignore clicks that follow the previous one within 1.5 seconds
            if (clickTime - lastClickTime > 1500) {
                // Discovery is stopped before the dialog opens, so no more results arrive while
                // the user decides.
                bluetoothBinding.cancelBTSearch();
                // Entries have the form brand,mac: index 0 is the brand and index 1 the MAC.
                String[] deviceMessage = deviceList.get(position).split(",");
                final String mac = deviceMessage[1];
                final String brand = deviceMessage[0];
                bindDialog = new SelfDialogs(BluetoothListActivity.this,true,"#6ece74");
                bindDialog.setMessage("是否绑定该设备？");
                bindDialog.setYesButton("确认", new SelfDialogs.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                        String date = simpleDateFormat.format(new Date());
                        ECGEquipmentBean bean = new ECGEquipmentBean();
                        bean.setBrand(brand);
                        bean.setMac(mac);
                        bean.setDate(date);

                        // An empty preference means no device was bound yet, so the new device is
                        // saved without a duplicate check.
                        if ("".equals(PreferenceUtil.getString(BluetoothListActivity.this, "ECGEquipmentHistory", ""))) {
                            boundList.clear();
                            boundList.add(bean);
                            PreferenceUtil.putString(BluetoothListActivity.this, "ECGEquipmentHistory", new Gson().toJson(boundList));
                            Toast.makeText(BluetoothListActivity.this," 成功绑定设备！",Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // Otherwise the stored JSON is parsed into boundList and scanned for
                            // the same MAC; num counts non-matching entries, as in handler.
                            boundList = new Gson().fromJson(PreferenceUtil.getString(BluetoothListActivity.this, "ECGEquipmentHistory", ""), new TypeToken<List<ECGEquipmentBean>>() {}.getType());
                            int num = 0;
                            for (int i = 0; i < boundList.size(); i++) {
                                if (!boundList.get(i).getMac().equals(mac)) {
                                    num++;
                                }
                            }
                            if (num == boundList.size()) {
                                // For a new MAC the list is cleared before adding, so the saved
                                // history then holds only this one device.
                                boundList.clear();
                                boundList.add(bean);
                                PreferenceUtil.putString(BluetoothListActivity.this, "ECGEquipmentHistory", new Gson().toJson(boundList));
                                Toast.makeText(BluetoothListActivity.this," 成功绑定设备！",Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // A MAC already in the history shows a notice instead and keeps
                                // the activity open so the user can pick another device.
                                noticeDialog  = new SelfDialogs(BluetoothListActivity.this,false,"#6ece74");
                                noticeDialog.setMessage("设备已绑定过，请选择其他设备！");
                                noticeDialog.setYesButton("我知道了", new SelfDialogs.onYesOnclickListener() {
                                    @Override
                                    public void onYesClick() {
                                        noticeDialog.dismiss();
                                    }
                                });
                                if (null != noticeDialog) {
                                    noticeDialog.show();
                                }
                            }
                        }
                        // The confirm dialog is closed on every path, including after finish has
                        // been called.
                        bindDialog.dismiss();
                    }
                });
                bindDialog.setNoButton("取消", new SelfDialogs.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        bindDialog.dismiss();
                    }
                });
                bindDialog.show();
            }
            // Updated even for ignored taps, so taps kept under 1.5 seconds apart stay ignored:
            // after an accepted tap, taps 1000 and 2000 ms later are both dropped, because each is
            // measured from the one before.
            lastClickTime = clickTime;
        }
    };

}
