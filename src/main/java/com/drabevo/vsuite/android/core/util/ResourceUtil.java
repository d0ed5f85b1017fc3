/*
 * Reaches the app's resources through the CoreApplication context, so every call depends on that
 * context being available. Its helpers look up drawables by name, read strings and integers, and
 * tint image views.
 */
package com.drabevo.vsuite.android.core.util;

import android.content.res.Resources;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.drabevo.vsuite.android.core.CoreApplication;

/**
 * Reads the application's resources.
 */
public class ResourceUtil {

    /**
     * Id of the drawable with the given name, 0 when there is none.
     */
    public static int getDrawableId(String name) {
        // 0 is the platform's not-found value, and MenuItemArrayAdapter tests for it.
        return getResources().getIdentifier(name, "drawable", CoreApplication.context().getPackageName());
    }

    public static int getInteger(int id) {
        return getResources().getInteger(id);
    }

    public static Resources getResources() {
        return CoreApplication.context().getResources();
    }

    public static String getString(int id) {
        return getResources().getString(id);
    }

    public static void setTint(ImageView imageView, int colorId) {
        // A plain color filter uses SRC_ATOP mode, so the drawable's pixels take the color and
        // keep their alpha.
        imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), colorId));
    }
}
