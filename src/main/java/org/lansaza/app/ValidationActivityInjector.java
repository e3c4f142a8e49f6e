/*
 * Hilt entry point through which ValidationActivity receives its injected members.
 */
package org.lansaza.app;

import d9.a_2;

import dagger.hilt.InstallIn;

@InstallIn(a_2.class)
@l9.a_2(topLevelClass = ValidationActivity.class)
@n9.e_2
public interface ValidationActivityInjector {
    void inject(ValidationActivity activity);
}
