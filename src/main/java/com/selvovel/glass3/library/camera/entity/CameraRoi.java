/*
 * Holds a region as two corner points of plain ints and carries it across Binder as a Parcelable.
 * compareTo serves as an equality flag over the four coordinates.
 */
package com.selvovel.glass3.library.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Region of interest of the UVC camera, from its left-top (lx, ly) to its right-bottom (rx, ry) corner.
 */
public class CameraRoi implements Parcelable, Comparable<CameraRoi> {
    public int lx;
    public int ly;
    public int rx;
    public int ry;

    public CameraRoi() {
    }

    /**
     * Corners are stored as given, with no check that lx is at most rx or that ly is at most ry.
     */
    public CameraRoi(int lx, int ly, int rx, int ry) {
        this.lx = lx;
        this.ly = ly;
        this.rx = rx;
        this.ry = ry;
    }

    /**
     * Reads lx, ly, rx, ry in the order writeToParcel writes them. Both sides must change
     * together.
     */
    protected CameraRoi(Parcel in) {
        lx = in.readInt();
        ly = in.readInt();
        rx = in.readInt();
        ry = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lx);
        dest.writeInt(ly);
        dest.writeInt(rx);
        dest.writeInt(ry);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** 1 when other holds the same settings as this one, 0 otherwise. */
    @Override
    public int compareTo(CameraRoi other) {
        if (other == null) {
            return 0;
        }
        // All four coordinates must match exactly. For example, (0,0,10,10) against (0,0,10,11)
        // gives 0.
        return lx == other.lx
                && ly == other.ly
                && rx == other.rx
                && ry == other.ry ? 1 : 0;
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds instances from a
     * Parcel.
     */
    public static final Creator<CameraRoi> CREATOR = new Creator<CameraRoi>() {
        @Override
        public CameraRoi createFromParcel(Parcel in) {
            return new CameraRoi(in);
        }

        @Override
        public CameraRoi[] newArray(int size) {
            return new CameraRoi[size];
        }
    };

    @Override
    public String toString() {
        return "CameraRoi{" + "lx=" + lx + ", " + "ly=" + ly + ", " + "rx=" + rx + ", " + "ry=" + ry + "}";
    }
}
