package com.drabevo.vsuite.flow.printing.directives.row;

import java.util.ArrayList;

import org.apache.velocity.context.InternalContextAdapter;

/**
 * The columns of a #row spec such as "*,*r", and the total width of a receipt line.
 */
public class ColumnSpecs extends ArrayList<ColumnSpec> {
    /** Context key that overrides the line width in characters. */
    public static final String RECEIPT_WIDTH = "RECEIPT_WIDTH";
    /** Characters per line of a 58 mm receipt printer. */
    public static final int DEFAULT_WIDTH = 32;

    private int totalWidth;

    public static ColumnSpecs from(String spec, InternalContextAdapter context) {
        ColumnSpecs specs = new ColumnSpecs();
        for (String column : spec.split(",")) {
            specs.add(new ColumnSpec(column));
        }
        Object width = context.get(RECEIPT_WIDTH);
        specs.totalWidth = width == null ? DEFAULT_WIDTH : Integer.parseInt(width.toString());
        return specs;
    }

    public int getTotalWidth() {
        return totalWidth;
    }

    public int getSumFixedWidth() {
        int sum = 0;
        for (ColumnSpec spec : this) {
            sum += Math.max(spec.getWidth(), 0);
        }
        return sum;
    }

    public int getCountFixedWidth() {
        int count = 0;
        for (ColumnSpec spec : this) {
            if (spec.getWidth() != -1) {
                count++;
            }
        }
        return count;
    }
}
