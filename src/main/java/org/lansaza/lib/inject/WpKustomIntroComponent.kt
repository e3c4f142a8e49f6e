/*
 * Declares an injector for WpKustomIntro, built through an AndroidInjector.Builder subclass.
 */
package org.lansaza.lib.inject

import dagger.android.AndroidInjector
import org.lansaza.lib.intro.WpKustomIntro

interface WpKustomIntroComponent : AndroidInjector<WpKustomIntro> {
    abstract class Builder : AndroidInjector.Builder<WpKustomIntro>()
}
