package com.meizu.desktopbackup;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meizu.desktopbackup";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 9000007;
  public static final String VERSION_NAME = "9.0.7";
  public static final String CHANNEL = null;
  public static final boolean ENABLE_STATS = false;
  public static final boolean ENABLE_PUSH = false;
  public static final boolean ENABLE_DEBUG_TOOLS = false;
  public static final boolean ENABLE_TEST_MODE = false;
}
