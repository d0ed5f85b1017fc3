/*
 * Renders one-line Velocity templates through VelocityReceiptTemplateProcessor with RowDirective
 * registered, checking how the column spec of #row splits the receipt width among fixed and shared
 * columns, aligns and truncates text, and rejects a row with no spec.
 */
package com.drabevo.vsuite.flow.printing.directives.row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.drabevo.vsuite.flow.printing.VelocityReceiptTemplateProcessor;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RowDirectiveTest {

    /**
     * Silences Velocity's log with NullLogChute and registers RowDirective as the only custom
     * directive, then returns everything written.
     */
    private String render(String template, Map<String, Object> context) throws IOException {
        StringWriter writer = new StringWriter();
        Map<String, Object> properties = new HashMap<>();
        properties.put("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
        new VelocityReceiptTemplateProcessor(writer, "receipt",
                Collections.singletonList(RowDirective.class.getName()), properties).write(template, context);
        return writer.toString();
    }

    @Test
    public void sharedColumnsSplitTheDefaultPrinterWidth() throws IOException {
        Map<String, Object> context = new HashMap<>();
        context.put("amount", "1,250.00");
        // The expected line is 32 characters, split into two shared columns of 16: "Amount"
        // left-aligned and padded with 10 spaces, then 8 spaces before the right-aligned amount.
        assertEquals("Amount                  1,250.00\n", render("#row(\"*,*r\", \"Amount\", $amount)", context));
    }

    @Test
    public void fixedCentredAndTruncatedColumnsWithWidthFromContext() throws IOException {
        Map<String, Object> context = new HashMap<>();
        // "middle" is centred in its 10 characters with two spaces on each side, and "ABCDEFGHIJ"
        // is cut to its last 6 characters, EFGHIJ, to fit the right-aligned column.
        context.put(ColumnSpecs.RECEIPT_WIDTH, 20);
        // 4 fixed, 6 fixed right-aligned, the shared column takes the other 10.
        assertEquals("Ref   middle  EFGHIJ\n", render("#row(\"4,*c,6r\", \"Ref\", \"middle\", \"ABCDEFGHIJ\")", context));
    }

    @Test
    public void rowWithoutSpecFails() {
        // With no spec argument the directive fails, and the error reaches the caller of write as
        // a RuntimeException.
        assertThrows(RuntimeException.class, () -> render("#row()", new HashMap<>()));
    }
}
