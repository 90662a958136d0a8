/*
 * Contract a BLE device protocol fulfils: parsing characteristic bytes, connecting and
 * disconnecting, and naming service, notify and indicate UUIDs, of which BleDeviceHandler uses
 * only each array's first entry.
 */
package com.dortano.multicriteriasdk.blebooth;

import com.dortano.multicriteriasdk.entity.SNDevice;

import java.util.UUID;

public interface BleProtocol<T> {
    T parseData(UUID Characteristic, byte[] result);

    //连接蓝牙设备
    void connectThenStart(SNDevice device);

    //获取服务UUID
    UUID[] getServiceUuids();

    //关闭蓝牙设备
    void disconnect();

    /**
     * 启用监听,监听uuid为返回值的集合中的一个,只需返回当前协议特征值列表即可,
     */
    UUID[] getNotifyUuids();

    /**
     * 启用监听(监听特征值变化)
     */
    UUID[] getIndicateUuids();

    /**
     * Holds the host and device a concrete factory needs to build its protocol in create().
     */
    abstract class ProtocolFactory<T> {
        protected SNDevice device;
        protected BleDeviceManager host;

        public ProtocolFactory(BleDeviceManager host, SNDevice device) {
            this.host = host;
            this.device = device;
        }

        public abstract BleProtocol<T> create();

        public String toString() {
            // Gives "Factory{}" followed directly by the runtime class name, with no separator.
            return "Factory{}" + this.getClass().getName();
        }

    }
}
