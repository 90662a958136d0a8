/*
 * Pairs one ECGData with a Location so both can travel as one Parcelable; each is written as a
 * nested Parcelable and read back in the same order. There are no setters, so a different pair
 * needs a new object.
 */
package com.symetia.ecg.axd.lib.collect.bean;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An ECG file kept for a later upload together with the position at collection time; stored by
 * EcgDataSeriaManager under its ECG number.
 */
public class EcgNoOfEcgDataBean implements Parcelable {
    private ECGData ecgData;
    private Location location;

    public EcgNoOfEcgDataBean(ECGData ecgData, Location location) {
        this.ecgData = ecgData;
        this.location = location;
    }

    protected EcgNoOfEcgDataBean(Parcel in) {
        // Each read passes the class loader of the expected type so the nested CREATOR can be
        // found; a null written on the other side comes back as null.
        ecgData = in.readParcelable(ECGData.class.getClassLoader());
        location = in.readParcelable(Location.class.getClassLoader());
    }

    public static final Creator<EcgNoOfEcgDataBean> CREATOR = new Creator<EcgNoOfEcgDataBean>() {
        @Override
        public EcgNoOfEcgDataBean createFromParcel(Parcel in) {
            return new EcgNoOfEcgDataBean(in);
        }

        @Override
        public EcgNoOfEcgDataBean[] newArray(int size) {
            return new EcgNoOfEcgDataBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(ecgData, flags);
        dest.writeParcelable(location, flags);
    }

    public ECGData getEcgData() {
        return ecgData;
    }

    public Location getLocation() {
        return location;
    }
}
