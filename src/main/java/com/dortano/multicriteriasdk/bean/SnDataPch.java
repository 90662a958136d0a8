/*
 * Carries one float result plus the inherited base detection fields, parcelled as the base fields
 * first and testResult last, and read back in that order by the Parcel constructor through
 * CREATOR.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;

/**
 * 糖化血红蛋白数据
 */
public class SnDataPch extends BaseDetectionData {

    private float testResult;

    public SnDataPch() {
    }

    public float getTestResult() {
        return testResult;
    }

    public void setTestResult(float testResult) {
        this.testResult = testResult;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.testResult);
    }

    protected SnDataPch(Parcel in) {
        super(in);
        // Must stay the last read, matching the single writeFloat after super.writeToParcel; an
        // instance built with the no-argument constructor holds 0.0 here.
        this.testResult = in.readFloat();
    }

    public static final Creator<SnDataPch> CREATOR = new Creator<SnDataPch>() {
        @Override
        public SnDataPch createFromParcel(Parcel source) {
            return new SnDataPch(source);
        }

        @Override
        public SnDataPch[] newArray(int size) {
            return new SnDataPch[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SnDataPch{" +
                "testResult=" + testResult +
                ", testTime=" + testTime + ", mac=" + mac + "}";
    }
}
