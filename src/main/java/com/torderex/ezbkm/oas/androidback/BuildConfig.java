package com.torderex.ezbkm.oas.androidback;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torderex.ezbkm.oas.androidback";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.0";
  public static final String GAME_URL="https://cdn.webgame.example/aosa.html?sdkType=aosa&channel=aosa&pkgType=osaback";
}
