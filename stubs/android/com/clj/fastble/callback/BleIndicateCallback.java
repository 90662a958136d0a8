/*
 * Stand-in for FastBle (com.clj.fastble, 2.3.x API): indication events, delivered on the main thread.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleIndicateCallback {

    public abstract void onIndicateSuccess();

    public abstract void onIndicateFailure(BleException exception);

    /** Bytes the device sent on the characteristic. */
    public abstract void onCharacteristicChanged(byte[] data);
}
