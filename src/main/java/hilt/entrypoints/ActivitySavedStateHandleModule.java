/*
 * Empty class whose @HiltModuleInfo pairs Hilt's saved-state-handle wrapper module with
 * ActivityRetainedComponent.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule",
        components = "dagger.hilt.android.components.ActivityRetainedComponent"
)
public class ActivitySavedStateHandleModule {
}
