/*
 * Declares an injector for NotifyClickActivity, with an abstract builder extending
 * AndroidInjector.Builder for that type.
 */
package org.lansaza.lib.inject

import dagger.android.AndroidInjector
import org.lansaza.lib.notify.NotifyClickActivity

interface NotifyClickActivityComponent : AndroidInjector<NotifyClickActivity> {
    abstract class Builder : AndroidInjector.Builder<NotifyClickActivity>()
}
