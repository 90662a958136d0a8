/*
 * Stand-in for the oximeter driver SDK (com.oximeter): where SpoDriver reads the device's bytes
 * from (e.g. the notifications of a GATT characteristic, queued by the app).
 */
package com.oximeter.driver;

import java.io.IOException;

public interface IReader {
    /**
     * Copies received bytes into buffer.
     *
     * @return how many bytes were copied; 0 when nothing has arrived; -1 when the link is lost
     * @throws IOException when the link failed (treated like a lost link)
     */
    int read(byte[] buffer) throws IOException;
}
