package com.selvovel.glass3.library.boot;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.Charset;

/**
 * Device settings block read from the glasses. The first four bytes are the ISP id in ASCII
 * (e.g. "B007" or "C002" on the G26); the whole block is kept as read.
 */
public class DeviceInfo implements Parcelable {
    private static final int ISP_ID_LENGTH = 4;
    private final byte[] data;
    private final String ispID;

    public DeviceInfo(byte[] data) {
        this.data = data == null ? new byte[0] : data.clone();
        int n = Math.min(ISP_ID_LENGTH, this.data.length);
        this.ispID = new String(this.data, 0, n, Charset.forName("US-ASCII")).trim();
    }

    protected DeviceInfo(Parcel in) {
        this(in.createByteArray());
    }

    public String getIspID() {
        return ispID;
    }

    public byte[] getData() {
        return data.clone();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    @Override
    public String toString() {
        return "DeviceInfo{ispID=" + ispID + ", length=" + data.length + "}";
    }
}
