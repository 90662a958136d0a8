/*
 * Builds framed binary packets and sends them through a SocketClient from one shared instance.
 * Every packet starts with 0xAA, ends with 0xCB and has an XOR checksum just before the tail,
 * covering byte 2 up to the byte before the checksum. connect must run first to create the client.
 * sendMacAddress sends two fixed-layout 0xAA 0x55 setup packets, while sendFrame, sendCommand and
 * sendParameter send 0xAA 0x58 packets that share one rolling sequence counter. release drops the
 * client and sets the counter back to 0.
 */
package com.symetia.ecg.axd.lib.collect.frame;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData;
import com.symetia.ecg.axd.lib.serverplayback.socket.SocketClient;
import com.symetia.ecg.axd.lib.serverplayback.socket.interfaces.SocketClientResponseInterface;
import com.symetia.ecg.axd.lib.utils.AndroidUtils;

/**
 * 发送连接器
 */
public class EcgFrameSender {

    private static EcgFrameSender instance = null;
    private SocketClient socketClient;
    /**
     * Sequence number written big-endian into bytes 2 and 3 of each 0xAA 0x58 packet; it counts 0
     * to 65535 and then wraps.
     */
    private int frameCounter;

    public static EcgFrameSender getInstance() {
        if (instance == null) {
            synchronized (EcgFrameSender.class) {
                if (instance == null) {
                    instance = new EcgFrameSender();
                }
            }
        }
        return instance;
    }

    private EcgFrameSender() {
    }

    public void connect() {
        // The callbacks are empty, so connect, disable and receive events from the socket trigger
        // nothing here.
        socketClient = new SocketClient(new SocketClientResponseInterface() {
            @Override
            public void onSocketConnect() {

            }

            @Override
            public void onSocketDisable(String msg, int length) {

            }

            @Override
            public void onSocketReceive(Object obj, int length) {

            }

        });
    }

    public void pause() {
        SystemClock.sleep(100);
    }

    public boolean isConnected() {
        // Reports only whether connect has created a client that release hasn't dropped; it does
        // not query the socket.
        return socketClient != null;
    }

    public void sendMacAddress(String MacAddress) {
        if (TextUtils.isEmpty(MacAddress)) {
            return;
        }
        byte[] data = new byte[30];
        // Example: "11:22:33:44:55:66" becomes "112233445566000", and dropping the first character
        // and prefixing "0" gives "012233445566000".
        MacAddress = MacAddress.replace(":", "") + "000";
        MacAddress = MacAddress.substring(1);
        MacAddress = "0" + MacAddress;
        Log.e("TAG", "Mac:" + MacAddress);
        /**
         * 第一步、发送Mac地址
         */
        byte[] macBytes = AndroidUtils.str2HexByte(MacAddress);
        // Setup packet one is 30 bytes: the 0xAA 0x55 header, fixed bytes 2 to 4, the converted
        // address from byte 5, fixed bytes 20 to 27, the checksum at 28 and the 0xCB tail.
        data[0] = (byte) 0xAA;
        data[1] = (byte) 0x55;
        data[2] = (byte) 1;
        data[3] = (byte) 24;
        data[4] = (byte) 1;
        for (int i = 0; i < macBytes.length; i++) {
            data[i + 5] = macBytes[i];
        }
        data[20] = (byte) 2;
        data[21] = (byte) 0;
        data[22] = (byte) 0;
        data[23] = (byte) 1;
        data[24] = (byte) 0;
        data[25] = (byte) 0;
        data[26] = (byte) 0;
        data[27] = (byte) 0;
        // The checksum starts from byte 2 and XORs in bytes 3 to 27.
        data[28] = data[2];
        for (int i = 3; i < 28; i++) {
            data[28] = (byte) (data[i] ^ data[28]);
        }
        data[29] = (byte) 0xCB;
        String firstData = "";
        for (int i = 0; i < data.length; i++) {
            firstData += data[i] + ",";
        }
        Log.e("TAG", "第一步：" + firstData);
        socketClient.send(data);
        /*第二步*/
        data = new byte[11];
        // Setup packet two is entirely fixed: 11 bytes with its checksum at byte 9 over bytes 2 to
        // 8.
        data[0] = (byte) 0xAA;
        data[1] = (byte) 0x55;
        data[2] = (byte) 2;
        data[3] = (byte) 5;
        data[4] = (byte) 1;
        data[5] = (byte) 3;
        data[6] = (byte) 0x01;
        data[7] = (byte) 0x01;
        data[8] = (byte) 0x01;
        data[9] = data[2];
        for (int i = 3; i < 9; i++) {
            data[9] = (byte) (data[i] ^ data[9]);
        }
        data[10] = (byte) 0xCB;
        String secondData = "";
        for (int i = 0; i < data.length; i++) {
            secondData += data[i] + ",";
        }
        Log.e("TAG", "第二步：" + secondData);

        CompletePackageData.bytesToHexString(data);
        socketClient.send(data);

    }

