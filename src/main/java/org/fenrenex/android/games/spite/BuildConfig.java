package org.fenrenex.android.games.spite;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.fenrenex.android.games.spite.prod";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.9.6";
  public static final int VERSION_CODE = 337922484;
  public static final int PLATFORM = 0;
  public static final int DIST = 1;
}
