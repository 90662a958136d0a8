/*
 * Encodes and decodes a handful of protobuf messages by hand in proto2 wire format. A private
 * Writer appends tags, varints and length-delimited fields to a byte stream, and a private Reader
 * walks a byte array one tag at a time. Response and push messages are built with Builders and are
 * only serialized, through toByteArray. InitRequest and SendDataRequest are only parsed, through
 * parseFrom, which keeps the fields it knows, skips all others, and lets a repeated field replace
 * its earlier value. Nested messages are written as length-delimited bytes of their own encoding.
 */
package com.dortano.multicriteriasdk.protobuf;

import com.dortano.multicriteriasdk.google.protobuf.ByteString;
import com.dortano.multicriteriasdk.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;

/**
 * 微信硬件（AirSync）蓝牙协议的 protobuf 消息，手写的编解码（proto2 线格式）：
 * <pre>
 * BaseResponse { int32 ErrCode = 1; string ErrMsg = 2; }
 * BasePush { }
 * AuthResponse { BaseResponse BaseResponse = 1; bytes AesSessionKey = 2; }
 * InitRequest { BaseRequest BaseRequest = 1; bytes RespFieldFilter = 2; bytes Challenge = 3; }
 * InitResponse { BaseResponse BaseResponse = 1; uint32 UserIdHigh = 2; uint32 UserIdLow = 3; uint32 ChallengeAnswer = 4; }
 * SendDataRequest { BaseRequest BaseRequest = 1; bytes Data = 2; EmDeviceDataType Type = 3; }
 * RecvDataPush { BasePush BasePush = 1; bytes Data = 2; EmDeviceDataType Type = 3; }
 * </pre>
 */
public final class SNProtobuf {

    private SNProtobuf() {
    }

    /**
     * Wire numbers of the data-type enum; valueOf maps a number back to its constant and returns
     * null for any number not listed.
     */
    public enum EmDeviceDataType {
        EDDT_manufatureSvr(0),
        EDDT_wxWristBand(1),
        EDDT_wxDeviceHtmlChatView(10001);

        private final int number;

        EmDeviceDataType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        /**
         * Linear search over the three constants: 10001 gives EDDT_wxDeviceHtmlChatView, and 5
         * gives null.
         */
        public static EmDeviceDataType valueOf(int number) {
            for (EmDeviceDataType type : values()) {
                if (type.number == number) {
                    return type;
                }
            }
            return null;
        }
    }

    /* ------------------------------------------------------------------ wire format */

    private static final int WIRE_VARINT = 0;
    /**
     * Wire-type codes of the protobuf encoding, which sit in the low three bits of every tag.
     */
    private static final int WIRE_FIXED64 = 1;
    private static final int WIRE_LENGTH = 2;
    private static final int WIRE_FIXED32 = 5;

    /**
     * Builds up one encoded message. Writes are appended in call order, so fields appear in the
     * order in which the message's toByteArray writes them.
     */
    private static final class Writer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        void varint(long value) {
            // Writes seven bits at a time, lowest group first, and sets the high bit while more
            // groups follow; 300 becomes 0xAC 0x02. The unsigned shift makes a negative value end
            // after ten bytes instead of looping forever.
            while ((value & ~0x7FL) != 0) {
                out.write((int) ((value & 0x7F) | 0x80));
                value >>>= 7;
            }
            out.write((int) value);
        }

        void tag(int field, int wireType) {
            // The tag is the field number shifted left three bits plus the wire type; field 2 with
            // length-delimited type gives 0x12.
            varint((field << 3) | wireType);
        }

        void int32(int field, int value) {
            tag(field, WIRE_VARINT);
            // The int widens to a sign-extended long, so a negative value such as -1 takes ten
            // bytes.
            varint(value);
        }