    public void sendFrame(byte[] data) {
        Log.i("TAG12", data.length + "-------");
        // Nine bytes of framing wrap the payload: header 2, counter 2, type 1, length 2, checksum
        // 1, tail 1.
        byte[] bytes = new byte[9 + data.length];
        bytes[0] = (byte) 0xAA;
        bytes[1] = (byte) 0x58;
        // Splits the counter into high and low bytes, so 300 gives 1 and 44; below 256 the high
        // byte is 0, which the same split would also give.
        if (frameCounter > 255) {
            bytes[2] = (byte) Math.floor(frameCounter / 256);
            bytes[3] = (byte) (frameCounter % 256);
        } else {
            bytes[2] = 0;
            bytes[3] = (byte) frameCounter;
        }
        frameCounter++;
        // Wrapping here keeps the counter within the two bytes it is written into.
        if (frameCounter == 65536) {
            frameCounter = 0;
        }
        bytes[4] = (byte) 1;
        // The payload length goes big-endian into bytes 5 and 6, so a 500-byte payload gives 1 and
        // 244.
        if (data.length > 255) {
            bytes[5] = (byte) Math.floor(data.length / 256);
            bytes[6] = (byte) (data.length % 256);
        } else {
            bytes[5] = 0;
            bytes[6] = (byte) data.length;
        }
        for (int i = 0; i < data.length; i++) {
            bytes[i + 7] = data[i];
        }
        // The checksum sits right after the payload and is the XOR of bytes 2 through 6 plus the
        // payload length.
        bytes[7 + data.length] = bytes[2];
        for (int i = 3; i < 7 + data.length; i++) {
            bytes[7 + data.length] = (byte) (bytes[i] ^ bytes[7 + data.length]);
        }
        bytes[8 + data.length] = (byte) 0xCB;
        String thirdData = "";
        for (int i = 0; i < bytes.length; i++) {
            thirdData += bytes[i] + ",";
        }
        CompletePackageData.bytesToHexString(bytes);
        socketClient.send(bytes);
        Log.e("TAG", "Frame_Sequence_Number:" + frameCounter);
    }

    /**
     * 发送命令帧，command 为命令值
     */
    public void sendCommand(int command) {
        byte[] bytes = new byte[11];
        bytes[0] = (byte) 0xAA;
        bytes[1] = (byte) 0x58;
        if (frameCounter > 255) {
            bytes[2] = (byte) Math.floor(frameCounter / 256);
            bytes[3] = (byte) (frameCounter % 256);
        } else {
            bytes[2] = 0;
            bytes[3] = (byte) frameCounter;
        }
        frameCounter++;
        if (frameCounter == 65536) {
            frameCounter = 0;
        }
        // Command packet: type 0 at byte 4 and length 2 in bytes 5 and 6, then a payload of 0 and
        // the low eight bits of command.
        bytes[4] = (byte) 0;
        bytes[5] = (byte) 0;
        bytes[6] = (byte) 2;
        bytes[7] = (byte) 0;
        bytes[8] = (byte) command;
        bytes[9] = bytes[2];
        for (int i = 3; i < 9; i++) {
            bytes[9] = (byte) (bytes[i] ^ bytes[9]);
        }
        bytes[10] = (byte) 0xCB;
        // With no client the packet is dropped, though the counter has already advanced.
        if (socketClient != null) {
            socketClient.send(bytes);
        }
        Log.e("TAG", "Frame_Sequence_Number:" + frameCounter);
    }

    /**
     * 发送参数帧，参数值占两个字节
     */
    public void sendParameter(int parameter) {
        byte[] bytes = new byte[11];
        bytes[0] = (byte) 0xAA;
        bytes[1] = (byte) 0x58;
        if (frameCounter > 255) {
            bytes[2] = (byte) Math.floor(frameCounter / 256);
            bytes[3] = (byte) (frameCounter % 256);
        } else {
            bytes[2] = 0;
            bytes[3] = (byte) frameCounter;
        }
        frameCounter++;
        if (frameCounter == 65536) {
            frameCounter = 0;
        }
        // Parameter packet: type 5 and length 2, with the value big-endian in bytes 7 and 8, so
        // 1000 becomes 3 and 232; values above 65535 lose their upper bits to the byte casts.
        bytes[4] = (byte) 5;
        bytes[5] = (byte) 0;
        bytes[6] = (byte) 2;
        if (parameter > 255) {
            bytes[7] = (byte) Math.floor(parameter / 256);
            bytes[8] = (byte) (parameter % 256);
        } else {
            bytes[7] = 0;
            bytes[8] = (byte) parameter;
        }
        bytes[9] = bytes[2];
        for (int i = 3; i < 9; i++) {
            bytes[9] = (byte) (bytes[i] ^ bytes[9]);
        }
        bytes[10] = (byte) 0xCB;
        if (socketClient != null) {
            CompletePackageData.bytesToHexString(bytes);
            socketClient.send(bytes);
            Log.e("TAG", "Frame_Sequence_Number1:" + frameCounter);
        }
    }

    public void release() {
        // Both hooks run before the client is dropped and are empty here.
        onRelease();
        onReset();
        socketClient = null;
        // After the reset, the next packet following a reconnect carries sequence number 0.
        frameCounter = 0;
    }

    public void onRelease() {
    }

    public void onReset() {
    }

}
