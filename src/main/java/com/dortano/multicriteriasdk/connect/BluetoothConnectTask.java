/*
 * Runs a per-device polling loop that connects to a paired Bluetooth ID-card reader and broadcasts
 * each card it reads. Every two seconds run checks, in order, whether the adapter is on, whether a
 * stop was requested and whether the socket reader is connected. When not connected, it waits for
 * the MAC to appear in BleScanManager, stops any BLE scan, starts bonding if needed and subscribes
 * to an RxBluetooth connect. The connect callbacks set or clear socketReader, which later passes
 * read from, and each connection change is broadcast as a BoothDeviceConnectState. disconnect ends
 * the loop by clearing running.
 */
package com.dortano.multicriteriasdk.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.idcard.reader.IdCardReader;
import com.dortano.multicriteriasdk.BleScanner;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataIdCard;
import com.dortano.multicriteriasdk.blebooth.BleScanManager;
import com.dortano.multicriteriasdk.bluebooth.RxBluetooth;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.DeviceBroadcastReceiver;
import com.dortano.multicriteriasdk.utils.DateUtils2;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.ReflectUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

/**
 * 通过蓝牙的读卡
 */
public class BluetoothConnectTask extends DeviceTask {
    private static final String TAG = "b";
    /**
     * Stays null until the first successful connect; onSocketConnected replaces it for each new
     * socket, and the run loop reads from it only once it reports connected.
     */
    private IdCardReader socketReader = null;
    /**
     * Holds the pending connect subscription; it is cleared before each new attempt and on close,
     * so this class keeps at most one connect in flight.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Volatile because disconnect can clear it from another thread while run is looping; the loop
     * only sees the change at its next check.
     */
    private volatile boolean running = true;
    private String mac;
    private RxBluetooth bluetooth;
    /**
     * Starts at 1 and is incremented at the top of every pass, so the first pass sees 2; it only
     * paces bonding attempts.
     */
    private int retryCount = 1;

    public BluetoothConnectTask(Context context, SNDevice device) {
        super(context, device);
        this.mac = device.getMac();
        bluetooth = new RxBluetooth(context);
    }

    @Override
    public void disconnect() {
        running = false;
        LogUtils.d(TAG, "disConnect: ");
        closeConnection();
    }

    /**
     * Closes and marks the reader disconnected so the next pass takes the reconnect branch, and
     * drops any connect still pending.
     */
    public void closeConnection() {
        if (socketReader != null) {
            socketReader.close();
            socketReader.setConnected(false);
        }
        disposables.clear();// 直接取消全部订阅

        // State 0 is broadcast on every call, even when no reader was ever opened; while a stop is
        // requested this repeats every pass.
        DeviceBroadcastReceiver.sendConnectState(context, device, new BoothDeviceConnectState(0));
    }

