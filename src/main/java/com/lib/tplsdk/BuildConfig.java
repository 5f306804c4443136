package com.lib.tplsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.lib.tplsdk";
  public static final String BUILD_TYPE = "release";

  public static final String BASE_URL = "https://oauth.gamehub.example";

  public static final String PAYMENT_URL = "https://pay.gamehub.example";

  public static final String SUPPORT_URL = "https://support.gamehub.example";

  public static final String IAP_URL = "https://iap.gamehub.example";

  public static final String SSO_URL = "https://id.gamehub.example";
}
