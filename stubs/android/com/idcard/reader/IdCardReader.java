/*
 * Stand-in for the Bluetooth ID-card reader SDK (com.idcard.reader): reads the text of a resident
 * ID card through a reader connected over a BluetoothSocket (RFCOMM).
 *
 * The vendor's protocol is not known here, so this stand-in speaks its own framing:
 *   request  (host -> reader): AA AA AA 96 69, LEN(2, big endian), 30 01, CHK
 *   response (reader -> host): AA AA AA 96 69, LEN(2), SW1 SW2 SW3, TEXTLEN(2), PHOTOLEN(2),
 *                              text (TEXTLEN bytes), photo (PHOTOLEN bytes), CHK
 * LEN counts the bytes after the LEN field, CHK included; CHK is the XOR of the LEN bytes and of
 * every byte between LEN and CHK. SW = 00 00 90 means a card was read. The text is UCS-2
 * little-endian, space padded, in the card's field order: name 15 characters, sex code 1
 * ("1" male, "2" female), nation code 2, birth date 8 (yyyyMMdd), address 35, id number 18,
 * issuing authority 15, valid from 8, valid to 8.
 *
 * Under Robolectric a test feeds the reader's answer through
 * ShadowBluetoothSocket.getInputStreamFeeder() and sees the request on getOutputStreamSink().
 */
package com.idcard.reader;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class IdCardReader {
    public static final int RESULT_OK = 0;
    public static final int RESULT_NO_CARD = 1;
    public static final int RESULT_IO_ERROR = -1;
    public static final int RESULT_TIMEOUT = -2;
    public static final int RESULT_BAD_PACKET = -3;

    private static final byte[] PREAMBLE = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, (byte) 0x69};
    private static final long READ_TIMEOUT_MS = 3000;
    private static final Charset UCS2LE = Charset.forName("UTF-16LE");
    /** "Unicode" text as the callers decode it (UTF-16 with byte order mark). */
    private static final Charset CALLER_CHARSET = Charset.forName("UTF-16");
    private static final int[] FIELD_CHARS = {15, 1, 2, 8, 35, 18, 15, 8, 8};

    private final BluetoothSocket socket;
    private volatile boolean connected;
    private String name;
    private String sex;
    private String nation;
    private String birthday;
    private String address;
    private String idNumber;
    private String authority;
    private String validFrom;
    private String validTo;
    private byte[] photo;

    public IdCardReader(BluetoothSocket socket) {
        this.socket = socket;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public void close() {
        connected = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }

    /**
     * Asks the reader for the card on it and waits for the answer.
     *
     * @return RESULT_OK (0) when a card was read; otherwise RESULT_NO_CARD, RESULT_TIMEOUT,
     * RESULT_BAD_PACKET or RESULT_IO_ERROR (the link is then marked not connected)
     */
    public int readCard() {
        if (socket == null || !connected) {
            return RESULT_IO_ERROR;
        }
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            out.write(buildRequest(0x30, 0x01));
            out.flush();

            byte[] head = new byte[PREAMBLE.length + 2];
            if (!readFully(in, head)) {
                return RESULT_TIMEOUT;
            }
            for (int i = 0; i < PREAMBLE.length; i++) {
                if (head[i] != PREAMBLE[i]) {
                    return RESULT_BAD_PACKET;
                }
            }
            int len = ((head[5] & 0xFF) << 8) | (head[6] & 0xFF);
            if (len < 4) {
                return RESULT_BAD_PACKET;
            }
            byte[] body = new byte[len];
            if (!readFully(in, body)) {
                return RESULT_TIMEOUT;
            }
            int chk = head[5] ^ head[6];
            for (int i = 0; i < len - 1; i++) {
                chk ^= body[i];
            }
            if ((byte) chk != body[len - 1]) {
                return RESULT_BAD_PACKET;
            }
            if (!(body[0] == 0 && body[1] == 0 && (body[2] & 0xFF) == 0x90)) {
                return RESULT_NO_CARD;
            }
            if (len < 3 + 4 + 1) {
                return RESULT_BAD_PACKET;
            }
            int textLen = ((body[3] & 0xFF) << 8) | (body[4] & 0xFF);
            int photoLen = ((body[5] & 0xFF) << 8) | (body[6] & 0xFF);
            if (7 + textLen + photoLen + 1 > len) {
                return RESULT_BAD_PACKET;
            }
            parseText(new String(body, 7, textLen, UCS2LE));
            photo = new byte[photoLen];
            System.arraycopy(body, 7 + textLen, photo, 0, photoLen);
            return RESULT_OK;
        } catch (IOException e) {
            connected = false;
            return RESULT_IO_ERROR;
        }
    }

    static byte[] buildRequest(int command, int parameter) {
        int len = 3; // command, parameter, checksum
        byte[] packet = new byte[PREAMBLE.length + 2 + len];
        System.arraycopy(PREAMBLE, 0, packet, 0, PREAMBLE.length);
        packet[5] = (byte) (len >> 8);
        packet[6] = (byte) len;
        packet[7] = (byte) command;
        packet[8] = (byte) parameter;
        packet[9] = (byte) (packet[5] ^ packet[6] ^ packet[7] ^ packet[8]);
        return packet;
    }

    private static boolean readFully(InputStream in, byte[] target) throws IOException {
        // wall clock, not SystemClock: the wait is for bytes from another thread or device
        long deadline = System.nanoTime() + READ_TIMEOUT_MS * 1000000L;
        int got = 0;
        while (got < target.length) {
            if (in.available() > 0) {
                int n = in.read(target, got, target.length - got);
                if (n < 0) {
                    throw new IOException("reader closed the link");
                }
                got += n;
            } else {
                if (System.nanoTime() - deadline > 0) {
                    return false;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return true;
    }

    private void parseText(String text) {
        String[] fields = new String[FIELD_CHARS.length];
        int pos = 0;
        for (int i = 0; i < FIELD_CHARS.length; i++) {
            int end = Math.min(text.length(), pos + FIELD_CHARS[i]);
            fields[i] = pos < end ? text.substring(pos, end).replace('\u0000', ' ').trim() : "";
            pos = end;
        }
        name = fields[0];
        String sexCode = fields[1];
        sex = "1".equals(sexCode) ? "男" : "2".equals(sexCode) ? "女" : sexCode;
        nation = fields[2];
        birthday = fields[3];
        address = fields[4];
        idNumber = fields[5];
        authority = fields[6];
        validFrom = fields[7];
        validTo = fields[8];
    }

    private static byte[] encode(String value) {
        return (value == null ? "" : value).getBytes(CALLER_CHARSET);
    }

    /** Bytes of the text in UTF-16 with byte order mark (decode with charset "Unicode"). */
    public byte[] getName() {
        return encode(name);
    }

    /** "男" or "女" (or the card's code when it is neither). */
    public byte[] getSex() {
        return encode(sex);
    }

    public byte[] getNation() {
        return encode(nation);
    }

    /** yyyyMMdd */
    public byte[] getBirthday() {
        return encode(birthday);
    }

    public byte[] getAddress() {
        return encode(address);
    }

    public byte[] getIdNumber() {
        return encode(idNumber);
    }

    public byte[] getAuthority() {
        return encode(authority);
    }

    public byte[] getValidFrom() {
        return encode(validFrom);
    }

    public byte[] getValidTo() {
        return encode(validTo);
    }

    /** The photo bytes as the reader sent them (still encoded). */
    public byte[] getPhoto() {
        return photo == null ? new byte[0] : photo.clone();
    }
}
