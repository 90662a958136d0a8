/*
 * Owns one blocking RFCOMM link to a classic Bluetooth instrument and leaves all protocol work to
 * subclass hooks that do nothing by default. connect() opens the socket, gives one BleCallback
 * writer to the four writer hooks, then starts a reader thread that feeds each received chunk to
 * the three byte hooks. disconnect() and the reader's exit path both close the socket, and a link
 * that had been up also triggers onDisconnected and a connect-state broadcast. The volatile fields
 * are shared by the calling thread, the reader thread and writer callers.
 */
package com.dortano.multicriteriasdk.bluebooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.DeviceBroadcastReceiver;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 一台经典蓝牙（SPP）仪器的连接：connect() 按 mac 建立 RFCOMM 连接（UUID 取 initDeviceMaps()，默认 SPP），
 * 连上后把写通道 {@link BleCallback} 交给子类，再在读线程中把收到的字节交给子类；断开时通知子类并广播连接状态。
 * <p>
 * 子类按需重写下列钩子（默认什么也不做）：收到写通道 setWriter / setConnection / handleCallback / onInit，
 * 收到字节 onDataReceived / handleReceivedBytes / onBytes，发送内容 sendCommand / onSend / handleMessage / setPrintInfo，
 * 解析一帧 parseData / parseFrame（SN_ReceiveLib 通过 parse 调用）。
 */
public abstract class BaseDevice {

    private static final String TAG = "BaseDevice";
    /**
     * Fallback record UUID, used when initDeviceMaps() returns null.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    protected Context context;
    protected SNDevice device;

    private volatile BluetoothSocket socket;
    private volatile OutputStream output;
    /**
     * close() clears this before closing the socket; the reader loop and disconnect() treat false
     * as the link being down.
     */
    private volatile boolean connected;
    private Thread readThread;

    public BaseDevice(Context context, SNDevice device) {
        this.context = context;
        this.device = device;
    }

    public SNDevice getDevice() {
        return device;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * 阻塞地建立连接并启动读线程；已连接时直接返回 true。
     */
    public synchronized boolean connect() {
        // The method is synchronized, so a second caller waits and then returns here instead of
        // opening a second socket.
        if (connected) {
            return true;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing or switched-off adapter fails quietly: no state broadcast is sent in this
        // case.
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        UUID uuid = initDeviceMaps();
        try {
            BluetoothDevice remote = adapter.getRemoteDevice(device.getMac());
            // One connect state is broadcast before the blocking attempt; the failure path
            // broadcasts the same value that disconnect() sends.
            DeviceBroadcastReceiver.sendConnectState(context, device, new BoothDeviceConnectState(1));
            // An active discovery scan slows RFCOMM connects, so it is stopped first.
            adapter.cancelDiscovery();
            BluetoothSocket s = remote.createRfcommSocketToServiceRecord(uuid != null ? uuid : SPP_UUID);
            s.connect();
            socket = s;
            output = s.getOutputStream();
            connected = true;
        } catch (Exception e) {
            LogUtils.i(TAG, "connect " + device.getMac() + " failed: " + e);
            // close() releases the half-open socket without calling onDisconnected, since the link
            // never came up.
            close();
            DeviceBroadcastReceiver.sendConnectState(context, device, new BoothDeviceConnectState(0));
            return false;
        }
        BleCallback writer = new BleCallback() {
            @Override
            public void write(byte[] data) {
                BaseDevice.this.write(data);
            }

            @Override
            public void send(byte[] data) {
                BaseDevice.this.write(data);
            }

            @Override
            public void disconnect() {
                BaseDevice.this.disconnect();
            }
        };
        // All four writer hooks get the same writer, and they run before startReading so a
        // subclass has its writer before the first bytes arrive.
        setWriter(writer);
        setConnection(writer);
        handleCallback(writer);
        onInit(writer);
        startReading();
        return true;
    }

    private void startReading() {
        final BluetoothSocket s = socket;
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each read copies exactly n bytes into a fresh array, so hooks may keep the chunk
                // after the shared 1024-byte buffer is reused.
                byte[] buffer = new byte[1024];
                try {
                    InputStream in = s.getInputStream();
                    int n;
                    // The loop ends when read returns -1 at end of stream, when close() clears
                    // connected, or through an IOException once the socket is closed.
                    while (connected && (n = in.read(buffer)) > 0) {
                        byte[] chunk = new byte[n];
                        System.arraycopy(buffer, 0, chunk, 0, n);
                        onDataReceived(chunk);
                        handleReceivedBytes(chunk);
                        onBytes(chunk);
                    }
                } catch (IOException e) {
                    LogUtils.i(TAG, "read ended: " + e);
                }
                // Only a link that ended on its own is still marked connected here; after
                // disconnect() the flag is already false, so no second notification follows.
                if (connected) {
                    disconnect();
                }
            }
        }, "bt-" + device.getMac());
        readThread.start();
    }

    private void write(byte[] data) {
        // Reads output once, so a concurrent close() setting it to null cannot cause a null
        // dereference partway through.
        OutputStream out = output;
        if (out == null || data == null) {
            return;
        }
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            LogUtils.i(TAG, "write failed: " + e);
            // A failed write is treated as a dropped link.
            disconnect();
        }
    }

    /**
     * 把要发送的内容（命令、打印信息等）交给子类处理。
     */
    public void send(Object data) {
        // The same object reaches all four send hooks in this order; without overrides nothing is
        // written.
        sendCommand(data);
        onSend(data);
        handleMessage(data);
        setPrintInfo(data);
    }

    /**
     * 关闭连接；曾经连上时通知子类 onDisconnected 并广播断开状态。
     */
    public void disconnect() {
        // Captured before close() clears the flag, so on repeated calls from one thread only the
        // first notifies and broadcasts.
        boolean wasConnected = connected;
        close();
        if (wasConnected) {
            onDisconnected();
            DeviceBroadcastReceiver.sendConnectState(context, device, new BoothDeviceConnectState(0));
        }
    }

    private void close() {
        connected = false;
        output = null;
        BluetoothSocket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * SN_ReceiveLib 组好的一帧的解析，交给子类的 parseData / parseFrame。
     */
    public DeviceDetectionData parse(byte[] frame) {
        // parseFrame is tried only when parseData returns null; with neither overridden the result
        // is null.
        DeviceDetectionData data = parseData(frame);
        return data != null ? data : parseFrame(frame);
    }

    protected UUID initDeviceMaps() {
        return SPP_UUID;
    }

    protected void setWriter(BleCallback writer) {
    }

    protected void setConnection(BleCallback connection) {
    }

    protected void handleCallback(BleCallback callback) {
    }

    protected void onInit(BleCallback callback) {
    }

    protected void onDataReceived(byte[] data) {
    }

    protected void handleReceivedBytes(byte[] data) {
    }

    protected void onBytes(byte[] data) {
    }

    protected void onDisconnected() {
    }

    protected void sendCommand(Object command) {
    }

    protected void onSend(Object data) {
    }

    protected void handleMessage(Object message) {
    }

    protected void setPrintInfo(Object printInfo) {
    }

    public DeviceDetectionData parseData(byte[] frame) {
        return null;
    }

    public DeviceDetectionData parseFrame(byte[] frame) {
        return null;
    }
}
