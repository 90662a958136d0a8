/*
 * Holds a picture's exposure values, mixing int and float fields, and carries them across Binder
 * as a Parcelable. Reading and writing must agree on both position and type for every slot.
 */
package com.selvovel.glass3.library.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Exif values of the last picture: exposure time, ISO, aperture, focal length, white balance.
 */
public class CameraExif implements Parcelable {
    public int exposureTime;
    public int iso;
    public float aperture;
    public float focalLength;
    public int whiteBalance;

    public CameraExif() {
    }

    public CameraExif(int exposureTime, int iso, float aperture, float focalLength, int whiteBalance) {
        this.exposureTime = exposureTime;
        this.iso = iso;
        this.aperture = aperture;
        this.focalLength = focalLength;
        this.whiteBalance = whiteBalance;
    }

    /**
     * The slots are int, int, float, float, int. Each read must use the same type and position as
     * the matching write in writeToParcel, or the value comes back wrong.
     */
    protected CameraExif(Parcel in) {
        exposureTime = in.readInt();
        iso = in.readInt();
        aperture = in.readFloat();
        focalLength = in.readFloat();
        whiteBalance = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(exposureTime);
        dest.writeInt(iso);
        dest.writeFloat(aperture);
        dest.writeFloat(focalLength);
        dest.writeInt(whiteBalance);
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
    public static final Creator<CameraExif> CREATOR = new Creator<CameraExif>() {
        @Override
        public CameraExif createFromParcel(Parcel in) {
            return new CameraExif(in);
        }

        @Override
        public CameraExif[] newArray(int size) {
            return new CameraExif[size];
        }
    };

    @Override
    public String toString() {
        // Float fields print with Java's default float form, so an aperture of 2 shows as 2.0.
        return "CameraExif{" + "exposureTime=" + exposureTime + ", " + "iso=" + iso + ", " + "aperture=" + aperture + ", " + "focalLength=" + focalLength + ", " + "whiteBalance=" + whiteBalance + "}";
    }
}
