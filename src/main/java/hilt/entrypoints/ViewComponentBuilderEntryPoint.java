/*
 * Names Hilt's ViewComponentBuilderEntryPoint, nested in ViewComponentManager, as an
 * ActivityComponent entry point; the class is empty.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        entryPoints = "dagger.hilt.android.internal.managers.ViewComponentManager.ViewComponentBuilderEntryPoint",
        components = "dagger.hilt.android.components.ActivityComponent"
)
public class ViewComponentBuilderEntryPoint {
}
