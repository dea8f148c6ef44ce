/*
 * Compile-time constants describing this SDK build; VERSION_FULL_NAME joins VERSION_NAME with
 * VERSION_CODE padded to nine digits, giving "3.9.0" plus "003009000".
 */
package com.renvozo.openad.data;

public final class SdkBuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.renvozo.openad.data";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 3009000;
    public static final String VERSION_NAME = "3.9.0";
    public static final String VERSION_FULL_NAME = "3.9.0.003009000";
    public static final int SCHEMA_VERSION = 1;
}
