/*
 * Tracks USB devices that pass a filter list and turns system broadcasts into listener calls.
 * register() sets up the permission PendingIntent and one receiver for permission, attach and
 * detach. requestPermission() or a granted broadcast leads to processConnect, which opens a
 * UsbControlBlock kept in ctrlBlocks. A detach broadcast removes and closes that block. Every
 * listener call is posted to the main thread, and shared state is guarded by the monitor's own
 * lock.
 */
package com.selvovel.glass3.library.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.selvovel.glxss.common.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Watches USB devices that pass the device filter: reports attach and detach, asks for permission,
 * opens a permitted device (onConnect with its UsbControlBlock) and closes it on detach
 * (onDisconnect). Permission results are broadcast to every monitor of the app, so each monitor
 * opens the device for its own listener.
 */
public class USBMonitor {
    private static final String TAG = "USBMonitor";
    /**
     * The package name is appended in the constructor, so this app's permission broadcasts carry
     * an action of their own.
     */
    private static final String ACTION_USB_PERMISSION_BASE = "com.selvovel.glass3.USB_PERMISSION.";

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    private final Context context;
    private final UsbManager usbManager;
    private final OnDeviceConnectListener listener;
    private final String actionUsbPermission;
    /**
     * Every listener callback goes through this handler, so listeners always run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Blocks opened by this monitor, keyed by getDeviceKey. Entries leave on detach or in destroy,
     * and both paths close them.
     */
    private final SparseArray<UsbControlBlock> ctrlBlocks = new SparseArray<>();
    /**
     * An empty list lets every device pass; see matches.
     */
    private final List<DeviceFilter> deviceFilters = new ArrayList<>();
    /**
     * Non-null exactly while the monitor is registered. register, unregister and requestPermission
     * use it as that flag.
     */
    private PendingIntent permissionIntent;
    private boolean destroyed;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("OnDeviceConnectListener should not be null.");
        }
        // Keeps the application context when there is one, so the receiver registration is not
        // tied to a shorter-lived context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // May be null. getDeviceList and hasPermission check for that before use.
        this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        this.listener = listener;
        this.actionUsbPermission = ACTION_USB_PERMISSION_BASE + this.context.getPackageName();
    }

    /** A key for the device, the same in every process for as long as it stays plugged in (never 0). */
    public static int getDeviceKey(UsbDevice device) {
        // A null device gives 0, and the line below turns a hash of 0 into 1, so 0 only ever means
        // no device.
        if (device == null) {
            return 0;
        }
        // For example, name "/dev/bus/usb/001/002" with vendor 1 and product 2 hashes the string
        // "/dev/bus/usb/001/002#1#2".
        int key = (device.getDeviceName() + "#" + device.getVendorId() + "#" + device.getProductId()).hashCode();
        return key != 0 ? key : 1;
    }

    /**
     * Copies the caller's entries into the monitor's own list, so later edits to the caller's list
     * have no effect.
     */
    public synchronized void setDeviceFilter(List<DeviceFilter> filters) {
        deviceFilters.clear();
        if (filters != null) {
            deviceFilters.addAll(filters);
        }
    }

    /** Starts watching; devices already plugged in are reported as attached. */
    public synchronized void register() {
        // A destroyed monitor cannot be registered again.
        if (destroyed) {
            throw new IllegalStateException("already destroyed");
        }
        // A second register call while already registered does nothing.
        if (permissionIntent != null) {
            return;
        }
        // From API 31 a PendingIntent must state its mutability. It is made mutable so the system
        // can add the device and granted extras to the broadcast.
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        // setPackage keeps the permission broadcast inside this app.
        permissionIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(actionUsbPermission).setPackage(context.getPackageName()), flags);
        IntentFilter filter = new IntentFilter(actionUsbPermission);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // One receiver handles all three actions; see usbReceiver.
        context.registerReceiver(usbReceiver, filter);
        // Posted, so onAttach for devices already plugged in runs on the main thread after
        // register returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (UsbDevice device : getDeviceList()) {
                    listener.onAttach(device);
                }
            }
        });
    }

    public synchronized void unregister() {
        // Only unregisters while registered. An IllegalArgumentException from a receiver that is
        // no longer registered is swallowed.
        if (permissionIntent != null) {
            try {
                context.unregisterReceiver(usbReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            permissionIntent = null;
        }
        // Drops every queued onAttach, onConnect, onCancel and detach callback of this monitor
        // that has not run yet.
        handler.removeCallbacksAndMessages(null);
    }

    /** Stops watching and closes every device this monitor opened. */
    public synchronized void destroy() {
        // Unregisters first so no broadcast can open a new block, then closes the blocks only on
        // the first call.
        unregister();
        if (!destroyed) {
            destroyed = true;
            for (int i = 0; i < ctrlBlocks.size(); i++) {
                ctrlBlocks.valueAt(i).close();
            }
            ctrlBlocks.clear();
        }
    }

    /** Attached devices that pass the filter. */
    public List<UsbDevice> getDeviceList() {
        List<UsbDevice> result = new ArrayList<>();
        // With no UsbManager there is nothing to list, so the result is empty.
        if (usbManager == null) {
            return result;
        }
        Collection<UsbDevice> devices = usbManager.getDeviceList().values();
        for (UsbDevice device : devices) {
            if (matches(device)) {
                result.add(device);
            }
        }
        return result;
    }

    private synchronized boolean matches(UsbDevice device) {
        // No filters set means every device matches.
        if (deviceFilters.isEmpty()) {
            return true;
        }
        for (DeviceFilter filter : deviceFilters) {
            if (filter.matches(device)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPermission(UsbDevice device) {
        return device != null && usbManager != null && usbManager.hasPermission(device);
    }

    public void requestPermission(UsbDevice device) {
        requestPermission(device, true);
    }

    /**
     * Connects the device when the app already may use it. Otherwise, with askUser the system asks
     * the user for permission (the answer arrives as a broadcast); without it the request is
     * reported as cancelled.
     */
    public synchronized void requestPermission(final UsbDevice device, boolean askUser) {
        // A null device, an unregistered monitor or a destroyed one ends the request. A non-null
        // device still gets onCancel, posted to the main thread.
        if (device == null || permissionIntent == null || destroyed) {
            if (device != null) {
                postCancel(device);
            }
            return;
        }
        // Already permitted devices connect at once, with no permission broadcast.
        if (usbManager.hasPermission(device)) {
            processConnect(device);
        } else if (askUser) {
            try {
                // The user's answer comes back as a broadcast with actionUsbPermission, which
                // usbReceiver routes to processConnect or postCancel.
                usbManager.requestPermission(device, permissionIntent);
            } catch (Exception e) {
                Logger.w(TAG, e);
                postCancel(device);
            }
        } else {
            postCancel(device);
        }
    }

    /** Opens the device (or returns the block already open for it); null when it can't be opened. */
    public synchronized UsbControlBlock openDevice(UsbDevice device) {
        // hasPermission also returns false for a null device or a missing UsbManager, so both give
        // null here.
        if (!hasPermission(device)) {
            return null;
        }
        int key = getDeviceKey(device);
        // Reusing the stored block means a second open of the same device returns the same
        // connection instead of opening another.
        UsbControlBlock block = ctrlBlocks.get(key);
        if (block == null) {
            UsbDeviceConnection connection = usbManager.openDevice(device);
            // UsbManager.openDevice can return null, and then nothing is stored.
            if (connection == null) {
                return null;
            }
            block = new UsbControlBlock(usbManager, device, connection);
            ctrlBlocks.put(key, block);
        }
        return block;
    }

    private void postCancel(final UsbDevice device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel(device);
            }
        });
    }

    private void processConnect(final UsbDevice device) {
        // createNew is read before openDevice under the same lock, so it is true only when this
        // call created the block. The lock is re-entrant, so the nested synchronized openDevice
        // does not block.
        final boolean createNew;
        final UsbControlBlock block;
        synchronized (this) {
            createNew = ctrlBlocks.get(getDeviceKey(device)) == null;
            block = openDevice(device);
        }
        // A device that cannot be opened is reported as cancelled.
        if (block == null) {
            postCancel(device);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnect(device, block, createNew);
            }
        });
    }

    /**
     * The block is removed under the lock so a later reattach opens a fresh one. On the main
     * thread, onDisconnect runs before close so the listener can still use the connection.
     * onDettach then fires even if the device was never opened.
     */
    private void processDettach(final UsbDevice device) {
        final UsbControlBlock block;
        synchronized (this) {
            int key = getDeviceKey(device);
            block = ctrlBlocks.get(key);
            ctrlBlocks.remove(key);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (block != null) {
                    listener.onDisconnect(device, block);
                    block.close();
                }
                listener.onDettach(device);
            }
        });
    }

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after destroy are ignored.
            if (destroyed) {
                return;
            }
            String action = intent.getAction();
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Broadcasts without a device, or for devices that fail the filter, are dropped. This
            // includes permission answers for such devices.
            if (device == null || !matches(device)) {
                return;
            }
            if (actionUsbPermission.equals(action)) {
                // A missing extra counts as denied.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    processConnect(device);
                } else {
                    postCancel(device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                final UsbDevice attached = device;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAttach(attached);
                    }
                });
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                processDettach(device);
            }
        }
    };

    /**
     * An opened USB device: its connection and the numbers native code needs to reach it (vendor,
     * product, bus and device number, file descriptor).
     */
    public static final class UsbControlBlock implements Cloneable {
        /**
         * The manager and device are kept so clone can open a second connection to the same
         * device.
         */
        private final UsbManager usbManager;
        private final UsbDevice device;
        /**
         * Not final because close sets it to null. Code that reads it must handle null after
         * close.
         */
        private UsbDeviceConnection connection;
        private final int busNum;
        private final int devNum;

        UsbControlBlock(UsbManager usbManager, UsbDevice device, UsbDeviceConnection connection) {
            this.usbManager = usbManager;
            this.device = device;
            this.connection = connection;
            int bus = 0;
            int dev = 0;
            // Bus and device numbers come from the last two path parts of the device name.
            // "/dev/bus/usb/001/002" gives bus 1 and device 2. Fewer parts or a non-numeric part
            // leave both at 0.
            String[] parts = device.getDeviceName() == null ? new String[0] : device.getDeviceName().split("/");
            try {
                if (parts.length >= 2) {
                    bus = Integer.parseInt(parts[parts.length - 2]);
                    dev = Integer.parseInt(parts[parts.length - 1]);
                }
            } catch (NumberFormatException ignored) {
            }
            this.busNum = bus;
            this.devNum = dev;
        }

        /** Another block on the same device with a connection of its own. */
        @Override
        public UsbControlBlock clone() throws CloneNotSupportedException {
            // Throws CloneNotSupportedException when there is no manager or the second open fails.
            // The clone owns its connection and must be closed on its own.
            UsbDeviceConnection other = usbManager == null ? null : usbManager.openDevice(device);
            if (other == null) {
                throw new CloneNotSupportedException("device can't be opened again: " + device.getDeviceName());
            }
            return new UsbControlBlock(usbManager, device, other);
        }

        public UsbDevice getDevice() {
            return device;
        }

        public String getDeviceName() {
            return device.getDeviceName();
        }

        public int getVenderId() {
            return device.getVendorId();
        }

        public int getProductId() {
            return device.getProductId();
        }

        public int getBusNum() {
            return busNum;
        }

        public int getDevNum() {
            return devNum;
        }

        /**
         * Throws after close instead of returning a stale descriptor.
         */
        public synchronized int getFileDescriptor() {
            if (connection == null) {
                throw new IllegalStateException("already closed");
            }
            return connection.getFileDescriptor();
        }

        /**
         * Returns null after close.
         */
        public synchronized UsbDeviceConnection getConnection() {
            return connection;
        }

        /**
         * Closing twice is harmless, since the connection is cleared after the first close.
         */
        public synchronized void close() {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        }
    }
}
