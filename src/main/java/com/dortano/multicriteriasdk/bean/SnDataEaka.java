/*
 * Detection record pairing three float results with a Unit each, plus a sample type, a string sn
 * and the two boolean flags HI and Lo, on top of the base fields. Floats default to 0, so a
 * reading that was never set parcels as 0.0.
 */
package com.dortano.multicriteriasdk.bean;

import android.os.Parcel;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.entity.Unit;

/**
 * 血糖 / 血酮 / 血尿酸数据（Eaka 系列等血糖仪）；HI / Lo 表示结果超出仪器测量范围（高 / 低）
 */
public class SnDataEaka extends BaseDetectionData {

    /**
     * Each float has its own Unit field rather than one shared unit, so the three results can be
     * in different units.
     */
    private float glucose;
    private Unit glucoseUnit;
    private float ketResult;
    private Unit ketResultUnit;
    private float uaResult;
    private Unit uaResultUnit;
    private SampleType sampleType;
    /**
     * Parcelled as a plain string; null is preserved.
     */
    private String sn;
    /**
     * HI and Lo are public fields as well as having accessors, so code may set them directly
     * without going through setHI or setLo.
     */
    public boolean HI;
    public boolean Lo;

    public SnDataEaka() {
    }

    public float getGlucose() {
        return glucose;
    }

    public void setGlucose(float glucose) {
        this.glucose = glucose;
    }

    public Unit getGlucoseUnit() {
        return glucoseUnit;
    }

    public void setGlucoseUnit(Unit glucoseUnit) {
        this.glucoseUnit = glucoseUnit;
    }

    public float getKetResult() {
        return ketResult;
    }

    public void setKetResult(float ketResult) {
        this.ketResult = ketResult;
    }

    public Unit getKetResultUnit() {
        return ketResultUnit;
    }

    public void setKetResultUnit(Unit ketResultUnit) {
        this.ketResultUnit = ketResultUnit;
    }

    public float getUaResult() {
        return uaResult;
    }

    public void setUaResult(float uaResult) {
        this.uaResult = uaResult;
    }

    public Unit getUaResultUnit() {
        return uaResultUnit;
    }

    public void setUaResultUnit(Unit uaResultUnit) {
        this.uaResultUnit = uaResultUnit;
    }

    public SampleType getSampleType() {
        return sampleType;
    }

    public void setSampleType(SampleType sampleType) {
        this.sampleType = sampleType;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public boolean isHI() {
        return HI;
    }

    public void setHI(boolean HI) {
        this.HI = HI;
    }

    public boolean isLo() {
        return Lo;
    }

    public void setLo(boolean Lo) {
        this.Lo = Lo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel layout is the base strings, then each float followed by its unit, then
        // sampleType, sn, HI and Lo; the Parcel constructor reads this exact sequence.
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.glucose);
        // writeParcelable stores the Unit's class name ahead of its data, or a null marker when
        // the unit is unset.
        dest.writeParcelable(this.glucoseUnit, flags);
        dest.writeFloat(this.ketResult);
        dest.writeParcelable(this.ketResultUnit, flags);
        dest.writeFloat(this.uaResult);
        dest.writeParcelable(this.uaResultUnit, flags);
        dest.writeParcelable(this.sampleType, flags);
        dest.writeString(this.sn);
        // Flags go out as one byte each, 1 or 0.
        dest.writeByte(this.HI ? (byte) 1 : (byte) 0);
        dest.writeByte(this.Lo ? (byte) 1 : (byte) 0);
    }

    protected SnDataEaka(Parcel in) {
        super(in);
        this.glucose = in.readFloat();
        // Each read uses the class loader of the declared type so that the stored class name
        // resolves; a null unit reads back as null.
        this.glucoseUnit = in.readParcelable(Unit.class.getClassLoader());
        this.ketResult = in.readFloat();
        this.ketResultUnit = in.readParcelable(Unit.class.getClassLoader());
        this.uaResult = in.readFloat();
        this.uaResultUnit = in.readParcelable(Unit.class.getClassLoader());
        this.sampleType = in.readParcelable(SampleType.class.getClassLoader());
        this.sn = in.readString();
        // Any non-zero byte is read as true.
        this.HI = in.readByte() != 0;
        this.Lo = in.readByte() != 0;
    }

    public static final Creator<SnDataEaka> CREATOR = new Creator<SnDataEaka>() {
        @Override
        public SnDataEaka createFromParcel(Parcel source) {
            return new SnDataEaka(source);
        }

        @Override
        public SnDataEaka[] newArray(int size) {
            return new SnDataEaka[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Example: glucose 5.6 with HI and Lo false prints glucose=5.6, then the remaining fields in
     * declaration order, ending with testTime and mac.
     */
    @Override
    public String toString() {
        return "SnDataEaka{" +
                "glucose=" + glucose + ", " +
                "glucoseUnit=" + glucoseUnit + ", " +
                "ketResult=" + ketResult + ", " +
                "ketResultUnit=" + ketResultUnit + ", " +
                "uaResult=" + uaResult + ", " +
                "uaResultUnit=" + uaResultUnit + ", " +
                "sampleType=" + sampleType + ", " +
                "sn=" + sn + ", " +
                "HI=" + HI + ", " +
                "Lo=" + Lo +
                ", testTime=" + testTime + ", mac=" + mac + "}";
    }
}
