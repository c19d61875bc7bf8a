package com.garnevex.wallet;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garnevex.wallet";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyingbao";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "1.6.0";
}
