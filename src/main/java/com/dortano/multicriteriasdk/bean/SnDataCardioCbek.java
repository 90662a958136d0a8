/*
 * Detection record with eight string values on top of the base fields. Every value is carried as
 * text, and the Parcel layout is the base strings followed by these eight in declaration order.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;

/**
 * 血脂数据（总胆固醇、甘油三酯、高 / 低密度脂蛋白等）及血糖
 */
public class SnDataCardioCbek extends BaseDetectionData {

    /**
     * Kept as strings; any conversion to numbers is left to the reader, and a null value stays
     * null through a Parcel.
     */
    private String valueChol;
    private String valueTrig;
    private String valueHdlChol;
    private String valueCalcLdl;
    private String valueTcHdl;
    private String ldlcHdlc;
    private String nonHdlc;
    /**
     * glucose here is a String, unlike the float glucose in SnDataEaka, so the two cannot be
     * compared without parsing.
     */
    private String glucose;

    public SnDataCardioCbek() {
    }

    public String getValueChol() {
        return valueChol;
    }

    public void setValueChol(String valueChol) {
        this.valueChol = valueChol;
    }

    public String getValueTrig() {
        return valueTrig;
    }

    public void setValueTrig(String valueTrig) {
        this.valueTrig = valueTrig;
    }

    public String getValueHdlChol() {
        return valueHdlChol;
    }

    public void setValueHdlChol(String valueHdlChol) {
        this.valueHdlChol = valueHdlChol;
    }

    public String getValueCalcLdl() {
        return valueCalcLdl;
    }

    public void setValueCalcLdl(String valueCalcLdl) {
        this.valueCalcLdl = valueCalcLdl;
    }

    public String getValueTcHdl() {
        return valueTcHdl;
    }

    public void setValueTcHdl(String valueTcHdl) {
        this.valueTcHdl = valueTcHdl;
    }

    public String getLdlcHdlc() {
        return ldlcHdlc;
    }

    public void setLdlcHdlc(String ldlcHdlc) {
        this.ldlcHdlc = ldlcHdlc;
    }

    public String getNonHdlc() {
        return nonHdlc;
    }

    public void setNonHdlc(String nonHdlc) {
        this.nonHdlc = nonHdlc;
    }

    public String getGlucose() {
        return glucose;
    }

    public void setGlucose(String glucose) {
        this.glucose = glucose;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super comes first, so the base strings sit at the front of the parcel where super(in)
        // expects them.
        super.writeToParcel(dest, flags);
        // The eight writes below and the eight reads in the Parcel constructor pair up by position
        // only. Reordering or inserting a field on one side alone shifts every later value into
        // the wrong field, with no error raised, since all of them are strings.
        dest.writeString(this.valueChol);
        dest.writeString(this.valueTrig);
        dest.writeString(this.valueHdlChol);
        dest.writeString(this.valueCalcLdl);
        dest.writeString(this.valueTcHdl);
        dest.writeString(this.ldlcHdlc);
        dest.writeString(this.nonHdlc);
        dest.writeString(this.glucose);
    }

    protected SnDataCardioCbek(Parcel in) {
        super(in);
        this.valueChol = in.readString();
        this.valueTrig = in.readString();
        this.valueHdlChol = in.readString();
        this.valueCalcLdl = in.readString();
        this.valueTcHdl = in.readString();
        this.ldlcHdlc = in.readString();
        this.nonHdlc = in.readString();
        this.glucose = in.readString();
    }

    /**
     * Lets readParcelable rebuild this subclass from the class name recorded at write time.
     */
    public static final Creator<SnDataCardioCbek> CREATOR = new Creator<SnDataCardioCbek>() {
        @Override
        public SnDataCardioCbek createFromParcel(Parcel source) {
            return new SnDataCardioCbek(source);
        }

        @Override
        public SnDataCardioCbek[] newArray(int size) {
            return new SnDataCardioCbek[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Prints the eight values, then testTime and mac.
     */
    @Override
    public String toString() {
        return "SnDataCardioCbek{" +
                "valueChol=" + valueChol + ", " +
                "valueTrig=" + valueTrig + ", " +
                "valueHdlChol=" + valueHdlChol + ", " +
                "valueCalcLdl=" + valueCalcLdl + ", " +
                "valueTcHdl=" + valueTcHdl + ", " +
                "ldlcHdlc=" + ldlcHdlc + ", " +
                "nonHdlc=" + nonHdlc + ", " +
                "glucose=" + glucose +
                ", testTime=" + testTime + ", mac=" + mac + "}";
    }
}
