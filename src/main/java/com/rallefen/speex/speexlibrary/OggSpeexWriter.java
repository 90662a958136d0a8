/*
 * Builds Ogg pages in memory and writes each finished page to a file. The calls must go open,
 * writeHeader, any number of writePacket calls, then close. Page sequence numbers count up from
 * zero in write order, so the header pages have to be written first. writePacket collects packet
 * bytes and their lacing values in buffers it shares with flush, and flush turns them into one
 * page. close flushes what is left as the end-of-stream page.
 */
package com.rallefen.speex.speexlibrary;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

/**
 * 把 Speex 编码包写成 Ogg 文件：第一页为 80 字节的 Speex 头，第二页为注释，
 * 其后每页放若干个编码包，最后一页带结束标志。
 */
public class OggSpeexWriter {

    /** 每页最多放的编码包数 */
    public static final int PACKETS_PER_OGG_PAGE = 250;

    private static final int SPEEX_HEADER_SIZE = 80;
    /**
     * Header type bits at page byte 5: the begin bit is set on the first page and the end bit on
     * the last.
     */
    private static final int FLAG_BOS = 0x02;
    private static final int FLAG_EOS = 0x04;

    private final int mode;
    private final int sampleRate;
    private final int channels;
    private final int nframes;
    private final boolean vbr;
    private final int frameSize;
    /**
     * Drawn at random once for each writer and put in every page, so all pages of a file share it.
     */
    private final int streamSerialNumber;

    private OutputStream out;
    /**
     * Sequence number of the next page; granulepos counts the samples in all packets accepted so
     * far.
     */
    private int pageCount;
    private long granulepos;

    /** 当前页待写的包 */
    private byte[] dataBuffer = new byte[65565];
    /**
     * Fill level of dataBuffer, which holds the bytes of the packets waiting for the current page.
     */
    private int dataBufferPtr;
    /**
     * Lacing values of the waiting packets; a page's segment count is one byte, so 255 entries is
     * the limit.
     */
    private byte[] headerBuffer = new byte[255];
    private int headerBufferPtr;
    /**
     * Packets waiting for the current page; reaching PACKETS_PER_OGG_PAGE forces a flush.
     */
    private int packetCount;

    /**
     * @param mode       0 窄带(8kHz)，1 宽带(16kHz)，2 超宽带(32kHz)
     * @param sampleRate 采样率
     * @param channels   声道数
     * @param nframes    每个包的帧数
     * @param vbr        是否可变码率
     */
    public OggSpeexWriter(int mode, int sampleRate, int channels, int nframes, boolean vbr) {
        this.mode = mode;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.nframes = nframes;
        this.vbr = vbr;
        // Samples per frame for the mode: 160 for mode 0, 320 for mode 1, 640 for mode 2.
        this.frameSize = 160 << mode;
        this.streamSerialNumber = new Random().nextInt();
    }

    /**
     * Resets all page and buffer state, so one instance can write a new file, keeping the same
     * stream serial number.
     */
    public void open(String filename) throws IOException {
        out = new FileOutputStream(filename);
        pageCount = 0;
        granulepos = 0;
        dataBufferPtr = 0;
        headerBufferPtr = 0;
        packetCount = 0;
    }

    /**
     * 写 Speex 头页与注释页
     */
    public void writeHeader(String comment) throws IOException {
        byte[] header = buildSpeexHeader();
        // The Speex header is the only packet on the first page, which has the begin flag and
        // granule 0; the comment page follows, also with granule 0.
        writePage(FLAG_BOS, 0, header, 0, header.length);
        byte[] commentPacket = buildComment(comment);
        writePage(0, 0, commentPacket, 0, commentPacket.length);
    }

    /**
     * 写一个编码包；攒够一页后写出
     */
    public void writePacket(byte[] data, int offset, int len) throws IOException {
        if (len <= 0) {
            return;
        }
        // The pending page is written first when this packet would exceed a page limit: the packet
        // count, the 255 lacing values (a 600-byte packet needs 600/255+1 = 3), or the data buffer
        // size.
        if (packetCount >= PACKETS_PER_OGG_PAGE || headerBufferPtr + len / 255 + 1 > 255
                || dataBufferPtr + len > dataBuffer.length) {
            flush(false);
        }
        System.arraycopy(data, offset, dataBuffer, dataBufferPtr, len);
        dataBufferPtr += len;
        int remaining = len;
        // One 255 for each full 255-byte chunk, then the remainder, which is 0 when len is a
        // multiple of 255; 600 bytes give 255, 255, 90.
        while (remaining >= 255) {
            headerBuffer[headerBufferPtr++] = (byte) 255;
            remaining -= 255;
        }
        headerBuffer[headerBufferPtr++] = (byte) remaining;
        packetCount++;
        // Each packet adds nframes*frameSize samples, e.g. 320 for one wideband frame; a page
        // carries the total after its last packet.
        granulepos += (long) nframes * frameSize;
    }

