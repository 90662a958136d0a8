/*
 * Holds a four-digit sample type code string and the Chinese label that resolveDesc derives from
 * it, and parcels both. The public constructor fixes the label from the code, while the Parcel
 * constructor takes both fields as written, desc first and value second.
 */
package com.dortano.multicriteriasdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SampleType implements Parcelable {
    //样本类型0001:血糖 0002：血糖-质控液 0003：血酮 0004：血酮-质控液 0005：尿酸 0006：尿酸-质控液 0007：糖化血红蛋白 0008：糖化血红蛋白-质控液
    private String desc;
    private String value;


    public SampleType(String value) {
        this.value = value;
        resolveDesc();
    }

    /**
     * Codes 0001 to 0008 pair a substance with its control solution: odd codes are blood glucose,
     * blood ketone, uric acid and glycated hemoglobin, and even codes are the matching control
     * liquids. Any other code leaves desc null, and a null value throws NullPointerException from
     * the string switch.
     */
    private void resolveDesc() {
        switch (value){
            case "0001":
                setDesc("血糖");
                break;
            case "0002":
                setDesc("血糖质控液");
                break;
            case "0003":
                setDesc("血酮");
                break;
            case "0004":
                setDesc("血酮质控液");
                break;
            case "0005":
                setDesc("尿酸");
                break;
            case "0006":
                setDesc("尿酸质控液");
                break;
            case "0007":
                setDesc("糖化血红蛋白");
                break;
            case "0008":
                setDesc("糖化血红蛋白质控液");
                break;
        }
    }

    private void setDesc(String desc) {
        this.desc = desc;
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
        parcel.writeString(value);
    }

    protected SampleType(Parcel in) {
        desc=in.readString();
        value=in.readString();

    }

    public static final Creator<SampleType> CREATOR = new Creator<SampleType>() {
        @Override
        public SampleType createFromParcel(Parcel in) {
            return new SampleType(in);
        }

        @Override
        public SampleType[] newArray(int size) {
            return new SampleType[size];
        }
    };

    @Override
    public String toString() {
        return "SampleType{" +
                "desc='" + desc + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
