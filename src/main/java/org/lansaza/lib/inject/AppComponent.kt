/*
 * Declares an injector for KApp, built through an AndroidInjector.Builder subclass.
 */
package org.lansaza.lib.inject

import dagger.android.AndroidInjector
import org.lansaza.lib.KApp

interface AppComponent : AndroidInjector<KApp> {
    abstract class Builder : AndroidInjector.Builder<KApp>()
}
