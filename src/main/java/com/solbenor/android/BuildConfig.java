package com.solbenor.android;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.solbenor.android";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "customer";
    public static final String VERSION_NAME = "0.9.0";
    public static final int VERSION_CODE = 9;
    public static final boolean IS_ADMIN = false;
    public static final String GOOGLE_WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
}
