/*
 * Holds one unwrapped frame as three hex strings. The handlers echo the header and command back to
 * the device when they are non-empty, and decode the payload and feed it to a receiver.
 */
package com.dortano.multicriteriasdk.msg.x;

public class ProtobufPacket {
    private String header;
    private String command;
    private String payload;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
