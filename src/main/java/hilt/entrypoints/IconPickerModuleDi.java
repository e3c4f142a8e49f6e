/*
 * Records IconPickerModule against SingletonComponent; this class adds nothing but the annotation.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.iconpicker.icon.di.IconPickerModule",
        components = "dagger.hilt.components.SingletonComponent"
)
public class IconPickerModuleDi {
}
