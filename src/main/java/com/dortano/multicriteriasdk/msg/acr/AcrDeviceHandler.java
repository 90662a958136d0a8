/*
 * Reads an ACR urine test device: each incoming BLE byte goes to an SN_ReceiveLib built around
 * this handler, and every completed result it returns is broadcast through
 * DeviceBroadcastReceiver.sendData. parseFrame turns one frame into an SnDataACR result tagged
 * with the device MAC, picking the mAlb, uCr or acr field from the item type in byte 5. It reads
 * the reading from bytes 17 and 18, which also hold the sentinel codes for low, high or missing
 * results.
 */
package com.dortano.multicriteriasdk.msg.acr;

import android.content.Context;
import android.util.Log;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataACR;
import com.dortano.multicriteriasdk.bluebooth.BaseDevice;
import com.dortano.multicriteriasdk.bluebooth.BleCallback;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.DeviceBroadcastReceiver;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.utils.HexUtils;

public class AcrDeviceHandler extends BaseDevice {
    private static final String TAG = "a";
    SN_ReceiveLib receiveLib;
    private SNDevice device;
    public AcrDeviceHandler(Context context, SNDevice device) {
        super(context,device);
        this.device = device;
        receiveLib = new SN_ReceiveLib(this);
    }

    @Override
    protected void onDataReceived(byte[] data) {
        // Bytes are fed one at a time, so a single notification can complete zero, one or several
        // results, each broadcast at once.
        for (int i = 0; i < data.length; i++) {
            DeviceDetectionData detectData = receiveLib.feedByte(data[i]);
            if (detectData != null)
                DeviceBroadcastReceiver.sendData(context, device, detectData);
        }
    }

    @Override
    protected void handleCallback(BleCallback f) {

    }

    @Override
    protected void handleMessage(Object obj){

    }

    @Override
    public DeviceDetectionData parseFrame(byte[] receivebyte) {
        // A result is always returned; if byte 3 is not 8, or the item type is not 1, 3 or 5, it
        // carries only the MAC. Frames with byte 3 equal to 8 must have at least 19 bytes, as
        // index 18 is read.
        DeviceDetectionData data = new DeviceDetectionData();
        SnDataACR acr = new SnDataACR();
        acr.setMac(device.getMac());
        data.setSnDataACR(acr);
        if (receivebyte[3]==8){
            byte itemType = receivebyte[5];
            String value = parseValue(receivebyte);
            byte [] byteNeedChecksum = new byte[2];
            // The same two bytes give both the numeric value and the sentinel text compared below,
            // so a sentinel frame also produces a value that is simply not stored.
            System.arraycopy(receivebyte,17,byteNeedChecksum,0,2);
            String checksum = HexUtils.toHexString(byteNeedChecksum);
            // Per item the sentinels differ: mAlb and uCr use "0000" for a low flag, while acr
            // uses "FFFF" for no value shown as "----", "8009" for low and "E03B" for high.
            switch (itemType){
                case 0x01://mAlb
                    if (checksum.equals("0000")){
                        acr.setMalbLow(true);
                    }else {
                        acr.setMalb(value);
                    }
                    break;
                case 0x03://uCr
                    if (checksum.equals("0000")){
                        acr.setUcrLow(true);
                    }else {
                        acr.setUcr(value);
                    }
                    break;
                case 0x05://acr
                    if (checksum.equals("FFFF")){
                        acr.setAcr("----");
                    }else if (checksum.equals("8009")){
                        acr.setAcrbLow(true);
                    }else if (checksum.equals("E03B")){
                        acr.setAcrbHi(true);
                    }else {
                        acr.setAcr(value);
                    }
                    break;
            }

        }

        return data;
    }

    private String parseValue(byte[] receivebyte) {
        double ValueDouble = 0.0;
        int data0;
        int data1;
        // Both bytes are masked with 0xFF so negative Java bytes become 0 to 255 before
        // decodeTenths combines them, with byte 17 as data0 and byte 18 as data1.
        data1 = (receivebyte[18]) & 0xFF;
        data0 = receivebyte[17] & 0xFF;

        ValueDouble = SN_ReceiveLib.decodeTenths(data0,data1);
        // Narrowing to float before formatting gives short text such as "12.5" rather than a long
        // double expansion.
        String result = Float.toString((float)ValueDouble);
        Log.d(TAG, "result:" + result);
        return result;
    }
}
