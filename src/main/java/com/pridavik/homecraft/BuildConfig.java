package com.pridavik.homecraft;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pridavik.homecraft";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.78.1";
  public static final int VERSION_CODE = 301046;
}
