/*
 * Names Hilt's ViewWithFragmentComponentBuilderEntryPoint, nested in ViewComponentManager, under
 * FragmentComponent rather than ActivityComponent; the class is empty.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        entryPoints = "dagger.hilt.android.internal.managers.ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint",
        components = "dagger.hilt.android.components.FragmentComponent"
)
public class ViewWithFragmentComponentBuilderEntryPoint {
}
