/*
 * Records the Iconify icons module against SingletonComponent; the class is empty.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.feature.icons.iconify.IconifyModule",
        components = "dagger.hilt.components.SingletonComponent"
)
public class IconifyModule {
}
