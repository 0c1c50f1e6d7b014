package org.fenrenex.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
    public final static String LIBRARY_PACKAGE_NAME = "org.fenrenex.android";
    public final static String BUILD_TYPE = "release";
    public static final int PLATFORM = 0;
    public static final int DIST = 1;
}
