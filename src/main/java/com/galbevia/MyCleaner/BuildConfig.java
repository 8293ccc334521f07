package com.galbevia.MyCleaner;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galbevia.MyCleaner";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sdk";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "2.2.1";
}
