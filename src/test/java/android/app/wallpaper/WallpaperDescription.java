package android.app.wallpaper;

/**
 * Test stand-in for the API 36 framework class that Robolectric 4.18.1's ShadowWallpaperManager
 * names in its fields and methods; the SDK 35 jar lacks it, so WallpaperManager could not load.
 */
public final class WallpaperDescription {
}
