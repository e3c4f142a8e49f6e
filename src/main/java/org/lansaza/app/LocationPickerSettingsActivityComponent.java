/*
 * Declares a single inject method for LocationPickerSettingsActivity, marked with Hilt's InstallIn
 * annotation.
 */
package org.lansaza.app;

import dagger.hilt.InstallIn;

@InstallIn(a9.a_2.class)
@i9.a_2(topLevelClass = LocationPickerSettingsActivity.class)
@k9.e_2
public interface LocationPickerSettingsActivityComponent {
  void inject(LocationPickerSettingsActivity unsafeInjectedContext);
}
