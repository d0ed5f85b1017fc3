package com.drabevo.vsuite.flow.printing.directives.row;

/**
 * One column of a #row spec: "*" shares the free width (-1), a number is a fixed width, and a
 * trailing l, r or c aligns left (the default), right or centre. For example "12r" or "*c".
 */
public class ColumnSpec {
    private static final String[] ALIGNS = { "LEFT", "RIGHT", "CENTER" };

    private final int width;
    private final String align;

    public ColumnSpec(String spec) {
        String trimmed = spec.trim().toLowerCase();
        int alignIndex = trimmed.isEmpty() ? -1 : "lrc".indexOf(trimmed.charAt(trimmed.length() - 1));
        String widthText = alignIndex < 0 ? trimmed : trimmed.substring(0, trimmed.length() - 1).trim();
        this.width = "*".equals(widthText) ? -1 : Integer.parseInt(widthText);
        this.align = ALIGNS[Math.max(alignIndex, 0)];
    }

    public int getWidth() {
        return width;
    }

    public String getAlign() {
        return align;
    }
}
