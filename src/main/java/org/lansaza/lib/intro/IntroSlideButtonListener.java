/*
 * Callback for a slide's left button; it receives the slide that was clicked.
 */
package org.lansaza.lib.intro;

import android.support.annotation.NonNull;

public interface IntroSlideButtonListener {

    void onLeftButtonClick(@NonNull IntroSlide slide);
}
