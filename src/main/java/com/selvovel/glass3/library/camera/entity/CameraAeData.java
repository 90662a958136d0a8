/*
 * Holds one auto-exposure setting as four plain int fields and carries it across Binder as a
 * Parcelable. The Parcel constructor must read exactly what writeToParcel writes, in the same
 * order. compareTo serves as an equality flag over all four fields and does not give an ordering.
 */
package com.selvovel.glass3.library.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Auto-exposure settings of the UVC camera: mode, exposure time, gain and target luminance.
 */
public class CameraAeData implements Parcelable, Comparable<CameraAeData> {
    public int mode;
    public int exposureTime;
    public int gain;
    public int targetLuminance;

    public CameraAeData() {
    }

    public CameraAeData(int mode, int exposureTime, int gain, int targetLuminance) {
        this.mode = mode;
        this.exposureTime = exposureTime;
        this.gain = gain;
        this.targetLuminance = targetLuminance;
    }

    /**
     * Reads the ints in the order writeToParcel writes them: mode, exposureTime, gain,
     * targetLuminance. Reordering either side without the other shifts every value into the wrong
     * field.
     */
    protected CameraAeData(Parcel in) {
        mode = in.readInt();
        exposureTime = in.readInt();
        gain = in.readInt();
        targetLuminance = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(exposureTime);
        dest.writeInt(gain);
        dest.writeInt(targetLuminance);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    /** 1 when other holds the same settings as this one, 0 otherwise. */
    @Override
    public int compareTo(CameraAeData other) {
        if (other == null) {
            return 0;
        }
        // Every field must be equal to get 1. For example, mode 1 against mode 2 with the other
        // three fields equal gives 0.
        return mode == other.mode
                && exposureTime == other.exposureTime
                && gain == other.gain
                && targetLuminance == other.targetLuminance ? 1 : 0;
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds instances from a
     * Parcel.
     */
    public static final Creator<CameraAeData> CREATOR = new Creator<CameraAeData>() {
        @Override
        public CameraAeData createFromParcel(Parcel in) {
            return new CameraAeData(in);
        }

        @Override
        public CameraAeData[] newArray(int size) {
            return new CameraAeData[size];
        }
    };

    @Override
    public String toString() {
        return "CameraAeData{" + "mode=" + mode + ", " + "exposureTime=" + exposureTime + ", " + "gain=" + gain + ", " + "targetLuminance=" + targetLuminance + "}";
    }
}
