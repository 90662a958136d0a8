/*
 * Holds OLED calibration as four ints plus a byte array and carries it across Binder as a
 * Parcelable. The byte array travels last, after the four ints, in the same order on both sides.
 */
package com.selvovel.glass3.library.lcd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * OLED calibration stored on the device: the switch, the calibration width and height, and the
 * calibration data with its length.
 */
public class OledInfo implements Parcelable {
    public int sw;
    public int width;
    public int height;
    /**
     * Stored apart from data. Nothing here ties svgLen to data.length.
     */
    public int svgLen;
    public byte[] data;

    public OledInfo(int sw, int width, int height, int svgLen, byte[] data) {
        this.sw = sw;
        this.width = width;
        this.height = height;
        this.svgLen = svgLen;
        this.data = data;
    }

    protected OledInfo(Parcel in) {
        sw = in.readInt();
        width = in.readInt();
        height = in.readInt();
        svgLen = in.readInt();
        // createByteArray reads back the length and bytes that writeByteArray wrote. A null array
        // is written with length -1 and comes back as null.
        data = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sw);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(svgLen);
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OledInfo> CREATOR = new Creator<OledInfo>() {
        @Override
        public OledInfo createFromParcel(Parcel in) {
            return new OledInfo(in);
        }

        @Override
        public OledInfo[] newArray(int size) {
            return new OledInfo[size];
        }
    };

    @Override
    public String toString() {
        // Leaves the byte array out and prints only the stored svgLen.
        return "OledInfo{sw=" + sw + ", width=" + width + ", height=" + height + ", svgLen=" + svgLen + "}";
    }
}
