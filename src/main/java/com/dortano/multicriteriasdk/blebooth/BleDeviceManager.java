/*
 * Singleton that keeps a set of pending Bluetooth devices keyed by MAC, builds a protocol adapter
 * for each through DeviceMsgFactory, and retries their connections from a periodic timer. init2
 * must run first, because it creates the listener list, the internal forwarding callback and the
 * device maps that connectDevices and the timer rely on. Each timer tick copies the pending map
 * into reconnectDevices. Scan callbacks then match found devices against that copy, queuing
 * connectable ones in scannedDevices and parsing the scan data of connection-free ones directly.
 * Events reaching the internal callback are fanned out to every registered listener, and the
 * built-in listener turns them into broadcasts.
 */
package com.dortano.multicriteriasdk.blebooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.dortano.multicriteriasdk.BleScanner;
import com.dortano.multicriteriasdk.BleSdkFacade;
import com.dortano.multicriteriasdk.ScanCallback2;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.DeviceBroadcastReceiver;
import com.dortano.multicriteriasdk.msg.DeviceMsgFactory;
import com.dortano.multicriteriasdk.utils.HexUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class BleDeviceManager implements ScanCallback2 {
  private static final String TAG = "a";
  private List<BleCallback> listeners;
  private BleCallback internalListener = null;
  /**
   * False while a timer subscription is live; startConnectTimer only builds a timer when it is
   * true, and stopConnectTimer, onConnectError and onConnectComplete set it back.
   */
  private boolean connectIdle = true;//---连接空闲标记---
  /**
   * Checked at the start of each tick; while true, reconnect returns before touching any map, so
   * pending devices stay queued.
   */
  private boolean reconnectPaused = false;//---是否暂停自动重连---
  private Context context;
  //---本轮待重连的设备Map---
  private Map<String, SNDevice> reconnectDevices;
  //----已经搜索到的，待连接的ble设备Map-----
  private Map<String, SNDevice> scannedDevices = Collections.synchronizedMap(new HashMap<>());
  /**
   * Live subscription of connectTimer; null when no timer runs, which stopConnectTimer uses as its
   * early-exit test.
   */
  private io.reactivex.disposables.Disposable connectDisposable;//---ble自动连接检测定时器---
  private Observable<Long> connectTimer;//---ble自动连接检测定时器---
  /**
   * Keyed by MAC; an entry is added in connectDevice and removed in disconnectDevices, and
   * reconnectDevice and parseData look devices up here.
   */
  private HashMap<String, BleProtocol> adapters;//adapter缓存表
  /**
   * Master list of devices to keep connected, keyed by MAC; only changed inside synchronized
   * methods, and reconnect copies it under the same lock.
   */
  private HashMap<String, SNDevice> pendingDevices;//待连接设备Map
  private BluetoothAdapter bluetoothAdapter;

  public void setReconnectPaused(boolean pause) {
    this.reconnectPaused = pause;
  }

  @Override
  public void onDeviceFound(BluetoothDevice device) {
    // reconnectDevices stays null until the first timer tick, so scan results before then are
    // ignored.
    if (null == reconnectDevices) {
      return;
    }
    //---增加搜索到的低功耗待连接设备---
    for (String key : new ArrayList<>(reconnectDevices.keySet())) {
      SNDevice sdkDevice = reconnectDevices.get(key);
      if (sdkDevice != null && !TextUtils.isEmpty(device.getAddress()) && device.getAddress().equals(sdkDevice.getMac())) {
        LogUtils.i(TAG, "---reConnect--搜索到ble设备加入能搜索到的待连接ble设备列表---=" + device.toString() + "; " + sdkDevice.getDesc());
        // The match is by MAC against a copy of the snapshot's keys; only devices whose type
        // description marks ordinary connectable BLE are queued, and a MAC already queued keeps
        // its first entry.
        if ("低功耗蓝牙".equals(sdkDevice.getBoothType().getDesc())) {
          //---存起来搜索到的ble设备---
          if (scannedDevices.get(sdkDevice.getMac()) == null) {
            LogUtils.i(TAG, "scanDevices.put: " + sdkDevice.getMac());
            scannedDevices.put(sdkDevice.getMac(), sdkDevice);
          }
        }
      }
    }
  }

  @Override
  public void onDataReceived(BluetoothDevice device, byte[] rawData) {
    if (null == reconnectDevices) {
      return;
    }
    //----处理无需连接的低功耗蓝牙-------
    for (String key : new ArrayList<>(reconnectDevices.keySet())) {
      SNDevice sdkDevice = reconnectDevices.get(key);
      if (sdkDevice != null && sdkDevice.getMac().equals(device.getAddress())) {
        // Devices whose type needs no connection carry their readings in the scan data itself, so
        // the bytes go straight to that device's adapter and the loop stops at the first match.
        if ("无需连接的低功耗蓝牙".equals(sdkDevice.getBoothType().getDesc())) {
          Log.i(TAG, "收到不需要连接的ble设备信息" + sdkDevice.toShortString() + HexUtils.bytesToHexString(rawData));
          parseData(sdkDevice, rawData);
          break;
        }
      }
    }
  }


  @Override
  public void complete() {
    LogUtils.i(TAG, "---reConnect----搜索完成 ，能搜索到的待连接ble设备数目---=" + scannedDevices.size());
  }

  /**
   * Order matters: the adapter is fetched before openBluetooth checks it, initInternalListener
   * creates the list that registerListener adds to, and initDeviceMaps must run before
   * connectDevices or the timer use the maps.
   */
  public void init2(Application application) {
    context = application;
    bluetoothAdapter = getBluetoothAdapter(context);
    initInternalListener();
    BleManager.getInstance().init(application);
    BleManager.getInstance().enableLog(false);
    openBluetooth();
    // 监听所有ble设备的回调
    registerListener();
    initDeviceMaps();
  }

  public Context getContext() {
    return context;
  }

  /**
   * 初始化集合对象
   */
  public void initDeviceMaps() {
    adapters = new HashMap<>();
    pendingDevices = new HashMap<>();
  }


  /**
   * 监听所有ble设备的回调
   */
  public void registerListener() {
    // Built-in listener that turns data and connection changes into broadcasts through
    // DeviceBroadcastReceiver; the data object is cast, so anything delivered as data must be a
    // DeviceDetectionData. Step changes are ignored.
    BleCallback listener = new BleCallback() {
      @Override
      public void onDataReceived(SNDevice sdkDevice, BleDataType bleDataType, Object bleData) {
        DeviceBroadcastReceiver.sendData(context, sdkDevice, (DeviceDetectionData) bleData);
      }

      @Override
      public void onConnectStateChanged(SNDevice sdkDevice, BoothDeviceConnectState connectedState) {
        DeviceBroadcastReceiver.sendConnectState(context, sdkDevice, connectedState);
      }

      @Override
      public void onStepChanged(SNDevice sdkDevice, BleStep bleStep) {

      }
    };
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }


  /**
   * 添加并连接设备列表
   *
   * @param sdkDeviceList
   */
  public synchronized void connectDevices(List<SNDevice> sdkDeviceList) {
    // Null or empty input leaves the timer untouched.
    if (sdkDeviceList == null || sdkDeviceList.size() == 0) {
      return;
    }
    for (SNDevice sdkDevice : sdkDeviceList) {
      // A repeated MAC replaces the earlier entry and gets a fresh adapter; the actual connection
      // is made later by the timer, not here.
      pendingDevices.put(sdkDevice.getMac(), sdkDevice);
      connectDevice(sdkDevice);
    }
    startConnectTimer();
  }

  /**
   * 断开锁定设备列表
   *
   * @param sdkDeviceList 锁定的devices列表
   */
  public synchronized void disconnectDevices(List<SNDevice> sdkDeviceList) {
    // Devices not in the pending map are skipped. The adapter is disconnected before removeAdapter
    // drops it, since disconnectDevice looks it up by MAC.
    for (SNDevice sdkDevice : sdkDeviceList) {
      SNDevice removed = pendingDevices.get(sdkDevice.getMac());
      if (removed != null) {
        disconnectDevice(removed);
        pendingDevices.remove(sdkDevice.getMac());
        removeAdapter(removed);
      }
    }
    // The timer only stops when nothing is left to connect.
    if (pendingDevices.size() == 0) {
      stopConnectTimer();
    }
  }

  /**
   * 停止连接定时器
   */
  public void stopConnectTimer() {
    if (connectDisposable == null) {
      return;
    }
    // Reset so a later startConnectTimer is not blocked by the idle guard.
    connectIdle = true;
    connectDisposable.dispose();
    connectDisposable = null;
    connectTimer = null;
  }

  /**
   * 连接设备
   *
   * @param sdkDevice
   */
  private void connectDevice(SNDevice sdkDevice) {
    // Only builds and stores the protocol adapter; if the factory returns null, the device stays
    // pending, but reconnect and parse attempts for it only log a missing adapter.
    BleProtocol protocol = DeviceMsgFactory.create(this, sdkDevice).create();
    if (protocol != null) {
      saveAdapter(sdkDevice, protocol);
    }
  }

  /**
   * 断开连接设备
   *
   * @param removed
   */
  private void disconnectDevice(SNDevice removed) {
    BleProtocol bleAdapter = getAdapter2(removed);
    if (bleAdapter != null) {
      LogUtils.d(TAG, "disconnectDevice ----------=" + removed.toShortString());
      bleAdapter.disconnect();
    } else {
      LogUtils.i(TAG, "disconnectDevice no adapter error...");
    }
  }


  /**
   * 重新连接设备
   *
   * @param sdkDevice
   */
  private void reconnectDevice(SNDevice sdkDevice) {
    //---无需连接的低功耗蓝牙直接丢弃----
    if ("无需连接的低功耗蓝牙".equals(sdkDevice.getBoothType().getDesc())) {
      return;
    }
    BleProtocol bleAdapter = getAdapter2(sdkDevice);
    if (bleAdapter != null) {
      if (BleScanner.getInstance().isScanning()) {
        LogUtils.d(TAG, "reconnectDevice----" + sdkDevice.toShortString() + "  ble蓝牙连接，终止扫描");
        BleScanner.getInstance().stopScan();
      }
      // Hands the device to its adapter to connect and start its protocol; reconnect makes at most
      // one such call per tick.
      bleAdapter.connectThenStart(sdkDevice);
    } else {
      LogUtils.i(TAG, "reconnectDevice no adapter error..." + sdkDevice.toShortString());
    }
  }


  /**
   * @param sdkDevice
   * @param rawData
   */
  private void parseData(SNDevice sdkDevice, byte[] rawData) {
    BleProtocol bleAdapter = getAdapter2(sdkDevice);
    if (bleAdapter != null) {
      // Raw scan bytes are handed over with a null first argument; a device without a stored
      // adapter is only logged.
      bleAdapter.parseData(null, rawData);
    } else {
      LogUtils.i(TAG, "parseData no adapter error... （" + sdkDevice.getDesc() + " ：" + sdkDevice.getMac() + "）");
    }
  }

  /**
   * 获取回调
   *
   * @return 回调
   */
  protected BleCallback getInternalListener() {
    return internalListener;
  }


  private void initInternalListener() {
    listeners = new ArrayList<>();
    // Single callback that passes each event to every entry in listeners, in registration order;
    // exposed through getInternalListener.
    internalListener = new BleCallback() {
      @Override
      public void onDataReceived(SNDevice bleDevice, BleDataType bleDataType, Object bleData) {
        BleDeviceManager.this
          .notifyDataReceived(bleDevice, bleDataType, bleData);
      }

      @Override
      public void onConnectStateChanged(SNDevice bleDevice, BoothDeviceConnectState connectedState) {
        BleDeviceManager.this.notifyConnectState(bleDevice, connectedState);
      }

      @Override
      public void onStepChanged(SNDevice sdkDevice, BleStep bleStep) {
        BleDeviceManager.this.notifyStep(sdkDevice, bleStep);
      }
    };
  }


  /**
   * 打开蓝牙
   */
  private void openBluetooth() {
    LogUtils.d(TAG, "openBluetooth: ");
    // Only asks the adapter to enable when it exists and is off; enable() returns before the radio
    // is on, so reconnect keeps checking isBluetoothEnabled on each tick.
    if (!isBluetoothEnabled()) {
      if (bluetoothAdapter != null) {
        bluetoothAdapter.enable();
      }
    }
  }

  private boolean isBluetoothEnabled() {
    return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
  }


  private void saveAdapter(SNDevice device, BleProtocol adapter) {
    adapters.put(device.getMac(), adapter);
  }

  private BleProtocol getAdapter2(SNDevice device) {
    return adapters.get(device.getMac());
  }

  private void removeAdapter(SNDevice device) {
    adapters.remove(device.getMac());
  }

  /**
   * 通知所有监听器回调连接状态发生变化
   *
   * @param device
   * @param state
   */
  private void notifyConnectState(SNDevice device, BoothDeviceConnectState state) {
    for (BleCallback listener : listeners) {
      listener.onConnectStateChanged(device, state);
    }
  }

  private void startConnectTimer() {
    LogUtils.d(TAG, "connectThread: Ble设备连接启动");
    // Three guards: nothing pending, a timer already marked active, or a live subscription; any of
    // them leaves the current state in place.
    if (null == pendingDevices || pendingDevices.size() == 0) return;
    //---定时检查已经开启
    if (!connectIdle) {
      return;
    }
    if (connectTimer != null && connectDisposable != null && !connectDisposable.isDisposed()) {
      return;
    }
    //---ble链接服务创建,每3秒检查ble设备连接
    connectTimer = Observable.interval(1L, 3000L, TimeUnit.MILLISECONDS, Schedulers.io())
      .observeOn(Schedulers.single());
    // The interval fires first after 1 ms and then every 3000 ms on the io scheduler, so ticks 0,
    // 1 and 2 arrive at about 1, 3001 and 6001 ms. observeOn single runs every tick, error and
    // completion on one thread, so reconnect never overlaps itself.
    connectDisposable = connectTimer.subscribe(newWeight -> onConnectTick(newWeight), error -> onConnectError(error), () -> onConnectComplete());
    connectIdle = false;
  }

  private void onConnectTick(Long newWeight) {
    reconnect(newWeight);
  }

  private void onConnectError(Throwable error) {
    try {
      // Waits 2 s on the single-scheduler thread, then clears connectIdle, because
      // startConnectTimer returns early while it is false, and subscribes a new timer. An
      // interrupted sleep is rethrown through rethrowUnchecked.
      Thread.sleep(2000L);
      connectIdle = true;
      startConnectTimer();
      LogUtils.i(TAG, "----connectThread---onError----------=" + error.toString());
    } catch (Throwable e) {
      throw rethrowUnchecked(e);
    }
  }

  /**
   * Sets connectIdle so a later startConnectTimer can subscribe again.
   */
  private void onConnectComplete() {
    connectIdle = true;
    LogUtils.i(TAG, "----connectThread-------------");
  }

  public static BluetoothAdapter getBluetoothAdapter(Context context) {
    // API 17 and lower use the default adapter; API 18 and higher obtain it from BluetoothManager.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return BluetoothAdapter.getDefaultAdapter();
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
      return bluetoothManager.getAdapter();
    }
    return null;
  }

  private static class InstanceHolder {
    private static BleDeviceManager instance = null;
  }

  protected BleDeviceManager() {

  }

  public static BleDeviceManager getInstance() {
    // Created lazily on the first call; later calls return the same instance.
    if (InstanceHolder.instance == null) {
      InstanceHolder.instance = new BleDeviceManager();
    }
    return InstanceHolder.instance;
  }


  private void reconnect(Long aLong) {
    if (reconnectPaused) {
      return;
    }
    if (!isBluetoothEnabled()) {
      LogUtils.d(TAG, "reConnect: bluetooth is close");
      return;
    }
    synchronized (this) {
      // Copied under the same lock as connectDevices and disconnectDevices, so the rest of the
      // tick and the scan callbacks work on a copy those methods can't change mid-pass.
      reconnectDevices = Collections.synchronizedMap((HashMap) pendingDevices.clone());
    }

    if (reconnectDevices.size() == 0) {
      LogUtils.d(TAG, "reConnect: -----没有需要连接的ble设备-----");
      return;
    }

    BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    if (manager == null) {
      return;
    }
    //---BluetoothProfile.GATT 表示请求系统返回所有已经通过GATT连接的设备---
    List<BluetoothDevice> bleDeviceList = manager.getConnectedDevices(BluetoothProfile.GATT);
    LogUtils.d(TAG, "reConnect----已经连接的ble设备数目为(包括非sdk连接)----" + bleDeviceList.size());
    Map<String, BoothDeviceConnectState> connectStates = BleSdkFacade.connectStates;//---获取sdk里的连接状态---
    for (BluetoothDevice bleDevice : bleDeviceList) {
      SNDevice sdkDevice = reconnectDevices.get(bleDevice.getAddress());
      reconnectDevices.remove(bleDevice.getAddress());
      BoothDeviceConnectState futureState = connectStates.get(bleDevice.getAddress());
      // State code 2 is announced only once: the entry written into BleSdkFacade.connectStates
      // afterwards suppresses the same notification on later ticks.
      if (futureState != null && futureState.getState() == 2) {
        //---sdk里已经是该状态的设备不再重复通知
        continue;
      }
      if (null == sdkDevice) {
        continue;
      }
      //----更新该设备的连接状态并通知监听器----
      BoothDeviceConnectState tempState = new BoothDeviceConnectState(2);
      notifyConnectState(sdkDevice, tempState);

      // A fresh object is stored rather than the one just sent to listeners.
      tempState = new BoothDeviceConnectState(2);
      BleSdkFacade.connectStates.put(bleDevice.getAddress(), tempState);
    }
    if (reconnectDevices.size() == 0) {
      return;
    }
    // At most one scanned device is reconnected per tick, chosen at random. With three scanned
    // MACs, nextInt(3) picks index 0, 1 or 2, and that entry is removed, so it must be found by a
    // scan again to be retried.
    if (scannedDevices.size() > 0) {
      LogUtils.i(TAG, "reConnect----待连接Ble设备数：" + reconnectDevices.size() + " ----已搜索到ble设备数：" + scannedDevices.size());
      String[] keySet = scannedDevices.keySet().toArray(new String[0]);
      String randomKey = keySet[new Random().nextInt(keySet.length)];
      SNDevice bleDevice = scannedDevices.get(randomKey);
      if (null != bleDevice) {
        reconnectDevice(bleDevice);
      }
      scannedDevices.remove(randomKey);
    }
  }

  /**
   * 通知所有监听器回调数据返回
   *
   * @param device
   * @param type
   * @param data
   */
  private void notifyDataReceived(SNDevice device, BleDataType type, Object data) {
    // Called through internalListener; each listener gets the same device, type and data object.
    for (BleCallback listener : listeners) {
      listener.onDataReceived(device, type, data);
    }
  }

  /**
   * 通知所有监听器回调操作步骤发生变化
   *
   * @param device
   * @param step
   */
  private void notifyStep(SNDevice device, BleStep step) {
    for (BleCallback listener : listeners) {
      listener.onStepChanged(device, step);
    }
  }

  /**
   * True before the first tick, or when no pending device was left in the latest snapshot after
   * removing GATT-connected ones.
   */
  public boolean isReconnectEmpty() {
    return null == reconnectDevices || reconnectDevices.size() == 0;
  }

  // 不声明受检异常而原样抛出
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // The cast is unchecked and T is erased, so the original exception, checked or not, is thrown
    // as is; the RuntimeException return type lets callers write throw rethrowUnchecked(e).
    throw (T) thrown;
  }
}
