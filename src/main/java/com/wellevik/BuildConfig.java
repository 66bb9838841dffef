package com.wellevik;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean IS_DEBUG = DEBUG;
  public static final String LIBRARY_PACKAGE_NAME = "com.wellevik";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.6.7";
}