    @Override
    public void run() {
        try {
            while (running) {
                // Sleeping before any work means the first connect attempt comes two seconds after
                // the executor starts the task.
                Thread.sleep(2000);
                retryCount++;
                // With the adapter off, the existing connection is left as it is and only the
                // check repeats.
                if (!isBluetoothEnabled()) {
                    LogUtils.d(TAG, "run:  bluetooth is close");
                    continue;
                }
                // While the stop flag is set, each pass closes the connection; clearing the flag
                // lets the next pass reconnect.
                if (stopRequested) {
                    closeConnection();// 关掉连接
                    continue;
                }
                if (socketReader ==null || !socketReader.isConnected()) {
                    // Checked again because disconnect may have happened during the sleep.
                    if (!running) return;
                    // Cancels a connect from the previous pass that has not finished within two
                    // seconds, so each pass starts a fresh attempt.
                    disposables.clear();
                    // Only connects once the BLE scan has seen this MAC; until then the pass is
                    // skipped.
                    if (!BleScanManager.getInstance().containsDevice(device.getMac())) continue;
                    // 如果扫描中 那么我们需要停止,做连接
                    if (BleScanner.getInstance().isScanning()) {
                        BleScanner.getInstance().stopScan();
                    }
                    LogUtils.d(TAG, "run: connect-----（" + device.getDesc() + " ：" + device.getMac() + "）");
                    // From here the local BluetoothDevice hides the SNDevice field, so the connect
                    // call below receives the adapter's device object.
                    BluetoothDevice device = bluetooth.bluetoothAdapter.getRemoteDevice(mac);
                    // Pairing is attempted only when unbonded and retryCount % 4 == 1: with the
                    // first pass at 2, that happens on passes 5, 9, 13 and so on, roughly every
                    // eight seconds.
                    if (!isPaired()) {
                        // 如果设备没有配对,则需要进行进行配对
                        if (device.getBondState() == BluetoothDevice.BOND_NONE && retryCount % 4 == 1) {
                            // 每4次循环(约8s) 执行一次对 明文0000配对密码配对
                            try {
                                // 设置配对密码并发起配对
                                ReflectUtils.setPin(device.getClass(), device, "0000");
                                ReflectUtils.createBond(device.getClass(), device);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Even after starting a bond, this pass ends; the connect waits until a
                        // later pass finds the device in the bonded set.
                        continue;
                    }
                    // 连接设备
                    final BluetoothConnectTask self = this;
                    // A successful connect hands the socket to onSocketConnected, and a failure
                    // goes to onConnectError, which closes and lets the next pass retry.
                    disposables.add(bluetooth.connect(device, serviceUuid)
                            .subscribe(s ->
                                    self.onSocketConnected(s),
                                    e -> self.onConnectError(e))
                    );
                } else {
                    // Reads once per pass while connected; readIdCard returns null when no card
                    // was read, so nothing is broadcast then.
                    SnDataIdCard idCard = readIdCard();// 读卡
                    if (idCard != null) {
                        DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
                        idCard.setTestTime(DateUtils2.getCurrentTime());
                        deviceDetectionData.setSnDataIdCard(idCard);
                        deviceDetectionData.setCreateTime(DateUtils2.getCurrentTime());
                        DeviceBroadcastReceiver.sendData(context, device, deviceDetectionData);
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            LogUtils.i(TAG, "run: ----error=" + e.toString());
            disconnect();
        }
    }

    /**
     * Marking the reader connected switches the run loop to its read branch on the next pass;
     * state 2 is broadcast as the connected state.
     */
    private void onSocketConnected(BluetoothSocket bluetoothSocket) {
        socketReader = new IdCardReader(bluetoothSocket);
        socketReader.setConnected(true);
        LogUtils.d(TAG, "openIDDevices （" + device.getDesc() + " ：" + device.getMac() + "）----" + "success：" + true);
        DeviceBroadcastReceiver.sendConnectState(context, device, new BoothDeviceConnectState(2));
    }

    /**
     * closeConnection broadcasts state 0 and clears the reader's connected flag, so the loop
     * retries on its next pass.
     */
    private void onConnectError(Throwable t) {
        closeConnection();
        LogUtils.d(TAG, "设备连接失败---" + t.toString());
    }

    public boolean isPaired() {
        // A linear search of the adapter's bonded devices by MAC; an empty set yields false.
        Set<BluetoothDevice> bluetoothDevices = bluetooth.bluetoothAdapter.getBondedDevices();
        if (bluetoothDevices.size() > 0) {
            for (BluetoothDevice device : bluetoothDevices) {
                if (mac.equals(device.getAddress())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 读卡
     */
    public SnDataIdCard readIdCard() {
        // Returns null unless readCard returns 0; any exception while decoding fields closes the
        // connection, so the loop reconnects instead of reading again.
        SnDataIdCard mIDCardInfo = null;
        if (socketReader.isConnected()) {
            try {
                int startReadReturn = socketReader.readCard();
                if (startReadReturn == 0) {
                    LogUtils.i(TAG, "（" + device.getDesc() + " ：" + device.getMac() + "）读取成功");
                    mIDCardInfo = new SnDataIdCard();
                    mIDCardInfo.setName(new String(socketReader.getName(), "Unicode"));
                    // Sex is 1 when the decoded text contains 男 and 2 for anything else, including
                    // an empty field.
                    mIDCardInfo.setSex(new String(socketReader.getSex(), "Unicode").contains("男") ? 1 : 2);
                    mIDCardInfo.setIdCard(new String(socketReader.getIdNumber(), "Unicode"));
                    mIDCardInfo.setAddress(new String(socketReader.getAddress(), "Unicode"));
                    // The birthday field is parsed for the age and again for the formatted date; a
                    // parse failure or a future birthday throws into the catch below, which closes
                    // the connection.
                    mIDCardInfo.setAge(calculateAge(parseDate(new String(socketReader.getBirthday(), "Unicode"))));
                    mIDCardInfo.setBirthday(formatBirthday(new String(socketReader.getBirthday(), "Unicode")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i(TAG, "（" + device.getDesc() + " ：" + device.getMac() + "）readInfo: error=" + e.toString());
                closeConnection();
            }
        }
        return mIDCardInfo;
    }


    /**
     * Computes whole years by subtracting years and taking one off if this year's birthday has not
     * been reached. For example, a birthday on day 15 of the current month with today on day 10
     * turns a year difference of 24 into 23.
     */
    public int calculateAge(Date birthDay) {
        Calendar cal = Calendar.getInstance();

        // A birthday after the current moment throws instead of returning a negative age.
        if (cal.getTime().before(birthDay)) {
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        }
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTime(birthDay);

        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        // An earlier month always takes one year off; in the same month, only an earlier day does.
        // Calendar months are zero-based, but they are only compared here.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }

    /**
     * A new SimpleDateFormat is built on each call; a ParseException is rethrown unchecked via
     * sneakyThrow, so callers need no throws clause.
     */
    public Date parseDate(String date) {
        try {
            return new SimpleDateFormat("yyyyMMdd").parse(date);
        } catch (ParseException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Converts the card's yyyyMMdd text into yyyy-MM-dd, failing the same way parseDate does on
     * bad input.
     */
    public String formatBirthday(String sourceBirthday) {
        Date birthday = parseDate(sourceBirthday);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(birthday);
    }

    public boolean isSocketReady() {
        return socketReader != null && socketReader.isConnected();
    }

    @Override
    public boolean isConnected() {
        // Reports connected only when the loop is still running, no stop is requested and the
        // socket reader is open.
        return running && !stopRequested && isSocketReady();
    }

    // 不声明受检异常, 原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown as is;
        // the RuntimeException return type lets callers write throw sneakyThrow(e), but the method
        // never returns.
        throw (T) thrown;
    }
}
