package air.com.bbfriend.ddsw;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "air.com.bbfriend.ddsw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bbfriend";
  public static final int VERSION_CODE = 7002002;
  public static final String VERSION_NAME = "7.2.2";
}
