/*
 * Unpacks a payload sent as Base64 text of gzip-compressed UTF-8 and returns the plain string.
 */
package com.drabevo.vsuite.android.core.util;

import android.util.Base64;

import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class GzipUtil {

    /**
     * Base64 decodes the text, gunzips it and returns the result as UTF-8 text.
     */
    public static String decompressFromBase64(String data) {
        // try-with-resources closes the gzip stream even when reading fails partway.
        try (GZIPInputStream inputStream = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)))) {
            return new String(ByteStreams.toByteArray(inputStream), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Bad gzip data, such as a wrong header, surfaces here as a bad argument.
            throw new IllegalArgumentException("Data is not base64 of gzip", e);
        }
    }
}
