/*
 * Declares one inject method for IconPickerActivity, the class named in topLevelClass.
 */
package org.lansaza.app;

import d9.a_2;

import dagger.hilt.e_2;

@l9.a_2(
    topLevelClass = IconPickerActivity.class
)
@e_2(a_2.class)
@n9.e_2
public interface IconPickerActivityComponent {
    void inject(IconPickerActivity activity);
}
