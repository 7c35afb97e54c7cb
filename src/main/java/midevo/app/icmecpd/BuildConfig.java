package midevo.app.icmecpd;

public final class BuildConfig {
  public static final String APPLICATION_ID = "midevo.app.icmecpd";
  public static final String BUILD_TYPE = "release";
  public static final String BroswerURL = "https://www.portal.example/";
  public static final boolean DEBUG = false;
  public static final String ServerURL = "https://www.portal.example/mobile_ios/";
  public static final int VERSION_CODE = 45;
  public static final String VERSION_NAME = "@string/version_number_name";
}
