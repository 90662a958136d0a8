/*
 * Wraps one unit label string and makes it Parcelable, so objects that carry a Unit can be passed
 * between Android components; toString returns the raw label.
 */
package com.dortano.multicriteriasdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 检测结果的单位，如 "mmol/L"、"mmHg"。
 */
public class Unit implements Parcelable {

    private String desc;

    public Unit(String desc) {
        this.desc = desc;
    }

    /**
     * Reads back the single string that writeToParcel writes; if fields are added, both methods
     * must keep the same order.
     */
    protected Unit(Parcel in) {
        desc = in.readString();
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(desc);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so the result is zero.
        return 0;
    }

    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel in) {
            return new Unit(in);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };

    @Override
    public String toString() {
        // Returns null when the unit was built with a null label.
        return desc;
    }
}
