package com.drabevo.vsuite.android.core.util;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files that the camera and the signature screen write captured images to.
 */
public class CameraUtil {

    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * A new, time-stamped JPEG file in the public Pictures folder; null for another media type or
     * when the folder cannot be created.
     */
    public static Uri getOutputMediaFileUri(int type) {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (type != MEDIA_TYPE_IMAGE || !(directory.isDirectory() || directory.mkdirs())) {
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(new Date());
        return Uri.fromFile(new File(directory, "IMG_" + timeStamp + ".jpg"));
    }
}
