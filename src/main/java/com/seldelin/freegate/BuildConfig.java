package com.seldelin.freegate;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.seldelin.freegate";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fdroid";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "2.16";
  public static final boolean ENABLE_UPDATE_CHECK = false;
}
