/*
 * Mixed helpers: a check for duplicate field bindings, a collection search with a Guava predicate,
 * image loading through Picasso, simulation switches read from string resources, and a sleep that
 * keeps the interrupt flag.
 */
package com.drabevo.vsuite.android.core.util;

import android.content.Context;
import android.widget.ImageView;

import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.flow.model.flow.Field;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.squareup.picasso.Picasso;

import java.util.Collection;
import java.util.List;

public class Util {

    /**
     * True when another field of the list binds the same path as the field.
     */
    public static boolean bindingExists(Field field, List<Field> fields) {
        // A field without a binding, or a missing list, never counts as a duplicate.
        if (field.getBinding() == null || fields == null) {
            return false;
        }

        for (Field other : fields) {
            if (other.getBinding() != null && field.getBinding().getPath().equals(other.getBinding().getPath())) {
                // Returns at the first matching path without checking the remaining fields.
                return true;
            }
        }

        return false;
    }

    public static <T> boolean contains(Collection<T> collection, Predicate<T> predicate) {
        return Iterables.any(collection, predicate);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        // Picasso's shared instance loads the image asynchronously and sets it on the view when it
        // arrives.
        Picasso.get().load(url).into(imageView);
    }

    /**
     * String resource "simulate": "true" makes the app answer from inside itself.
     */
    public static boolean simulate() {
        // parseBoolean ignores case and gives false for any text other than "true", so a
        // misspelled value turns simulation off.
        return Boolean.parseBoolean(ResourceUtil.getString(R.string.simulate));
    }

    /**
     * String resource "simulateCaptureExternal": "true" simulates the card reader.
     */
    public static boolean simulateCaptureExternal() {
        return Boolean.parseBoolean(ResourceUtil.getString(R.string.simulateCaptureExternal));
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets code higher up the thread still see the
            // interruption, for example a loop that checks isInterrupted.
            Thread.currentThread().interrupt();
        }
    }
}
