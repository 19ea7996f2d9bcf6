package com.ixtedex.pasajeros;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixtedex.remicoop";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "remicoop";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "220519";
}
