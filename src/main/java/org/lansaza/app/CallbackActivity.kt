/*
 * Runs an optional no-argument callback, doing nothing when it is null.
 */
package org.lansaza.app

abstract class CallbackActivity : ThemeActivity() {

    protected fun invokeCallback(callback: (() -> Unit)?) {
        callback?.invoke()
    }

}
