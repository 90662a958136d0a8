/*
 * Tracks connections by device in an inner registry and reports new connections through the
 * message handler. onConnected wraps the socket, replaces any earlier entry for the same device,
 * marks the device connected and then posts a message. disconnect marks the device as
 * disconnecting and closes the socket of the device's connection, but leaves the entry in the
 * registry until a later onConnected for that device replaces it. getSocket returns the socket of
 * the device's current entry, or null.
 */
package com.symetia.ecg.axd.lib.collect.btConnectBridge;

import android.bluetooth.BluetoothSocket;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

final class ConnectionManager {
    private ConnectionRegistry connections;
    private BluetoothIBridgeAdapter.MessageHandler handler;
    private ArrayList<BluetoothIBridgeAdapter.DataReceiver> dataReceivers;

    /**
     * The list is guarded by a private lock object, and each lookup matches a device by equals
     * against each entry's device.
     */
    private class ConnectionRegistry {
        private byte[] lock;
        private List<BluetoothConnection> connectionList;

        private ConnectionRegistry() {
            connectionList = new ArrayList();
            lock = new byte[0];
        }

        public BluetoothSocket getSocket(BluetoothIBridgeDevice bluetoothIBridgeDevice) {
            if (bluetoothIBridgeDevice != null) {
                BluetoothConnection findConnection = findConnection(bluetoothIBridgeDevice);
                if (findConnection != null) {
                    return findConnection.getSocket();
                }
            }
            return null;
        }

        /**
         * An existing entry for the same device is removed first, so reconnecting replaces the old
         * wrapper instead of adding a second one. The old connection is not closed here.
         */
        public void addConnection(BluetoothConnection bluetoothConnection) {
            BluetoothConnection findConnection = findConnection(bluetoothConnection.getDevice());
            if (findConnection != null) {
                synchronized (lock) {
                    connectionList.remove(findConnection);
                }
            }
            synchronized (lock) {
                connectionList.add(bluetoothConnection);
            }
        }

        /**
         * The argument must be non-null because equals is called on it. getSocket checks for null
         * before calling this method.
         */
        private BluetoothConnection findConnection(BluetoothIBridgeDevice bluetoothIBridgeDevice) {
            synchronized (lock) {
                for (BluetoothConnection bluetoothConnection : connectionList) {
                    if (bluetoothIBridgeDevice.equals(bluetoothConnection.getDevice())) {
                        return bluetoothConnection;
                    }
                }
                return null;
            }
        }

        void clear() {
            synchronized (lock) {
                connectionList.clear();
            }
        }
    }

    protected ConnectionManager(BluetoothIBridgeAdapter.MessageHandler bVar) {
        handler = bVar;
        connections = new ConnectionRegistry();
        connections.clear();
    }

    /**
     * After close the entry stays in the list, so getSocket still returns the now-closed socket
     * for this device until it reconnects.
     */
    void disconnect(BluetoothIBridgeDevice bluetoothIBridgeDevice) {
        BluetoothConnection findConnection = connections.findConnection(bluetoothIBridgeDevice);
        if (findConnection != null) {
            if (bluetoothIBridgeDevice != null) {
                Log.i("BluetoothIBridgeCon", "# disconnect");
                bluetoothIBridgeDevice.setConnectStatus(BluetoothIBridgeDevice.ConnectStatus.STATUS_DISCONNECTTING);
            }
            findConnection.close();
        }
    }

    BluetoothSocket getSocket(BluetoothIBridgeDevice bluetoothIBridgeDevice) {
        return connections.getSocket(bluetoothIBridgeDevice);
    }

    void onConnected(BluetoothSocket bluetoothSocket, BluetoothIBridgeDevice bluetoothIBridgeDevice) {
        BluetoothConnection bluetoothConnection = new BluetoothConnection(bluetoothSocket, bluetoothIBridgeDevice, handler, dataReceivers);
        connections.addConnection(bluetoothConnection);
        if (bluetoothIBridgeDevice != null) {
            Log.i("BluetoothIBridgeConne", "# connected");
            bluetoothIBridgeDevice.setConnectStatus(BluetoothIBridgeDevice.ConnectStatus.STATUS_CONNECTED);
        }
        // The status is set before the message is sent, so a receiver handling what 6 already sees
        // STATUS_CONNECTED on the device in obj.
        Message obtainMessage = handler.obtainMessage(6);
        obtainMessage.obj = bluetoothIBridgeDevice;
        handler.sendMessage(obtainMessage);
    }
}
