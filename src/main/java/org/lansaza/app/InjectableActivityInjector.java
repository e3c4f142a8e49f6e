package org.lansaza.app;

import d9.a_2;

import dagger.hilt.InstallIn;

/**
 * Injection entry for LoaderActivity, installed in the a_2 component.
 */
@InstallIn(a_2.class)
@l9.a_2(topLevelClass = LoaderActivity.class)
@n9.e_2
public interface InjectableActivityInjector {
    void inject(LoaderActivity loaderActivity);
}
