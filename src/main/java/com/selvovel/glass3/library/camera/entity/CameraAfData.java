/*
 * Holds an autofocus setting as six plain ints and moves it across Binder as a Parcelable: a mode,
 * a window given by four edge coordinates, and a step. The Parcel constructor must read the six
 * ints in the same order writeToParcel writes them. compareTo works as an equality flag over all
 * six fields.
 */
package com.selvovel.glass3.library.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Autofocus settings of the UVC camera: mode, window (left, top, right, bottom) and focus step.
 */
public class CameraAfData implements Parcelable, Comparable<CameraAfData> {
    public int mode;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int step;

    public CameraAfData() {
    }

    public CameraAfData(int mode, int left, int top, int right, int bottom, int step) {
        this.mode = mode;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.step = step;
    }

    /**
     * The order is mode, left, top, right, bottom, step, matching writeToParcel. Swapping two
     * reads, such as top and right, would silently put one edge's value into the other.
     */
    protected CameraAfData(Parcel in) {
        mode = in.readInt();
        left = in.readInt();
        top = in.readInt();
        right = in.readInt();
        bottom = in.readInt();
        step = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(right);
        dest.writeInt(bottom);
        dest.writeInt(step);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    /** 1 when other holds the same settings as this one, 0 otherwise. */
    @Override
    public int compareTo(CameraAfData other) {
        if (other == null) {
            return 0;
        }
        // Edges are compared one by one with no normalising. Windows (0,0,10,10) and (10,0,0,10)
        // cover the same span but give 0.
        return mode == other.mode
                && left == other.left
                && top == other.top
                && right == other.right
                && bottom == other.bottom
                && step == other.step ? 1 : 0;
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds instances from a
     * Parcel.
     */
    public static final Creator<CameraAfData> CREATOR = new Creator<CameraAfData>() {
        @Override
        public CameraAfData createFromParcel(Parcel in) {
            return new CameraAfData(in);
        }

        @Override
        public CameraAfData[] newArray(int size) {
            return new CameraAfData[size];
        }
    };

    @Override
    public String toString() {
        return "CameraAfData{" + "mode=" + mode + ", " + "left=" + left + ", " + "top=" + top + ", " + "right=" + right + ", " + "bottom=" + bottom + ", " + "step=" + step + "}";
    }
}
