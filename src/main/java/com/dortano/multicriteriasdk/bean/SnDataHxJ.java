/*
 * Detection record with three string values on top of the base fields, parcelled as the base
 * strings followed by pefValue, fev1Value and fvcValue.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;

/**
 * 肺功能数据
 */
public class SnDataHxJ extends BaseDetectionData {

    /**
     * All three are kept as text, so no unit or numeric range is checked here.
     */
    private String pefValue;
    private String fev1Value;
    private String fvcValue;

    public SnDataHxJ() {
    }

    public String getPefValue() {
        return pefValue;
    }

    public void setPefValue(String pefValue) {
        this.pefValue = pefValue;
    }

    public String getFev1Value() {
        return fev1Value;
    }

    public void setFev1Value(String fev1Value) {
        this.fev1Value = fev1Value;
    }

    public String getFvcValue() {
        return fvcValue;
    }

    public void setFvcValue(String fvcValue) {
        this.fvcValue = fvcValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super comes first, because the Parcel constructor's super(in) reads the base strings
        // before these three.
        super.writeToParcel(dest, flags);
        dest.writeString(this.pefValue);
        dest.writeString(this.fev1Value);
        dest.writeString(this.fvcValue);
    }

    /**
     * Reads must stay in write order; since all the values are strings, a swap would go unnoticed
     * at runtime and simply put values in the wrong fields.
     */
    protected SnDataHxJ(Parcel in) {
        super(in);
        this.pefValue = in.readString();
        this.fev1Value = in.readString();
        this.fvcValue = in.readString();
    }

    /**
     * Its own CREATOR lets readParcelable rebuild SnDataHxJ.
     */
    public static final Creator<SnDataHxJ> CREATOR = new Creator<SnDataHxJ>() {
        @Override
        public SnDataHxJ createFromParcel(Parcel source) {
            return new SnDataHxJ(source);
        }

        @Override
        public SnDataHxJ[] newArray(int size) {
            return new SnDataHxJ[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SnDataHxJ{" +
                "pefValue=" + pefValue + ", " +
                "fev1Value=" + fev1Value + ", " +
                "fvcValue=" + fvcValue +
                ", testTime=" + testTime + ", mac=" + mac + "}";
    }
}
