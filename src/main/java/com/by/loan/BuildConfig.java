package com.by.loan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.by.loan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xiaomi";
  public static final int VERSION_CODE = 231;
  public static final String VERSION_NAME = "2.3.1";
  public static final boolean IS_TEST = false;
  public static final boolean IS_BETA = false;
  public static final String CODE_TAG = "1_6_0";
}
