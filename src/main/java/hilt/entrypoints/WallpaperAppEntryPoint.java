/*
 * Names the WpApp generated injector as a SingletonComponent entry point; the class is empty.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        entryPoints = "org.lansaza.wallpaper.WpApp_GeneratedInjector",
        components = "dagger.hilt.components.SingletonComponent"
)
public class WallpaperAppEntryPoint {
}
