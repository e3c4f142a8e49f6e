/*
 * Records the icon-pack-picker DI module against SingletonComponent; the class carries only the
 * annotation.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.iconpicker.pack.di.IconPackPickerModule",
        components = "dagger.hilt.components.SingletonComponent"
)
public class IconPackPickerModule {
}
