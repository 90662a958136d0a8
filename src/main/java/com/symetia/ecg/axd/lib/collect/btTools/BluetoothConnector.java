/*
 * Copies the candidate UUIDs at construction, falling back to the serial-port UUID when none are
 * given. connect then tries them in order with one socket each, closing every failed socket before
 * the next try. The first socket that connects is returned in a wrapper; if all fail, the last
 * error is thrown.
 */
package com.symetia.ecg.axd.lib.collect.btTools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Opens an RFCOMM connection to a device, trying each candidate service UUID (the serial port
 * profile when none is given), secure or insecure as asked. Blocks the calling thread.
 */
public class BluetoothConnector {
    private static final String TAG = "BluetoothConnector";
    /**
     * The well-known Serial Port Profile UUID, used only when the caller supplies no candidates.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private final boolean secure;
    private final BluetoothAdapter adapter;
    private final List<UUID> uuidCandidates;

    /**
     * The open socket, with its streams.
     */
    public static class BluetoothSocketWrapper {
        private final BluetoothSocket socket;

        BluetoothSocketWrapper(BluetoothSocket socket) {
            this.socket = socket;
        }

        public InputStream getInputStream() throws IOException {
            return socket.getInputStream();
        }

        public OutputStream getOutputStream() throws IOException {
            return socket.getOutputStream();
        }

        public void close() throws IOException {
            socket.close();
        }
    }

    public BluetoothConnector(Context context, BluetoothDevice device, boolean secure, BluetoothAdapter adapter, List<UUID> uuidCandidates) {
        this.device = device;
        this.secure = secure;
        this.adapter = adapter;
        // Copied, so later changes to the caller's list do not affect the order tried; null counts
        // as empty.
        this.uuidCandidates = new ArrayList<>();
        if (uuidCandidates != null) {
            this.uuidCandidates.addAll(uuidCandidates);
        }
        if (this.uuidCandidates.isEmpty()) {
            this.uuidCandidates.add(SPP_UUID);
        }
    }

    public BluetoothSocketWrapper connect() throws IOException {
        // Discovery is cancelled because a running scan slows RFCOMM connects.
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        IOException last = null;
        for (UUID uuid : uuidCandidates) {
            BluetoothSocket socket = null;
            try {
                // The secure flag applies to every candidate; mixed modes need two connectors.
                socket = secure ? device.createRfcommSocketToServiceRecord(uuid) : device.createInsecureRfcommSocketToServiceRecord(uuid);
                socket.connect();
                return new BluetoothSocketWrapper(socket);
            } catch (IOException e) {
                last = e;
                Log.i(TAG, "connect " + uuid + " failed:" + e.getMessage());
                // The failed socket is closed before the next try; an error while closing is only
                // logged, so the loop goes on.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException closeError) {
                        Log.i(TAG, "close:" + closeError.getMessage());
                    }
                }
            }
        }
        // With candidates A then B both failing, the caller sees B's exception.
        throw last != null ? last : new IOException("no service to connect to");
    }
}
