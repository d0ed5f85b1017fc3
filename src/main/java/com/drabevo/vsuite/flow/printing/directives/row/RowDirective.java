/*
 * Implements a Velocity line directive named row that prints one text line of fixed-width columns.
 * Parameter 0 is a column spec string, parsed into ColumnSpecs. Each further parameter is one
 * cell, which formatColumn fits to its column's width and alignment: short text is padded, and
 * long text is cut by truncateColumn. Cells are written in order until a parameter is absent or
 * MAX_COLUMNS have been written, then a newline ends the row.
 */
package com.drabevo.vsuite.flow.printing.directives.row;

import com.drabevo.vsuite.flow.printing.directives.AbstractDirective;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.StringUtils;
import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.runtime.parser.node.Node;

public class RowDirective extends AbstractDirective {

    private static final String DIRECTIVE_NAME = "row";
    /**
     * Caps the cells read per row at parameters 1 to 20; any further parameters are ignored.
     */
    private static final int MAX_COLUMNS = 20;

    @Override
    public String getName() {
        return DIRECTIVE_NAME;
    }

    @Override
    public int getType() {
        return LINE;
    }

    @Override
    public boolean render(InternalContextAdapter internalContextAdapter, Writer writer, Node node) throws IOException {
        ColumnSpecs specs = ColumnSpecs.from(parseParameter(internalContextAdapter, node, 0, null, "Must specify columns, e.g. \"*,*r\""), internalContextAdapter);
        for (int i = 0; i < MAX_COLUMNS; i++) {
            // The index is offset by one because parameter 0 is the spec. The first absent
            // parameter ends the loop, so every cell after a gap is dropped.
            String column = parseParameter(internalContextAdapter, node, i + 1, null, null);
            if (column != null) {
                writer.write(formatColumn(column, specs, i));
            } else {
                break;
            }
        }
        // Written even when no cells were given, so the directive always emits exactly one line.
        writer.write("\n");
        return true;
    }

    private String formatColumn(String column, ColumnSpecs columnSpecs, int index) {
        String formatted = "";
        ColumnSpec spec = columnSpecs.get(index);
        int maxWidth;
        // A width of -1 marks a flexible column, which gets an equal share of the width left after
        // the fixed columns. For example, with total 32, a fixed sum of 10 and 3 specs of which 1
        // is fixed, each gets (32 - 10) / (3 - 1) = 11; integer division drops any remainder.
        if (spec.getWidth() == -1) {
            maxWidth = (columnSpecs.getTotalWidth() - columnSpecs.getSumFixedWidth()) / (columnSpecs.size() - columnSpecs.getCountFixedWidth());
        } else {
            maxWidth = spec.getWidth();
        }

        if (column.length() > maxWidth) {
            formatted = truncateColumn(column, spec.getAlign(), maxWidth);
        } else {
            // Alignment strings other than LEFT and RIGHT fall through to centering.
            switch (spec.getAlign()) {
                case "LEFT":
                    formatted = StringUtils.rightPad(column, maxWidth);
                    break;
                case "RIGHT":
                    formatted = StringUtils.leftPad(column, maxWidth);
                    break;
                case "CENTER":
                default:
                    int paddingAmount = maxWidth - column.length();
                    // With odd padding the extra space goes on the left: "abc" in width 10 gives
                    // padding 7, so 4 spaces go before it and 3 after.
                    if (paddingAmount % 2 > 0) {
                        formatted = String.format("%s%s%s", StringUtils.repeat(' ', (paddingAmount / 2) + 1), column, StringUtils.repeat(' ', (paddingAmount / 2)));
                    } else {
                        formatted = String.format("%s%s%s", StringUtils.repeat(' ', (paddingAmount / 2)), column, StringUtils.repeat(' ', (paddingAmount / 2)));
                    }
            }
        }

        return formatted;
    }

    private String truncateColumn(String column, String align, int maxWidth) {
        String truncated = "";
        // Here overflow is the number of characters that don't fit.
        int overflow = column.length() - maxWidth;
        // LEFT keeps the first maxWidth characters, RIGHT keeps the last maxWidth, and any other
        // alignment trims from both sides.
        switch (align) {
            case "LEFT":
                truncated = column.substring(0, maxWidth);
                break;
            case "RIGHT":
                truncated = column.substring(overflow);
                break;
            case "CENTER":
            default:
                // Odd overflow trims one more character from the end: "abcdefg" into width 4 has
                // overflow 3, so substring(1, 5) gives "bcde". Even overflow trims both sides
                // equally, so "abcdef" into width 4 also gives substring(1, 5).
                if (overflow % 2 > 0) {
                    truncated = column.substring(overflow / 2, (column.length() - (overflow / 2)) - 1);
                } else {
                    truncated = column.substring((overflow / 2), column.length() - (overflow / 2));
                }
                break;
        }

        return truncated;
    }
}
