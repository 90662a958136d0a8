/*
 * Represents one connected USB glasses device and routes its calls to per-feature clients that the
 * nested Builder creates. The Builder reads every registered service key, turns its numeric suffix
 * into a client type, and makes a DeviceManager or a camera, LCD, sensor, key or AI client for
 * each matching type. build() then copies these into a new instance. Firmware, custom-field,
 * device-info, callback and echo-cancellation calls all go through the DeviceManager and throw
 * SERVICE_NOT_BIND when it is absent. release() passes the device key to each client present and
 * drops the DeviceManager, so those calls fail afterwards.
 */
package com.selvovel.glass3.platform;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;

import com.selvovel.glass3.library.IBaseClient;
import com.selvovel.glass3.library.ParameterHolder;
import com.selvovel.glass3.library.boot.DeviceInfo;
import com.selvovel.glass3.library.boot.FirmwareInfo;
import com.selvovel.glass3.library.usb.USBMonitor;
import com.selvovel.glxss.common.utils.Logger;
import com.selvovel.glxss.common.exception.BaseException;

public class Glass3Device implements IGlass3Device {

  private final static String TAG = Glass3Device.class.getSimpleName();

  private final Context context;
  private IBaseClient cameraClient;
  private IBaseClient lcdClient;
  private IBaseClient aiClient;
  private IBaseClient sensorClient;
  private IBaseClient keyClient;
  /**
   * Null when no service key of type 1 was registered at build time, and set back to null by
   * release(); every method that needs it checks it first.
   */
  private DeviceManager deviceManager;

  private final UsbDevice usbDevice;
  /**
   * Starts at -1, but the constructor always overwrites it with the key USBMonitor derives from
   * the USB device; this is the id handed to each client's releaseDevice.
   */
  private int deviceKey = -1;

  /**
   * Private, so instances come only from Builder.build(), which fills the client fields after
   * construction.
   */
  private Glass3Device(Context context, UsbDevice usbDevice) {
    this.context = context;
    this.usbDevice = usbDevice;
    this.deviceKey = USBMonitor.getDeviceKey(usbDevice);
  }

  @Override public int getDeviceId() {
    return deviceKey;
  }

  @Override public UsbDevice getUsbDevice() {
    return  usbDevice;
  }

  @Override public FirmwareInfo getFirmwareInfo() throws BaseException {
    if (deviceManager == null) {
      throw new BaseException(ErrorCode.SERVICE_NOT_BIND, ErrorCode.getErrorMessage(context, ErrorCode.SERVICE_NOT_BIND));
    }
    return deviceManager.getFirmwareInfo();
  }

  @Override public byte[] getCustomFields() throws BaseException {
    if (deviceManager == null) {
      throw new BaseException(ErrorCode.SERVICE_NOT_BIND, ErrorCode.getErrorMessage(context, ErrorCode.SERVICE_NOT_BIND));
    }
    return deviceManager.getCustomFields();
  }

  @Override public void writeCustomFields(byte[] customFields) throws BaseException {
    if (deviceManager == null) {
      throw new BaseException(ErrorCode.SERVICE_NOT_BIND, ErrorCode.getErrorMessage(context, ErrorCode.SERVICE_NOT_BIND));
    }
    deviceManager.writeCustomFields(customFields);
  }

  @Override public DeviceInfo getDeviceInfo() throws BaseException {
    if (deviceManager == null) {
      throw new BaseException(ErrorCode.SERVICE_NOT_BIND, ErrorCode.getErrorMessage(context, ErrorCode.SERVICE_NOT_BIND));
    }
    return deviceManager.getDeviceInfo();
  }

  void setUpdateFirmWareCallback(DeviceManager.UpdateFirmWareCallBack callback) throws BaseException {
    if (deviceManager == null) {
      throw new BaseException(ErrorCode.SERVICE_NOT_BIND, ErrorCode.getErrorMessage(context, ErrorCode.SERVICE_NOT_BIND));
    }
    deviceManager.setUpdateFirmWareCallback(callback);
  }

  /**
   * Releases the camera client first, then releases and clears the DeviceManager, then the LCD,
   * sensor, key and AI clients, skipping any that were never created. The client fields keep their
   * references; only the DeviceManager-backed calls start throwing afterwards.
   */
  @Override
  public void release() {
    Logger.i(TAG, "device release id = " + getDeviceId());
    if (this.cameraClient != null) {
      this.cameraClient.releaseDevice(getDeviceId());
    }

    if (deviceManager != null) {
      deviceManager.release();
      deviceManager = null;
    }

    if (lcdClient != null) {
      lcdClient.releaseDevice(getDeviceId());
    }

    if (sensorClient != null) {
      sensorClient.releaseDevice(getDeviceId());
    }

    if (keyClient != null) {
      keyClient.releaseDevice(getDeviceId());
    }

    if (aiClient != null) {
      aiClient.releaseDevice(getDeviceId());
    }
  }

