package com.selvovel.glxss.common.memory;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names a SharedMemoryFile across processes: the backing file and its size. Passed through the
 * camera service interfaces so the client can map the same memory with SharedMemoryFile.open().
 */
public class SharedMemoryDescriptor implements Parcelable {
    final String path;
    final int size;

    SharedMemoryDescriptor(String path, int size) {
        this.path = path;
        this.size = size;
    }

    protected SharedMemoryDescriptor(Parcel in) {
        path = in.readString();
        size = in.readInt();
    }

    public int getSize() {
        return size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SharedMemoryDescriptor> CREATOR = new Creator<SharedMemoryDescriptor>() {
        @Override
        public SharedMemoryDescriptor createFromParcel(Parcel in) {
            return new SharedMemoryDescriptor(in);
        }

        @Override
        public SharedMemoryDescriptor[] newArray(int size) {
            return new SharedMemoryDescriptor[size];
        }
    };

    @Override
    public String toString() {
        return "SharedMemoryDescriptor{path=" + path + ", size=" + size + "}";
    }
}
