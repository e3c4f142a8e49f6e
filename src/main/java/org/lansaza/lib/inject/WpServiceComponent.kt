/*
 * Declares an injector for WpGLService, built through an AndroidInjector.Builder subclass.
 */
package org.lansaza.lib.inject

import dagger.android.AndroidInjector
import org.lansaza.wallpaper.WpGLService

interface WpServiceComponent : AndroidInjector<WpGLService> {
    abstract class Builder : AndroidInjector.Builder<WpGLService>()
}
