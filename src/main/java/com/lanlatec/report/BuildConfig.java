package com.lanlatec.report;

/**
 * Automatically generated file. Do not modify!
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanlatec.report";
  public static final String BUILD_TYPE = "release";
}
