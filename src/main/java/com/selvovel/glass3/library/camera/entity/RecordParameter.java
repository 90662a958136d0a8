/*
 * Holds three recording numbers. An instance is created only through RecordParameterBuilder or
 * from a Parcel, because the builder-taking constructor is private. After creation, the setters
 * can still change each value. The Parcel constructor and writeToParcel use one field order, and
 * compareTo reports whether two instances hold equal values.
 */
package com.selvovel.glass3.library.camera.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Recording settings: video bit rate, audio channel count and audio sample rate.
 */
public class RecordParameter implements Parcelable, Comparable<RecordParameter> {
    private int videoBitRate;
    private int audioChannelCount;
    private int audioSampleRate;

    /**
     * Copies the builder's three values. Only build() can reach this constructor, which is what
     * forces outside callers through the builder.
     */
    private RecordParameter(RecordParameterBuilder builder) {
        this.videoBitRate = builder.videoBitRate;
        this.audioChannelCount = builder.audioChannelCount;
        this.audioSampleRate = builder.audioSampleRate;
    }

    /**
     * Reads videoBitRate, audioChannelCount, audioSampleRate in the order writeToParcel writes
     * them. Keep both sides in step.
     */
    protected RecordParameter(Parcel in) {
        videoBitRate = in.readInt();
        audioChannelCount = in.readInt();
        audioSampleRate = in.readInt();
    }

    public int getVideoBitRate() {
        return videoBitRate;
    }

    public void setVideoBitRate(int videoBitRate) {
        this.videoBitRate = videoBitRate;
    }

    public int getAudioChannelCount() {
        return audioChannelCount;
    }

    public void setAudioChannelCount(int audioChannelCount) {
        this.audioChannelCount = audioChannelCount;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    /** 1 when other holds the same settings as this one, 0 otherwise. */
    @Override
    public int compareTo(RecordParameter other) {
        if (other == null) {
            return 0;
        }
        // All three values must match. For example, a different videoBitRate with the same audio
        // settings gives 0.
        return videoBitRate == other.videoBitRate && audioChannelCount == other.audioChannelCount
                && audioSampleRate == other.audioSampleRate ? 1 : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoBitRate);
        dest.writeInt(audioChannelCount);
        dest.writeInt(audioSampleRate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds instances from a
     * Parcel.
     */
    public static final Creator<RecordParameter> CREATOR = new Creator<RecordParameter>() {
        @Override
        public RecordParameter createFromParcel(Parcel in) {
            return new RecordParameter(in);
        }

        @Override
        public RecordParameter[] newArray(int size) {
            return new RecordParameter[size];
        }
    };

    @Override
    public String toString() {
        return "RecordParameter{videoBitRate=" + videoBitRate + ", audioChannelCount=" + audioChannelCount
                + ", audioSampleRate=" + audioSampleRate + "}";
    }

    /**
     * Takes all three values in its constructor and keeps them final, so every build() call on one
     * builder yields equal values.
     */
    public static class RecordParameterBuilder {
        private final int videoBitRate;
        private final int audioChannelCount;
        private final int audioSampleRate;

        public RecordParameterBuilder(int videoBitRate, int audioChannelCount, int audioSampleRate) {
            this.videoBitRate = videoBitRate;
            this.audioChannelCount = audioChannelCount;
            this.audioSampleRate = audioSampleRate;
        }

        /**
         * Each call returns a new instance. Changing one built instance through its setters does
         * not touch the builder or other instances.
         */
        public RecordParameter build() {
            return new RecordParameter(this);
        }
    }
}
