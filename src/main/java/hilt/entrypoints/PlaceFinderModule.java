/*
 * Records the place-finder module against SingletonComponent; the class itself is empty.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.appsettings.utils.PlaceFinderModule",
        components = "dagger.hilt.components.SingletonComponent"
)
public class PlaceFinderModule {
}
