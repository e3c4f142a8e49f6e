/*
 * Declares a single inject method taking a BitmapCropActivity, under Hilt's InstallIn annotation.
 */
package org.lansaza.app;

import dagger.hilt.InstallIn;

@InstallIn(a9.a_2.class)
@i9.a_2(topLevelClass = BitmapCropActivity.class)
@k9.e_2
public interface BitmapCropActivityComponent {
  void inject(BitmapCropActivity unsafeInjectedContext);
}
