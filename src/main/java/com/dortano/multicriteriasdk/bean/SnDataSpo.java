/*
 * Oxygen saturation and pulse-rate reading that travels in a Parcel, with both values held as
 * strings on top of the base detection fields.
 */
package com.dortano.multicriteriasdk.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;

/**
 * 血氧数据
 */
@SuppressLint("ParcelCreator")
public class SnDataSpo extends BaseDetectionData {

    private String spo2Result;//动脉血氧饱和度结果（重要）
    private String pulseRate;//脉率结果（重要）

    public String getSpo2Result() {
        return spo2Result;
    }

    public void setSpo2Result(String spo2Result) {
        this.spo2Result = spo2Result;
    }

    public String getPulseRate() {
        return pulseRate;
    }

    public void setPulseRate(String pulseRate) {
        this.pulseRate = pulseRate;
    }

    /**
     * Base fields go first, then spo2Result and pulseRate; the Parcel constructor must read them
     * back in exactly this order, or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.spo2Result);
        dest.writeString(this.pulseRate);
    }

    public SnDataSpo() {
    }

    /**
     * Mirrors the write order of writeToParcel.
     */
    protected SnDataSpo(Parcel in) {
        super(in);
        this.spo2Result = in.readString();
        this.pulseRate = in.readString();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<SnDataSpo> CREATOR = new Creator<SnDataSpo>() {
        @Override
        public SnDataSpo createFromParcel(Parcel source) {
            return new SnDataSpo(source);
        }

        @Override
        public SnDataSpo[] newArray(int size) {
            return new SnDataSpo[size];
        }
    };

    /**
     * temperature is inherited from BaseDetectionData.
     */
    @Override
    public String toString() {
        return "SnDataSpo{" +
                "spo2Result='" + spo2Result + '\'' +
                "pulseRate='" + pulseRate + '\'' +
                "temperature='" + temperature + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
