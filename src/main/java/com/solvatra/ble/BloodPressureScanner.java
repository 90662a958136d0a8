/*
 * Scans for a blood pressure device by advertised name, connects it through one of two
 * BloodPressureGattManager instances and forwards their events to its own abstract hooks.
 * startScan begins an LE scan and arms an 8 second timeout. The first device whose name contains a
 * known marker stops the scan, sets deviceType and is handed to the matching manager. After
 * SERVICEDISCOVERED, scheduleDataRequest sends the request command one second later through the
 * manager that deviceType selects. destroyResource stops scanning, clears pending messages and
 * releases both managers and the timeout receiver.
 */
package com.solvatra.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

public abstract class BloodPressureScanner {

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;
    private Activity activity;
    /**
     * True from the moment a device is matched until a manager reports DISCONNECTED. The timeout
     * only fires while it is false.
     */
    private boolean deviceFound;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private ScanCallback scanCallback;
    private BloodPressureGattManager bpmGattManager;
    private BloodPressureGattManager ymetechGattManager;
    private Handler timeoutHandler;
    private BroadcastReceiver timeoutReceiver;
    /**
     * Set on a match and read only by retryHandler to choose the manager. It is null before the
     * first match, in which case a scheduled request does nothing.
     */
    private String deviceType;
    private Handler retryHandler;
    public BloodPressureScanner(final Activity hostActivity) {
        activity = hostActivity;
        PackageManager packageManager = hostActivity.getPackageManager();
        // On either early return the adapter stays null, so startScan returns false and
        // destroyResource skips the adapter, manager and receiver steps.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(hostActivity, "no bluetooth", Toast.LENGTH_SHORT).show();
            return;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) hostActivity.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(hostActivity, "device is not supported", Toast.LENGTH_SHORT).show();
            return;
        }
        // The bpm manager forwards pulse and status frames. The ymetech manager below keeps the
        // empty default onPulse and onStatus, so those frames from that device go nowhere. Both
        // managers clear deviceFound on DISCONNECTED so that a later timeout can fire.
        bpmGattManager = new BloodPressureGattManager(activity) {
            @Override
            public void onPulse(int pulse) {
                BloodPressureScanner.this.onPulse(pulse);
            }

            @Override
            public void onStatus(int status) {
                BloodPressureScanner.this.onStatus(status);
            }

            @Override
            public void onMeasurement(int sys, int dia, int pluse) {
                BloodPressureScanner.this.onMeasurement(sys, dia, pluse);
            }

            @Override
            public void onMeasurementError() {
                BloodPressureScanner.this.onMeasurementError();
            }

            @Override
            public void onConnectionEvent(int action) {
                if (action == BloodPressureGattManager.DISCONNECTED) {
                    deviceFound = false;
                }
                BloodPressureScanner.this.onConnectionEvent(action);
            }
        };
        ymetechGattManager = new BloodPressureGattManager(activity) {
            @Override
            public void onMeasurement(int low, int high, int pluse) {
                BloodPressureScanner.this.onMeasurement(low, high, pluse);
            }

            @Override
            public void onMeasurementError() {
                BloodPressureScanner.this.onMeasurementError();
            }

            @Override
            public void onConnectionEvent(int action) {
                if (action == BloodPressureGattManager.DISCONNECTED) {
                    deviceFound = false;
                }
                BloodPressureScanner.this.onConnectionEvent(action);
            }
        };
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                Log.i("blb", "-------scan result:" + device.getName() + ", address:" + device.getAddress());
                // Unnamed devices are skipped. The name is lowercased, so matching ignores case,
                // and the bpm check runs first, so a name containing both markers goes to the bpm
                // manager.
                if (device.getName() != null) {
                    if (device.getName().toLowerCase().contains("bpm")) {
                        Log.i("blb", "-------contains bpm");
                        deviceType = "bpm";
                        // The scan is stopped before connecting, and deviceFound is set so the
                        // pending timeout does nothing while the device stays connected.
                        bluetoothAdapter.stopLeScan(leScanCallback);
                        deviceFound = true;
                        bpmGattManager.connect(device);
                    } else if (device.getName().toLowerCase().contains("ymetech")) {
                        Log.i("blb", "-------contains ymetech");
                        deviceType = "ymetech";
                        bluetoothAdapter.stopLeScan(leScanCallback);
                        deviceFound = true;
                        ymetechGattManager.connect(device);
                    }
                }
            }
        };
        // Message 110 stays queued after a device is found, and until a new scan or destroyResource
        // removes it only the deviceFound check stops it. That flag returns to false on
        // DISCONNECTED, so a disconnect inside the 8 s window
        // still produces a timeout.
        timeoutHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 110 && !deviceFound) {
                    // The timeout is reported as a broadcast that timeoutReceiver turns into
                    // onConnectionEvent(TIMEOUT), rather than by calling the hook directly.
                    hostActivity.sendBroadcast(new Intent("com.blood.scan.time.out"));
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            }
        };
        retryHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 123) {
                    if ("bpm".equalsIgnoreCase(deviceType)) {
                        bpmGattManager.requestData();
                    } else if ("ymetech".equalsIgnoreCase(deviceType)) {
                        ymetechGattManager.requestData();
                    }
                }
            }
        };
        registerTimeoutReceiver(hostActivity);
    }

    private void registerTimeoutReceiver(final Activity hostActivity) {
        if (timeoutReceiver == null) {
            timeoutReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("com.blood.scan.time.out".equalsIgnoreCase(intent.getAction())) {
                        BloodPressureScanner.this.onConnectionEvent(BloodPressureGattManager.TIMEOUT);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.blood.scan.time.out");

            activity.registerReceiver(timeoutReceiver, filter);
        }
    }

    public boolean startScan() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.startLeScan(leScanCallback);
            // Removing the pending message first restarts the 8 s window on each call, instead of
            // leaving an older timeout that would fire sooner.
            timeoutHandler.removeMessages(110);
            timeoutHandler.sendEmptyMessageDelayed(110, 8000);
            return true;
        } else {
            return false;
        }
    }

    public void scheduleDataRequest() {
        // Each call queues its own message, so two calls within one second send the request twice.
        // It only works after SERVICEDISCOVERED, once the chosen manager has its write
        // characteristic.
        retryHandler.sendEmptyMessageDelayed(123, 1000);
    }

    public void destroyResource() {
        if (leScanner != null) {
            leScanner.stopScan(scanCallback);
        }
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
            // Pending timeout and request messages are cleared so neither runs after the managers
            // are released.
            timeoutHandler.removeCallbacksAndMessages(null);
            retryHandler.removeCallbacksAndMessages(null);
        }
        if (ymetechGattManager != null) {
            ymetechGattManager.destroyResource();
        }
        if (bpmGattManager != null) {
            bpmGattManager.destroyResource();
        }
        if (timeoutReceiver != null) {
            activity.unregisterReceiver(timeoutReceiver);
        }
    }

    public abstract void onPulse(int pluse);

    public abstract void onStatus(int status);

    public abstract void onConnectionEvent(int action);

    public abstract void onMeasurement(int sys, int dia, int pluse);

    public abstract void onMeasurementError();
}
