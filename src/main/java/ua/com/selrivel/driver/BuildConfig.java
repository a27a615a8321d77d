package ua.com.selrivel.driver;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "ua.com.selrivel.driver";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "minApi14Common";
  public static final int VERSION_CODE = 140151;
  public static final String VERSION_NAME = "1.4.11";
  public static final String FLAVOR_api = "minApi14";
  public static final String FLAVOR_taxiService = "common";
}
