/*
 * Parses incoming request frames and builds the replies to them. parserReceivedBytes walks each
 * byte through a state machine that reads two sync bytes, a two-byte big-endian total length, a
 * two-byte command id and a two-byte sequence number, then collects length minus 8 body bytes.
 * When a frame completes, paserReceiveBodyByProtobuf decodes the body by command and fills a
 * ProtobufPacket. For auth and init requests it uses SN_ReportProtoBufLib to build responses that
 * echo the received sequence number. All parser state is static, so the whole process shares one
 * parse position and bytes from different streams must not be interleaved.
 */
package com.dortano.multicriteriasdk.msg;

import com.dortano.multicriteriasdk.google.protobuf.InvalidProtocolBufferException;
import com.dortano.multicriteriasdk.msg.x.ProtobufPacket;
import com.dortano.multicriteriasdk.protobuf.SNProtobuf;
import com.dortano.multicriteriasdk.utils.HexUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;

public enum SN_ReceiveProtobufLib {

    REQ_AUTH(10001),
    REQ_SENDDATA(10002),
    REQ_INIT(10003),

    RESQ_AUTH(20001),
    RESQ_SENDDATA(20002),
    RESQ_INIT(20003),

    ECI_PUSH_DATA(30001),

    VALID_COMMAND(0xFFFF),;

    private static final String TAG = "SN_ReceiveProtobufLib";
    private int cmd_id;

    SN_ReceiveProtobufLib(int id) {
        cmd_id = id;
    }

    public int getLibId() {
        return cmd_id;
    }

    public enum ParseState {
        SYN_FE,//接收第一个字节是否为起始符号
        SYN_VR,
        LEN,
        CMDID,
        NSEQ,
        PBODY,
        CHKSUM,
    }


    private static final int MAX_REV_LEN = 200;
    private static ParseState parseState = ParseState.SYN_FE;//接收第一个字节是否为起始符号
    private static byte[] parseBuffer = new byte[MAX_REV_LEN];

    /**
     * cmdCount counts the bytes of each two-byte field and later indexes the body; it is zeroed
     * after each field and after the body.
     */
    private static int cmdCount = 0;
    private static int length = 0;
    /**
     * nSeq briefly holds the high byte of the command id before it holds the sequence number.
     */
    private static int nSeq = 0;

    private static SN_ReceiveProtobufLib cmd = VALID_COMMAND;

    /**
     * Unknown ids map to VALID_COMMAND, which the body decoder handles like any other unhandled
     * command.
     */
    private static SN_ReceiveProtobufLib ValueToType(int cmdid) {
        for (SN_ReceiveProtobufLib s : SN_ReceiveProtobufLib.values()) {
            if (cmdid == s.getLibId()) {
                return s;
            }
        }
        return VALID_COMMAND;
    }

    public static ProtobufPacket parserReceivedBytes(byte b) {
        switch (parseState) {
            case SYN_FE:
                if (0xfe == (b&0xFF)) {
                    parseState = ParseState.SYN_VR;
                } else {
                    return null;
                }
                break;
            case SYN_VR://第二个字节
                if ((byte) 0x01 == b) {
                    parseState = ParseState.LEN;
                } else {
                    parseState = ParseState.SYN_FE;
                    return null;
                }
                break;
            case LEN://接收长度域
                cmdCount++;
                if (cmdCount == 1) {
                    length = b&0xFF;
                } else if (cmdCount == 2) {
                    cmdCount = 0;
                    // The length counts the 8 header bytes as well; e.g. 0x00 0x0C gives 12, which
                    // leaves a 4-byte body. A length under 8, or a body larger than the 200-byte
                    // buffer, drops the frame.
                    length = ((length&0xFF) <<8) + (b&0xFF);//数据域长度不能小于数据头长度
                    // 数据域不能超过接收缓冲区
                    if (length < 8 || length - 8 > MAX_REV_LEN) {
                        parseState = ParseState.SYN_FE;
                        return null;
                    }
                    parseState = ParseState.CMDID;
                }
                break;
            case CMDID://接收CMDID
                cmdCount++;
                if (cmdCount == 1) {
                    nSeq = b&0xFF;
                } else if (cmdCount == 2) {
                    cmdCount = 0;
                    // Example: 0x27 0x13 gives 10003, which ValueToType maps to REQ_INIT.
                    int lcmd = ((nSeq&0xFF) <<8) + (b&0xFF);
                    nSeq = 0;
                    cmd = ValueToType(lcmd);
                    parseState = ParseState.NSEQ;
                }
                break;
            case NSEQ:
                cmdCount++;
                if (cmdCount == 1) {
                    nSeq = b&0xFF;
                } else if (cmdCount == 2) {
                    cmdCount = 0;
                    nSeq = ((nSeq&0xFF) <<8) + (b&0xFF);
                    cmdCount = 0;
                    // A length of exactly 8 means there is no body, so the frame completes here
                    // and is decoded with len 0.
                    if (length == 8) {
                        parseState = ParseState.SYN_FE;
                        return paserReceiveBodyByProtobuf(parseBuffer, 0);
                    }
                    parseState = ParseState.PBODY;
                }
                break;
            case PBODY:
                // cmdCount was reset after the sequence bytes, so it indexes the body from 0; the
                // packet is returned once length minus 8 bytes have arrived.
                parseBuffer[cmdCount++] = b;
                if (cmdCount == (length - 8)) {
                    parseState = ParseState.SYN_FE;
                    ProtobufPacket proto = paserReceiveBodyByProtobuf(parseBuffer, cmdCount);
                    cmdCount = 0;
                    return proto;
                }
                break;
            case CHKSUM://接收校验域
                break;
        }
        return null;
    }

    private static ProtobufPacket paserReceiveBodyByProtobuf(byte[] datas, int len) {
        // A packet is returned for every completed frame. Unhandled commands leave it unfilled,
        // and a body that fails to parse leaves the matching field unset after printing the stack
        // trace.
        ProtobufPacket proto = new ProtobufPacket();
        switch (cmd) {
            case REQ_AUTH:
                LogUtils.d(TAG, "result = " + datas);
                // The reply reuses the request's sequence number, read from the shared static
                // nSeq.
                proto.setHeader(HexUtils.toHexString(SN_ReportProtoBufLib.AuthResponse(nSeq)));
                break;
            case REQ_INIT: try {
                // Only the first len bytes of the shared buffer belong to this frame, so they are
                // copied before parsing. The challenge bytes feed InitResponse, whose framed reply
                // is stored as hex in the command field.
                byte[] d = new byte[len];
                System.arraycopy(datas, 0, d, 0, len);
                proto.setCommand(HexUtils.toHexString(SN_ReportProtoBufLib
                        .InitResponse(SNProtobuf.InitRequest.parseFrom(d).getChallenge().toByteArray(), nSeq)));
            } catch (InvalidProtocolBufferException e1) {
                e1.printStackTrace();
            }
            break;
            case REQ_SENDDATA:
                try {
                    byte[] se = new byte[len];
                    System.arraycopy(datas, 0, se, 0, len);
                    proto.setPayload(HexUtils.toHexString(SNProtobuf.SendDataRequest.parseFrom(se).getData().toByteArray()));
                } catch (InvalidProtocolBufferException e2) {
                    e2.printStackTrace();
                }
                break;
            default:
                break;
        }
        return proto;
    }
}
