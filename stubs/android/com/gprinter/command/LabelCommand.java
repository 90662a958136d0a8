/*
 * Stand-in for the GPrinter SDK (com.gprinter.command): builds a label in the TSPL printer
 * language. Each add* call appends one command line ("SIZE 55 mm,100 mm\r\n", "TEXT ...", ...);
 * text is encoded in GB18030, as the printers' Chinese fonts expect. getCommand() returns the
 * bytes to send to the printer.
 */
package com.gprinter.command;

import java.nio.charset.Charset;
import java.util.Vector;

public class LabelCommand {
    private static final Charset PRINTER_CHARSET = Charset.forName("GB18030");

    public enum FONTTYPE {
        FONT_1("1"), FONT_2("2"), FONT_3("3"), FONT_4("4"), FONT_5("5"), FONT_6("6"), FONT_7("7"), FONT_8("8"),
        SIMPLIFIED_CHINESE("TSS24.BF2"), TRADITIONAL_CHINESE("TST24.BF2"), KOREAN("K");

        private final String value;

        FONTTYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum ROTATION {
        ROTATION_0(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

        private final int value;

        ROTATION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum FONTMUL {
        MUL_1(1), MUL_2(2), MUL_3(3), MUL_4(4), MUL_5(5), MUL_6(6), MUL_7(7), MUL_8(8), MUL_9(9), MUL_10(10);

        private final int value;

        FONTMUL(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DIRECTION {
        FORWARD(0), BACKWARD(1);

        private final int value;

        DIRECTION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum MIRROR {
        NORMAL(0), MIRROR(1);

        private final int value;

        MIRROR(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Print darkness 0..15 (the SDK's spelling). */
    public enum DENSITY {
        DNESITY0(0), DNESITY1(1), DNESITY2(2), DNESITY3(3), DNESITY4(4), DNESITY5(5), DNESITY6(6), DNESITY7(7),
        DNESITY8(8), DNESITY9(9), DNESITY10(10), DNESITY11(11), DNESITY12(12), DNESITY13(13), DNESITY14(14),
        DNESITY15(15);

        private final int value;

        DENSITY(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** QR code error correction level. */
    public enum EEC {
        LEVEL_L("L"), LEVEL_M("M"), LEVEL_Q("Q"), LEVEL_H("H");

        private final String value;

        EEC(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Cash drawer pin. */
    public enum FOOT {
        F2(0), F5(1);

        private final int value;

        FOOT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Vector<Byte> command = new Vector<>();

    public LabelCommand() {
    }

    private void add(String line) {
        byte[] bytes = line.getBytes(PRINTER_CHARSET);
        for (byte b : bytes) {
            command.add(b);
        }
    }

    private static String quoted(String text) {
        // TSPL quotes text in double quotes; a double quote inside is written as \["]
        return "\"" + (text == null ? "" : text.replace("\"", "\\[\"]")) + "\"";
    }

    /** Label size in millimetres. */
    public void addSize(int width, int height) {
        add("SIZE " + width + " mm," + height + " mm\r\n");
    }

    /** Gap between labels in millimetres (0 for continuous paper). */
    public void addGap(int gap) {
        add("GAP " + gap + " mm,0 mm\r\n");
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        add("DIRECTION " + direction.getValue() + ',' + mirror.getValue() + "\r\n");
    }

    /** Origin of the label's coordinates, in dots. */
    public void addReference(int x, int y) {
        add("REFERENCE " + x + "," + y + "\r\n");
    }

    public void addTear(EscCommand.ENABLE enable) {
        add("SET TEAR " + (enable == EscCommand.ENABLE.ON ? "ON" : "OFF") + "\r\n");
    }

    public void addDensity(DENSITY density) {
        add("DENSITY " + density.getValue() + "\r\n");
    }

    /** Clears the printer's image buffer. */
    public void addCls() {
        add("CLS\r\n");
    }

    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xScal, FONTMUL yScal, String text) {
        add("TEXT " + x + "," + y + "," + quoted(font.getValue()) + "," + rotation.getValue() + ","
                + xScal.getValue() + "," + yScal.getValue() + "," + quoted(text) + "\r\n");
    }

    /** Filled rectangle (a line when thin), in dots. */
    public void addBar(int x, int y, int width, int height) {
        add("BAR " + x + "," + y + "," + width + "," + height + "\r\n");
    }

    public void addQRCode(int x, int y, EEC level, int cellWidth, ROTATION rotation, String data) {
        add("QRCODE " + x + "," + y + "," + level.getValue() + "," + cellWidth + ",A," + rotation.getValue()
                + "," + quoted(data) + "\r\n");
    }

    /** Prints m sets of n copies of the label. */
    public void addPrint(int m, int n) {
        add("PRINT " + m + "," + n + "\r\n");
    }

    public void addSound(int level, int interval) {
        add("SOUND " + level + "," + interval + "\r\n");
    }

    /** Opens the cash drawer on the given pin (the SDK's spelling). */
    public void addCashdrwer(FOOT foot, int onTime, int offTime) {
        add("CASHDRAWER " + foot.getValue() + "," + onTime + "," + offTime + "\r\n");
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