  @Override public boolean setAudioEchoCancelation(boolean enable) throws BaseException {
    if (deviceManager == null) {
      throw new BaseException(ErrorCode.SERVICE_NOT_BIND, ErrorCode.getErrorMessage(context, ErrorCode.SERVICE_NOT_BIND));
    }
    return deviceManager.setAudioEchoCancelation(enable);
  }

  /**
   * All client creation happens in the constructor, so build() only transfers fields.
   * deviceManager is held as IBaseClient and cast to DeviceManager in build().
   */
  public static class Builder {
    Context context;
    IBaseClient deviceManager;
    IBaseClient cameraClient;
    IBaseClient lcdClient;
    IBaseClient aiClient;
    IBaseClient sensorClient;
    IBaseClient keyClient;
    UsbDevice usbDevice;
    int deviceKey;

    public Builder(Context context, UsbDevice device) {
      this.context = context;
      this.usbDevice = device;
      this.deviceKey = USBMonitor.getDeviceKey(usbDevice);
      // service keys have the form "<prefix>_<clientType>"
      for (String serviceKey : ServiceConnectionManager.getInstance().getServiceKey()) {
        if (serviceKey != null) {
          String[] k = serviceKey.split("_");
          // Example: a key "svc_3" splits into ["svc","3"], giving type 3 and an LCD client. A key
          // with a second underscore splits into three parts and is skipped. A non-numeric suffix
          // makes Integer.parseInt throw NumberFormatException out of the constructor.
          if (k.length == 2) {
            int clientType = Integer.parseInt(k[1]);
            createClientFor(clientType);
          }
        }
      }
    }

    /**
     * Type 1 always maps to the DeviceManager, types 2 to 6 map to the Glass3DeviceClient
     * constants, and any other value is ignored. A repeated type creates a new client that
     * replaces the earlier one.
     */
    private void createClientFor(int clientType) {
      switch (clientType) {
        case 1:
          createDeviceManager();
          break;

        case Glass3DeviceClient.CAMERA:
          createCameraClient();
          break;

        case Glass3DeviceClient.LCD:
          createLcdClient();
          break;

        case Glass3DeviceClient.SENSOR:
          createSensorClient();
          break;

        case Glass3DeviceClient.KEY:
          createKeyClient();
          break;

        case Glass3DeviceClient.AI:
          createAiClient();
          break;

        default:
          break;
      }
    }

    private void createDeviceManager() {
      // Uses the builder's device key and the bound service registered under type 1, the same type
      // that selected this branch.
      this.deviceManager = new DeviceManager(this.deviceKey, ServiceConnectionManager.getInstance().getService(1));
    }

    /**
     * Creation errors are logged and swallowed, leaving the field null so release() skips it; the
     * LCD, sensor, key and AI helpers behave the same way.
     */
    private void createCameraClient() {
      ParameterHolder cameraParameterHolder = new ParameterHolder(Glass3DeviceClient.CAMERA);
      try {
        this.cameraClient = ClientFactory.getInstance().createClient(cameraParameterHolder);
      } catch (Exception e) {
        Logger.e(TAG, "", e);
      }
    }

    private void createLcdClient() {
      ParameterHolder lcdParameterHolder = new ParameterHolder(Glass3DeviceClient.LCD);
      try {
        this.lcdClient = ClientFactory.getInstance().createClient(lcdParameterHolder);
      } catch (Exception e) {
        Logger.e(TAG, "", e);
      }
    }

    private void createSensorClient() {
      ParameterHolder sensorParameterHolder = new ParameterHolder(Glass3DeviceClient.SENSOR);
      try {
        this.sensorClient = ClientFactory.getInstance().createClient(sensorParameterHolder);
      } catch (Exception e) {
        Logger.e(TAG, "", e);
      }
    }

    private void createKeyClient() {
      ParameterHolder keyParameterHolder = new ParameterHolder(Glass3DeviceClient.KEY);
      try {
        this.keyClient = ClientFactory.getInstance().createClient(keyParameterHolder);
      } catch (Exception e) {
        Logger.e(TAG, "", e);
      }
    }

    private void createAiClient() {
      ParameterHolder aiParameterHolder = new ParameterHolder(Glass3DeviceClient.AI);
      try {
        // Only the AI client gets a Bundle on its ParameterHolder, and it is empty here.
        Bundle bundle = new Bundle();
        aiParameterHolder.bundle = bundle;
        this.aiClient = ClientFactory.getInstance().createClient(aiParameterHolder);
      } catch (Exception e) {
        Logger.e(TAG, "", e);
      }
    }

    /**
     * The constructor computes its own device key from the USB device. Every client is copied
     * over, including nulls for types that had no service key.
     */
    public Glass3Device build() {
      Glass3Device glass3Device = new Glass3Device(this.context, this.usbDevice);
      glass3Device.cameraClient = cameraClient;
      glass3Device.deviceManager = (DeviceManager) deviceManager;
      glass3Device.lcdClient = lcdClient;
      glass3Device.aiClient = aiClient;
      glass3Device.sensorClient = sensorClient;
      glass3Device.keyClient = keyClient;
      return glass3Device;
    }
  }
}
