package com.dortano.multicriteriasdk.blebooth;

import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;

/**
 * 蓝牙回调
 */

public interface BleCallback {

  /**
   * 设备连接状态发生变化回调
   *
   * @param device
   * @param connectedState
   */
  void onConnectStateChanged(SNDevice device, BoothDeviceConnectState connectedState);

  /**
   * 设备数据返回
   *
   * @param device
   * @param type
   * @param data
   */
  void onDataReceived(SNDevice device,BleDataType type, Object data);

  /**
   * 操作步骤改变
   *
   * @param device
   * @param data
   */
  void onStepChanged(SNDevice device, BleStep data);

}
