/*
 * Holds fixed printer command byte sequences for font style and alignment, plus single-byte line
 * feed and escape values. Templates and directives write these bytes directly to the printer
 * stream.
 */
package com.drabevo.vsuite.android.core.bluetooth.printer;

public class GenericBluetoothPrinterCommands {
    public static final byte[] FONT_STYLE_BOLD_LARGE = new byte[] { 0x1B, 0x21, 0x20 };
    public static final byte[] FONT_STYLE_BOLD_MEDIUM = new byte[] { 0x1B, 0x21, 0x20 };
    public static final byte[] FONT_STYLE_BOLD = new byte[] { 0x1B, 0x21, 0x08 };
    public static final byte[] FONT_STYLE_NORMAL = new byte[] { 0x1B, 0x21, 0x03 };

    public static final byte[] ALIGN_CENTER = new byte[] { 0x1B, 0x61, 0x01 };
    public static final byte[] ALIGN_LEFT = new byte[] { 0x1B, 0x61, 0x00 };
    public static final byte[] ALIGN_RIGHT = new byte[] { 0x1B, 0x61, 0x02 };

    /**
     * A single byte rather than an array, so it can be added to byte lists directly.
     */
    public static final byte LF = 0x0A;
    public static final byte ESC = 0x1B;
}
