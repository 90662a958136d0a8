package com.selvovel.glass3.library.proxy;

import java.nio.ByteBuffer;

/** Data arriving from the glasses for a command. */
public interface IDataCallback {
    void updateData(int cmd, ByteBuffer data);
}
