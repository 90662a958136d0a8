/*
 * Carries one sensor reading across processes as a Parcelable. writeToParcel writes the type,
 * values, length and status as an int, a float array, an int and an int. The Parcel constructor
 * reads them back in that same order, so the two must change together.
 */
package com.selvovel.glass3.core.sensor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * One reading of a glasses sensor: its type (SensorType bit), the values, how many of them and
 * the sensor's status (accuracy).
 */
public class SensorEvent implements Parcelable {
    public final int sensorType;
    public final float[] values;
    public final int length;
    public final int status;

    public SensorEvent(int sensorType, float[] values, int length, int status) {
        this.sensorType = sensorType;
        // A null array becomes an empty one, so values is never null for events made by this
        // constructor.
        this.values = values == null ? new float[0] : values;
        // length is stored as given and not compared with values.length.
        this.length = length;
        this.status = status;
    }

    protected SensorEvent(Parcel in) {
        sensorType = in.readInt();
        values = in.createFloatArray();
        length = in.readInt();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sensorType);
        dest.writeFloatArray(values);
        dest.writeInt(length);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the public static field Android looks up to rebuild events from a Parcel.
     */
    public static final Creator<SensorEvent> CREATOR = new Creator<SensorEvent>() {
        @Override
        public SensorEvent createFromParcel(Parcel in) {
            return new SensorEvent(in);
        }

        @Override
        public SensorEvent[] newArray(int size) {
            return new SensorEvent[size];
        }
    };

    @Override
    public String toString() {
        return "SensorEvent{sensorType=" + sensorType + ", values=" + Arrays.toString(values) + ", status=" + status + "}";
    }
}
