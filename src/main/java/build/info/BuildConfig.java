package build.info;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.mikepenz.fastadapter.commons";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 3301;
    public static final String VERSION_NAME = "3.3.1";
}
