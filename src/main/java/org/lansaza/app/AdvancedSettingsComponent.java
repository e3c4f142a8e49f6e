/*
 * Hilt entry point, installed in the activity component, through which an AdvancedSettingsActivity
 * asks Dagger to fill its injected fields.
 */
package org.lansaza.app;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass= AdvancedSettingsActivity.class)
@GeneratedEntryPoint
public interface AdvancedSettingsComponent {
    void inject(AdvancedSettingsActivity activity);

}
