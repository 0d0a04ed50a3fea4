package biz.welvatra;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "biz.welvatra.easyboard";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wcd";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.2.7";
  public static final boolean IS_NOTE_APP = false;
  public static final boolean IS_DARK_BACKGROUND = false;
  public static final boolean IS_WCD = true;
}
