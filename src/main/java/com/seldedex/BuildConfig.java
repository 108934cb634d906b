package com.seldedex;

/**
 * Written by hand as the Android build generates it, with the fields that ValidatedBundles reads.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.0";
    public static final String SHIPPED_BUNDLE_ID = "1.0.0";
    public static final String SHELL_VERSION = "1.0.0";
    public static final String BUILD_UUID = "5f0c3a52-8e1d-4b7a-9c36-2d4e6f8a1b90";
}
