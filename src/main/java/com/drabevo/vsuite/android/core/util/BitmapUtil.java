/*
 * Turns any value's text into a black-on-white QR bitmap by encoding it with ZXing's QRCodeWriter
 * into a bit matrix, then copying each module into an ARGB pixel array.
 */
package com.drabevo.vsuite.android.core.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Bitmaps drawn by the app.
 */
public class BitmapUtil {

    /**
     * The value's text as a black-on-white QR code of about the given size; null for no value.
     */
    public static Bitmap generateQr(Object value, int width, int height) {
        if (value == null) {
            return null;
        }
        try {
            // The matrix can differ from the requested size, so its own width and height are read
            // back and used for the pixel array and the bitmap.
            BitMatrix matrix = new QRCodeWriter().encode(value.toString(), BarcodeFormat.QR_CODE, width, height);
            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            int[] pixels = new int[matrixWidth * matrixHeight];
            for (int y = 0; y < matrixHeight; y++) {
                for (int x = 0; x < matrixWidth; x++) {
                    // Pixels are stored row by row, so (x, y) lands at y * matrixWidth + x; for
                    // example x=3, y=2 in a 100-wide matrix is index 203.
                    pixels[y * matrixWidth + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // An encoding failure becomes an unchecked exception, so callers need no checked
            // handling.
            throw new IllegalArgumentException("Cannot encode a QR code", e);
        }
    }
}
