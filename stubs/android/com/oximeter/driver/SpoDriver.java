/*
 * Stand-in for the oximeter driver SDK (com.oximeter): talks to a pulse oximeter through the
 * reader and writer it is given and reports readings to the callback.
 *
 * The vendor's protocol is not known here, so this stand-in uses its own framing, the same both
 * ways:  0xAA, type, length, payload (length bytes), checksum = (type + length + payload) & 0xFF.
 * Host commands: 0x81 request device info (no payload), 0x82 measuring on/off (payload 1 / 0).
 * Device packets:
 *   0x01 parameters, 8 bytes: SpO2 %, pulse rate (2 bytes, big endian), perfusion index x100
 *        (2 bytes, big endian), status (bit 0 = valid reading), mode, battery volts x10
 *        -> onSpoParams(spo2, pr, pi, status, mode, power)
 *   0x02 wave, n bytes: each sample's bits 0-6 are the amplitude, bit 7 marks a beat -> onWaveData
 *   0x03 device info, 4 bytes: event type, sub event type, param1, param2 -> onDeviceInfo
 * When the reader reports a lost link (-1 or an IOException) the driver stops and calls
 * onConnectLost.
 */
package com.oximeter.driver;

import android.util.Log;

import com.oximeter.data.bean.WaveData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SpoDriver {
    private static final String TAG = "SpoDriver";
    static final int HEADER = 0xAA;
    public static final int CMD_DEVICE_INFO = 0x81;
    public static final int CMD_MEASURE = 0x82;
    public static final int PKT_PARAMS = 0x01;
    public static final int PKT_WAVE = 0x02;
    public static final int PKT_DEVICE_INFO = 0x03;
    private static final long IDLE_WAIT_MS = 20;

    private final IReader reader;
    private final IWriter writer;
    private final SpoDataCallback callback;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile boolean running;
    private Thread thread;

    public SpoDriver(IReader reader, IWriter writer, SpoDataCallback callback) {
        this.reader = reader;
        this.writer = writer;
        this.callback = callback;
    }

    /** Starts reading on a thread of its own and asks the device for its info. */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, TAG);
        thread.start();
        send(CMD_DEVICE_INFO, new byte[0]);
    }

    /** Stops reading; no callbacks follow. */
    public synchronized void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** Switches the device's measuring on or off. */
    public void setMeasureEnabled(boolean enabled) {
        send(CMD_MEASURE, new byte[]{(byte) (enabled ? 1 : 0)});
    }

    static byte[] packet(int type, byte[] payload) {
        byte[] out = new byte[payload.length + 4];
        out[0] = (byte) HEADER;
        out[1] = (byte) type;
        out[2] = (byte) payload.length;
        int sum = type + payload.length;
        for (int i = 0; i < payload.length; i++) {
            out[3 + i] = payload[i];
            sum += payload[i] & 0xFF;
        }
        out[out.length - 1] = (byte) sum;
        return out;
    }

    private void send(int type, byte[] payload) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(packet(type, payload));
        } catch (IOException e) {
            Log.w(TAG, "write failed: " + e);
            lost();
        }
    }

    private void readLoop() {
        byte[] buffer = new byte[512];
        while (running) {
            int n;
            try {
                n = reader == null ? -1 : reader.read(buffer);
            } catch (IOException e) {
                n = -1;
            }
            if (n < 0) {
                lost();
                return;
            }
            if (n == 0) {
                try {
                    Thread.sleep(IDLE_WAIT_MS);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            pending.write(buffer, 0, n);
            parsePending();
        }
    }

    private void lost() {
        boolean wasRunning = running;
        running = false;
        if (wasRunning && callback != null) {
            callback.onConnectLost();
        }
    }

    /** Takes every whole packet out of the pending bytes. */
    void parsePending() {
        byte[] data = pending.toByteArray();
        int i = 0;
        while (i + 4 <= data.length) {
            if ((data[i] & 0xFF) != HEADER) {
                i++;
                continue;
            }
            int type = data[i + 1] & 0xFF;
            int len = data[i + 2] & 0xFF;
            if (i + 4 + len > data.length) {
                break; // wait for the rest
            }
            int sum = type + len;
            for (int k = 0; k < len; k++) {
                sum += data[i + 3 + k] & 0xFF;
            }
            if ((byte) sum != data[i + 3 + len]) {
                i++;
                continue;
            }
            byte[] payload = new byte[len];
            System.arraycopy(data, i + 3, payload, 0, len);
            if (running) {
                dispatch(type, payload);
            }
            i += 4 + len;
        }
        pending.reset();
        pending.write(data, i, data.length - i);
    }

    private void dispatch(int type, byte[] p) {
        if (callback == null) {
            return;
        }
        switch (type) {
            case PKT_PARAMS:
                if (p.length >= 8) {
                    int spo2 = p[0] & 0xFF;
                    int pr = ((p[1] & 0xFF) << 8) | (p[2] & 0xFF);
                    float pi = (((p[3] & 0xFF) << 8) | (p[4] & 0xFF)) / 100f;
                    boolean status = (p[5] & 0x01) != 0;
                    int mode = p[6] & 0xFF;
                    float power = (p[7] & 0xFF) / 10f;
                    callback.onSpoParams(spo2, pr, pi, status, mode, power);
                }
                break;
            case PKT_WAVE:
                List<WaveData> wave = new ArrayList<>(p.length);
                for (byte b : p) {
                    wave.add(new WaveData(b & 0x7F, (b & 0x80) != 0));
                }
                callback.onWaveData(wave);
                break;
            case PKT_DEVICE_INFO:
                if (p.length >= 4) {
                    callback.onDeviceInfo(p[0] & 0xFF, p[1] & 0xFF, p[2] & 0xFF, p[3] & 0xFF);
                }
                break;
            default:
                break;
        }
    }
}
