package com.selvovel.glass3.library.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A preview size of the UVC camera: the frame descriptor (type, frame type, index), width and
 * height, the lowest and highest frame rate, and the index of the frame rate in use (0 = highest).
 */
public class Size implements Parcelable {
    public int type;
    public int frameType;
    public int index;
    public int width;
    public int height;
    public int minFrameRate;
    public int maxFrameRate;
    public int frameRateIndex;

    public Size(int type, int frameType, int index, int width, int height, int minFrameRate, int maxFrameRate,
                int frameRateIndex) {
        this.type = type;
        this.frameType = frameType;
        this.index = index;
        this.width = width;
        this.height = height;
        this.minFrameRate = minFrameRate;
        this.maxFrameRate = maxFrameRate;
        this.frameRateIndex = frameRateIndex;
    }

    protected Size(Parcel in) {
        type = in.readInt();
        frameType = in.readInt();
        index = in.readInt();
        width = in.readInt();
        height = in.readInt();
        minFrameRate = in.readInt();
        maxFrameRate = in.readInt();
        frameRateIndex = in.readInt();
    }

    /** The frame rate in use: the highest one, lowered by one per index step, not below the lowest. */
    public float getCurrentFrameRate() {
        return Math.max(minFrameRate, maxFrameRate - frameRateIndex);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(frameType);
        dest.writeInt(index);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(minFrameRate);
        dest.writeInt(maxFrameRate);
        dest.writeInt(frameRateIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Size> CREATOR = new Creator<Size>() {
        @Override
        public Size createFromParcel(Parcel in) {
            return new Size(in);
        }

        @Override
        public Size[] newArray(int size) {
            return new Size[size];
        }
    };

    @Override
    public String toString() {
        return "Size{" + width + "x" + height + "@" + getCurrentFrameRate() + ", type=" + type + "}";
    }
}
