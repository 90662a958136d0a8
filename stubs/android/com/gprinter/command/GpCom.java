/*
 * Stand-in for the GPrinter SDK (com.gprinter.command): result codes of printer operations.
 */
package com.gprinter.command;

/**
 * Lists printer result codes and maps each to English text; null gives "Unknown error".
 */
public class GpCom {

    public enum ERROR_CODE {
        SUCCESS, FAILED, TIMEOUT, INVALID_DEVICE_PARAMETERS, DEVICE_ALREADY_OPEN, PORT_IS_NOT_OPEN,
        PORT_IS_DISCONNECT
    }

    public static String getErrorText(ERROR_CODE code) {
        if (code == null) {
            return "Unknown error";
        }
        switch (code) {
            case SUCCESS:
                return "Success";
            case FAILED:
                return "Failed";
            case TIMEOUT:
                return "Timeout";
            case INVALID_DEVICE_PARAMETERS:
                return "Invalid device parameters";
            case DEVICE_ALREADY_OPEN:
                return "Device already open";
            case PORT_IS_NOT_OPEN:
                return "Port is not open";
            case PORT_IS_DISCONNECT:
                return "Port is disconnected";
            default:
                return "Unknown error";
        }
    }
}
