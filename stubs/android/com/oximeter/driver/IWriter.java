/*
 * Stand-in for the oximeter driver SDK (com.oximeter): where SpoDriver sends its commands to
 * (e.g. a writable GATT characteristic).
 */
package com.oximeter.driver;

import java.io.IOException;

public interface IWriter {
    void write(byte[] data) throws IOException;
}
