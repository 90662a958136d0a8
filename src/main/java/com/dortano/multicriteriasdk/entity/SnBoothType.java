/*
 * Wraps a single free-text description of a device's link kind so it can be parcelled, for example
 * nested inside SNDevice.
 */
package com.dortano.multicriteriasdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SnBoothType implements Parcelable {
    private String desc;

    /**
     * Leaves desc null, so getDesc returns null and writeToParcel writes a null string.
     */
    public SnBoothType(){

    }

    public SnBoothType(String desc) {
        this.desc = desc;
    }

    /**
     * Reads the one string that writeToParcel writes.
     */
    protected SnBoothType(Parcel in) {
        desc=in.readString();
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(desc);
    }

    public static final Creator<SnBoothType> CREATOR = new Creator<SnBoothType>() {
        @Override
        public SnBoothType createFromParcel(Parcel in) {
            return new SnBoothType(in);
        }

        @Override
        public SnBoothType[] newArray(int size) {
            return new SnBoothType[size];
        }
    };

    @Override
    public String toString() {
        return "SnBoothType{" +
                ", desc='" + desc + '\'' +
                '}';
    }
}
