package com.milavex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.milavex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "onlineUber_release";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "1.2.0";
  public static final String BASE_URL = "http://api.example/";
  public static final String ENVIRONMENT = "uber_release";
  public static final String FLAVOR_channel = "uber_release";
  public static final String FLAVOR_environment = "online";
  public static final String MYGOOD_FRIEND = "MYGOOD_FRIEND_ID_PLACEHOLDER";
  public static final String SYSTEM_ASSISTANT = "SYSTEM_ASSISTANT_ID_PLACEHOLDER";
  public static final String TASK_ASSISTANT = "TASK_ASSISTANT_ID_PLACEHOLDER";
  public static final int environment = 1;
}
