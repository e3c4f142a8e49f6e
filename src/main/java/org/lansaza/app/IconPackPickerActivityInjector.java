/*
 * Hilt entry point installed in the activity component; its inject method fills the injected
 * members of IconPackPickerActivity, the class named as its originating element.
 */
package org.lansaza.app;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(
   topLevelClass = IconPackPickerActivity.class
)
@GeneratedEntryPoint
public interface IconPackPickerActivityInjector {
   void inject(IconPackPickerActivity activity);
}
