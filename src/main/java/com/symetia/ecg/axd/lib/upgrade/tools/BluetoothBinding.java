/*
 * Finds nearby Bluetooth devices of a chosen model, reports them to the caller's Handler, and
 * starts firmware upgrades. The constructor gets the default adapter, asks it to turn on if it is
 * off, and registers a receiver on the given Activity. When the adapter reports STATE_ON, the
 * receiver waits 200 ms and starts discovery, and a delayed message stops discovery after 5
 * seconds. Each match is sent to the Handler, the end of discovery calls the subclass's
 * discoverFinished, and destroy must be called to unregister the receiver that the constructor
 * registered.
 */
package com.symetia.ecg.axd.lib.upgrade.tools;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

public abstract class BluetoothBinding {
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates this object. Any message it gets cancels discovery, whatever its what value.
     */
    private Handler mStopDiscovery=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mBTAdapter.cancelDiscovery();
        }
    };

    /**
     * The device name is lowercased before it is compared with this value, so a value that holds
     * capital letters never matches. While it is null, no device is reported.
     */
    private String targetModel;


    private Context mContext;
    private Activity mActivity;
    private Handler mHandler;

    public BluetoothAdapter mBTAdapter;
    public BroadcastReceiver mBTReceiver;

    private BluetoothFirmwareUpgrader mUpgradeDeviceVersionTool;

    public BluetoothBinding(Context c, Activity a, Handler h) {
        // Toasts use the application Context, while the Activity is kept separately for
        // registering and unregistering the receiver.
        mContext = c.getApplicationContext();
        mActivity = a;
        mHandler = h;
        init();
    }

    private void init() {
        // Any exception during setup is only logged, so the object can be left without an adapter
        // or without a registered receiver.
        try {
            BTInit();
        } catch (Exception e) {
            Log.e("bt", e.toString());
        }
    }

    public void setModel(String targetModel) {
        this.targetModel = targetModel;
    }

    private void BTInit() {
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBTAdapter == null) {
            Toast.makeText(mContext, " No devices supporting Bluetooth! ",
                    Toast.LENGTH_SHORT).show();
        }

        boolean b = false;
        if (null != mBTAdapter) {
            b = mBTAdapter.isEnabled();
        }

        if (!b && null != mBTAdapter) {
            Log.i("btbinding", "----------bluetooth open error");
            // enable() only requests the change; discovery starts later, when the receiver sees
            // STATE_ON.
            mBTAdapter.enable();
            Toast.makeText(mContext, "正在打开蓝牙!", Toast.LENGTH_SHORT).show();
        } else if (b) {
            Log.i("btbinding", "-----------bluetooth open success");
        }

        mBTReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    String name = btDevice.getName();
                    Log.i("btbinding", "------------found device" + name);
                    // A device is reported only when the target is set, the device has a name,
                    // that name contains the target, an Activity was given and the address begins
                    // with "00:". The message has what 100 and obj in the form "name,address".
                    if (null != targetModel && null != name) {
                        if (name.toLowerCase().contains(targetModel)) {
                            Log.i("btbinding", "-------------name:" + btDevice.getName() + ", address:" + btDevice.getAddress());
                            String s = name + "," + btDevice.getAddress();

                            if (mActivity != null && btDevice.getAddress().startsWith("00:")) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = 100;
                                msg.obj = s;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                }

                if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    discoverFinished();
                }

                if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                }

                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            Log.i("btbinding", "bluetooth off");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.i("btbinding", "bluetooth on");
                            try {
                                // Blocks the thread that delivers the broadcast for 200 ms before
                                // discovery starts.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            startBTSearch();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.i("btbinding", "bluetooth is offing");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.i("btbinding", "bluetooth is offing");
                            break;
                    }
                }
            }
        };

        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_FOUND);
        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mActivity.registerReceiver(mBTReceiver, intent);
    }

    public void startBTSearch() {
        if (null == mBTAdapter) {
            return;
        }
        mBTAdapter.startDiscovery();
        // Schedules mStopDiscovery to cancel discovery 5000 ms from now. Each call adds another
        // such message, and cancelBTSearch does not remove messages that are still pending.
        mStopDiscovery.sendEmptyMessageDelayed(100,5000);
        Log.i("btbinding", "--------start search");
    }

    public void upgradeDeviceVersion(Activity a, String path) {
        // The upgrader is built once, with the first Activity passed in. Later calls reuse it and
        // only hand the new Activity to startUpgrade.
        if (mUpgradeDeviceVersionTool == null) {
            mUpgradeDeviceVersionTool = new BluetoothFirmwareUpgrader(a);
        }
        mUpgradeDeviceVersionTool.startUpgrade(a, path);
    }

    public void cancelBTSearch() {
        if (mBTAdapter.isDiscovering()) {
            mBTAdapter.cancelDiscovery();
        }
    }
    public void destroy() {
        // the receiver was registered on the activity, so it must be unregistered there
        mActivity.unregisterReceiver(mBTReceiver);
    }

    /**
     * Called from the receiver each time discovery finishes, whether discovery ended on its own or
     * was cancelled by the 5-second timer.
     */
    public abstract void discoverFinished();
}
