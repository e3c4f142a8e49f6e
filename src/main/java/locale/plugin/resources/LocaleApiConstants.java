package locale.plugin.resources;

/**
 * A class which contains constants describing the build of the Locale plug-in API library.
 */
public final class LocaleApiConstants {

    /**
     * The build type.
     */
    public static final String BUILD_TYPE = "release";

    /**
     * The build flavor.
     */
    public static final String FLAVOR = "google";

    /**
     * Package name of the library.
     */
    public static final String API_PACKAGE = "com.twofortyfouram.locale.api";

    /**
     * Whether the library was built in debug mode.
     */
    public static final boolean DEBUG = false;
}
