package com.drabevo.vsuite.android.agency.zanaco;

import android.provider.Settings;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The app's Application as Robolectric runs it, doing the host's part first. Android fills
 * nativeLibraryDir for an installed app; Robolectric leaves it null, and SoLoader.init would throw
 * without it. Android starts each process without a Picasso singleton; Robolectric runs every
 * test's Application in one class loader, where the previous test's singleton is still set.
 * Android gives every device an ANDROID_ID; Robolectric leaves it unset.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        File libs = new File(getApplicationInfo().dataDir, "lib");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getPath();
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        super.onCreate();
    }
}
