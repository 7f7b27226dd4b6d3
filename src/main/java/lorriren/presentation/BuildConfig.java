package lorriren.presentation;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "lorriren.presentation";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.0.0";
  public static final int APP_DB_VERSION = 1;
  public static final int APP_STATE_VERSION = 1;
  public static final int SESSION_DB_VERSION = 1;
  public static final int SESSION_STATE_VERSION = 1;
}
