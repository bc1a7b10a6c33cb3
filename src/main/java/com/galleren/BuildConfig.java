package com.galleren;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.galleren";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 93;
    public static final String VERSION_NAME = "2.5.10";
}
