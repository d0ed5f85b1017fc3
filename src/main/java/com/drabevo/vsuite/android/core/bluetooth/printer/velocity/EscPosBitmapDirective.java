/*
 * Provides a one-line Velocity directive named "bitmap" that prints a drawable image on the
 * Bluetooth stream. It looks up the drawable named by its first argument, converts it to printer
 * image bytes, and writes a centering command followed by the image. A missing resource is logged
 * and skipped rather than failing the render.
 */
package com.drabevo.vsuite.android.core.bluetooth.printer.velocity;

import android.util.Log;

import com.drabevo.vsuite.android.core.bluetooth.printer.EscPosBitmapUtil;
import com.drabevo.vsuite.android.core.util.ResourceUtil;
import com.drabevo.vsuite.flow.printing.directives.AbstractDirective;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.runtime.parser.node.Node;

public class EscPosBitmapDirective extends AbstractDirective {
    protected static final String DIRECTIVE_NAME = "bitmap";

    @Override public String getName() {
        return DIRECTIVE_NAME;
    }

    @Override
    public boolean render(InternalContextAdapter context, Writer writer, Node node) throws IOException {
        // The same guard as in the bytes directive, so nothing is printed when only a byte-array
        // stream is present.
        if (context.containsKey("BYTE_ARRAY_OUTPUT_STREAM") && !context.containsKey("BLUETOOTH_OUTPUT_STREAM")) {
            return true;
        }

        String resName = parseParameter(context, node, 0, null, "Cannot render bitmap, must specify resource name");

        int resId = ResourceUtil.getDrawableId(resName);

        // A resource id of 0 is treated as not found.
        if (resId == 0) {
            Log.w(VelocityLogger.TAG, String.format("Could not find resource at: %s. Skipping bitmap print.", resName));
            return true;
        }

        byte[] imageBytes = EscPosBitmapUtil.getImageBytes(resId);

        writer.flush();
        OutputStream outputStream = (OutputStream) context.get("BLUETOOTH_OUTPUT_STREAM");
        // These are the same three bytes as GenericBluetoothPrinterCommands.ALIGN_CENTER.
        byte[] imgAlignment = new byte[] { 0x1B, 0x61, 0x01 };
        outputStream.write(imgAlignment);
        outputStream.write(imageBytes);

        return true;
    }

    @Override
    public int getType() {
        return LINE;
    }
}
