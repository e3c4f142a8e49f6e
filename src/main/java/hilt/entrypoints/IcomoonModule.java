/*
 * Records the Icomoon icons module against ActivityComponent; the class is empty.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.feature.icons.icomoon.IcomoonModule",
        components = "dagger.hilt.android.components.ActivityComponent"
)
public class IcomoonModule {
}
