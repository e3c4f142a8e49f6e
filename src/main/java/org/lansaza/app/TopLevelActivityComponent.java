/*
 * Declares a single inject method for LoaderActivity, marked with Hilt's InstallIn annotation.
 */
package org.lansaza.app;

import dagger.hilt.InstallIn;

@InstallIn(a9.a_2.class)
@i9.a_2(topLevelClass = LoaderActivity.class)
@k9.e_2
public interface TopLevelActivityComponent {
  void inject(LoaderActivity unsafeInjectedContext);
}
