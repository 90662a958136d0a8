/*
 * Stand-in for FastBle (com.clj.fastble, 2.3.x API): write progress, delivered on the main thread.
 * Data longer than one packet (20 bytes) is written packet by packet.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    /**
     * @param current   number of the packet just written (1-based)
     * @param total     number of packets
     * @param justWrite the packet's bytes
     */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
