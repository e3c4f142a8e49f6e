/*
 * Hilt entry point in the activity component, through which a LocationPickerSettingsActivity
 * requests injection of its fields.
 */
package org.lansaza.app;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass= LocationPickerSettingsActivity.class)
@GeneratedEntryPoint
public interface LocationPickerSettingsComponent {
    void inject(LocationPickerSettingsActivity activity);
}
