/*
 * Detection record with three string values and four boolean flags on top of the base fields,
 * carried across Parcels by writing the base part first.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;

/**
 * 尿微量白蛋白 / 肌酐比数据
 */
public class SnDataACR extends BaseDetectionData {

    /**
     * Stored as strings, so the text is kept exactly as received with no numeric parsing.
     */
    private String acr;
    private String malb;
    private String ucr;
    /**
     * The flags are independent booleans; nothing here stops a high flag and a low flag from being
     * set together.
     */
    private boolean acrbHi;
    private boolean acrbLow;
    private boolean malbLow;
    private boolean ucrLow;

    public SnDataACR() {
    }

    public String getAcr() {
        return acr;
    }

    public void setAcr(String acr) {
        this.acr = acr;
    }

    public String getMalb() {
        return malb;
    }

    public void setMalb(String malb) {
        this.malb = malb;
    }

    public String getUcr() {
        return ucr;
    }

    public void setUcr(String ucr) {
        this.ucr = ucr;
    }

    public boolean isAcrbHi() {
        return acrbHi;
    }

    public void setAcrbHi(boolean acrbHi) {
        this.acrbHi = acrbHi;
    }

    public boolean isAcrbLow() {
        return acrbLow;
    }

    public void setAcrbLow(boolean acrbLow) {
        this.acrbLow = acrbLow;
    }

    public boolean isMalbLow() {
        return malbLow;
    }

    public void setMalbLow(boolean malbLow) {
        this.malbLow = malbLow;
    }

    public boolean isUcrLow() {
        return ucrLow;
    }

    public void setUcrLow(boolean ucrLow) {
        this.ucrLow = ucrLow;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must go first because the Parcel constructor starts with super(in),
        // which reads them.
        super.writeToParcel(dest, flags);
        dest.writeString(this.acr);
        dest.writeString(this.malb);
        dest.writeString(this.ucr);
        // Booleans travel as one byte each, 1 for true and 0 for false, since this write path uses
        // writeByte.
        dest.writeByte(this.acrbHi ? (byte) 1 : (byte) 0);
        dest.writeByte(this.acrbLow ? (byte) 1 : (byte) 0);
        dest.writeByte(this.malbLow ? (byte) 1 : (byte) 0);
        dest.writeByte(this.ucrLow ? (byte) 1 : (byte) 0);
    }

    protected SnDataACR(Parcel in) {
        super(in);
        this.acr = in.readString();
        this.malb = in.readString();
        this.ucr = in.readString();
        // Any non-zero byte reads back as true; the four flags are read in the order acrbHi,
        // acrbLow, malbLow, ucrLow, matching writeToParcel.
        this.acrbHi = in.readByte() != 0;
        this.acrbLow = in.readByte() != 0;
        this.malbLow = in.readByte() != 0;
        this.ucrLow = in.readByte() != 0;
    }

    /**
     * Needed so that Parcel.readParcelable can rebuild this subclass rather than the base type.
     */
    public static final Creator<SnDataACR> CREATOR = new Creator<SnDataACR>() {
        @Override
        public SnDataACR createFromParcel(Parcel source) {
            return new SnDataACR(source);
        }

        @Override
        public SnDataACR[] newArray(int size) {
            return new SnDataACR[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lists this class's own fields, followed by testTime and mac from the base.
     */
    @Override
    public String toString() {
        return "SnDataACR{" +
                "acr=" + acr + ", " +
                "malb=" + malb + ", " +
                "ucr=" + ucr + ", " +
                "acrbHi=" + acrbHi + ", " +
                "acrbLow=" + acrbLow + ", " +
                "malbLow=" + malbLow + ", " +
                "ucrLow=" + ucrLow +
                ", testTime=" + testTime + ", mac=" + mac + "}";
    }
}
