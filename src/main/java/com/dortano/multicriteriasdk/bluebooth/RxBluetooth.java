/*
 * Wraps classic Bluetooth discovery and RFCOMM connection in RxJava types. observeDevices turns
 * each found-device broadcast into an item for as long as the subscription lasts, and connect
 * returns a Single that opens the socket on the io scheduler. Starting and stopping the scan is
 * left to the caller through the adapter helpers.
 */
package com.dortano.multicriteriasdk.bluebooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Cancellable;
import io.reactivex.schedulers.Schedulers;

/**
 * 经典蓝牙的 Rx 封装：设备发现（ACTION_FOUND 广播）与 RFCOMM 连接。
 */
public class RxBluetooth {

    private final Context context;
    /**
     * Null when the hardware has no Bluetooth adapter; the discovery helpers then return false
     * instead of throwing.
     */
    public final BluetoothAdapter bluetoothAdapter;

    public RxBluetooth(Context context) {
        // The application context is preferred so the receiver registration is not tied to a
        // short-lived component.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Only starts the scan; devices found before anyone subscribes to observeDevices are not
     * replayed.
     */
    public boolean startDiscovery() {
        return bluetoothAdapter != null && bluetoothAdapter.startDiscovery();
    }

    public boolean cancelDiscovery() {
        return bluetoothAdapter != null && bluetoothAdapter.cancelDiscovery();
    }

    public boolean isDiscovering() {
        return bluetoothAdapter != null && bluetoothAdapter.isDiscovering();
    }

    /**
     * 发现的设备，订阅期间注册 ACTION_FOUND 广播，取消订阅时注销。
     */
    public Observable<BluetoothDevice> observeDevices() {
        return Observable.create(new ObservableOnSubscribe<BluetoothDevice>() {
            @Override
            public void subscribe(final ObservableEmitter<BluetoothDevice> emitter) {
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        // The check also skips any intent that lacks a device extra.
                        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            if (device != null) {
                                emitter.onNext(device);
                            }
                        }
                    }
                };
                // Each subscription registers its own receiver; the stream never completes by
                // itself, and only disposal ends it.
                context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        context.unregisterReceiver(receiver);
                    }
                });
            }
        });
    }

    /**
     * 在 io 线程上以 uuid 建立 RFCOMM 连接，成功时发出已连接的 socket。
     */
    public Single<BluetoothSocket> connect(final BluetoothDevice device, final UUID uuid) {
        return Single.create(new SingleOnSubscribe<BluetoothSocket>() {
            @Override
            public void subscribe(SingleEmitter<BluetoothSocket> emitter) {
                BluetoothSocket socket = null;
                try {
                    socket = device.createRfcommSocketToServiceRecord(uuid);
                    final BluetoothSocket connecting = socket;
                    // Decides once whether the socket goes to the subscriber or is closed by
                    // cancellation, so a dispose racing a successful connect cannot both close and
                    // deliver it.
                    final AtomicBoolean handed = new AtomicBoolean();
                    emitter.setCancellable(new Cancellable() {
                        @Override
                        public void cancel() throws Exception {
                            if (handed.compareAndSet(false, true)) {
                                // Closing the socket makes the blocking connect() below throw,
                                // ending the attempt early.
                                connecting.close();
                            }
                        }
                    });
                    // Uses this class's null-safe helper; an active scan slows the connect.
                    cancelDiscovery();
                    socket.connect();
                    // If disposal already claimed the socket, cancel has closed it and nothing is
                    // emitted.
                    if (handed.compareAndSet(false, true)) {
                        emitter.onSuccess(socket);
                    }
                } catch (Exception e) {
                    // Any failure, including one caused by disposal closing the socket, closes it
                    // here; tryOnError drops the error when the subscriber is already gone.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ignored) {
                        }
                    }
                    emitter.tryOnError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
