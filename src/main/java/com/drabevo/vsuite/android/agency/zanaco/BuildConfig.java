package com.drabevo.vsuite.android.agency.zanaco;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.drabevo.vsuite.android.agency.zanaco";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.2.0-RELEASE";
    public static final int VERSION_CODE = 35;
}