        void uint32(int field, int value) {
            tag(field, WIRE_VARINT);
            // Masking to the low 32 bits keeps negatives to five bytes: -1 is written as
            // 0xFFFFFFFF in five bytes instead of ten.
            varint(value & 0xFFFFFFFFL);
        }

        void bytes(int field, byte[] value) {
            tag(field, WIRE_LENGTH);
            // The length prefix counts bytes and is followed by the raw bytes; a null array throws
            // here.
            varint(value.length);
            out.write(value, 0, value.length);
        }

        byte[] toByteArray() {
            return out.toByteArray();
        }
    }

    private static final class Reader {
        private final byte[] data;
        private int pos;
        int field;
        int wireType;

        /**
         * Null input is read as an empty message, so parsing it gives the message's defaults.
         */
        Reader(byte[] data) {
            this.data = data == null ? new byte[0] : data;
        }

        boolean next() throws InvalidProtocolBufferException {
            // Running out of bytes exactly at a tag boundary is the normal end of a message.
            if (pos >= data.length) {
                return false;
            }
            long key = varint();
            // The field number comes from the bits above the lowest three, and the wire type from
            // the lowest three; key 0x1A gives field 3, wire type 2.
            field = (int) (key >>> 3);
            wireType = (int) (key & 7);
            // Field number 0 never appears in valid protobuf, so it marks corrupt input.
            if (field == 0) {
                throw new InvalidProtocolBufferException("invalid tag");
            }
            return true;
        }

        long varint() throws InvalidProtocolBufferException {
            long result = 0;
            // At most ten bytes are read, for shifts 0 to 63. If the tenth byte still has its
            // continuation bit set, the varint is malformed. If the data ends partway through a
            // varint, the varint was truncated.
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= data.length) {
                    throw new InvalidProtocolBufferException("truncated varint");
                }
                int b = data[pos++] & 0xFF;
                result |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new InvalidProtocolBufferException("malformed varint");
        }

        byte[] bytes() throws InvalidProtocolBufferException {
            long len = varint();
            // The declared length must fit in the bytes that remain. A varint with its top bit set
            // reads as a negative long and is rejected as well.
            if (len < 0 || pos + len > data.length) {
                throw new InvalidProtocolBufferException("truncated length-delimited field");
            }
            byte[] out = new byte[(int) len];
            System.arraycopy(data, pos, out, 0, (int) len);
            // The cursor moves past the payload, so the next tag read starts right after it.
            pos += (int) len;
            return out;
        }

        void skip() throws InvalidProtocolBufferException {
            // Skips one field's payload according to its wire type. Group start and end types (3
            // and 4), and any unknown type, stop parsing with an exception.
            switch (wireType) {
                case WIRE_VARINT:
                    varint();
                    break;
                case WIRE_FIXED64:
                    advance(8);
                    break;
                case WIRE_LENGTH:
                    bytes();
                    break;
                case WIRE_FIXED32:
                    advance(4);
                    break;
                default:
                    throw new InvalidProtocolBufferException("unsupported wire type " + wireType);
            }
        }

        private void advance(int n) throws InvalidProtocolBufferException {
            // A fixed-width payload must be fully present: four bytes for fixed32, eight for
            // fixed64.
            if (pos + n > data.length) {
                throw new InvalidProtocolBufferException("truncated fixed field");
            }
            pos += n;
        }
    }

    /* ------------------------------------------------------------------ messages */

    public static final class BaseResponse {
        private final int errCode;
        private final String errMsg;

        /**
         * Copies the builder's values, so the message stays unchanged if the builder is later
         * modified or reused.
         */
        private BaseResponse(Builder b) {
            this.errCode = b.errCode;
            this.errMsg = b.errMsg;
        }

        public int getErrCode() {
            return errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            Writer w = new Writer();
            // ErrCode is always written, even when it is 0; errCode 0 with no message encodes as
            // 0x08 0x00.
            w.int32(1, errCode);
            if (errMsg != null) {
                // The text is written as UTF-8 length-delimited bytes; a null message leaves out
                // field 2.
                w.bytes(2, errMsg.getBytes(java.nio.charset.Charset.forName("UTF-8")));
            }
            return w.toByteArray();
        }

        public static final class Builder {
            private int errCode;
            private String errMsg;

            public Builder setErrCode(int errCode) {
                this.errCode = errCode;
                return this;
            }

            public Builder setErrMsg(String errMsg) {
                this.errMsg = errMsg;
                return this;
            }

            public BaseResponse build() {
                return new BaseResponse(this);
            }
        }
    }

    public static final class BasePush {
        private BasePush() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            // An empty message encodes to zero bytes. When nested, it still appears as a field of
            // length 0, for example 0x0A 0x00 inside RecvDataPush.
            return new byte[0];
        }

        public static final class Builder {
            public BasePush build() {
                return new BasePush();
            }
        }
    }

    public static final class AuthResponse {
        private final BaseResponse baseResponse;
        private final ByteString sessionKey;

        private AuthResponse(Builder b) {
            this.baseResponse = b.baseResponse;
            this.sessionKey = b.sessionKey;
        }

        public BaseResponse getBaseResponse() {
            return baseResponse;
        }

        public ByteString getSessionKey() {
            return sessionKey;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            Writer w = new Writer();
            // The nested BaseResponse is embedded as length-delimited bytes of its own encoding;
            // null fields are left out.
            if (baseResponse != null) {
                w.bytes(1, baseResponse.toByteArray());
            }
            if (sessionKey != null) {
                w.bytes(2, sessionKey.toByteArray());
            }
            return w.toByteArray();
        }

        public static final class Builder {
            private BaseResponse baseResponse;
            private ByteString sessionKey;

            public Builder setBaseResponse(BaseResponse baseResponse) {
                this.baseResponse = baseResponse;
                return this;
            }

            /**
             * Convenience overload that builds the given builder at once, so later changes to that
             * builder do not reach this message.
             */
            public Builder setBaseResponse(BaseResponse.Builder builder) {
                return setBaseResponse(builder.build());
            }

            public Builder setSessionKey(ByteString sessionKey) {
                this.sessionKey = sessionKey;
                return this;
            }

            public AuthResponse build() {
                return new AuthResponse(this);
            }
        }
    }

    public static final class InitRequest {
        /**
         * Defaults are EMPTY rather than null, so a field absent from the input reads as EMPTY.
         */
        private ByteString respFieldFilter = ByteString.EMPTY;
        private ByteString challenge = ByteString.EMPTY;

        private InitRequest() {
        }

        public ByteString getRespFieldFilter() {
            return respFieldFilter;
        }

        public ByteString getChallenge() {
            return challenge;
        }

        public static InitRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            InitRequest msg = new InitRequest();
            Reader r = new Reader(data);
            while (r.next()) {
                // Fields 2 and 3 are kept only when their wire type is length-delimited. Field 1,
                // and any field with an unexpected wire type, is skipped. A later copy of a field
                // replaces the earlier one.
                if (r.field == 2 && r.wireType == WIRE_LENGTH) {
                    msg.respFieldFilter = ByteString.copyFrom(r.bytes());
                } else if (r.field == 3 && r.wireType == WIRE_LENGTH) {
                    msg.challenge = ByteString.copyFrom(r.bytes());
                } else {
                    r.skip();
                }
            }
            return msg;
        }
    }

    public static final class InitResponse {
        private final BaseResponse baseResponse;
        private final int userIdHigh;
        private final int userIdLow;
        private final int challengeAnswer;

        private InitResponse(Builder b) {
            this.baseResponse = b.baseResponse;
            this.userIdHigh = b.userIdHigh;
            this.userIdLow = b.userIdLow;
            this.challengeAnswer = b.challengeAnswer;
        }

        public BaseResponse getBaseResponse() {
            return baseResponse;
        }

        public int getUserIdHigh() {
            return userIdHigh;
        }

        public int getUserIdLow() {
            return userIdLow;
        }

        public int getChallengeAnswer() {
            return challengeAnswer;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            Writer w = new Writer();
            if (baseResponse != null) {
                w.bytes(1, baseResponse.toByteArray());
            }
            // The three uint32 fields are always written, zero included. Each uses the unsigned
            // encoding, so a value with its top bit set takes five bytes.
            w.uint32(2, userIdHigh);
            w.uint32(3, userIdLow);
            w.uint32(4, challengeAnswer);
            return w.toByteArray();
        }

        public static final class Builder {
            private BaseResponse baseResponse;
            private int userIdHigh;
            private int userIdLow;
            private int challengeAnswer;

            public Builder setBaseResponse(BaseResponse baseResponse) {
                this.baseResponse = baseResponse;
                return this;
            }

            public Builder setBaseResponse(BaseResponse.Builder builder) {
                return setBaseResponse(builder.build());
            }

            public Builder setUserIdHigh(int userIdHigh) {
                this.userIdHigh = userIdHigh;
                return this;
            }

            public Builder setUserIdLow(int userIdLow) {
                this.userIdLow = userIdLow;
                return this;
            }

            public Builder setChallengeAnswer(int challengeAnswer) {
                this.challengeAnswer = challengeAnswer;
                return this;
            }

            public InitResponse build() {
                return new InitResponse(this);
            }
        }
    }

    public static final class SendDataRequest {
        private ByteString data = ByteString.EMPTY;
        /**
         * An absent or unrecognized Type leaves this default, whose number is 0.
         */
        private EmDeviceDataType type = EmDeviceDataType.EDDT_manufatureSvr;

        private SendDataRequest() {
        }

        public ByteString getData() {
            return data;
        }

        public EmDeviceDataType getType() {
            return type;
        }

        public static SendDataRequest parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            SendDataRequest msg = new SendDataRequest();
            Reader r = new Reader(bytes);
            while (r.next()) {
                if (r.field == 2 && r.wireType == WIRE_LENGTH) {
                    msg.data = ByteString.copyFrom(r.bytes());
                } else if (r.field == 3 && r.wireType == WIRE_VARINT) {
                    // The varint is narrowed to int before the lookup. A number that is not in the
                    // enum is ignored, and the previous type stays.
                    EmDeviceDataType type = EmDeviceDataType.valueOf((int) r.varint());
                    if (type != null) {
                        msg.type = type;
                    }
                } else {
                    r.skip();
                }
            }
            return msg;
        }
    }

    public static final class RecvDataPush {
        private final BasePush basePush;
        private final ByteString data;
        private final EmDeviceDataType type;

        private RecvDataPush(Builder b) {
            this.basePush = b.basePush;
            this.data = b.data;
            this.type = b.type;
        }

        public ByteString getData() {
            return data;
        }

        public EmDeviceDataType getType() {
            return type;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            Writer w = new Writer();
            if (basePush != null) {
                // Field 1 is written whenever a BasePush is set, even though its body is empty.
                w.bytes(1, basePush.toByteArray());
            }
            if (data != null) {
                w.bytes(2, data.toByteArray());
            }
            if (type != null) {
                // Written as an int32 varint: 10001 becomes tag 0x18 followed by 0x91 0x4E.
                w.int32(3, type.getNumber());
            }
            return w.toByteArray();
        }

        public static final class Builder {
            private BasePush basePush;
            private ByteString data;
            private EmDeviceDataType type;

            public Builder setBasePush(BasePush basePush) {
                this.basePush = basePush;
                return this;
            }

            public Builder setData(ByteString data) {
                this.data = data;
                return this;
            }

            public Builder setType(EmDeviceDataType type) {
                this.type = type;
                return this;
            }

            public RecvDataPush build() {
                return new RecvDataPush(this);
            }
        }
    }
}
