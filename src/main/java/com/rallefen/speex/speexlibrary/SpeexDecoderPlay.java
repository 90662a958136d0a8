/*
 * Plays a Speex-in-Ogg file through an AudioTrack by parsing it page by page: decodePlay reads
 * each 27-byte Ogg page header and its segment table, verifies the page CRC, and treats every
 * segment as one packet. The first 80-byte Speex header packet creates the AudioTrack at the
 * stream's sample rate, the packet after it is skipped, and each later packet is decoded by the
 * shared static Speex decoder into up to 160 samples and streamed out. stop sets a volatile flag
 * that the loop checks per page and per segment, and destroySpeex frees the decoder shared by all
 * instances.
 */
package com.rallefen.speex.speexlibrary;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SpeexDecoderPlay {

    // 解码一次数据的大小
    private static final int DECODER_SIZE = 160;
    /**
     * Shared by every instance and only created lazily in decodePlay, so destroySpeex affects any
     * player that is still decoding.
     */
    private static Speex speex;
    private volatile boolean isStop = false;
    private final static String TAG = "SpeexDecoderPlay";

    /**
     * Builds a mono 16-bit streaming track with the platform minimum buffer size; a negative size
     * means the rate or format was rejected, and the RuntimeException thrown here reaches
     * decodePlay's catch like any other failure.
     */
    private AudioTrack initializeAudio(int sampleRate) {
        int playBufSize = AudioTrack.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (playBufSize < 0) {
            throw new RuntimeException("初始化SpeexDecoderPlay失败minBufferSize: "
                    + Integer.toString(playBufSize));
        }

        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
                sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, playBufSize,
                AudioTrack.MODE_STREAM);
        return audioTrack;
    }

    public void decodePlay(String filePath, SpeexDecoderPlayEvnet event) {
        // Reset so that a player stopped earlier can be reused for another file.
        isStop = false;
        if (speex == null) {
            speex = new Speex();
        }
        speex.initDec(4);
        RandomAccessFile in = null;
        AudioTrack audioTrack = null;
        long now = System.currentTimeMillis();
        try {
            int origchksum;
            int chksum;
            int nb;
            byte[] header = new byte[2048];
            byte[] payload = new byte[65536];
            int packetNo = 0;

            in = new RandomAccessFile(filePath, "r");

            // Each pass handles one Ogg page; reaching end of file makes readFully throw
            // EOFException, which is the normal way out of this loop.
            while (!Thread.interrupted() && !isStop) {
                // 读取一页文件
                in.readFully(header, 0, 27); // 阅读标题
                origchksum = readInt(header, 22); // 读取原始校验和
                readLong(header, 6); // 读取granule position
                // 设置OGG页校验和为0
                header[22] = 0;
                header[23] = 0;
                header[24] = 0;
                header[25] = 0;
                chksum = OggCrc.checksum(0, header, 0, 27); // 页面校验头填充
                // 检查ogg id
                String id = new String(header, 0, 4);
                if (!"OggS".equals(id)) {
                    Log.e(TAG, "缺乏 ogg id!");
                    return;
                }
                // 获取每个的segment
                nb = header[26] & 0xFF;
                in.readFully(header, 27, nb); // 阅读segment table
                chksum = OggCrc.checksum(chksum, header, 27, nb); // 校验 header +
                // segment
                // 表内容
                for (int i = 0; i < nb; i++) {
                    if (Thread.interrupted() || isStop) {
                        return;
                    }
                    // 计算 packet unit的总大小（总和表中长度）
                    int segsize = header[27 + i] & 0xFF;
                    // segment值为255时视为读取错误
                    if (segsize == 0xFF) {
                        Log.e(TAG, "bodybytes不能等于255");
                        return;
                    }
                    // 读取当前页数据
                    in.readFully(payload, 0, segsize);
                    chksum = OggCrc.checksum(chksum, payload, 0, segsize); // 校验
                    // payload内容
                    // 第一页为编码方式说明
                    if (packetNo == 0) {
                        audioTrack = readSpeexHeader(payload, 0, segsize,
                                audioTrack);
                        if (audioTrack != null) {
                            packetNo++;
                        } else { // 非speex报头，继续寻找
                            packetNo = 0;
                        }
                    } else if (packetNo == 1) { // 第二页为说明信息，暂时跳过
                        packetNo++;
                    } else { // 有效数据
                        short[] decoded = new short[DECODER_SIZE];
                        // The returned count is the number of samples produced; only a positive
                        // count is written to the track.
                        int decsize = speex.decode(payload, decoded, DECODER_SIZE);
                        if (decsize > 0) {
                            Log.d(TAG, "解码成功，大小：" + decsize);
                            audioTrack.write(decoded, 0, decsize); // 写入到输出流
                            audioTrack.setStereoVolume(1f, 1f);//设置当前音量大小
                            // Starting playback after the write means the track already holds data
                            // when it begins.
                            audioTrack.play();
                        }
                        packetNo++;
                    }
                }

                // Checked only after every segment of the page has been played, so a corrupt page
                // is heard before the IOException ends playback.
                if (chksum != origchksum) {
                    throw new IOException("Ogg CheckSums do not match");
                }

                Log.d(TAG, "播放一页完成segments=" + nb);

            }

        } catch (Exception e) {
            // 读到文件末尾属于正常结束
            if (!EOFException.class.isInstance(e)) {
                Log.e(TAG, "播放错误", e);
            }
        } finally {
            // Runs on every exit path, including the early returns, so the listener fires once per
            // call and the track and file are released.
            if (event != null) {
                event.onPlayFinish(filePath);
            }
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            Log.e(TAG, "播放结束" + (System.currentTimeMillis() - now));
        }
    }

    public void stop() {
        isStop = true;
    }

    public static void destroySpeex() {
        if (speex != null) {
            speex.destroyDec();
            speex = null;
        }
    }

    public boolean isStop() {
        return isStop;
    }

    /**
     * 读取Speex头
     *
     * @param buf     数据
     * @param off     当前读取位置
     * @param nbBytes 读取字节长度
     * @param player  已有的播放器
     * @return 播放器，非Speex头时为null
     */
    private AudioTrack readSpeexHeader(byte[] buf, int off, int nbBytes,
                                       AudioTrack player) throws Exception {
        // A Speex header packet is exactly 80 bytes; any other size or id returns null and the
        // caller keeps looking with packetNo at 0.
        if (nbBytes != 80) {
            return null;
        }
        String id = new String(buf, off, 8); // 读取ID
        if (!"Speex   ".equals(id)) {
            return null;
        }
        // 读取编码方式
        int mode = buf[off + 8 + 32] & 0xFF;
        // 读取采样频率
        int sampleRate = readInt(buf, off + 8 + 28);
        // 读取声道
        int channels = readInt(buf, off + 8 + 40);
        // 获取帧数量
        int nframes = readInt(buf, off + 8 + 56);
        // 获取每帧大小
        int framesize = readInt(buf, off + 8 + 48);
        Log.d(TAG, "读取Speex头信息如下:mode=" + mode + " sampleRate=" + sampleRate
                + " channels=" + channels + "nframes=" + nframes + "framesize="
                + framesize);

        // Only the sample rate is used, and an existing track is returned unchanged, so a second
        // header does not reopen the output.
        if (player == null) {
            player = initializeAudio(sampleRate);
        }
        return player;
    }

    /**
     * Little-endian 32-bit read: bytes 40 1F 00 00 give 0x1F40 = 8000; the top byte is left signed
     * so it supplies the sign bit.
     */
    protected static int readInt(byte[] data, int offset) {
        return (data[offset++] & 0xFF) | ((data[offset++] & 0xFF) << 8)
                | ((data[offset++] & 0xFF) << 16) | (data[offset++] << 24);
    }

    /**
     * Little-endian 64-bit read; bytes from the fourth onward are masked with 0xFFL so that shifts
     * of 24 and more happen in long arithmetic instead of sign-extending or wrapping as int.
     */
    protected static long readLong(byte[] data, int offset) {
        return (data[offset++] & 0xFF) | ((data[offset++] & 0xFF) << 8)
                | ((data[offset++] & 0xFF) << 16)
                | ((data[offset++] & 0xFFL) << 24)
                | ((data[offset++] & 0xFFL) << 32)
                | ((data[offset++] & 0xFFL) << 40)
                | ((data[offset++] & 0xFFL) << 48) | ((long) data[offset++] << 56);
    }

    /**
     * Little-endian 16-bit read, sign-extended from the high byte: FF FF gives -1.
     */
    protected static int readShort(byte[] data, int offset) {
        return (data[offset++] & 0xFF) | (data[offset++] << 8);
    }

    /**
     * Called from decodePlay's finally block on the decoding thread, whether playback ended
     * normally, was stopped or failed.
     */
    public interface SpeexDecoderPlayEvnet {
        void onPlayFinish(String filePath);
    }

}
