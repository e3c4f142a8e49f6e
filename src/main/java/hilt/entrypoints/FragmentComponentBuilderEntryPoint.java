/*
 * Names Hilt's FragmentComponentBuilderEntryPoint, nested in FragmentComponentManager, as an
 * ActivityComponent entry point; the class is empty.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        entryPoints = "dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint",
        components = "dagger.hilt.android.components.ActivityComponent"
)
public class FragmentComponentBuilderEntryPoint {
}
