/*
 * Builds outgoing frames. Each one is a serialized protobuf message behind an 8-byte header: two
 * fixed start bytes, then the big-endian total length, command id and sequence number.
 * AuthResponse and InitResponse frame their message through sendCmdParser with the caller's
 * sequence number, and return null if building fails. pushDataToMC wraps raw data in a push
 * message and writes the same header itself, with fixed command bytes and sequence 0.
 */
package com.dortano.multicriteriasdk.msg;

import com.dortano.multicriteriasdk.google.protobuf.ByteString;
import com.dortano.multicriteriasdk.protobuf.SNProtobuf;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.util.zip.CRC32;

public enum SN_ReportProtoBufLib {

    RESQ_AUTH(20001),
    RESQ_SENDDATA(20002),
    RESQ_INIT(20003),

    ECI_PUSH_DATA(30001),

    VALID_COMMAND(0xFFFF),;
    private static final String TAG = "SN_ReportProtoBufLib";
    private int cmd_id;

    SN_ReportProtoBufLib(int id) {
        cmd_id = id;
    }

    public int getLibId() {
        return cmd_id;
    }

    private static SN_ReportProtoBufLib ValueToType(int cmdid) {
        for (SN_ReportProtoBufLib s : SN_ReportProtoBufLib.values()) {
            if (cmdid == s.getLibId()) {
                return s;
            }
        }
        return VALID_COMMAND;
    }

    /**
     * Returns null for a null body. The written length covers header plus body; e.g. a 10-byte
     * body gives 18, written as 0x00 0x12. RESQ_AUTH (20001) is written as 0x4E 0x21. Only the low
     * 16 bits of the length and of seq are kept.
     */
    private static byte[] sendCmdParser(SN_ReportProtoBufLib cmdid, byte[] cmd, int seq) {
        int cmdcoe = cmdid.getLibId();

        if (cmd == null) {
            return null;
        }

        byte[] back = new byte[cmd.length + 8];
        back[0] = (byte) 0xfe;
        back[1] = (byte) 0x01;
        back[2] = (byte) ((back.length >> 8) & 0xff);//包长度，大端模式， 先高后低
        back[3] = (byte) ((back.length & 0xff));
        back[4] = (byte) ((cmdcoe >> 8) & 0xff);//CMDID，大端模式， 先高后低
        back[5] = (byte) ((cmdcoe & 0xff));
        back[6] = (byte) ((seq >> 8) & 0xff);//sequence，大端模式， 先高后低
        back[7] = (byte) ((seq & 0xff));
        for (int iIndex = 0; iIndex < (back.length - 8); iIndex++) {
            back[iIndex + 8] = cmd[iIndex];
        }

        return back;
    }

    /**
     * 构造认证响应
     */
    public static byte[] AuthResponse(int seq) {
        try {
            // Reports success with error code 0. Any exception while building, such as an
            // unsupported charset name, is printed and turns into a null result.
            SNProtobuf.AuthResponse infoRecord = SNProtobuf.AuthResponse.newBuilder()
                    .setBaseResponse(SNProtobuf.BaseResponse.newBuilder().setErrCode(0).build())
                    .setSessionKey(ByteString.copyFrom("", "UTF-8")).build();
            LogUtils.d(TAG, "result = " + infoRecord.toByteArray());
            return sendCmdParser(SN_ReportProtoBufLib.RESQ_AUTH, infoRecord.toByteArray(), seq);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 初始化设备,此处我们不进行初始化
     */
    public static byte[] InitResponse(byte[] body, int seq) {
        try {
            // The challenge answer is the CRC32 of the received challenge bytes. The cast to int
            // keeps the 32-bit pattern, so answers above 0x7FFFFFFF become negative ints.
            CRC32 crc32 = new CRC32();
            crc32.update(body);
            SNProtobuf.InitResponse infoRecord =
                    SNProtobuf.InitResponse.newBuilder()
                            .setUserIdHigh(0x1234)
                            .setUserIdLow(0x5678)
                            .setChallengeAnswer((int) crc32.getValue())
                            .setBaseResponse(SNProtobuf.BaseResponse.newBuilder().setErrCode(0)).build();
            return sendCmdParser(SN_ReportProtoBufLib.RESQ_INIT, infoRecord.toByteArray(), seq);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 上传数据到机器
     */
    public static byte[] pushDataToMC(byte[] body) {
        // The data is tagged with type EDDT_manufatureSvr before serialization.
        SNProtobuf.RecvDataPush info = SNProtobuf.RecvDataPush
                .newBuilder()
                .setBasePush(SNProtobuf.BasePush.newBuilder().build())
                .setData(ByteString.copyFrom(body))
                .setType(SNProtobuf.EmDeviceDataType.EDDT_manufatureSvr)
                .build();
        byte[] protobuf = info.toByteArray();

        final int MAX_CCAKAGE_LEN = protobuf.length + 8;
        byte[] pushBody = new byte[MAX_CCAKAGE_LEN];
        pushBody[0] = (byte) 0xfe;//起始符号，恒定值
        pushBody[1] = (byte) 0x01;//恒定值
        pushBody[2] = (byte) ((MAX_CCAKAGE_LEN >> 8) & 0xff);//包长度，大端模式， 先高后低
        pushBody[3] = (byte) ((MAX_CCAKAGE_LEN & 0xff));
        // These command bytes are fixed character codes rather than an enum id, and pushes carry
        // no tracked sequence number.
        pushBody[4] = (byte) ('u');//CMDID，大端模式， 先高后低
        pushBody[5] = (byte) ('1');
        pushBody[6] = (byte) (0x0 & 0xff);//sequence，大端模式， 先高后低
        pushBody[7] = (byte) (0x0 & 0xff);
        System.arraycopy(protobuf, 0, pushBody, 8, protobuf.length);
        LogUtils.d(TAG, "result = " + pushBody);
        return pushBody;
    }
}
