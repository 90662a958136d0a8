/*
 * Extends the generic glass device contract with firmware, product info, custom-field and audio
 * echo-cancellation operations, each of which may throw BaseException.
 */
package com.selvovel.glass3.platform;

import com.selvovel.glass3.library.IGlassDevice;
import com.selvovel.glass3.library.boot.DeviceInfo;
import com.selvovel.glass3.library.boot.FirmwareInfo;
import com.selvovel.glxss.common.exception.BaseException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IGlass3Device extends IGlassDevice {

  /**
   * Client type codes matched against the numeric suffix of service keys in Glass3Device.Builder;
   * type 1, used for the DeviceManager, has no constant here.
   */
  @Retention(RetentionPolicy.RUNTIME)
  @interface Glass3DeviceClient {
    int CAMERA = 2;
    int LCD = 3;
    int SENSOR = 4;
    int KEY = 5;
    int AI = 6;
  }

  /**
   * @brief 获取固件信息
   * @return {@link FirmwareInfo}
   */
  FirmwareInfo getFirmwareInfo() throws BaseException;

  /**
   * @brief 获取自定义字段
   */
  byte[] getCustomFields() throws BaseException;

  /**
   * @brief 写自定义字段
   **/
  void writeCustomFields(byte[] customFields) throws BaseException;

  /**
   * @brief 获取产品信息
   * @return {@link DeviceInfo}
   */
  DeviceInfo getDeviceInfo() throws BaseException;

  /**
   * @brief 设置音频输入回声消除
   * @param enable｜是否需要回声消除
   * @return 是否设置回声消除成功
   */
  boolean setAudioEchoCancelation(boolean enable) throws BaseException;
}
