package com.dortano.multicriteriasdk.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;

/**
 * 体重数据
 */
@SuppressLint("ParcelCreator")
public class SnDataWeight extends BaseDetectionData {

    private String height;//身高
    private String weight;//体重数据

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * Height and then weight are written after the base-class fields. A field added here must be read at the
     * same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.height);
        dest.writeString(this.weight);
    }

    public SnDataWeight() {
    }

    /**
     * Reads the base fields first and then height and weight, in the same sequence writeToParcel uses.
     */
    protected SnDataWeight(Parcel in) {
        super(in);
        this.height = in.readString();
        this.weight = in.readString();
    }

    public static final Creator<SnDataWeight> CREATOR = new Creator<SnDataWeight>() {
        @Override
        public SnDataWeight createFromParcel(Parcel source) {
            return new SnDataWeight(source);
        }

        @Override
        public SnDataWeight[] newArray(int size) {
            return new SnDataWeight[size];
        }
    };

    @Override
    public String toString() {
        return "SnDataWeight{" +
                "weight='" + weight + " kg" + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
