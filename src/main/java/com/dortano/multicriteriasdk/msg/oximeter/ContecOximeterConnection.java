/*
 * Runs a request-reply exchange with a pulse oximeter and broadcasts its newest SpO2 reading.
 * onInit keeps the callback and asks for the device ID, and every later chunk from onBytes goes to
 * parseBytes. There, the parser's result code picks the next command: code 1 leads to setting the
 * time, codes 2 and 8 lead to requesting SpO2 data, and code 6 acknowledges the transfer and sends
 * the newest record through DeviceBroadcastReceiver. Codes 3, 5 and 7 only log, and unknown codes
 * do nothing.
 */
package com.dortano.multicriteriasdk.msg.oximeter;

import android.content.Context;
import android.util.Log;

import com.contec.cms50dj_jar.DeviceData50DJ_Jar;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataSpo;
import com.dortano.multicriteriasdk.bluebooth.BaseDevice;
import com.dortano.multicriteriasdk.bluebooth.BleCallback;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.DeviceBroadcastReceiver;

public class ContecOximeterConnection extends BaseDevice {
    public static final String TAG = "c";
    private BleCallback callback;

    public ContecOximeterConnection(Context content, SNDevice device) {
        super(content, device);
    }

    @Override
    protected void onInit(BleCallback callback) {
        this.callback = callback;
        // Starts the exchange; every later command is written from parseBytes in reply to the
        // device.
        this.callback.write(com.contec.cms50dj_jar.DeviceCommand.requestDeviceId());
    }

    @Override
    protected void onSend(Object data) {

    }

    @Override
    protected void onBytes(byte[] data) {
        // An exception from parsing is printed and dropped instead of leaving onBytes.
        try {
            parseBytes(data, data.length);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * synchronized keeps two chunks from being parsed at once on the same connection object.
     */
    public synchronized void parseBytes(byte[] data, int length) {
        com.contec.cms50dj_jar.DevicePacketParser parseData = new com.contec.cms50dj_jar.DevicePacketParser();
        int code = parseData.parse(data, length);
        switch (code) {
            case 1://得到设备号 发送校时命令
                // callback stays null until onInit runs; in that case the write is skipped but the
                // code is still logged.
                if (callback != null) {
                    callback.write(com.contec.cms50dj_jar.DeviceCommand.setTime());
                }
                Log.i(TAG, "得到设备号 发送校时命令");
                break;
            case 2:
                if (callback != null) {
                    callback.write(com.contec.cms50dj_jar.DeviceCommand.requestSpoData());
                }
                Log.i(TAG, "对时成功  发送请求血氧数据命令");
                break;
            case 3:
                Log.i(TAG, "对时间失败");
                break;
            case 8:
                if (callback != null) {
                    callback.write(com.contec.cms50dj_jar.DeviceCommand.requestSpoData());
                    Log.i(TAG, "设置计步器成功  发送请求血氧数据命令");
                }
                break;
            case 5: // 整个血氧数据接收完成

                Log.i(TAG, " 整个血氧数据接收完成");
                break;

            case 6:
                Log.i(TAG, "血氧数据接收完毕");
                if (callback != null) {
                    callback.write(com.contec.cms50dj_jar.DeviceCommand.confirmDataReceived());
                }
                DeviceData50DJ_Jar data50DJ = parseData.getDeviceData();
                // The confirm command has already been written whether or not a record is
                // broadcast. Only the newest record is used, and only if it is 8 bytes long; its
                // byte 6 becomes the SpO2 text, so a byte of 97 gives "97".
                if (!data50DJ.getSpoDataList().isEmpty() && data50DJ.getSpoDataList().get(data50DJ.getSpoDataList().size() - 1).length == 8) {
                    byte[] temp = data50DJ.getSpoDataList().get(data50DJ.getSpoDataList().size() - 1);
                    Log.i(TAG, " 打印血氧数据   " + temp[0 + 6]);
                    DeviceDetectionData baseData=new DeviceDetectionData();
                    SnDataSpo data1=new SnDataSpo();
                    data1.setSpo2Result(temp[0 + 6] + "");
                    baseData.setSnDataSpo(data1);
                    DeviceBroadcastReceiver.sendData(context, device, baseData);

                }
                break;
            case 7:
                Log.i(TAG, "血氧数据接收失败");
                break;
            default:
                break;
        }
    }
}
