/*
 * Stands in for com.facebook.stetho.Stetho (not served on Maven Central), the debug bridge that
 * lets Chrome DevTools inspect a running app. There is no DevTools to serve here, so initializing
 * it does nothing.
 */
package com.facebook.stetho;

import android.content.Context;

public final class Stetho {

    private Stetho() {
    }

    public static void initializeWithDefaults(Context context) {
    }
}
