/*
 * Hilt entry point through which BitmapCropActivity receives its injected members.
 */
package org.lansaza.app;

import d9.a_2;

import dagger.hilt.InstallIn;

@InstallIn(a_2.class)
@l9.a_2(topLevelClass = BitmapCropActivity.class)
@n9.e_2
public interface BitmapCropActivityInjector {
    void inject(BitmapCropActivity activity);
}
