/*
 * Detection record adding one string field to the base fields, parcelled after them.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;

/**
 * 铁蛋白数据
 */
public class SnDataAnemia extends BaseDetectionData {

    private String fer;

    public SnDataAnemia() {
    }

    public String getFer() {
        return fer;
    }

    public void setFer(String fer) {
        this.fer = fer;
    }

    /**
     * Writes the base fields through super first, so that the Parcel constructor's super(in) reads
     * them before fer.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.fer);
    }

    protected SnDataAnemia(Parcel in) {
        super(in);
        this.fer = in.readString();
    }

    /**
     * Its own CREATOR lets a Parcel rebuild this subclass instead of BaseDetectionData.
     */
    public static final Creator<SnDataAnemia> CREATOR = new Creator<SnDataAnemia>() {
        @Override
        public SnDataAnemia createFromParcel(Parcel source) {
            return new SnDataAnemia(source);
        }

        @Override
        public SnDataAnemia[] newArray(int size) {
            return new SnDataAnemia[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Prints fer, then testTime and mac from the base.
        return "SnDataAnemia{" +
                "fer=" + fer +
                ", testTime=" + testTime + ", mac=" + mac + "}";
    }
}
