/*
 * Registers a one-line Velocity directive named "bytes" that turns its arguments into raw bytes
 * and writes them to the Bluetooth output stream in the template context. The render method first
 * checks which streams the context holds, then parseBytes evaluates each argument node in order
 * and parseByte converts each value. Text already sent to the writer is flushed before the bytes
 * are written.
 */
package com.drabevo.vsuite.android.core.bluetooth.printer.velocity;

import com.drabevo.vsuite.android.core.bluetooth.printer.GenericBluetoothPrinterCommands;
import com.google.android.gms.common.util.Hex;
import com.google.common.primitives.Bytes;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;

import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.runtime.directive.Directive;
import org.apache.velocity.runtime.parser.node.Node;

public class BytesDirective extends Directive {
    protected static final String DIRECTIVE_NAME = "bytes";

    @Override public String getName() {
        return DIRECTIVE_NAME;
    }
    
    /**
     * Accepts the names ESC and GS in any case, a one-character string, a four-character hex
     * literal, a Character or an Integer. Any other string throws, and any other type gives null.
     */
    private Byte parseByte(Object object) {
        Byte result = null;

        if (object != null) {
            if (object instanceof String) {
                String bytesStr = (String) object;
                if ("ESC".equalsIgnoreCase(bytesStr)) {
                    result = GenericBluetoothPrinterCommands.ESC;
                } else if ("GS".equalsIgnoreCase(bytesStr)) {
                    result = (byte) 0x1D;
                } else if (bytesStr.length() == 1) {
                    // Uses the char code, so "A" becomes 65.
                    result = (byte) bytesStr.charAt(0);
                } else if (bytesStr.length() == 4 && bytesStr.startsWith("0x")) {
                    // For "0x1B" the match requires exactly four characters, leaving the two hex
                    // digits "1B", which decode to the single byte 0x1B.
                    String hex = bytesStr.replace("0x", "");
                    result = Hex.stringToBytes(hex)[0];
                } else {
                    throw new IllegalArgumentException(String.format("Cannot parse string to byte: %s", bytesStr));
                }
            } else if (object instanceof Character) {
                result = (byte) ((Character) object).charValue();
            } else if (object instanceof Integer) {
                // Keeps only the low eight bits, so 300 becomes 44.
                result = ((Integer) object).byteValue();
            }
        }

        return result;
    }

    /**
     * Relies on an exception to end the loop, so any failure while fetching or evaluating a child
     * also stops parsing and returns the bytes gathered so far. Arguments that evaluate to null
     * are dropped.
     */
    private List<Byte> parseBytes(InternalContextAdapter context, Node node) {
        List<Byte> result = new LinkedList<>();

        // Reads children until there are no more
        int i = 0;
        while (true) {
            Object object;
            try {
                Node child = node.jjtGetChild(i);
                object = child.value(context);
            } catch (Exception e) {
                return result;
            }

            if (object != null) {
                result.add(parseByte(object));
            }
            i++;
        }
    }

    @Override
    public boolean render(InternalContextAdapter context, Writer writer, Node node) throws IOException {
        // When only a byte-array stream is present, nothing is written and the directive renders
        // as empty.
        if (context.containsKey("BYTE_ARRAY_OUTPUT_STREAM") && !context.containsKey("BLUETOOTH_OUTPUT_STREAM")) {
            return true;
        }

        List<Byte> bytes = parseBytes(context, node);

        OutputStream outputStream = (OutputStream) context.get("BLUETOOTH_OUTPUT_STREAM");

        // Flushes the template writer first so that text buffered in it goes out before these raw
        // bytes.
        writer.flush();
        outputStream.write(Bytes.toArray(bytes));

        return true;
    }

    @Override
    public int getType() {
        // LINE marks a directive that takes no #end body.
        return LINE;
    }
}
