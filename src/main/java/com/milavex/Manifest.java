/*
 * Holds permission names as string constants, one platform permission and one under the app's own
 * package.
 */
package com.milavex;

public final class Manifest {
  public static final class permission {
    public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";

    public static final String RECEIVE_MSG = "com.milavex.permission.RECEIVE_MSG";
  }
}
