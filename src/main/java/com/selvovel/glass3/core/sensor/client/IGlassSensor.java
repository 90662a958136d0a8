package com.selvovel.glass3.core.sensor.client;

import com.selvovel.glass3.library.IDeviceAbility;

/**
 * Sensor types are bit masks that can be ORed together. In GlassSensor, registering the same
 * listener again adds types instead of replacing them. The switch setters act on the device's
 * switch, which is separate from the types a listener registered for. Calls return false or do
 * nothing after release or once the service is gone.
 */
public interface IGlassSensor extends IDeviceAbility {
    /**
     * 注册传感器监听者
     * @param sensorType 传感器类型
     * @param listener SensorListener 传感器监听者
     * @return 是否注册成功
     */
    boolean registerSensorLister(int sensorType, SensorListener listener);

    /**
     * unRegister SensorLister
     * @param listener {@link SensorListener}
     * @return 是否取消成功
     */
    boolean unregisterSensorListener(SensorListener listener);

    /**
     * 判断加速度传感器 是否被打开
     * @return 加速度传感器是否打开
     */
    boolean isAccelerationOpened();

    /**
     * 判断重力传感器 是否被打开
     * @return 重力传感器是否打开
     */
    boolean isGravityOpened();

    /**
     * 判断磁力计 是否被打开
     * @return 磁力计是否打开
     */
    boolean isMagnetometerOpened();

    /**
     * 判断陀螺仪 是否被打开
     * @return 陀螺仪传感器是否打开
     */
    boolean isGyroscopeOpened();

    /**
     * 判断温度传感器 是否被打开
     * @return 温度传感器是否打开
     */
    boolean isTemperatureOpened();

    /**
     * 判断欧拉角 是否被打开
     * @return 欧拉角是否打开
     */
    boolean isEulerOpened();

    /**
     * 判断光敏传感器 是否被打开
     * @return 光敏传感器是否打开
     */
    boolean isLightOpened();
    /**
     * 判断所有传感器是否打开
     * @return 所有传感器开关是否打开
     */
    boolean isAllSensorOpened();

    /**
     * 设置加速度传感器开关
     * @param enabled 是否打开加速度传感器
     */
    void setAccelerationSwitch(boolean enabled);

    /**
     * 设置重力传感器开关
     * @param enabled 是否打开重力传感器
     */
    void setGravitySwitch(boolean enabled);

    /**
     * 设置磁力计开关
     * @param enabled 是否打开磁力计
     */
    void setMagnetometerSwitch(boolean enabled);

    /**
     * 设置陀螺仪传感器开关
     * @param enabled 是否打开陀螺仪传感器
     */
    void setGyroscopeSwitch(boolean enabled);

    /**
     * 设置温度传感器开关
     * @param enabled 是否打开温度传感器
     */
    void setTemperatureSwitch(boolean enabled);

    /**
     * 设置欧拉传感器开关
     * @param enabled 是否打开欧拉传感器
     */
    void setEulerSwitch(boolean enabled);

    /**
     * 设置光敏传感器开关
     * @param enabled 是否打开光敏传感器
     */
    void setLightSwitch(boolean enabled);

    /**
     * 设置所有传感器开关
     * @param enabled 是否打开所有传感器
     */
    void setAllSensorSwitch(boolean enabled);
}
