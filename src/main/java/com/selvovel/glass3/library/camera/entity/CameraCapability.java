/*
 * Holds what the camera reports it can do as five plain ints and carries them across Binder as a
 * Parcelable. Unlike the setting holders beside it, it has no compareTo. The Parcel constructor
 * and writeToParcel share one field order.
 */
package com.selvovel.glass3.library.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the UVC camera supports: autofocus, auto exposure, region of interest, field of view range.
 */
public class CameraCapability implements Parcelable {
    public int autoFocus;
    public int autoExposure;
    public int roi;
    public int minFov;
    public int maxFov;

    public CameraCapability() {
    }

    /**
     * Values are stored as given, with no check that minFov is at most maxFov.
     */
    public CameraCapability(int autoFocus, int autoExposure, int roi, int minFov, int maxFov) {
        this.autoFocus = autoFocus;
        this.autoExposure = autoExposure;
        this.roi = roi;
        this.minFov = minFov;
        this.maxFov = maxFov;
    }

    /**
     * Reads autoFocus, autoExposure, roi, minFov, maxFov in writeToParcel's order. A field added
     * to one side must go to the same position on the other.
     */
    protected CameraCapability(Parcel in) {
        autoFocus = in.readInt();
        autoExposure = in.readInt();
        roi = in.readInt();
        minFov = in.readInt();
        maxFov = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(autoFocus);
        dest.writeInt(autoExposure);
        dest.writeInt(roi);
        dest.writeInt(minFov);
        dest.writeInt(maxFov);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds instances from a
     * Parcel.
     */
    public static final Creator<CameraCapability> CREATOR = new Creator<CameraCapability>() {
        @Override
        public CameraCapability createFromParcel(Parcel in) {
            return new CameraCapability(in);
        }

        @Override
        public CameraCapability[] newArray(int size) {
            return new CameraCapability[size];
        }
    };

    @Override
    public String toString() {
        return "CameraCapability{" + "autoFocus=" + autoFocus + ", " + "autoExposure=" + autoExposure + ", " + "roi=" + roi + ", " + "minFov=" + minFov + ", " + "maxFov=" + maxFov + "}";
    }
}
