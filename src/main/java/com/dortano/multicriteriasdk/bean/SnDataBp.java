/*
 * Detection record with three int readings and a Unit on top of the base fields; the ints default
 * to 0, so an unset reading cannot be told apart from a reading of 0.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;
import com.dortano.multicriteriasdk.entity.Unit;

/**
 * 血压数据：收缩压、舒张压、心率
 */
public class SnDataBp extends BaseDetectionData {

    private int bloodMeasureHigh;
    private int bloodMeasureLow;
    private int checkHeartRate;
    /**
     * Parcelled as a nested Parcelable, so a null unit survives the round trip as null.
     */
    private Unit unit;

    public SnDataBp() {
    }

    public int getBloodMeasureHigh() {
        return bloodMeasureHigh;
    }

    public void setBloodMeasureHigh(int bloodMeasureHigh) {
        this.bloodMeasureHigh = bloodMeasureHigh;
    }

    public int getBloodMeasureLow() {
        return bloodMeasureLow;
    }

    public void setBloodMeasureLow(int bloodMeasureLow) {
        this.bloodMeasureLow = bloodMeasureLow;
    }

    public int getCheckHeartRate() {
        return checkHeartRate;
    }

    public void setCheckHeartRate(int checkHeartRate) {
        this.checkHeartRate = checkHeartRate;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is base fields, high, low, heart rate, unit; the Parcel constructor must
        // read in exactly that sequence.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.bloodMeasureHigh);
        dest.writeInt(this.bloodMeasureLow);
        dest.writeInt(this.checkHeartRate);
        dest.writeParcelable(this.unit, flags);
    }

    /**
     * Calls super(in) first so that the three base strings are consumed before the ints.
     */
    protected SnDataBp(Parcel in) {
        super(in);
        this.bloodMeasureHigh = in.readInt();
        this.bloodMeasureLow = in.readInt();
        this.checkHeartRate = in.readInt();
        // The Unit class loader lets readParcelable resolve the class name that writeParcelable
        // stored.
        this.unit = in.readParcelable(Unit.class.getClassLoader());
    }

    /**
     * A separate CREATOR so that unparcelling yields SnDataBp, not the base type.
     */
    public static final Creator<SnDataBp> CREATOR = new Creator<SnDataBp>() {
        @Override
        public SnDataBp createFromParcel(Parcel source) {
            return new SnDataBp(source);
        }

        @Override
        public SnDataBp[] newArray(int size) {
            return new SnDataBp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SnDataBp{" +
                "bloodMeasureHigh=" + bloodMeasureHigh + ", " +
                "bloodMeasureLow=" + bloodMeasureLow + ", " +
                "checkHeartRate=" + checkHeartRate + ", " +
                "unit=" + unit +
                ", testTime=" + testTime + ", mac=" + mac + "}";
    }
}
