/*
 * Callback through which the activity receives an IntroSlide's left-button clicks.
 */
package org.lansaza.lib.editor.intro;

import android.support.annotation.NonNull;

public interface IntroSlideButtonListener {

    void onLeftButtonClick(@NonNull IntroSlide slide);
}
