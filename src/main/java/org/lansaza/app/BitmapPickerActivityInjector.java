/*
 * Hilt entry point through which BitmapPickerActivity receives its injected members.
 */
package org.lansaza.app;

import d9.a_2;

import dagger.hilt.InstallIn;

@InstallIn(a_2.class)
@l9.a_2(topLevelClass = BitmapPickerActivity.class)
@n9.e_2
public interface BitmapPickerActivityInjector {
    void inject(BitmapPickerActivity activity);
}
