/*
 * Application base class that sets up shared libraries at startup and offers static helpers over
 * the app's context and manifest. onCreate configures Picasso, SoLoader and the IoC container, and
 * records the instance just before the IoC container starts. Every static helper reaches the
 * context through that instance, so they work only once onCreate has assigned it. The manifest
 * helpers list the package's declared activities and find one by simple name or by supertype.
 * getMainMenu and getCustomActionBar supply defaults: a not-configured notice and no custom bar.
 */
package com.drabevo.vsuite.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StrictMode;

import androidx.multidex.MultiDexApplication;

import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.flow.model.flow.FlowBuilder;
import com.drabevo.vsuite.flow.model.menu.MenuItem;
import com.drabevo.vsuite.flow.model.menu.MenuItemBuilder;
import com.facebook.soloader.SoLoader;
import com.facebook.stetho.Stetho;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

public class CoreApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate and null before then, so calling context() earlier throws a
     * NullPointerException.
     */
    private static CoreApplication instance;

    public static Context context() {
        return instance.getApplicationContext();
    }

    /**
     * Returns the manifest's activities in the order PackageManager lists them. If the package
     * lookup fails, the error is printed and an empty list is returned.
     */
    public static List<ActivityInfo> getActivities() {
        PackageManager packageManager = context().getPackageManager();
        String packageName = context().getPackageName();

        List<ActivityInfo> activityInfoList = new LinkedList<>();

        try {
            for (ActivityInfo activityInfo : packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities) {
                activityInfoList.add(activityInfo);
            }
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }

        return activityInfoList;
    }

    public static CoreApplication getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> getManifestActivity(String simpleName) {
        for (ActivityInfo activityInfo : getActivities()) {
            try {
                Class<?> activityClass = Class.forName(activityInfo.name);

                if (activityClass.getSimpleName().equals(simpleName)) {
                    return (Class<? extends Activity>) activityClass;
                }
            } catch (ClassNotFoundException ignored) {

            }
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> Class<? extends T> getManifestActivity(Class<T> type) {
        for (ActivityInfo activityInfo : getActivities()) {
            try {
                Class<?> activityClass = Class.forName(activityInfo.name);

                if (type.isAssignableFrom(activityClass)) {
                    return (Class<T>) activityClass;
                }
            } catch (ClassNotFoundException ignored) {

            }
        }

        return null;
    }

    public static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
    }

    /**
     * Returns 0 when the package cannot be found. getVersionName returns "n/a" in that case.
     */
    public static int getVersionCode() {
        try {
            return getPackageInfo().versionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            return 0;
        }
    }

    public static String getVersionName() {
        try {
            return getPackageInfo().versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            return "n/a";
        }
    }

    protected void enableStetho() {
        Stetho.initializeWithDefaults(this);
    }

    /**
     * The default menu has one entry, whose flow shows the not-configured instructions as a
     * read-only three-line field with an exit button.
     */
    public MenuItem getMainMenu() {
        return MenuItemBuilder.menuItem("Main Menu")
                .items(
                        MenuItemBuilder.menuItem(getString(R.string.main_menu_not_configured_title))
                                .flow(
                                        new FlowBuilder()
                                                .title(getString(R.string.main_menu_not_configured_title))
                                                .steps(
                                                        FlowBuilder.form()
                                                                .fields(
                                                                        FlowBuilder.field("")
                                                                                .maxLines(3)
                                                                                .readOnly()
                                                                                .placeHolder(getString(R.string.main_menu_not_configured_instructions))
                                                                )
                                                                .buttons(
                                                                        FlowBuilder.exitButton()
                                                                )
                                                )
                                )
                )
                .create();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A VmPolicy built with no options enables no checks or penalties and replaces any VM
        // policy set before it.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        Picasso.Builder picassoBuilder = new Picasso.Builder(this);
        // Integer.MAX_VALUE is the disk cache size in bytes given to the downloader, so the cache
        // size has no practical limit.
        picassoBuilder.downloader(new OkHttp3Downloader(this, Integer.MAX_VALUE));

        Picasso picasso = picassoBuilder.build();
        // Indicators make Picasso mark each image with where it was loaded from, while logging
        // stays off.
        picasso.setIndicatorsEnabled(true);
        picasso.setLoggingEnabled(false);
        // This must run before anything obtains the default Picasso instance; otherwise Picasso
        // throws, because a singleton already exists.
        Picasso.setSingletonInstance(picasso);

        SoLoader.init(this, false);

        // The instance is set after library setup and before IocUtil.init, so code run by
        // IocUtil.init can call context(), but the earlier steps could not.
        instance = this;

        IocUtil.init();
    }

    /**
     * Returns null by default, meaning no custom action bar.
     */
    public Integer getCustomActionBar() {
        return null;
    }
}
