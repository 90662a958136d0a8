package com.dortano.multicriteriasdk;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.SNDevice;

/**
 * Provide methods for the detection status of related devices
 */
public interface DeviceDetectionListener {
    /**
     * 设备连接状态改变回调
     * @param device 设备信息
     * @param state 设备连接状态信息
     */
    void onConnectStateChanged(SNDevice device, BoothDeviceConnectState state);

    /**
     * 检测数据回调
     * @param device 设备信息
     * @param detectionData 数据信息
     */
    void onDataDetected(SNDevice device, DeviceDetectionData detectionData);

    /**
     * 设备检测状态改变回调
     * @param device 设备信息
     * @param state 设备检测状态
     */
    default void onDetectionStateChanged(SNDevice device, DeviceDetectionState state){

    }
}
