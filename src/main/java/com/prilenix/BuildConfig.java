package com.prilenix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mtishows.rehearscore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 190010107;
  public static final String VERSION_NAME = "1.1.7";
  public static final String ENV = "";
  public static final String API_URL = "https://api.example";
}
