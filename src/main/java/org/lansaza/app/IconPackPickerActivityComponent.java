/*
 * Declares one inject method for IconPackPickerActivity, the class named in topLevelClass.
 */
package org.lansaza.app;

import d9.a_2;

import dagger.hilt.e_2;

@l9.a_2(
    topLevelClass = IconPackPickerActivity.class
)
@e_2(a_2.class)
@n9.e_2
public interface IconPackPickerActivityComponent {
    void inject(IconPackPickerActivity activity);
}