    /**
     * 写出剩余的包（最后一页带结束标志）并关闭文件
     */
    public void close() throws IOException {
        if (out == null) {
            return;
        }
        // The stream is closed even if the last page fails, and nulling out makes a second close
        // do nothing.
        try {
            flush(true);
        } finally {
            out.close();
            out = null;
        }
    }

    private void flush(boolean eos) throws IOException {
        // With nothing waiting, only the final call writes a page; that end page then has no
        // segments.
        if (packetCount == 0 && !eos) {
            return;
        }
        // Only the used lacing slots are copied, because the page header stores the segment count
        // from this array's length.
        byte[] segments = new byte[headerBufferPtr];
        System.arraycopy(headerBuffer, 0, segments, 0, headerBufferPtr);
        writePage(eos ? FLAG_EOS : 0, granulepos, segments, dataBuffer, dataBufferPtr);
        dataBufferPtr = 0;
        headerBufferPtr = 0;
        packetCount = 0;
    }

    /** 一页只有一个包 */
    private void writePage(int flags, long granule, byte[] packet, int offset, int len) throws IOException {
        // One packet of len bytes needs len/255+1 lacing values: 80 bytes give a single 80, and
        // 510 bytes give 255, 255, 0.
        int segs = len / 255 + 1;
        byte[] segments = new byte[segs];
        int remaining = len;
        for (int i = 0; i < segs; i++) {
            if (remaining >= 255) {
                segments[i] = (byte) 255;
                remaining -= 255;
            } else {
                segments[i] = (byte) remaining;
            }
        }
        byte[] body = new byte[len];
        System.arraycopy(packet, offset, body, 0, len);
        writePage(flags, granule, segments, body, len);
    }

    private void writePage(int flags, long granule, byte[] segments, byte[] body, int bodyLen) throws IOException {
        // A fixed 27-byte page header, then the segment table, then the body.
        byte[] page = new byte[27 + segments.length + bodyLen];
        page[0] = 'O';
        page[1] = 'g';
        page[2] = 'g';
        page[3] = 'S';
        page[4] = 0;
        page[5] = (byte) flags;
        // Little-endian fields: granule at byte 6, serial at 14, sequence at 18, checksum at 22.
        writeLong(page, 6, granule);
        writeInt(page, 14, streamSerialNumber);
        writeInt(page, 18, pageCount++);
        // The checksum field must be zero while the CRC is computed over the whole page; the
        // result is then written into it.
        writeInt(page, 22, 0);
        page[26] = (byte) segments.length;
        System.arraycopy(segments, 0, page, 27, segments.length);
        System.arraycopy(body, 0, page, 27 + segments.length, bodyLen);
        int crc = OggCrc.checksum(0, page, 0, page.length);
        writeInt(page, 22, crc);
        out.write(page);
    }

    private byte[] buildSpeexHeader() {
        byte[] buf = new byte[SPEEX_HEADER_SIZE];
        // An 8-byte magic string, then the version string from offset 8 with the rest of its field
        // zero up to offset 28, where the little-endian 32-bit fields begin.
        writeString(buf, 0, "Speex   ");
        writeString(buf, 8, "speex-1.2");
        writeInt(buf, 28, 1);                   // speex_version_id
        writeInt(buf, 32, SPEEX_HEADER_SIZE);   // header_size
        writeInt(buf, 36, sampleRate);
        writeInt(buf, 40, mode);
        writeInt(buf, 44, 4);                   // mode_bitstream_version
        writeInt(buf, 48, channels);
        writeInt(buf, 52, -1);                  // bitrate
        writeInt(buf, 56, frameSize);
        writeInt(buf, 60, vbr ? 1 : 0);
        writeInt(buf, 64, nframes);
        writeInt(buf, 68, 0);                   // extra_headers
        writeInt(buf, 72, 0);                   // reserved1
        writeInt(buf, 76, 0);                   // reserved2
        return buf;
    }

    private static byte[] buildComment(String comment) {
        // Vendor length, the vendor bytes (the comment in the platform default charset, or empty
        // for null), then a zero count of user comments.
        byte[] vendor = (comment == null ? "" : comment).getBytes();
        byte[] buf = new byte[8 + vendor.length];
        writeInt(buf, 0, vendor.length);
        System.arraycopy(vendor, 0, buf, 4, vendor.length);
        writeInt(buf, 4 + vendor.length, 0);    // user comment list length
        return buf;
    }

    private static void writeString(byte[] buf, int offset, String s) {
        byte[] bytes = s.getBytes();
        System.arraycopy(bytes, 0, buf, offset, bytes.length);
    }

    /**
     * Lowest byte first.
     */
    private static void writeInt(byte[] buf, int offset, int v) {
        buf[offset] = (byte) v;
        buf[offset + 1] = (byte) (v >>> 8);
        buf[offset + 2] = (byte) (v >>> 16);
        buf[offset + 3] = (byte) (v >>> 24);
    }

    private static void writeLong(byte[] buf, int offset, long v) {
        for (int i = 0; i < 8; i++) {
            buf[offset + i] = (byte) (v >>> (8 * i));
        }
    }
}
