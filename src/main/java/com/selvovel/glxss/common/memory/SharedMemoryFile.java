package com.selvovel.glxss.common.memory;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Memory shared between the camera service and its clients: a file of the given size in the app's
 * cache directory, mapped into memory by each side. The creator makes (and on close deletes) the
 * file; open() maps an existing one from its descriptor.
 */
public class SharedMemoryFile {
    private final SharedMemoryDescriptor descriptor;
    private final boolean owner;
    private RandomAccessFile file;
    private MappedByteBuffer buffer;

    public SharedMemoryFile(Context context, String name, int size) {
        this(new SharedMemoryDescriptor(new File(dir(context), name + "_" + android.os.Process.myPid()
                + "_" + System.nanoTime()).getAbsolutePath(), size), true);
    }

    private SharedMemoryFile(SharedMemoryDescriptor descriptor, boolean owner) {
        this.descriptor = descriptor;
        this.owner = owner;
        try {
            file = new RandomAccessFile(descriptor.path, "rw");
            if (owner) {
                file.setLength(descriptor.size);
            }
            buffer = file.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, descriptor.size);
        } catch (IOException e) {
            throw new IllegalStateException("shared memory " + descriptor.path + ": " + e.getMessage(), e);
        }
    }

    public static SharedMemoryFile open(Context context, SharedMemoryDescriptor descriptor) {
        if (descriptor == null) {
            return null;
        }
        return new SharedMemoryFile(descriptor, false);
    }

    private static File dir(Context context) {
        File dir = new File(context.getCacheDir(), "shared_memory");
        dir.mkdirs();
        return dir;
    }

    public SharedMemoryDescriptor getDescriptor() {
        return descriptor;
    }

    /** Copies count bytes from buffer[srcOffset] into the memory at destOffset. */
    public synchronized void write(byte[] data, int srcOffset, int destOffset, int count) throws IOException {
        MappedByteBuffer b = check();
        if (destOffset < 0 || count < 0 || destOffset + count > descriptor.size) {
            throw new IOException("write out of bounds: " + destOffset + "+" + count + " > " + descriptor.size);
        }
        b.position(destOffset);
        b.put(data, srcOffset, count);
    }

    /** Copies count bytes from the memory at srcOffset into buffer[destOffset]; returns the bytes read. */
    public synchronized int read(byte[] data, int srcOffset, int destOffset, int count) throws IOException {
        MappedByteBuffer b = check();
        if (srcOffset < 0 || srcOffset >= descriptor.size) {
            throw new IOException("read out of bounds: " + srcOffset + " >= " + descriptor.size);
        }
        int n = Math.min(count, descriptor.size - srcOffset);
        b.position(srcOffset);
        b.get(data, destOffset, n);
        return n;
    }

    private MappedByteBuffer check() throws IOException {
        if (buffer == null) {
            throw new IOException("shared memory closed");
        }
        return buffer;
    }

    public synchronized void close() {
        buffer = null;
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
            file = null;
        }
        if (owner) {
            new File(descriptor.path).delete();
        }
    }
}
