/*
 * Stand-in for the GPrinter SDK (com.gprinter.command): only the on/off switch shared with label commands.
 */
package com.gprinter.command;

public class EscCommand {

    public enum ENABLE {
        OFF(0), ON(1);

        private final byte value;

        ENABLE(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }
}
