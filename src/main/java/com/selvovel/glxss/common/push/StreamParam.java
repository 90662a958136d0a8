package com.selvovel.glxss.common.push;

/**
 * Parameters of an encoded stream: picture size and format, video bit rate, audio channels and
 * sample rate, and where the encoder takes its pictures from.
 */
public class StreamParam {
    public enum EnCodeType {
        /** Pictures are drawn into the encoder's input surface. */
        SURFACE,
        /** Pictures are handed over as byte buffers. */
        BUFFER
    }

    public EnCodeType encodeType = EnCodeType.SURFACE;
    public int width;
    public int height;
    public int frameFormat;
    public int frameRate = 30;
    public int videoBitRate;
    public int audioChannelCount = 1;
    public int audioSampleRate = 44100;

    @Override
    public String toString() {
        return "StreamParam{encodeType=" + encodeType + ", width=" + width + ", height=" + height
                + ", frameFormat=" + frameFormat + ", videoBitRate=" + videoBitRate
                + ", audioChannelCount=" + audioChannelCount + ", audioSampleRate=" + audioSampleRate + "}";
    }
}
