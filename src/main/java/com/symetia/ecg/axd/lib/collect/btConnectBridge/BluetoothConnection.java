/*
 * Wraps one connected Bluetooth socket together with its device, the caller's message handler and
 * receiver list, and the socket's input and output streams, which are fetched once at
 * construction. close marks the wrapper closed and then shuts the streams and socket through the
 * static closeSocket helper, which can also be used on a bare socket. Equality depends only on the
 * device, so two wrappers holding different sockets to the same device compare equal.
 */
package com.symetia.ecg.axd.lib.collect.btConnectBridge;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

class BluetoothConnection {

    private final BluetoothSocket socket;
    private final OutputStream outputStream;
    private final InputStream inputStream;
    private byte[] buffer;
    private final BluetoothIBridgeDevice device;
    private ArrayList<BluetoothIBridgeAdapter.DataReceiver> dataReceivers;
    private final BluetoothIBridgeAdapter.MessageHandler listener;
    private boolean closed = false;

    /**
     * Streams are read once here and kept in final fields. If getInputStream throws, both fields
     * stay null; if only getOutputStream throws, only the output stream is null.
     */
    protected BluetoothConnection(final BluetoothSocket bluetoothSocket, BluetoothIBridgeDevice bluetoothIBridgeDevice, BluetoothIBridgeAdapter.MessageHandler bVar, ArrayList<BluetoothIBridgeAdapter.DataReceiver> arrayList) {
        InputStream inputStream2 = null;
        socket = bluetoothSocket;
        device = bluetoothIBridgeDevice;
        listener = bVar;
        dataReceivers = arrayList;
        buffer = new byte[1024];

        OutputStream outputStream2 = null;
        try {
            inputStream2 = bluetoothSocket.getInputStream();
            outputStream2 = bluetoothSocket.getOutputStream();
        } catch (IOException e) {
            // streams that could not be obtained stay null
        }
        this.inputStream = inputStream2;
        this.outputStream = outputStream2;
        closed = false;
    }

    void close() {
        closed = true;
        closeSocket(socket);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof BluetoothConnection)) {
            return false;
        }
        // Only the device is compared, not the socket or streams, which lets a registry find and
        // replace a device's connection by device alone.
        return ((BluetoothConnection) obj).device.equals(this.device);
    }

    BluetoothIBridgeDevice getDevice() {
        return this.device;
    }

    BluetoothSocket getSocket() {
        return this.socket;
    }

    /**
     * Each of the three close steps has its own try block, so a failure closing the input stream
     * still lets the output stream and then the socket be closed. Failures are only printed. A
     * null socket does nothing.
     */
    static void closeSocket(BluetoothSocket bluetoothSocket) {
        if (bluetoothSocket != null) {
            try {
                InputStream inputStream = bluetoothSocket.getInputStream();
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                OutputStream outputStream = bluetoothSocket.getOutputStream();
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                bluetoothSocket.close();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
    }
}
