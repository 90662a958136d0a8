/*
 * Keeps a single process-wide instance whose main-thread handler and ConnectionManager are created
 * on first need, by prepare or by the first connectDevice. Each connectDevice starts its own
 * thread, which tries a secure RFCOMM socket and then an insecure one on the standard serial-port
 * UUID. A made connection goes to ConnectionManager; a failure is posted to the handler, which
 * hands it to a copy of the registered receivers. Receivers should be registered after prepare,
 * because prepare clears them.
 */
package com.symetia.ecg.axd.lib.collect.btConnectBridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Opens serial-port (SPP) connections to recorders on a worker thread and tells the registered
 * EventReceivers, on the main thread, whether the connection was made. ConnectionManager keeps one
 * socket per device; readers take it with getSocket.
 */
public class BluetoothIBridgeAdapter {
    private static final String TAG = "BluetoothIBridgeAdapter";
    /**
     * The well-known Serial Port Profile UUID, used for both the secure and the insecure attempt.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** Message sent by ConnectionManager when a connection is made (obj = device). */
    static final int MSG_CONNECTED = 6;
    /** Message sent when a connection could not be made (obj = device, data "reason"). */
    static final int MSG_CONNECT_FAILED = 7;

    /**
     * Set once by getInstance and never reset, so the first caller's context is the one kept.
     */
    private static BluetoothIBridgeAdapter instance;

    private final Context context;
    /**
     * Guarded by its own monitor, because the worker thread's results are read on the main thread
     * while screens may register receivers.
     */
    private final ArrayList<EventReceiver> eventReceivers = new ArrayList<>();
    private final ArrayList<DataReceiver> dataReceivers = new ArrayList<>();
    private MessageHandler handler;
    /**
     * Created together with handler and given it, so connection messages from either path reach
     * the same main-thread handler.
     */
    private ConnectionManager connectionManager;

    /**
     * Told about connections.
     */
    public interface EventReceiver {
        void onDeviceConnected(BluetoothIBridgeDevice device);

        void onDeviceConnectFailed(BluetoothIBridgeDevice device, String reason);
    }

    /**
     * Told about data read by the bridge itself (the readers in this app read the socket
     * directly).
     */
    public interface DataReceiver {
        void onDataReceived(BluetoothIBridgeDevice device, byte[] data, int length);
    }

    /**
     * Passes connection messages to the EventReceivers on the main thread.
     */
    class MessageHandler extends Handler {
        MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            BluetoothIBridgeDevice device = (BluetoothIBridgeDevice) msg.obj;
            ArrayList<EventReceiver> receivers;
            synchronized (eventReceivers) {
                // Works on a snapshot, so a receiver that registers another receiver or calls
                // release from inside its callback does not change the list while it is being
                // iterated.
                receivers = new ArrayList<>(eventReceivers);
            }
            for (EventReceiver receiver : receivers) {
                // Message codes other than the two connection codes reach every receiver but are
                // ignored.
                if (msg.what == MSG_CONNECTED) {
                    receiver.onDeviceConnected(device);
                } else if (msg.what == MSG_CONNECT_FAILED) {
                    receiver.onDeviceConnectFailed(device, msg.getData().getString("reason"));
                }
            }
        }
    }

    private BluetoothIBridgeAdapter(Context context) {
        // The application context is kept rather than the caller's, so a screen passed in is not
        // held by the singleton.
        this.context = context.getApplicationContext();
    }

    public static synchronized BluetoothIBridgeAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothIBridgeAdapter(context);
        }
        return instance;
    }

    /**
     * Readies the bridge for connections; the receivers of an earlier run are dropped.
     */
    public void prepare() {
        // The handler and manager are reused across runs, so sockets ConnectionManager already
        // holds survive a second prepare.
        if (handler == null) {
            handler = new MessageHandler();
        }
        if (connectionManager == null) {
            connectionManager = new ConnectionManager(handler);
        }
        synchronized (eventReceivers) {
            eventReceivers.clear();
        }
    }

    public void registerEventReceiver(EventReceiver receiver) {
        synchronized (eventReceivers) {
            // Null and already-registered receivers are ignored, so registering twice does not
            // produce duplicate callbacks.
            if (receiver != null && !eventReceivers.contains(receiver)) {
                eventReceivers.add(receiver);
            }
        }
    }

    /**
     * Connects on a worker thread: secure RFCOMM first, insecure as the fallback.
     */
    public void connectDevice(final BluetoothIBridgeDevice device) {
        if (device == null) {
            return;
        }
        // A connect before prepare still works: the handler and manager are created here, but
        // receivers registered earlier are kept.
        prepareIfNeeded();
        // Set before the thread starts, so the status reads as connecting while the attempt runs.
        device.setConnectStatus(BluetoothIBridgeDevice.ConnectStatus.STATUS_CONNECTTING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothSocket socket = null;
                String reason = null;
                try {
                    // Discovery is cancelled first because an ongoing scan slows or breaks RFCOMM
                    // connects.
                    if (adapter != null && adapter.isDiscovering()) {
                        adapter.cancelDiscovery();
                    }
                    socket = device.getDevice().createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                } catch (IOException | SecurityException e) {
                    BluetoothConnection.closeSocket(socket);
                    socket = null;
                    try {
                        socket = device.getDevice().createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                        socket.connect();
                    } catch (IOException | SecurityException e2) {
                        BluetoothConnection.closeSocket(socket);
                        socket = null;
                        // Only the insecure attempt's message is reported; the secure attempt's
                        // error is dropped.
                        reason = e2.getMessage();
                    }
                }
                if (socket != null) {
                    // On success the status is not set here; the MSG_CONNECTED path runs through
                    // ConnectionManager.
                    connectionManager.onConnected(socket, device);
                } else {
                    Log.i(TAG, "connect failed:" + reason);
                    device.setConnectStatus(BluetoothIBridgeDevice.ConnectStatus.STATUS_CONNECTFAILED);
                    Message msg = handler.obtainMessage(MSG_CONNECT_FAILED);
                    msg.obj = device;
                    // getMessage may return null, so a fixed text keeps the reason non-null for
                    // receivers.
                    msg.getData().putString("reason", reason == null ? "connect failed" : reason);
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    public BluetoothSocket getSocket(BluetoothIBridgeDevice device) {
        // Null before the first prepare or connect, and for devices the manager holds no socket
        // for.
        return connectionManager == null ? null : connectionManager.getSocket(device);
    }

    public void disconnectDevice(BluetoothIBridgeDevice device) {
        if (connectionManager != null && device != null) {
            connectionManager.disconnect(device);
            device.setConnectStatus(BluetoothIBridgeDevice.ConnectStatus.STATUS_DISCONNECTED);
        }
    }

    /**
     * Drops the receivers; open sockets are closed by disconnectDevice.
     */
    public void release() {
        // handler and connectionManager are left in place, so a later connect reuses them.
        synchronized (eventReceivers) {
            eventReceivers.clear();
        }
        dataReceivers.clear();
    }

    private void prepareIfNeeded() {
        // Same setup as prepare, but registered receivers are left untouched.
        if (handler == null || connectionManager == null) {
            if (handler == null) {
                handler = new MessageHandler();
            }
            if (connectionManager == null) {
                connectionManager = new ConnectionManager(handler);
            }
        }
    }
}
